/*
 * Handles /homes and its subcommands help, info, reload, debug and update. action checks the
 * enabled flag and answers a bare /homes with CMD_MAIN if the sender is permitted. Otherwise it
 * can screen the arguments, rejects a first argument that is not in ARGS1, and dispatches to a
 * private handler after checking that subcommand's own permission, with cmd.* granting all. help
 * builds its list from ARGS1 and COMMANDS, taking each line from the messages file. As in the
 * other commands, onCommand runs action asynchronously under a lock on the plugin instance.
 */
package cis.bbrains.homes.commands;

import cis.bbrains.homes.Func;
import cis.bbrains.homes.Main;
import cis.bbrains.homes.configs.CfgUtils;
import cis.bbrains.homes.configs.CfgVars;
import cis.bbrains.homes.depends.Vault;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.Arrays;

import lombok.RequiredArgsConstructor;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Класс, описывающий команду /homes.
 */
@RequiredArgsConstructor
public class MainCmd implements CommandExecutor {
    /**
     * Plugin instance: it owns the scheduled task, serves as the lock, and is passed to CfgUtils
     * and Func.checkUpdates.
     */
    private final Main plug;
    /**
     * The accepted first arguments, also read by TabComplete. Each entry also forms its permission
     * cmd.<key> and its help message key cmd-<key>.
     */
    public static final String[] ARGS1 = {"help", "info", "reload", "debug", "update"};
    /**
     * Used only to build help lines; each name follows the same cmd.<name> permission and
     * cmd-<name> message pattern.
     */
    private static final String[] COMMANDS = {
            "home", "sethome", "delhome", "homeslist", "homeinvite", "homeaccept", "homedeny",
            "deluserhome", "homeinfo"
    }; // Массив команд

    /**
     * Перезагрузка.
     * @param s Отправитель.
     */
    private void reload(CommandSender s){
        // Configuration is reloaded before Vault is registered again, then the sender is told. A
        // failed load has told the sender already and stops here.
        if(!new CfgUtils(plug).main(s)){
            return;
        }
        Vault.reg();
        s.sendMessage(CfgVars.INF_PLUGIN_RELOADED);
    }

    /**
     * Дебаг.
     * @param s Отправитель.
     */
    private void debug(CommandSender s){
        // One message of three lines: the OS name with the architecture in parentheses, the Java
        // runtime version, and the Bukkit version.
        String str = "";
        str += CfgVars.INF_OS + System.getProperty("os.name") + "(" +
                    ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class).getArch() + ")\n";
        str += CfgVars.INF_JAVA + System.getProperty("java.runtime.version") + "\n";
        str += CfgVars.INF_SERVER + Bukkit.getBukkitVersion();
        s.sendMessage(str);
    }

    /**
     * Помощь.
     * @param s Отправитель.
     * @param fullPerms Holds cmd.*, as action found.
     */
    private void help(CommandSender s, boolean fullPerms){
        // The help text starts from the header, and each permitted key adds one line.
        String str = CfgVars.INF_HEAD;
        /* Проверка прав */
        for(String key : ARGS1){
            if(fullPerms || Func.perms(s, "cmd." + key)){
                if(CfgVars.MESSAGES.contains("cmd-" + key)){
                    str += CfgVars.MESSAGES.getString("cmd-" + key) + "\n";
                } else {
                    // A missing message key still yields a visible line naming where it was
                    // expected. Example: LANG "en" with no cmd-info gives "&cError loading:
                    // &emessages/en.yml#cmd-info", with the platform's separator in place of "/".
                    str += "&cError loading: &emessages" + File.separator + CfgVars.LANG
                            + ".yml#" + "cmd-" + key + "\n";
                }
            }
        }
        for(String key : COMMANDS){
            if(fullPerms || Func.perms(s, "cmd." + key)){
                if(CfgVars.MESSAGES.contains("cmd-" + key)){
                    str += CfgVars.MESSAGES.getString("cmd-" + key) + "\n";
                } else {
                    str += "&cError loading: &emessages" + File.separator + CfgVars.LANG
                            + ".yml#" + "cmd-" + key + "\n";
                }
            }
        }
        if(!str.isEmpty()){
            // Colour codes are translated once for the whole assembled text.
            s.sendMessage(Func.color(str));
        } else {
            s.sendMessage(CfgVars.ERR_DONT_HAVE_COMMANDS);
        }
    }

    /**
     * Информация.
     * @param s Отправитель.
     */
    private void info(CommandSender s){
        s.sendMessage(CfgVars.INF_HEAD + CfgVars.INF_ABOUT_PLUGIN);
    }

    /**
     * Обновление.
     * @param s Отправитель.
     */
    private void update(CommandSender s){
        // The update check and its reply to the sender are left to Func.checkUpdates.
        Func.checkUpdates(plug, s);
    }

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
        // Checked once and passed on to help, so the wildcard also unlocks every help line.
        boolean fullPerms = Func.perms(s, "cmd.*");
        if(args.length == 0){
            if(fullPerms || Func.perms(s, "cmd.main")){
                s.sendMessage(CfgVars.CMD_MAIN);
            } else {
                s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
            }
            return;
        }
        /* Проверка имени на запрещенные символы */
        if(CfgVars.CHECK_ARGS) {
            // All arguments are screened, not only the first, and the first failure message is
            // sent.
            String checkArgs = Func.checkArgs(args);
            if(!checkArgs.isEmpty()){
                s.sendMessage(checkArgs);
                return;
            }
        }
        // Membership is case-sensitive, so "Reload" is rejected here with ERR_INCORRECT_ARG and
        // only exact lower-case names reach the dispatch below.
        if(!Arrays.asList(ARGS1).contains(args[0])){
            s.sendMessage(CfgVars.ERR_INCORRECT_ARG + args[0]);
            return;
        }
        /* Команды */
        if(args[0].equalsIgnoreCase("reload")){
            if(fullPerms || Func.perms(s, "cmd.reload")){
                reload(s);
            } else {
                s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
            }
        } else if(args[0].equalsIgnoreCase("debug")){
            if(fullPerms || Func.perms(s, "cmd.debug")){
                debug(s);
            } else {
                s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
            }
        } else if(args[0].equalsIgnoreCase("info")){
            if(fullPerms || Func.perms(s, "cmd.info")){
                info(s);
            } else {
                s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
            }
        } else if(args[0].equalsIgnoreCase("help")) {
            if (fullPerms || Func.perms(s, "cmd.help")) {
                help(s, fullPerms);
            } else {
                s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
            }
        } else if(args[0].equalsIgnoreCase("update")){
            if(fullPerms || Func.perms(s, "cmd.update")){
                update(s);
            } else {
                s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
            }
        }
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
        // Returning true right away means Bukkit never shows usage text; all replies come from the
        // asynchronous task, which runs under the plugin lock.
        Bukkit.getScheduler().runTaskAsynchronously(plug, () -> { synchronized (plug) { action(s, args); } });
        return true;
    }
}
