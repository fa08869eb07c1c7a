package cis.bbrains.homes.depends;

import cis.bbrains.homes.Func;
import cis.bbrains.homes.configs.CfgVars;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class Vault {
	
	private static Permission PERMISSION;
	
	/**
	 * True when neither economy nor permissions is on. Otherwise false, with the message on the
	 * console, when Vault is missing or gives no provider for what is on.
	 */
	public static boolean reg() {
		PERMISSION = null;
		if(CfgVars.ECO == false && CfgVars.PERMS == false) return true;
		if(Bukkit.getPluginManager().getPlugin("Vault") == null) {
			Func.sendConsole(CfgVars.ERR_DEPENDS_VAULT_NOTFOUND);
			return false;
		}
		if(CfgVars.ECO && Bukkit.getServicesManager().getRegistration(Economy.class) == null) {
			Func.sendConsole(CfgVars.ERR_DEPENDS_ECONOMY_NOTFOUND);
			return false;
		}
		if(CfgVars.PERMS) {
			RegisteredServiceProvider<Permission> rsp = Bukkit.getServicesManager().getRegistration(Permission.class);
			if(rsp == null) {
				Func.sendConsole(CfgVars.ERR_DEPENDS_PERMS_NOTFOUND);
				return false;
			}
			PERMISSION = rsp.getProvider();
		}
		return true;
	}
	
	/**
	 * The player's primary group from Vault when permissions are on, else "default", the group
	 * that config.yml's limits hold.
	 */
	public static String getGroup(Player p) {
		// reg() keeps a provider only while permissions are on.
		if(PERMISSION == null) return "default";
		return PERMISSION.getPrimaryGroup(p);
	}
}
