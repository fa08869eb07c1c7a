/*
 * Lets a player revoke another player's access to one of their homes; arguments are the home name
 * and the invited player's name. It drops the invited player's copy from their own file, removes
 * them from the home's users map in the sender's file, and then notifies both sides.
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

public class CmdDelUserHome implements CommandExecutor {

	private final Main plug;
	public CmdDelUserHome(Main plug) {
		this.plug = plug;
	}
	
	/**
	 * The player name is matched case-sensitively against the users map keys, while the file name
	 * built from it is lowercased.
	 */
	private void action(CommandSender s, String[] args) {
		
		if(!(CfgVars.ISENABLE)) {
			s.sendMessage(CfgVars.INF_PLUGIN_DISABLED);
			return;
		}
		
		if(!(s instanceof Player)) {
			s.sendMessage(CfgVars.ERR_CMD_ONLY_PLAYER);
			return;
		}
		
		if(!(args.length >= 2)) {
			s.sendMessage(CfgVars.ERR_NOT_ENOUGH_ARGS);
			return;
		}
		
		if(!Func.perms(s, "cmd.*"))
			if(!Func.perms(s, "cmd.deluserhome")) {
				s.sendMessage(CfgVars.ERR_DONT_HAVE_PERMS);
				return;
			}
		
		String fileName = "users" + File.separator + s.getName().toLowerCase() + ".yml";
		
		YamlConfiguration cfg = new CfgUtils(plug).get(fileName);
		
		if(cfg == null) {
			s.sendMessage(CfgVars.ERR_HOMES_NOTFOUND);
			return;
		}
		
		String user = args[1];
		String home = args[0].toLowerCase();
		
		if(!(cfg.contains(home))) {
			s.sendMessage(CfgVars.ERR_HOME_NOTFOUND);
			return;
		}
		
		// Null when nobody has ever been invited to this home.
		ConfigurationSection section = cfg.getConfigurationSection(home + ".users");
		
		if(section == null) {
			s.sendMessage(CfgVars.ERR_PLAYER_NOTFOUND);
			return;
		}
		
		if(!(section.getKeys(false).contains(user))) {
			s.sendMessage(CfgVars.ERR_PLAYER_NOTFOUND);
			return;
		}
		
		String fileAccepting = "users" + File.separator + user.toLowerCase() + ".yml";
		YamlConfiguration cfgAccepting = new CfgUtils(plug).get(fileAccepting);
		// A missing file for the invited player is tolerated; the sender's side is still cleaned
		// up.
		if(cfgAccepting != null) {
			// The users map value is the key of the copy in the invited player's file.
			String homeAccepting = cfg.getString(home + ".users." + user);
			cfgAccepting.set(homeAccepting, null);
			new CfgUtils(plug).save(cfgAccepting, fileAccepting);
		}
		
		cfg.set(home + ".users." + user, null);
		
		new CfgUtils(plug).save(cfg, fileName);
		
		s.sendMessage(CfgVars.INF_PLAYER_DELETED.replace("{PLAYER}", user));
		
		Player p = Bukkit.getPlayer(user);
		
		if(p != null) {
			p.sendMessage(CfgVars.INF_YOU_REMOVED_ELSES_HOME
					.replace("{PLAYER}", s.getName())
					.replace("{HOME}", home));
		}
		
	}
	
	@Override
	public boolean onCommand(CommandSender s, Command cmd, String label, String[] args) {
		// Same pattern as CmdDelHome: asynchronous and serialized on the plugin instance.
		Bukkit.getScheduler().runTaskAsynchronously(plug, () -> { synchronized (plug) { action(s, args); } });
		
		return true;
	}

}
