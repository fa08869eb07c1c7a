/*
 * Sends a two-line summary of the home points in a user's YAML file: the homes the user owns and
 * the homes they were invited to. With no argument a player sees their own file; with a name
 * argument they see that user's file, but only if they hold cmd.homeslist.admin or cmd.*. Each
 * top-level home key is sorted by comparing its owner field with the looked-up name. The two lists
 * are joined with colour-coded separators, prefixed by configured headers and colour-translated
 * before sending. Like the other commands, the work runs in an asynchronous task that locks on the
 * plugin.
 */
package cis.bbrains.homes.commands;

import cis.bbrains.homes.Func;
import cis.bbrains.homes.Main;
import cis.bbrains.homes.configs.CfgUtils;
import cis.bbrains.homes.configs.CfgVars;

import java.io.File;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Класс, описывающий команду /homeslist.
 */
@RequiredArgsConstructor
public class CmdHomesList implements CommandExecutor {
    private final Main plug;

    /**
     * Действие.
     * @param s Отправитель.
     * @param args Аргументы.
     */
    private void action(CommandSender s, String[] args) {
        if(!CfgVars.ISENABLE){
            s.sendMessage(CfgVars.INF_PLUGIN_DISABLED);
            return;
        }
        /* Команда доступна только игрокам */
        if(!(s instanceof Player)){
            s.sendMessage(CfgVars.ERR_CMD_ONLY_PLAYER);
            return;
        }
        /* Проверка прав */
        boolean fullPerms = Func.perms(s, "cmd.*");
        if(!fullPerms && !Func.perms(s, "cmd.homeslist")){
            s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
            return;
        }
        String user;
        if(!(s instanceof Player)){
            /* Если пользователь в консоли */
            if(args.length == 0){
                s.sendMessage(CfgVars.ERR_NOT_ENOUGH_ARGS);
                return;
            }
            if(!fullPerms && !Func.perms(s, "cmd.homeslist.admin")){
                s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
                return;
            }
            user = args[0];
        } else {
            /* Если пользователь из игры */
            if(args.length == 0){
                // With no argument the player's own homes are listed.
                user = s.getName();
            } else {
                if(!fullPerms && !Func.perms(s, "cmd.homeslist.admin")){
                    s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
                    return;
                }
                // The name is used as typed; it is lowercased only for the file path, and the
                // owner comparison below ignores case.
                user = args[0];
            }
        }

        String fileName ="users" + File.separator + user.toLowerCase() + ".yml";
        YamlConfiguration cfg = new CfgUtils(plug).get(fileName);
        if(cfg == null){
            s.sendMessage(CfgVars.ERR_HOMES_NOTFOUND);
            return;
        }

        // Top-level keys are the home names; their fields sit one level down, as in home.owner.
        Set<String> homes = cfg.getKeys(false);  // Список всех дом. точек
        if(homes.size() == 0){
            s.sendMessage(CfgVars.ERR_HOMES_NOTFOUND);
            return;
        }
        String homesOwner = ""; // Точки дом. собсвтенника
        String homesInvited = ""; // Приглашенные точки home
        for(String el : homes){
            String owner = cfg.getString(el + ".owner");
            // Any home whose owner differs from the looked-up user is counted as an invited home.
            if(owner.equalsIgnoreCase(user)){
                // Each name is followed by "&f,&e ", a white comma that switches back to yellow
                // for the next name.
                homesOwner += el + "&f,&e ";
            } else {
                homesInvited += el + "&f,&e ";
            }
        }
        // Trim removes the final space, and dropping 5 more characters removes the last "&f,&e".
        // Example: "a&f,&e b&f,&e " → "a&f,&e b&f,&e" → "a&f,&e b".
        homesOwner = homesOwner.trim();
        homesInvited = homesInvited.trim();
        // An empty list is shown as the header followed by the configured "empty" text.
        homesOwner = homesOwner.isEmpty() ? CfgVars.INF_HOMES_OWNER + CfgVars.INF_HOMES_OWNER_EMPTY :
                CfgVars.INF_HOMES_OWNER + homesOwner.substring(0, homesOwner.length() - 5);
        homesInvited = homesInvited.isEmpty() ? CfgVars.INF_HOMES_INVITED + CfgVars.INF_HOMES_INVITED_EMPTY :
                CfgVars.INF_HOMES_INVITED + homesInvited.substring(0, homesInvited.length() - 5);
        // Owned homes go on the first line and invited homes on the second; colour codes are
        // translated once for both.
        String str = homesOwner + "\n" + homesInvited;
        s.sendMessage(Func.color(str));
    }

    /**
     * Обработка команды.
     * @param s Отправитель.
     * @param cmd Команда.
     * @param label Метка.
     * @param args Аргументы.
     * @return Результат.
     */
    @Override
    public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
        Bukkit.getScheduler().runTaskAsynchronously(plug, () -> { synchronized (plug) { action(s, args); } });
        return true;
    }
}
