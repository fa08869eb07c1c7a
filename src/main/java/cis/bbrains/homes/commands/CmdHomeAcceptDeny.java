/*
 * Handles both /homeaccept and /homedeny for a pending invite in CfgVars.INVITES, which maps each
 * inviting player to the invited players and the home offered to each. The first argument names
 * the inviter, and both commands need a matching invite for the sender. An accept checks the
 * sender's limit, then links the two files: the inviter's home gets ".users.<player>" set to the
 * new local name, and the accepter gets a key whose ".owner" and ".name" point back. Both accept
 * and deny then remove the invite. Like the other home commands, it runs asynchronously under the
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
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CmdHomeAcceptDeny implements CommandExecutor {
	private final Main plug;

	public CmdHomeAcceptDeny(Main plug) {
		this.plug = plug;
	}

	private void action(CommandSender s, String cmd, String[] args) {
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

		// The inviter must be online, because invites are keyed by Player objects.
		Player pInviting = Bukkit.getPlayer(args[0]);
		if (pInviting == null) {
			s.sendMessage(CfgVars.ERR_PLAYER_NOTFOUND);
			return;
		}

		if (CfgVars.INVITES.containsKey(pInviting) == false) {
			s.sendMessage(CfgVars.ERR_INVITE_NOTFOUND);
			return;
		}

		Player pAccepting = (Player) s;

		HashMap<Player, String> map = CfgVars.INVITES.get(pInviting);

		if (map.containsKey(pAccepting) == false) {
			s.sendMessage(CfgVars.ERR_INVITE_NOTFOUND);
			return;
		}

		// Permissions are checked only after the invite lookup, so a sender without permission
		// still gets invite-not-found errors first.
		boolean fullPerms = Func.perms(s, "cmd.*");

		if (cmd.equalsIgnoreCase("homeaccept")) {
			// /homeaccept also needs the local name under which the home will be stored.
			if (args.length < 2) {
				s.sendMessage(CfgVars.ERR_NOT_ENOUGH_ARGS);
				return;
			}

			if (fullPerms == false && Func.perms(s, "cmd.homeaccept") == false) {
				s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
				return;
			}

			String nameAccepting = s.getName();
			String fileAccepting = "users" + File.separator + nameAccepting.toLowerCase() + ".yml";
			YamlConfiguration cfgAccepting = new CfgUtils(plug).get(fileAccepting);

			// A missing file is created and then reread. If it still cannot be loaded, the sender
			// gets a generic error and the file name goes to the console.
			if (cfgAccepting == null) {
				new CfgUtils(plug).create(fileAccepting);

				cfgAccepting = new CfgUtils(plug).get(fileAccepting);

				if (cfgAccepting == null) {
					s.sendMessage(CfgVars.ERR_UNKNOW);
					Func.sendConsole(CfgVars.ERR_GET_CONFIG + fileAccepting);
					return;
				}
			}

			// Combined mode takes the owner limit per group. It falls back to LIMIT_OWNER when the
			// group is not configured or is set to 0.
			int limit = 0;
			String group = Vault.getGroup(pAccepting);

			if (CfgVars.LIMIT_TYPE == true) {
				if (CfgVars.GROUPS_LIMITOWNER.contains(group) == false) {
					s.sendMessage(CfgVars.ERR_GET_LIMIT);
					limit += CfgVars.LIMIT_OWNER;
				} else {
					limit = CfgVars.CONFIG.getInt("limit-owner." + group);

					if (limit == 0) {
						limit = CfgVars.LIMIT_OWNER;
					}
				}
			}

			// The accept limit is added in both modes, so separate mode checks it alone. It falls
			// back to LIMIT_ACCEPT when the group has no accept entry or it is set to 0.
			if (CfgVars.GROUPS_LIMITACCEPT.contains(group) == false) {
				s.sendMessage(CfgVars.ERR_GET_LIMIT);

				limit += CfgVars.LIMIT_ACCEPT;
			} else {
				int limitAccept = CfgVars.CONFIG.getInt("limit-accept." + group);

				limit += (limitAccept == 0) ? CfgVars.LIMIT_ACCEPT : limitAccept;
			}

			int homesSize = 0;

			// Separate mode counts only the homes the accepting player has accepted. Combined mode
			// counts every entry in the file.
			if (CfgVars.LIMIT_TYPE == false) {
				for (String el : cfgAccepting.getKeys(false)) {
					if (cfgAccepting.getString(el + ".owner").equalsIgnoreCase(nameAccepting) == false) {
						homesSize++;
					}
				}
			} else {
				homesSize = cfgAccepting.getKeys(false).size();
			}

			// For example, in separate mode with an accept limit of 3 and three accepted homes, 3
			// >= 3 and the accept is refused.
			if (homesSize >= limit) {
				s.sendMessage(CfgVars.ERR_EXCEEDED_LIMIT
						+ Func.color("&c" + homesSize + "&f" + "/" + "&a" + limit));
				return;
			}

			String nameInviting = pInviting.getName();
			String fileInviting = "users" + File.separator + nameInviting.toLowerCase() + ".yml";
			YamlConfiguration cfgInviting = new CfgUtils(plug).get(fileInviting);

			if (cfgInviting == null) {
				s.sendMessage(CfgVars.ERR_UNKNOW);
				Func.sendConsole(CfgVars.ERR_GET_CONFIG + fileInviting);
				return;
			}

			// The home name was stored when the invite was sent, so it is checked again in case
			// the inviter's entry is gone.
			String homeInviting = map.get(pAccepting);

			if (cfgInviting.contains(homeInviting) == false) {
				s.sendMessage(CfgVars.ERR_HOME_NOTFOUND);
				return;
			}

			String homeAccepting = args[1].toLowerCase();

			// The new name must not collide with any existing key, owned or accepted.
			if (cfgAccepting.contains(homeAccepting)) {
				s.sendMessage(CfgVars.ERR_HOME_EXIST);
				return;
			}

			// The member key uses the accepter's exact name, not lower-cased, and /homeinvite
			// checks it in the same case.
			cfgInviting.set(homeInviting + ".users." + pAccepting.getName(), homeAccepting);
			cfgAccepting.set(homeAccepting + ".owner", nameInviting);
			cfgAccepting.set(homeAccepting + ".name", homeInviting);

			new CfgUtils(plug).save(cfgInviting, fileInviting);
			new CfgUtils(plug).save(cfgAccepting, fileAccepting);

			// Only this accepter's entry is removed; the inviter's map stays in INVITES even when
			// it is empty.
			CfgVars.INVITES.get(pInviting).remove(pAccepting);

			pAccepting.sendMessage(CfgVars.INF_INVITE_ACCEPTED);
			pInviting.sendMessage(CfgVars.INF_INVITE_ACCEPTED);
		} else if (cmd.equalsIgnoreCase("homedeny")) {
			if (fullPerms == false && Func.perms(s, "cmd.homedeny") == false) {
				s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
				return;
			}

			// Denying needs no second argument and changes no files.
			CfgVars.INVITES.get(pInviting).remove(pAccepting);

			pAccepting.sendMessage(CfgVars.INF_INVITE_REJECTED);
			pInviting.sendMessage(CfgVars.INF_YOU_INVITE_REJECTED.replace("{PLAYER}", pAccepting.getName()));
		}
	}

	@Override
	public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
		// The registered command name, not the typed label, is passed so that aliases still pick
		// the right branch.
		Bukkit.getScheduler().runTaskAsynchronously(plug, () -> { synchronized (plug) { action(s, cmd.getName(), args); } });

		return true;
	}
}
