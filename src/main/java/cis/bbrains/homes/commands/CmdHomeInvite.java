/*
 * Creates a pending invite that lets another online player accept one of the sender's homes. The
 * arguments are the home first and the player second. The sender must own the home or have
 * ".invites" true on it, and its current ".users" count must be below the group's invite limit.
 * The invite lives only in the in-memory CfgVars.INVITES map, keyed by inviter and then by invited
 * player, where /homeaccept and /homedeny find and remove it. It runs asynchronously under the
 * plugin's lock.
 */
package cis.bbrains.homes.commands;

import cis.bbrains.homes.Func;
import cis.bbrains.homes.Main;
import cis.bbrains.homes.configs.CfgUtils;
import cis.bbrains.homes.configs.CfgVars;
import cis.bbrains.homes.depends.Vault;

import java.io.File;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CmdHomeInvite implements CommandExecutor {
	private final Main plug;

	public CmdHomeInvite(Main plug) {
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

		if (args.length < 2) {
			s.sendMessage(CfgVars.ERR_NOT_ENOUGH_ARGS);
			return;
		}

		if (Func.perms(s, "cmd.*") == false && Func.perms(s, "cmd.homeinvite") == false) {
			s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
			return;
		}

		Player pAccepting = Bukkit.getPlayer(args[1]);
		if (pAccepting == null) {
			s.sendMessage(CfgVars.ERR_PLAYER_NOTFOUND);
			return;
		}

		Player pInviting = (Player) s;

		String name = pInviting.getName();
		String fileName = "users" + File.separator + name.toLowerCase() + ".yml";

		YamlConfiguration cfg = new CfgUtils(plug).get(fileName);

		if (cfg == null) {
			pInviting.sendMessage(CfgVars.ERR_HOMES_NOTFOUND);
			return;
		}

		String home = args[0].toLowerCase();

		if (cfg.getKeys(false).contains(home) == false) {
			pInviting.sendMessage(CfgVars.ERR_HOME_NOTFOUND);
			return;
		}

		// A non-owner may still invite when the entry has ".invites" set to true.
		if (cfg.getString(home + ".owner").equalsIgnoreCase(name) == false
				&& cfg.getBoolean(home + ".invites") == false) {
			pInviting.sendMessage(CfgVars.ERR_YOU_NOT_OWNER);
			return;
		}

		String group = Vault.getGroup(pInviting);
		int limit = 0;

		// A group with no entry, or with 0 configured, falls back to LIMIT_INVITE.
		if (CfgVars.GROUPS_LIMITINVITE.contains(group) == false) {
			s.sendMessage(CfgVars.ERR_GET_LIMIT);

			limit += CfgVars.LIMIT_INVITE;
		} else {
			limit = CfgVars.CONFIG.getInt("limit-invite." + group);

			if (limit == 0) {
				limit = CfgVars.LIMIT_INVITE;
			}
		}

		ConfigurationSection section = cfg.getConfigurationSection(home + ".users");

		int invitesSize = 0;

		if (section != null) {
			invitesSize = section.getKeys(false).size();
		}

		// With a limit of 3 and three members, 3 >= 3 refuses a fourth.
		if (invitesSize >= limit) {
			s.sendMessage(CfgVars.ERR_EXCEEDED_LIMIT
					+ Func.color("&c" + invitesSize + "&f" + "/" + "&a" + limit));
			return;
		}

		// Existing members are matched by the invited player's exact name, the same case
		// /homeaccept writes.
		if (cfg.getConfigurationSection(home).contains("users")
				&& cfg.getConfigurationSection(home + ".users").contains(pAccepting.getName())) {
			pInviting.sendMessage(CfgVars.ERR_PLAYER_ALREADY_INVITED);
			return;
		}

		// Each inviter has one map, so a player can hold only one pending invite from a given
		// inviter, even across different homes.
		HashMap<Player, String> map;

		if (CfgVars.INVITES.containsKey(pInviting) == false) {
			map = new HashMap<Player, String>();
		} else {
			map = CfgVars.INVITES.get(pInviting);

			if (map.containsKey(pAccepting) == true) {
				pInviting.sendMessage(CfgVars.ERR_INVITE_ALREADY_EXISTS);
				return;
			}
		}

		// Putting the map back is harmless for an existing map and needed for a new one.
		map.put(pAccepting, home);

		CfgVars.INVITES.put(pInviting, map);

		pInviting.sendMessage(CfgVars.INF_INVITE_SENT);
		pAccepting.sendMessage(CfgVars.INF_YOU_INVITED.replace("{HOME}", home).replace("{PLAYER}", name));
	}

	@Override
	public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
		// Runs asynchronously under the shared plugin lock and always returns true.
		Bukkit.getScheduler().runTaskAsynchronously(plug, () -> { synchronized (plug) { action(s, args); } });

		return true;
	}
}
