/*
 * Teleports a player to one of the homes in their per-user YAML file, using the key "home" when no
 * name is given. A home the sender owns is read from their own file. For an accepted home, the
 * code follows its ".owner" and ".name" entries into the owner's file, which supplies the world,
 * the coordinates and the online-owner rule. Before teleporting, per-group accept and owner limits
 * looked up through Vault refuse any home that sits past the limit in the sender's file. The work
 * runs on an async task while holding the plugin's monitor, and only the teleport is handed back
 * to the main thread.
 */
package cis.bbrains.homes.commands;

import cis.bbrains.homes.Func;
import cis.bbrains.homes.Main;
import cis.bbrains.homes.configs.CfgUtils;
import cis.bbrains.homes.configs.CfgVars;
import cis.bbrains.homes.depends.Vault;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CmdHome implements CommandExecutor {
	private final Main plug;

	public CmdHome(Main plug) {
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

		// Holding "cmd.*" removes the need for "cmd.home".
		boolean fullPerms = Func.perms(s, "cmd.*");

		if (fullPerms == false && Func.perms(s, "cmd.home") == false) {
			s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
			return;
		}

		String home;

		if (args.length == 0) {
			home = "home";
		} else {
			// With CHECK_ARGS on, a non-empty result from Func.checkArgs is sent as the error
			// message; an empty result lets the command continue.
			if (CfgVars.CHECK_ARGS) {
				String checkArgs = Func.checkArgs(args);

				if (checkArgs.isEmpty() == false) {
					s.sendMessage(checkArgs);
					return;
				}
			}

			// Only the first argument is used, and it is lower-cased before the key lookup.
			home = args[0].toLowerCase();
		}

		String user = s.getName();
		// Lower-casing the name makes every case variant of a player name share one file under
		// "users".
		String fileName = "users" + File.separator + user.toLowerCase() + ".yml";

		YamlConfiguration cfg = new CfgUtils(plug).get(fileName);

		// A file that cannot be loaded is reported as the player having no homes.
		if (cfg == null) {
			s.sendMessage(CfgVars.ERR_HOMES_NOTFOUND);
			return;
		}

		Set<String> homes = cfg.getKeys(false);

		if (homes.contains(home) == false) {
			s.sendMessage(CfgVars.ERR_HOME_NOTFOUND);
			return;
		}

		String owner = cfg.getString(home + ".owner");

		// An accepted home stores its owner and the owner's own home name under ".name". From here
		// on, cfg and home refer to the owner's file, which holds the coordinates; userCfg and
		// userHome keep the sender's own file and key for the limit check.
		YamlConfiguration userCfg = cfg;
		String userHome = home;

		if (user.equalsIgnoreCase(owner) == false) {
			if (cfg.getString(home + ".name") == null) {
				s.sendMessage(CfgVars.ERR_GET_HOME_INFO);
				return;
			}

			home = cfg.getString(home + ".name");

			fileName = "users" + File.separator + owner.toLowerCase() + ".yml";

			cfg = new CfgUtils(plug).get(fileName);

			if (cfg == null) {
				s.sendMessage(CfgVars.ERR_GET_HOME_INFO);
				return;
			}

			if (cfg.contains(home) == false) {
				s.sendMessage(CfgVars.ERR_GET_HOME_INFO);
				return;
			}
		}

		// Unless the home has ".status" set to true (/homeonline), the owner must be online for
		// anyone to use it.
		if (cfg.getBoolean(home + ".status") == false
				&& Bukkit.getPlayer(cfg.getString(home + ".owner")) == null) {
			s.sendMessage(CfgVars.ERR_OWNER_OFFLINE);
			return;
		}

		Player p = (Player) s;

		String group = Vault.getGroup(p);
		// Each limit takes the group's configured value or the global default. ERR_GET_LIMIT is
		// sent once for each missing group entry, so it can appear twice.
		int limitOwner = 0, limitAccept = 0;

		if (CfgVars.GROUPS_LIMITACCEPT.contains(group)) {
			limitAccept += CfgVars.CONFIG.getInt("limit-accept." + group);
		} else {
			s.sendMessage(CfgVars.ERR_GET_LIMIT);

			limitAccept += CfgVars.LIMIT_ACCEPT;
		}

		if (CfgVars.GROUPS_LIMITOWNER.contains(group)) {
			limitOwner += CfgVars.CONFIG.getInt("limit-owner." + group);
		} else {
			s.sendMessage(CfgVars.ERR_GET_LIMIT);

			limitOwner += CfgVars.LIMIT_OWNER;
		}

		if (CfgVars.LIMIT_TYPE == true) {
			int i = 0;

			// Combined mode uses a single limit on the home's position among all the sender's homes.
			// For example, an accept limit of 3 plus an owner limit of 2 gives 5, and the sixth home
			// fails.
			int limit = limitAccept + limitOwner;

			// This counts keys up to and including userHome, giving its 1-based position among the
			// sender's keys. For example, the third key gives i = 3.
			for (String key : homes) {
				i++;

				if (key.equalsIgnoreCase(userHome)) {
					break;
				}
			}

			if (i > limit) {
				s.sendMessage(CfgVars.ERR_HOME_LIMIT + limit);
				return;
			}
		} else {
			// Separate mode ranks an owned home among the entries naming the sender as owner, and
			// an accepted home among the sender's entries owned by someone else.
			String homeOwner = cfg.getString(home + ".owner");

			List<String> list = new ArrayList<String>();

			if (user.equalsIgnoreCase(homeOwner) == true) {
				for (String el : homes) {
					if (user.equalsIgnoreCase(cfg.getString(el + ".owner"))) {
						list.add(el);
					}
				}

				// indexOf + 1 is the 1-based rank. With limitOwner 2, the third owned home gives 3
				// > 2 and is refused.
				if (list.indexOf(home) + 1 > limitOwner) {
					s.sendMessage(CfgVars.ERR_HOME_LIMIT + limitOwner);
					return;
				}
			} else {
				for (String el : homes) {
					if (user.equalsIgnoreCase(userCfg.getString(el + ".owner")) == false) {
						list.add(el);
					}
				}

				// The rank is taken from the sender's own key, since home now holds the owner's
				// key.
				if (list.indexOf(userHome) + 1 > limitAccept) {
					s.sendMessage(CfgVars.ERR_HOME_LIMIT + limitAccept);
					return;
				}
			}
		}

		// From here cfg is the owner's file for accepted homes, so position comes from the owner's
		// entry.
		World world = Bukkit.getWorld(cfg.getString(home + ".world"));

		if (world == null) {
			s.sendMessage(CfgVars.ERR_WORLD_NOTFOUND);
			return;
		}

		Location loc = new Location(world, cfg.getDouble(home + ".x"), cfg.getDouble(home + ".y"),
				cfg.getDouble(home + ".z"));

		// Yaw and pitch are read with getInt, so any fractional part is dropped.
		loc.setYaw(cfg.getInt(home + ".yaw"));
		loc.setPitch(cfg.getInt(home + ".pitch"));

		Func.sendConsole(
				world.getName() + cfg.getDouble(home + ".x") + cfg.getDouble(home + ".y") + cfg.getDouble(home + ".z"));

		// Teleporting must run on the main server thread, so it is scheduled there. The message
		// below is sent without waiting for that task.
		Bukkit.getScheduler().runTask(plug, () -> p.teleport(loc));

		// An empty teleport message turns the notice off.
		if (CfgVars.INF_TELEPORTATION.isEmpty() == false) {
			s.sendMessage(CfgVars.INF_TELEPORTATION);
		}
	}

	@Override
	public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
		// The body runs off the main thread, and the lock on the shared plugin instance stops
		// these home commands from interleaving their file reads and writes. Returning true keeps
		// Bukkit from printing usage text.
		Bukkit.getScheduler().runTaskAsynchronously(plug, () -> { synchronized (plug) { action(s, args); } });

		return true;
	}
}
