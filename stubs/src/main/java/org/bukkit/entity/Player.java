/* Stand-in for the Bukkit API (not the real one): a player on the server. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    Location getLocation();

    boolean teleport(Location location);
}
