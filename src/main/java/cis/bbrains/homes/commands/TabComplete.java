/*
 * Suggests first-argument completions for /homes from MainCmd.ARGS1. The console gets the full
 * list when CONSOLE is set. Other senders get only the keys whose cmd.<key> permission they hold,
 * or all of them with cmd.*. Every other argument position gets an empty list.
 */
package cis.bbrains.homes.commands;

import cis.bbrains.homes.Func;
import cis.bbrains.homes.configs.CfgVars;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Класс, описывающий автодополнение команд.
 */
public class TabComplete implements TabCompleter {

    /**
     * Метод для автодополнения.
     * @param s Отправитель.
     * @param cmd Команда.
     * @param label метка.
     * @param args Аругменты.
     * @return Список доступных.
     */
    @Override
    public List<String> onTabComplete(CommandSender s, Command cmd, String label, String[] args) {
        ArrayList<String> tabArgs = new ArrayList<>();
        if(args.length > 0){
            boolean fullPerms = Func.perms(s, "cmd.*");
            if(args.length == 1){
                if((s instanceof ConsoleCommandSender) && CfgVars.CONSOLE){
                    // The console skips the permission filter and receives a fixed-size list view
                    // of the array.
                    return Arrays.asList(MainCmd.ARGS1);
                }
                for(String key : MainCmd.ARGS1){
                    if(fullPerms || Func.perms(s, "cmd." + key)){
                        tabArgs.add(key);
                    }
                }
                return tabArgs;
            }
        }
        // An empty list rather than null, so Bukkit offers no default player-name suggestions.
        return tabArgs;
    }
}
