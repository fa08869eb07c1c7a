/*
 * Reports whether the SafeTP plugin dependency can be used, and switches the setting off with a
 * console error when the plugin is absent.
 */
package cis.bbrains.homes.depends;

import cis.bbrains.homes.Func;
import cis.bbrains.homes.configs.CfgVars;

import org.bukkit.Bukkit;

public class SafeTP {
	
	public static boolean reg() {
		// With the setting off, nothing needs checking, so this counts as success.
		if(CfgVars.SAFETP == false) return true;
		if(Bukkit.getPluginManager().getPlugin("SafeTP") != null) {
			return true;
		}
		Func.sendConsole(CfgVars.ERR_DEPENDS_SAFETP_NOTFOUND);
		CfgVars.SAFETP = false;
		return false;
	}
}
