/*
 * Static helpers shared by the command classes: permission decisions driven by the config flags in
 * CfgVars, colour-code translation, console output, validation of user-supplied names, an
 * asynchronous update check, and a shutdown that only clears the enabled flag. The command
 * handlers shown here call perms before acting and checkArgs on names typed by players. They also
 * check CfgVars.ISENABLE, which pluginDisable sets to false.
 */
package cis.bbrains.homes;

import cis.bbrains.homes.configs.CfgVars;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Func {
	
	/**
	 * Grants access if the sender holds the specific node bbrains.homes.<arg>, the wildcard
	 * bbrains.homes.*, or the global *, tested in that order; for arg "cmd.delhome" the first node
	 * tried is bbrains.homes.cmd.delhome.
	 */
	public static boolean checkPerms(CommandSender s, String arg) {
		
		String perm = "bbrains.homes.";
		
		if(s.hasPermission(perm + arg)) {
			return true;
		} else {
			if(s.hasPermission(perm + "*")) {
				return true;
			} else {
				if(s.hasPermission("*")) {
					return true;
				} else {
					return false;
				}
			}
		}
		
	}
	
	/**
	 * The console is governed only by CONSOLE. With OP on, operators pass and everyone else falls
	 * back to permission nodes. With OP and PERMS both off, every player gets the FULL_ACCESS
	 * value without any node check.
	 */
	public static boolean perms(CommandSender s, String perm) {
		if(s instanceof ConsoleCommandSender) {
			return CfgVars.CONSOLE;
		}
		
		if(CfgVars.OP) {
			if(s.isOp()) {
				return true;
			} else {
				return checkPerms(s, perm);
			}
		} else {
			if(!CfgVars.PERMS) {
				return CfgVars.FULL_ACCESS;
			}
			return checkPerms(s, perm);
		}
	}
	
	/**
	 * Unlike perms, there is no console or operator branch: with PERMS off the FULL_ACCESS setting
	 * decides, otherwise only holders of the global * permission count as admins.
	 */
	public static boolean isAdmin(CommandSender s) {
		
		if(!CfgVars.PERMS) {
			return CfgVars.FULL_ACCESS;
		}
		
		return s.hasPermission("*");
	}
	
	/**
	 * Turns &-prefixed codes such as &a into Bukkit colour codes.
	 */
	public static String color(String text) {
		return ChatColor.translateAlternateColorCodes('&', text);
	}
	
	public static void sendConsole(String text) {
		Bukkit.getConsoleSender().sendMessage(text);
	}
	
	/**
	 * Returns an empty string when every argument consists only of letters, digits, underscore,
	 * dot or hyphen; otherwise the forbidden-chars message followed by the first offending
	 * argument. An empty argument fails because the pattern needs at least one character, while an
	 * empty array passes.
	 */
	public static String checkArgs(String[] args) {
		
		for(String arg : args) {
			if(!arg.matches("[A-Za-z0-9_\\.-]+")) {
				return CfgVars.ERR_FORBIDDEN_CHARS + arg;
			}
		}
		
		return "";
	}
	
	public static void checkUpdates(Main plug, CommandSender s) {
		// Runs off the main server thread so the network wait does not stall the server; each
		// outcome reaches the sender as a single message.
		Bukkit.getScheduler().runTaskAsynchronously(plug, () -> {
			URL link;
			
			try {
				// The feed address can be replaced through the bbrains.homes.updates system
				// property.
				link = new URL(System.getProperty("bbrains.homes.updates", "https://api.curseforge.com/servermods/files?projectids=664527"));
			} catch (Exception e) {
				s.sendMessage(CfgVars.ERR_UPDATES_INCORRECT_LINK);
				return;
			}
			
			URLConnection connect;
			
			try {
				connect = link.openConnection();
			} catch (Exception e) {
				// A second attempt is made, but either way the sender gets the no-connection
				// message and the task ends.
				try {
					link.openConnection();
				} catch (Exception e1) {
					s.sendMessage(CfgVars.ERR_UPDATES_NO_CONNECT);
					return;
				}
				s.sendMessage(CfgVars.ERR_UPDATES_NO_CONNECT);
				return;
			}
			
			// Reads that wait longer than five seconds throw, and both catch blocks below report
			// that as an unknown error.
			connect.setReadTimeout(5000);
			connect.setDoOutput(true);
			
			BufferedReader br;
			
			try {
				br = new BufferedReader(new InputStreamReader(connect.getInputStream()));
			} catch (Exception e) {
				s.sendMessage(CfgVars.ERR_UPDATES_UNKNOW_ERROR);
				return;
			}
						
			String response;
			
			// Only the first line of the body is read, so the JSON array must arrive on one line;
			// try-with-resources closes the stream.
			try (BufferedReader reader = br) {
				response = reader.readLine();
			} catch (IOException e) {
				s.sendMessage(CfgVars.ERR_UPDATES_UNKNOW_ERROR);
				return;
			}
			
			
			// An empty body, text that is not JSON, or an object in place of the array is an error.
			Object parsed = (response == null) ? null : JSONValue.parse(response);
			if(!(parsed instanceof JSONArray)) {
				s.sendMessage(CfgVars.ERR_UPDATES_UNKNOW_ERROR);
				return;
			}
			JSONArray array = (JSONArray) parsed;
			
			if(array.size() == 0) {
				s.sendMessage(CfgVars.ERR_UPDATES_NOTFOUND);
				return;
			}
			
			float thisVer;
			float getVer = 0.0f;
			float val = 0.0f;
			String name;
			String printGetVer = "";
			String printThisVer;
			
			// The plugin's own version, for example 1.9.2, is cut to major.minor; it needs at
			// least two dot-separated parts.
			String[] args = plug.getDescription().getVersion().split("\\.");
			printThisVer = args[0] + "." + args[1];
			
			// Minor version is zero-padded to two digits so that e.g. 1.9 < 1.10 as floats
			thisVer = Float.parseFloat(args[0] + "." + (args[1].length() == 1 ? "0" + args[1] : args[1]));
			
			// Keeps the highest version among the file names and skips source archives. For
			// Homes-1.12.jar the part after the first hyphen, 1.12, becomes the float 1.12, while
			// Homes-1.9.jar becomes 1.09.
			for(int i = 0; i < array.size(); i++) {
				name = (String) ((JSONObject)array.get(i)).get("name");
				if(name == null) continue;
				if(name.contains("src")) continue;
				
				args = name.split("-");
				args = args[1].replace(".jar", "").replace(" ", "").split("\\.");
				
				try {
					val = Float.parseFloat(args[0] + "." + (args[1].length() == 1 ? "0" + args[1] : args[1]));
				} catch (NumberFormatException e) {
					s.sendMessage(CfgVars.ERR_UPDATES_UNKNOW_ERROR);
				}
				
				// getVer starts at zero, so the first parsed version always replaces it;
				// printGetVer keeps the unpadded text for the message.
				if(getVer < val) {
					getVer = val;
					printGetVer = args[0] + "." + args[1];
				}
			}
			
			// Only a strictly greater remote version is reported; an equal one gives the not-found
			// message.
			if(thisVer < getVer) {
				s.sendMessage(CfgVars.INF_UPDATES_FOUNDED.replace("{GET}", printGetVer)
						.replace("{THIS}", printThisVer));
			} else {
				s.sendMessage(CfgVars.ERR_UPDATES_NOTFOUND);
			}			
		});
	}
	
	/**
	 * The plugin stays loaded; handlers that check ISENABLE answer with the disabled message
	 * instead of acting.
	 */
	public static void pluginDisable() {
		sendConsole(CfgVars.INF_PLUGIN_DISABLED);
		CfgVars.ISENABLE = false;
	}
	
}
