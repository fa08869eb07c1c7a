/*
 * Binds each command name to its executor and then sets up the Vault dependency, reporting through
 * the return value whether that setup succeeded.
 */
package cis.bbrains.homes;

import cis.bbrains.homes.commands.CmdDelHome;
import cis.bbrains.homes.commands.CmdDelUserHome;
import cis.bbrains.homes.commands.CmdHome;
import cis.bbrains.homes.commands.CmdHomeAcceptDeny;
import cis.bbrains.homes.commands.CmdHomeInfo;
import cis.bbrains.homes.commands.CmdHomeInvite;
import cis.bbrains.homes.commands.CmdHomeOnline;
import cis.bbrains.homes.commands.CmdHomesList;
import cis.bbrains.homes.commands.CmdSetHome;
import cis.bbrains.homes.commands.MainCmd;
import cis.bbrains.homes.commands.TabComplete;
import cis.bbrains.homes.depends.Vault;

public class Register {

	/**
	 * Each name must be declared in the plugin description, since getCommand returns null for
	 * unknown names and the chained call would then throw.
	 */
	public static boolean main(Main plug) {
		plug.getCommand("homes").setExecutor(new MainCmd(plug));
		plug.getCommand("sethome").setExecutor(new CmdSetHome(plug));
		plug.getCommand("delhome").setExecutor(new CmdDelHome(plug));
		plug.getCommand("homeslist").setExecutor(new CmdHomesList(plug));
		plug.getCommand("home").setExecutor(new CmdHome(plug));
		plug.getCommand("homeinvite").setExecutor(new CmdHomeInvite(plug));
		// Accept and deny are both handled by the CmdHomeAcceptDeny class, each through its own
		// instance.
		plug.getCommand("homeaccept").setExecutor(new CmdHomeAcceptDeny(plug));
		plug.getCommand("homedeny").setExecutor(new CmdHomeAcceptDeny(plug));
		plug.getCommand("deluserhome").setExecutor(new CmdDelUserHome(plug));
		plug.getCommand("homeinfo").setExecutor(new CmdHomeInfo(plug));
		plug.getCommand("homeonline").setExecutor(new CmdHomeOnline(plug));
		// Tab completion is attached only to the homes command.
		plug.getCommand("homes").setTabCompleter(new TabComplete());
		
		// The Vault result becomes the overall result, so the commands are already registered even
		// when it is false and Main then disables the plugin.
		return Vault.reg();
	}
	
}
