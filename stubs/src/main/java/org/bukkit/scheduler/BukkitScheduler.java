/* Stand-in for the Bukkit API (not the real one): every task runs at once, so a command's output is in order. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    public void runTask(Plugin plugin, Runnable task) {
        task.run();
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        task.run();
    }
}
