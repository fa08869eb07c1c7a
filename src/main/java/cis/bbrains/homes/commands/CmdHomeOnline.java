/*
 * Toggles the status flag of one of the sender's own home points, which is stored in the per-user
 * YAML file users/<lowercased name>.yml. onCommand hands the work to an asynchronous task that
 * locks on the plugin instance. action then runs a chain of checks, each of which ends with a
 * message and a return: the plugin is enabled, the sender is a player, a home name was given, the
 * file exists, the sender is named as owner and the home has a status key. Only when every check
 * passes is the flag flipped and the file saved.
 */
package cis.bbrains.homes.commands;

import cis.bbrains.homes.Main;
import cis.bbrains.homes.configs.CfgUtils;
import cis.bbrains.homes.configs.CfgVars;

import java.io.File;

import lombok.RequiredArgsConstructor;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Класс, описывающий команду /homeonline.
 */
@RequiredArgsConstructor
public class CmdHomeOnline implements CommandExecutor {
    /**
     * Plugin instance: it owns the scheduled task, serves as the lock shared with the other
     * commands, and is passed to CfgUtils for file access.
     */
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

        if(args.length == 0){
            s.sendMessage(CfgVars.ERR_NOT_ENOUGH_ARGS);
            return;
        }

        // The lowercased name builds the file path, and the owner comparison below ignores case,
        // so "Alex" and "alex" reach the same file and count as the same owner.
        String user = s.getName().toLowerCase();
        String fileName = "users" + File.separator + user + ".yml";
        YamlConfiguration cfg = new CfgUtils(plug).get(fileName);
        if(cfg == null){
            s.sendMessage(CfgVars.ERR_HOMES_NOTFOUND);
            return;
        }

        // Home keys are looked up in lower case, matching the lowercased keys CmdSetHome writes.
        String home = args[0].toLowerCase();
        String owner = cfg.getString(home + ".owner");
        // equalsIgnoreCase returns false for a null owner, so an unknown home name also gets
        // ERR_YOU_NOT_OWNER.
        if(!user.equalsIgnoreCase(owner)){
            s.sendMessage(CfgVars.ERR_YOU_NOT_OWNER);
            return;
        }
        // Looks only at the keys directly under the home section, so a home without a stored
        // status gets ERR_UNKNOW instead of being read as the default false.
        if(!cfg.getConfigurationSection(home).getKeys(false).contains("status")){
            s.sendMessage(CfgVars.ERR_UNKNOW);
            return;
        }
        boolean online = cfg.getBoolean(home + ".status");
        // A stored false becomes true and a stored true becomes false; the change stays in cfg
        // until save writes the file.
        if(online){
            cfg.set(home + ".status", false);
        } else {
            cfg.set(home + ".status", true);
        }
        new CfgUtils(plug).save(cfg, fileName);
        s.sendMessage(CfgVars.INF_HOME_STATUS_CHANGED);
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
        // The file work runs off the server thread, and synchronizing on plug keeps it from
        // interleaving with the other commands that lock the same object. Returning true means
        // Bukkit never prints the command's usage text.
        Bukkit.getScheduler().runTaskAsynchronously(plug, () -> { synchronized (plug) { action(s, args); } });
        return true;
    }
}
