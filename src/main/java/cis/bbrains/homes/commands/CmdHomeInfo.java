/*
 * Shows details of one of the sender's homes: the owner, whether it works while the owner is
 * offline, and its world and coordinates. For an accepted home it follows ".owner" and ".name"
 * into the owner's file, as /home does. The member list under ".users" is added only when the
 * sender owns the home. It runs asynchronously under the plugin's lock.
 */
package cis.bbrains.homes.commands;

import cis.bbrains.homes.Func;
import cis.bbrains.homes.Main;
import cis.bbrains.homes.configs.CfgUtils;
import cis.bbrains.homes.configs.CfgVars;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CmdHomeInfo implements CommandExecutor {
	private final Main plug;

	public CmdHomeInfo(Main plug) {
		this.plug = plug;
	}

	private void action(CommandSender s, String[] args) {
		if (CfgVars.ISENABLE != true) {
			s.sendMessage(CfgVars.INF_PLUGIN_DISABLED);
			return;
		}

		if (s instanceof Player == false) {
			s.sendMessage(CfgVars.ERR_CMD_ONLY_PLAYER);
			return;
		}

		if (args.length == 0) {
			s.sendMessage(CfgVars.ERR_NOT_ENOUGH_ARGS);
			return;
		}

		if (Func.perms(s, "cmd.*") == false && Func.perms(s, "cmd.homeinfo") == false) {
			s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
			return;
		}

		// The name is lower-cased here, and owner comparisons below ignore case.
		String name = s.getName().toLowerCase();
		String fileName = "users" + File.separator + name + ".yml";

		YamlConfiguration cfg = new CfgUtils(plug).get(fileName);

		if (cfg == null) {
			s.sendMessage(CfgVars.ERR_HOMES_NOTFOUND);
			return;
		}

		String home = args[0].toLowerCase();

		if (cfg.getKeys(false).contains(home) == false) {
			s.sendMessage(CfgVars.ERR_HOME_NOTFOUND);
			return;
		}

		String owner = cfg.getString(home + ".owner");

		// Unlike /home, a missing ".name" is not checked before it is used as the key.
		if (owner.equalsIgnoreCase(name) == false) {
			home = cfg.getString(home + ".name");

			fileName = "users" + File.separator + owner.toLowerCase() + ".yml";

			cfg = new CfgUtils(plug).get(fileName);

			if (cfg == null) {
				s.sendMessage(CfgVars.ERR_GET_HOME_INFO);
				return;
			}

			if (cfg.getKeys(false).contains(home) == false) {
				s.sendMessage(CfgVars.ERR_GET_HOME_INFO);
				return;
			}
		}

		String str = CfgVars.INF_HEAD;

		str += CfgVars.INF_HOME_OWNER + owner + "\n";
		str += CfgVars.INF_HOME_STATUS + ((cfg.getBoolean(home + ".status") == true) ? CfgVars.INF_HOME_STATUS_ALWAYS
				: CfgVars.INF_HOME_STATUS_OFFLINE) + "\n";
		// The coordinates are read with getInt, so their fractional parts are not shown.
		str += CfgVars.INF_HOME_XYZ + cfg.getString(home + ".world") + ", " + cfg.getInt(home + ".x") + ", "
				+ cfg.getInt(home + ".y") + ", " + cfg.getInt(home + ".z") + "\n";

		if (owner.equalsIgnoreCase(name) == true) {
			ConfigurationSection section = cfg.getConfigurationSection(home + ".users");

			if (section != null) {
				// Member names print in the bracketed, comma-separated form of Set.toString.
				str += "\n" + CfgVars.INF_HOME_MEMBERS + section.getKeys(false);
			} else {
				str += "\n" + CfgVars.INF_HOME_MEMBERS + CfgVars.INF_HOME_MEMBERS_NOTFOUND;
			}
		}

		s.sendMessage(str);
	}

	@Override
	public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
		// Runs asynchronously under the shared plugin lock and always returns true.
		Bukkit.getScheduler().runTaskAsynchronously(plug, () -> { synchronized (plug) { action(s, args); } });

		return true;
	}
}
