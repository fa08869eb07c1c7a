/*
 * Deletes a home, either the sender's own or, with admin rights and a yes confirmation, another
 * user's. Homes live in per-user YAML files under users/, keyed by lowercased home name. An entry
 * whose owner is the file's user is an original whose users section maps invited players to the
 * key of their copy; an entry with another owner is such a copy. Deleting keeps both sides in
 * step.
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
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CmdDelHome implements CommandExecutor {
	
	private final Main plug;
	public CmdDelHome(Main plug) {
		this.plug = plug;
	}
	
	/**
	 * Expected arguments: home name, then optionally a user name and the word yes.
	 */
	private void action(CommandSender s, String[] args) {
		
		if(!CfgVars.ISENABLE) {
			s.sendMessage(CfgVars.INF_PLUGIN_DISABLED);
			return;
		}
		
		if(!(s instanceof Player)) {
			s.sendMessage(CfgVars.ERR_CMD_ONLY_PLAYER);
			return;
		}
		
		if(args.length == 0) {
			s.sendMessage(CfgVars.ERR_NOT_ENOUGH_ARGS);
			return;
		}
		
		// cmd.* covers both the plain check and the admin check below.
		boolean fullPerms = Func.perms(s, "cmd.*");
		
		if(!fullPerms) {
			if(!Func.perms(s, "cmd.delhome")) {
				s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
				return;
			}
		}
		
		String user;
		
		if(args.length == 1) {
			user = s.getName();
		} else {
			if(!fullPerms) {
				if(!Func.perms(s, "cmd.delhome.admin")) {
					s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
					return;
				}
			}
			
			// Exactly two arguments means the confirmation is missing, which is answered with the
			// not-owner message.
			if(args.length < 3) {
				s.sendMessage(CfgVars.ERR_YOU_NOT_OWNER);
				return;
			}
			
			if(!args[2].equalsIgnoreCase("yes")) {
				s.sendMessage(CfgVars.ERR_INCORRECT_ARG + args[2]);
				return;
			}
			
			String err = Func.checkArgs(new String[] { args[1] });
			if(!err.isEmpty()) {
				s.sendMessage(err);
				return;
			}
			
			user = args[1];
		}
		
		// Lowercasing finds the same file whatever case the name was typed in.
		String fileName = "users" + File.separator + user.toLowerCase() + ".yml";
		
		YamlConfiguration cfg = new CfgUtils(plug).get(fileName);
		if(cfg == null) {
			s.sendMessage(CfgVars.ERR_HOMES_NOTFOUND);
			return;
		}
		
		String home = args[0].toLowerCase();
		
		if(!(cfg.getKeys(false).contains(home))) {
			s.sendMessage(CfgVars.ERR_HOME_NOTFOUND);
			return;
		}
		
		String homeOwner = cfg.getString(home + ".owner");
		
		if(homeOwner.equalsIgnoreCase(user)) {
			// Own home: remove it from every invited player's list as well
			if(cfg.getConfigurationSection(home).getKeys(false).contains("users")) {
				for(String el : cfg.getConfigurationSection(home + ".users").getKeys(false)) {
					String newFile = "users" + File.separator + el.toLowerCase() + ".yml";
					
					YamlConfiguration newCfg = new CfgUtils(plug).get(newFile);
					if(newCfg == null) continue;
					
					// The invited player's copy can sit under a different key, so the key is read
					// from this home's users map instead of reusing home.
					String newHome = cfg.getString(home + ".users." + el);
					
					if(!(newCfg.getKeys(false).contains(newHome))) continue;
					
					newCfg.set(newHome, null);
					new CfgUtils(plug).save(newCfg, newFile);
					
					Player p = Bukkit.getPlayer(el);
					
					if(p == null) continue;
					
					// An empty message text turns this notification off.
					if(CfgVars.INF_YOUR_HOME_DELETED.isEmpty()) continue;
					
					p.sendMessage(CfgVars.INF_YOUR_HOME_DELETED.replace("{HOME}", home));
				}
			}
		} else {
			// Someone else's home: remove this user from the owner's invite list
			String homeOrig = cfg.getString(home + ".name");
			
			String newFile = "users" + File.separator + homeOwner.toLowerCase() + ".yml";
			
			YamlConfiguration newCfg = new CfgUtils(plug).get(newFile);
			
			if(newCfg != null && newCfg.getKeys(false).contains(homeOrig) && newCfg.getConfigurationSection(homeOrig).contains("users")) {
				if(newCfg.getConfigurationSection(homeOrig + ".users").getKeys(false).contains(user))
					newCfg.set(homeOrig + ".users." + user, null);
				
				// The owner's file is saved whenever the original has a users section, even if
				// this user was not listed in it.
				new CfgUtils(plug).save(newCfg, newFile);
				
				Player p = Bukkit.getPlayer(homeOwner);
				if(p != null) {
					p.sendMessage(CfgVars.INF_PLAYER_DELETED.replace("{PLAYER}", user));
				}
			}
			
		}
		
		// The entry in the file being edited is removed last, after the linked files were updated.
		cfg.set(home, null);
		new CfgUtils(plug).save(cfg, fileName);
		
		s.sendMessage(CfgVars.INF_HOME_DELETED);
	}
	
	@Override
	public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
		// The work runs off the main thread, and holding the plugin's monitor keeps it from
		// interleaving with other handlers that lock the same object, such as CmdDelUserHome,
		// while they read and rewrite user files.
		Bukkit.getScheduler().runTaskAsynchronously(plug, () -> { synchronized (plug) { action(s, args); } });
			
		return true;
	}
	
	
}
