/*
 * Fills the static settings and message fields from config.yml and the messages/<lang>.yml file,
 * which it gets through CfgUtils.get. Calling load is the only way these fields get set. It first
 * checks that the required config keys exist, reporting any that are missing to the sender and
 * returning false. It then reads the settings, picks the message file from "lang" and builds each
 * message text through mColor. mColor reads MESSAGES, LANG and PREFIX, so those three must be set
 * before the message fields are filled.
 */
package cis.bbrains.homes.configs;

import cis.bbrains.homes.Func;
import cis.bbrains.homes.Main;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CfgVars {

	/**
	 * A plain HashMap with no synchronization, unlike the shared config cache in CfgUtils.
	 */
	public static HashMap<Player, HashMap<Player, String>> INVITES = new HashMap<>();

	public static YamlConfiguration CONFIG, MESSAGES;
	public static boolean ISENABLE;

	/**
	 * Computed once, the first time CfgVars is touched, so Bukkit must already report its version
	 * then; a version string without "MC:" makes args[1] throw during class initialization.
	 */
	public static final float GAMEVER = getGameVersion();

	public static String ERR_UPDATES_INCORRECT_LINK, ERR_UPDATES_NO_CONNECT, ERR_UPDATES_UNKNOW_ERROR, ERR_UPDATES_NOTFOUND, ERR_GET_CONFIG, ERR_LOADING_MSG,
						 INF_UPDATES_FOUNDED, INF_PLUGIN_DISABLED, INF_NOTIFI_DISABLED, LANG;
	public static int LIMIT_OWNER, LIMIT_INVITE, LIMIT_ACCEPT;

	/**
	 * Each set holds the direct child keys of its section, so "default" is one of the group names
	 * too.
	 */
	public static Set<String> GROUPS_LIMITOWNER, GROUPS_LIMITINVITE, GROUPS_LIMITACCEPT;

	public static boolean ECO, PERMS, CONSOLE, OP, FULL_ACCESS, CHECK_ARGS, CHECK_UPDATES, SAFETP, LIMIT_TYPE;

	/**
	 * Starts with a built-in value so error texts can be built before any message file is read;
	 * CfgUtils copies this value into its own static strings when it loads, so those keep the
	 * built-in prefix even after load replaces it.
	 */
	public static String PREFIX = Func.color("&b[&fHomes&b]&r"),
						 CMD_MAIN,
						 ERR_UNKNOW, ERR_INCORRECT_ARG, ERR_INCORRECT_CONFIG, ERR_CONFIG_NOTFOUND, ERR_FORBIDDEN_CHARS, ERR_NOT_ENOUGH_ARGS, ERR_UNKNOW_CMD, 
						 ERR_DONT_HAVE_PERMS, ERR_CMD_ONLY_PLAYER, ERR_DONT_HAVE_COMMANDS, ERR_DEPENDS_ECONOMY_NOTFOUND, ERR_DEPENDS_PERMS_NOTFOUND, ERR_DEPENDS_VAULT_NOTFOUND, 
						 ERR_DEPENDS_SAFETP_NOTFOUND, ERR_YOU_NOT_OWNER, ERR_HOMES_NOTFOUND, ERR_HOME_NOTFOUND, ERR_BROKEN_HOME_POINT, ERR_WORLD_NOTFOUND, ERR_GET_LIMIT, 
						 ERR_EXCEEDED_LIMIT, ERR_HOME_EXIST, ERR_HOME_LIMIT, ERR_PLAYER_NOTFOUND, ERR_PLAYER_ALREADY_INVITED, ERR_INVITE_ALREADY_EXISTS, ERR_INVITE_NOTFOUND, 
						 ERR_GET_HOME_INFO, ERR_OWNER_OFFLINE, INF_OS, INF_JAVA, INF_SERVER, INF_VERSION, INF_AUTHORS, INF_URL, INF_HEAD, INF_ABOUT_PLUGIN, INF_PLUGIN_RELOADED, 
						 INF_PERMS_FULL_ACCESS_DISABLED, INF_PERMS_FULL_ACCESS_ENABLED, INF_CREATING_CONFIG, INF_YOUR_HOME_DELETED, INF_TELEPORTATION, INF_HOMESLIST, 
						 INF_HOME_CREATED, INF_HOME_DELETED, INF_INVITE_SENT, INF_YOU_INVITED, INF_INVITE_ACCEPTED, INF_INVITE_REJECTED, INF_YOU_INVITE_REJECTED, 
						 INF_PLAYER_DELETED, INF_YOU_REMOVED_ELSES_HOME, INF_HOMES_OWNER, INF_HOMES_OWNER_EMPTY, INF_HOMES_INVITED, INF_HOMES_INVITED_EMPTY, 
						 INF_HOME_OWNER, INF_HOME_XYZ, INF_HOME_MEMBERS, INF_HOME_MEMBERS_NOTFOUND, INF_HOME_STATUS, INF_HOME_STATUS_CHANGED, INF_HOME_STATUS_ALWAYS, 
						 INF_HOME_STATUS_OFFLINE;

	// "MC: 1.8.x" -> 1.08, so single-digit minor versions compare correctly
	private static float getGameVersion() {
		// Traced with "... (MC: 1.16.5)": dropping ")" and splitting on "MC:" leaves " 1.16.5".
		// Splitting on dots gives "1","16","5", which yields "1.16" and 1.16f; the patch number is
		// ignored.
		String [] args = Bukkit.getVersion().replace(")", "").split("MC:");
		args = args[1].trim().split("\\.");
		String arg = args[0] + "." + ((args[1].length() == 1) ? ("0" + args[1]) : args[1]);
		return Float.parseFloat(arg);
	}

    /**
     * Returns true only after every field has been set; each false return comes after an error
     * message has already been sent to the sender.
     */
    public static boolean load(Main plug, CommandSender sender) {
    	String [] configKeys, messageKeys;
    	String keys = "";
    	// Cleared first so any early return leaves the plugin marked disabled.
    	ISENABLE = false;
    	// Set before any file is read so the failure paths below have texts to send.
    	ERR_UPDATES_INCORRECT_LINK = PREFIX + Func.color(" &cFailed to check for plugin updates. Incorrect link");
    	ERR_UPDATES_NO_CONNECT = PREFIX + Func.color(" &cFailed to check for plugin updates. No connection");
    	ERR_UPDATES_UNKNOW_ERROR = PREFIX + Func.color(" &cFailed to check for plugin updates. Unknow error");
    	ERR_UPDATES_NOTFOUND = PREFIX + Func.color(" &aUpdates not found");
    	ERR_GET_CONFIG = PREFIX + Func.color(" &cThe plugin cannot work. There was a problem when getting configs: &e");
    	ERR_LOADING_MSG = PREFIX + Func.color(" &cError loading: &emessages" + File.separator);
    	INF_UPDATES_FOUNDED = PREFIX + Func.color(" &cAn update is available. New version: &e{GET}&c. Your version: &e{THIS}&c.");
    	INF_PLUGIN_DISABLED = PREFIX + Func.color(" &cThe plugin is disabled because an error occurred during its operation. Contact the developer");
    	INF_NOTIFI_DISABLED = PREFIX + Func.color(" &cThe following notifications of this plugin will be disabled because they are empty in the localization file: &e");
    	// The new CfgUtils shares the static cache, so it returns the object CfgUtils.main loaded,
    	// or loads the file from disk; it returns null when the file does not exist.
    	CONFIG = new CfgUtils(plug).get("config.yml");
    	if (CONFIG == null) {
    		sender.sendMessage(ERR_GET_CONFIG + "config.yml");
    		return false;
    	}
    	configKeys = new String [] {
    		"lang", "depends.economy", "depends.permissions", "permissions.console", "permissions.op", "permissions.full-access", "check-args", "check-updates", "limit-owner", "limit-invite", "limit-accept"
    	};
    	for (String key : configKeys) {
    		// Each missing key adds "config.yml#key&f,&e ", e.g. "config.yml#lang&f,&e ".
    		if (!CONFIG.contains(key)) keys += "config.yml" + "#" + key + "&f,&e ";
    	}
    	if (!keys.isEmpty()) {
    		// drop the trailing "&f,&e " separator
    		sender.sendMessage(ERR_GET_CONFIG + Func.color(keys.substring(0, keys.length() - 6)));
    		return false;
    	}
    	LANG = CONFIG.getString("lang");
    	ECO = CONFIG.getBoolean("depends.economy");
    	PERMS = CONFIG.getBoolean("depends.permissions");
		CONSOLE = CONFIG.getBoolean("permissions.console");
		OP = CONFIG.getBoolean("permissions.op");
		FULL_ACCESS = CONFIG.getBoolean("permissions.full-access");
		CHECK_ARGS = CONFIG.getBoolean("check-args");
		CHECK_UPDATES = CONFIG.getBoolean("check-updates");
		GROUPS_LIMITOWNER = CONFIG.getConfigurationSection("limit-owner").getKeys(false);
		GROUPS_LIMITINVITE = CONFIG.getConfigurationSection("limit-invite").getKeys(false);
		GROUPS_LIMITACCEPT = CONFIG.getConfigurationSection("limit-accept").getKeys(false);
		LIMIT_OWNER = CONFIG.getInt("limit-owner.default");
		LIMIT_INVITE = CONFIG.getInt("limit-invite.default");
		LIMIT_ACCEPT = CONFIG.getInt("limit-accept.default");
		// "limit-type" is not among the required keys; when it is absent, getBoolean returns
		// false.
		LIMIT_TYPE = CONFIG.getBoolean("limit-type");
		// With lang "en" this asks for messages/en.yml; any lang value without a matching file
		// makes this null.
		MESSAGES = new CfgUtils(plug).get("messages" + File.separator + LANG + ".yml");
		if (MESSAGES == null) {
			sender.sendMessage(ERR_GET_CONFIG + "messages.yml");
			return false;
		}
		messageKeys = new String [] {
			"inf-head", "inf-creating-config", "inf-perms-full-access-disabled", "inf-perms-full-access-enabled"
		};
		for (String key : messageKeys) {
			// Only keys present with an empty value are reported. keys is empty here because the
			// check above returns when anything was missing. Absent keys get a loading-error text
			// from mColor instead.
			if (MESSAGES.contains(key) && MESSAGES.getString(key).isEmpty()) keys += "messages" + File.separator + LANG + ".yml#" + key + "&f,&e ";
		}
		if (!keys.isEmpty()) {
			// The same trailing six-character separator is cut here as in the config check.
			sender.sendMessage(INF_NOTIFI_DISABLED + Func.color(keys.substring(0, keys.length() - 6)));
			keys = "";
		}
		/* MESSAGES */
		if (MESSAGES.contains("prefix")) PREFIX = mColor("prefix");
		CMD_MAIN = mColor("cmd-main");
		ERR_UNKNOW = mColor("err-unknow");
		ERR_INCORRECT_ARG = mColor("err-incorrect-arg");
		ERR_INCORRECT_CONFIG = mColor("err-incorrect-config");
		ERR_CONFIG_NOTFOUND = mColor("err-config-notfound");
		ERR_NOT_ENOUGH_ARGS = mColor("err-not-enough-args");
		ERR_FORBIDDEN_CHARS = mColor("err-forbidden-chars");
		ERR_UNKNOW_CMD = mColor("err-unknow-cmd");
		ERR_DONT_HAVE_PERMS = mColor("err-dont-have-perms");
		ERR_CMD_ONLY_PLAYER = mColor("err-cmd-only-player");
		ERR_DONT_HAVE_COMMANDS = mColor("err-dont-have-commands");
		ERR_DEPENDS_ECONOMY_NOTFOUND = mColor("err-depends-economy-notfound");
		ERR_DEPENDS_PERMS_NOTFOUND = mColor("err-depends-perms-notfound");
		ERR_DEPENDS_VAULT_NOTFOUND = mColor("err-depends-vault-notfound");
		ERR_DEPENDS_SAFETP_NOTFOUND = mColor("err-depends-safetp-notfound");
		ERR_YOU_NOT_OWNER = mColor("err-you-not-owner");
		ERR_HOMES_NOTFOUND = mColor("err-homes-notfound");
		ERR_HOME_NOTFOUND = mColor("err-home-notfound");
		ERR_BROKEN_HOME_POINT = mColor("err-broken-home-point");
		ERR_WORLD_NOTFOUND = mColor("err-world-notfound");
		ERR_GET_LIMIT = mColor("err-get-limit");
		ERR_EXCEEDED_LIMIT = mColor("err-exceeded-limit");
		ERR_HOME_EXIST = mColor("err-home-exist");
		ERR_HOME_LIMIT = mColor("err-home-limit");
		ERR_PLAYER_NOTFOUND = mColor("err-player-notfound");
		ERR_PLAYER_ALREADY_INVITED = mColor("err-player-already-invited");
		ERR_INVITE_ALREADY_EXISTS = mColor("err-invite-already-exists");
		ERR_INVITE_NOTFOUND = mColor("err-invite-notfound");
		ERR_GET_HOME_INFO = mColor("err-get-home-info");
		ERR_OWNER_OFFLINE = mColor("err-owner-offline");

		INF_OS = mColor("inf-os");
		INF_JAVA = mColor("inf-java");
		INF_SERVER = mColor("inf-server");
		INF_VERSION = mColor("inf-version");
		INF_AUTHORS = mColor("inf-authors");
		INF_URL = mColor("inf-url");
		INF_HEAD = mColor("inf-head");
		// The newline is added only to a non-empty header, so a header left empty in the message
		// file adds no blank line.
		INF_HEAD = !INF_HEAD.isEmpty() ? INF_HEAD + "\n" : "";

		// Read as a list and joined with newlines, bypassing mColor: {PREFIX} is not replaced
		// here, and a missing key gives an empty string instead of a loading-error text.
		INF_ABOUT_PLUGIN = Func.color(String.join("\n", MESSAGES.getStringList("inf-about-plugin")));

		INF_PLUGIN_RELOADED = mColor("inf-plugin-reloaded");
		INF_PERMS_FULL_ACCESS_DISABLED = mColor("inf-perms-full-access-disabled");
		INF_PERMS_FULL_ACCESS_ENABLED = mColor("inf-perms-full-access-enabled");
		INF_CREATING_CONFIG = mColor("inf-creating-config");
		INF_YOUR_HOME_DELETED = mColor("inf-your-home-deleted");
		INF_TELEPORTATION = mColor("inf-teleportation");
		INF_HOMESLIST = mColor("inf-homeslist");
		INF_HOME_CREATED = mColor("inf-home-created");
		INF_HOME_DELETED = mColor("inf-home-deleted");
		INF_INVITE_SENT = mColor("inf-invite-sent");
		INF_YOU_INVITED = mColor("inf-you-invited");
		INF_INVITE_ACCEPTED = mColor("inf-invite-accepted");
		INF_INVITE_REJECTED = mColor("inf-invite-rejected");
		INF_YOU_INVITE_REJECTED = mColor("inf-you-invite-rejected");
		INF_PLAYER_DELETED = mColor("inf-player-deleted");
		INF_YOU_REMOVED_ELSES_HOME = mColor("inf-you-removed-elses-home");
		INF_HOMES_OWNER = mColor("inf-homes-owner");
		INF_HOMES_OWNER_EMPTY = mColor("inf-homes-owner-empty");
		INF_HOMES_INVITED = mColor("inf-homes-invited");
		INF_HOMES_INVITED_EMPTY = mColor("inf-homes-invited-empty");
		INF_HOME_OWNER = mColor("inf-home-owner");
		INF_HOME_XYZ = mColor("inf-home-xyz");
		INF_HOME_MEMBERS = mColor("inf-home-members");
		INF_HOME_MEMBERS_NOTFOUND = mColor("inf-home-members-notfound");
		INF_HOME_STATUS = mColor("inf-home-status");
		INF_HOME_STATUS_CHANGED = mColor("inf-home-status-changed");
		INF_HOME_STATUS_ALWAYS = mColor("inf-home-status-always");
		INF_HOME_STATUS_OFFLINE = mColor("inf-home-status-offline");
		/* SEND MESSAGES */
		if (!PERMS) {
			if (!FULL_ACCESS) {
				if (!INF_PERMS_FULL_ACCESS_DISABLED.isEmpty()) sender.sendMessage(INF_PERMS_FULL_ACCESS_DISABLED);
			} else {
				if (!INF_PERMS_FULL_ACCESS_ENABLED.isEmpty()) sender.sendMessage(INF_PERMS_FULL_ACCESS_ENABLED);
			}
		}
		// Reached only after every field above is set.
		ISENABLE = true;
		return true;
    }

	/**
	 * With PREFIX "&b[Homes]&r" and the text "{PREFIX} &aDone", the result is the colored
	 * "&b[Homes]&r &aDone". With the key absent and LANG "en", it returns ERR_LOADING_MSG followed
	 * by "en.yml#" and the key.
	 */
	private static String mColor(String path) {
		if (MESSAGES.contains(path)) return Func.color(MESSAGES.getString(path).replace("{PREFIX}", PREFIX));
		return ERR_LOADING_MSG + LANG + ".yml#" + path;
	}
	
}
