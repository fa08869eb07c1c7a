/*
 * Creates a named home point at the player's current location in users/<lowercased name>.yml, and
 * creates that file first if it is absent. The name defaults to "home" when there is no argument;
 * otherwise it is the first argument in lower case, which can first be screened by Func.checkArgs.
 * A per-group limit is read from limit-owner.<group> and, when LIMIT_TYPE is set, also from
 * limit-accept.<group>, falling back to LIMIT_OWNER or LIMIT_ACCEPT with a warning when the Vault
 * group is not listed. The new entry stores the owner, a false status, the world, the coordinates,
 * yaw and pitch, and then the file is saved.
 */
package cis.bbrains.homes.commands;

import cis.bbrains.homes.Func;
import cis.bbrains.homes.Main;
import cis.bbrains.homes.configs.CfgUtils;
import cis.bbrains.homes.configs.CfgVars;
import cis.bbrains.homes.depends.Vault;

import java.io.File;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Класс, описывающий команду /sethome.
 */
@RequiredArgsConstructor
public class CmdSetHome implements CommandExecutor {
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
        if(!Func.perms(s, "cmd.*") && !Func.perms(s, "cmd.sethome")){
            s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
            return;
        }
        String home;
        if(args.length == 0){
            home = "home";
        } else {
            /* Проверка имени на запрещенные символы */
            if (CfgVars.CHECK_ARGS) {
                String checkArgs = Func.checkArgs(args);
                // An empty result means the arguments passed; any other text is the message to
                // send.
                if (!checkArgs.isEmpty()) {
                    s.sendMessage(checkArgs);
                    return;
                }
            }
            home = args[0].toLowerCase();
        }
        String user = s.getName();
        String fileName ="users" + File.separator + user.toLowerCase() + ".yml";
        YamlConfiguration cfg = new CfgUtils(plug).get(fileName);
        // After create, the file is read again; the second null check covers a file that still
        // cannot be read.
        if(cfg == null){
            new CfgUtils(plug).create(fileName);
            if(!CfgVars.INF_CREATING_CONFIG.isEmpty()){
                Func.sendConsole(CfgVars.INF_CREATING_CONFIG + fileName);
            }
            cfg = new CfgUtils(plug).get(fileName);
        }
        if(cfg == null) {
            s.sendMessage(CfgVars.ERR_CONFIG_NOTFOUND + fileName);
            return;
        }

        Player p = (Player) s;
        String group = Vault.getGroup(p);
        int limit = 0;
        if(CfgVars.GROUPS_LIMITOWNER.contains(group)){
            limit = CfgVars.CONFIG.getInt("limit-owner." + group);
        } else {
            s.sendMessage(CfgVars.ERR_GET_LIMIT);
            // The warning is sent, but the command goes on with the default limit.
            limit = CfgVars.LIMIT_OWNER;
        }
        // With LIMIT_TYPE set, the limit covers owned and accepted homes together. Example: owner
        // limit 3 and accept limit 2 give 5.
        if(CfgVars.LIMIT_TYPE){
            if(CfgVars.GROUPS_LIMITACCEPT.contains(group)){
                limit += CfgVars.CONFIG.getInt("limit-accept." + group);
            } else {
                s.sendMessage(CfgVars.ERR_GET_LIMIT);
                limit += CfgVars.LIMIT_ACCEPT;
            }
        }

        int homesSize = 0;
        // Without LIMIT_TYPE only homes the user owns count against the owner limit. With it,
        // every key counts, whether owned or invited. Example: limit 5 with 2 owned and 3 invited
        // gives 5 and is refused as "5/5".
        if(!CfgVars.LIMIT_TYPE){
            Set<String> homes = cfg.getKeys(false);
            for(String el : homes){
                String owner = cfg.getString(el + ".owner");
                if(owner.equalsIgnoreCase(user)){
                    homesSize++;
                }
            }
        } else {
            homesSize = cfg.getKeys(false).size();
        }

        // The limit is checked before the name, so a player at the limit gets the limit message
        // even for a name that already exists.
        if(homesSize >= limit){
            s.sendMessage(CfgVars.ERR_EXCEEDED_LIMIT + Func.color("&c" + homesSize + "&f/&a" + limit));
            return;
        }
        // An existing key is never overwritten; the player has to choose another name.
        if(cfg.contains(home)){
            s.sendMessage(CfgVars.ERR_HOME_EXIST);
            return;
        }
        Location loc = p.getLocation();
        // The owner is stored in the casing from getName, while the file name is lowercased;
        // readers compare owners ignoring case.
        cfg.set(home + ".owner", user);
        // New homes start with status false, which CmdHomeOnline toggles.
        cfg.set(home + ".status", false);
        cfg.set(home + ".world", loc.getWorld().getName());
        cfg.set(home + ".x", loc.getX());
        cfg.set(home + ".y", loc.getY());
        cfg.set(home + ".z", loc.getZ());
        cfg.set(home + ".yaw", loc.getYaw());
        cfg.set(home + ".pitch", loc.getPitch());
        new CfgUtils(plug).save(cfg, fileName);
        s.sendMessage(CfgVars.INF_HOME_CREATED);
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
        // Runs off the server thread under the plugin lock shared with the other commands, so
        // their reads and writes of user files do not interleave.
        Bukkit.getScheduler().runTaskAsynchronously(plug, () -> { synchronized (plug) { action(s, args); } });
        return true;
    }
}
