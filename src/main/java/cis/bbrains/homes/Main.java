/*
 * Plugin entry point: on enable it loads the configuration, registers commands, prints version,
 * authors and website to the console, and starts the update check if configured.
 */
package cis.bbrains.homes;

import cis.bbrains.homes.configs.CfgUtils;
import cis.bbrains.homes.configs.CfgVars;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	@Override
	public void onEnable() {
		
		ConsoleCommandSender s = Bukkit.getConsoleSender();
		
		// Config loading comes first because the command handlers read CfgVars; a failure at
		// either step disables the plugin through the flag and skips everything after it.
		if(!(new CfgUtils(this).main(s))) {
			Func.pluginDisable();
			return;
		}
		
		if(!(Register.main(this))) {
			Func.pluginDisable();
			return;
		}
		
		PluginDescriptionFile desc = this.getDescription();
		
		Func.sendConsole(CfgVars.INF_VERSION + desc.getVersion());
		Func.sendConsole(CfgVars.INF_AUTHORS + String.join(", ", desc.getAuthors()));
		Func.sendConsole(CfgVars.INF_URL + desc.getWebsite());
		
		if(CfgVars.CHECK_UPDATES) {
			// Update results go to the console sender.
			Func.checkUpdates(this, s);
		}
	}
	
}
