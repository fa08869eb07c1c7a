/* Stand-in for the Bukkit API (not the real one): only the members the plug-in calls, served by the stand-in server. */
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInServer;

public final class Bukkit {
    private static StandInServer server;

    private Bukkit() {
    }

    /**
     * Overwrites on each call; Bukkit throws once a server is set.
     */
    public static void setServer(StandInServer server) {
        Bukkit.server = server;
    }

    /**
     * A fixed value, unlike Bukkit's, which reports the running server.
     */
    public static String getVersion() {
        return "StandIn (MC: 1.16.5)";
    }

    public static String getBukkitVersion() {
        return "1.16.5-R0.1-SNAPSHOT";
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server.getConsoleSender();
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static ServicesManager getServicesManager() {
        return server.getServicesManager();
    }
}
