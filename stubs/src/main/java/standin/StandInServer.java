/*
 * Stand-in for a Minecraft server (not a real one): it loads a plug-in jar as a server does, enables it and reads
 * lines from standard input to its end, each a player's or the console's command or a change to the world:
 *   <player> <command> [args]        runs /command as that player, who joins on first use
 *   console <command> [args]         runs it as the console
 *   tp <player> <world> <x> <y> <z>  moves the player (a new world name makes that world)
 *   quit <player> | op <player> | perm <player> <node> | group <player> <group> (the player's Vault group)
 *   tab <sender> <command> [args]    prints the completions of the last argument
 * Every message a sender gets is printed as "[<name>] <text>", colour codes removed.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer {
    private final File folder;
    private final PrintStream out;
    private final Console console = new Console();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final Map<String, String> groups = new HashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private JavaPlugin plugin;

    /** The server works in the given folder; with vault it holds a plug-in named Vault and its two providers. */
    public StandInServer(File folder, PrintStream out, boolean vault) {
        this.folder = folder;
        this.out = out;
        worlds.put("world", new World("world"));
        if (vault) {
            pluginManager.addPlugin("Vault", new Plugin() {
            });
            servicesManager.register(Permission.class, new Permission() {
                @Override
                public String getPrimaryGroup(Player player) {
                    return groups.getOrDefault(player.getName().toLowerCase(), "default");
                }
            });
            servicesManager.register(Economy.class, new Economy() {
            });
        }
        Bukkit.setServer(this);
    }

    /** Loads the main class that plugin.yml names from the jar (or classes folder) and enables the plug-in. */
    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // The plug-in's own classes come from its jar first, so each server starts them afresh.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) return loaded;
                    try {
                        return findClass(name);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(name, resolve);
                    }
                }
            }
        };
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins" + File.separator + description.getName()), loader);
        pluginManager.addPlugin(description.getName(), plugin);
        plugin.onEnable();
    }

    /** Carries out one input line. */
    public void line(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
            case "":
                break;
            case "tp":
                World world = worlds.computeIfAbsent(words[2], World::new);
                player(words[1]).teleport(new Location(world, Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), Double.parseDouble(words[5])));
                break;
            case "quit":
                players.remove(words[1].toLowerCase());
                break;
            case "op":
                player(words[1]).op = true;
                break;
            case "perm":
                player(words[1]).permissions.add(words[2]);
                break;
            case "group":
                groups.put(words[1].toLowerCase(), words[2]);
                break;
            case "tab":
                CommandSender sender = sender(words[1]);
                PluginCommand tab = plugin.getCommand(words[2]);
                String[] partial = words.length > 3 ? Arrays.copyOfRange(words, 3, words.length) : new String[] { "" };
                if (tab == null || tab.getTabCompleter() == null) break;
                sender.sendMessage(String.join(" ", tab.getTabCompleter().onTabComplete(sender, tab, words[2], partial)));
                break;
            default:
                CommandSender from = sender(words[0]);
                PluginCommand command = plugin == null ? null : plugin.getCommand(words[1]);
                if (command == null || command.getExecutor() == null) {
                    from.sendMessage("Unknown command. Type \"/help\" for help.");
                    break;
                }
                command.getExecutor().onCommand(from, command, words[1], Arrays.copyOfRange(words, 2, words.length));
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            out.println("[server] cannot read: " + line);
        } catch (RuntimeException e) {
            out.println("[server] an internal error occurred: " + e);
            e.printStackTrace();
        }
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : player(name);
    }

    /** The online player of that name, who joins first if not online. */
    private StandInPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(name));
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    private abstract class Sender implements CommandSender {
        private final String name;

        Sender(String name) {
            this.name = name;
        }

        @Override
        public void sendMessage(String message) {
            for (String text : message.split("\n")) out.println("[" + name + "] " + ChatColor.stripColor(text));
        }

        @Override
        public String getName() {
            return name;
        }
    }

    /** The console is op and holds every node. */
    private class Console extends Sender implements ConsoleCommandSender {
        Console() {
            super("console");
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }
    }

    /** A player joins in world "world" at 0 64 0, not op and with no nodes. */
    private class StandInPlayer extends Sender implements Player {
        private final Set<String> permissions = new HashSet<>();
        private boolean op;
        private Location location = new Location(worlds.get("world"), 0, 64, 0);

        StandInPlayer(String name) {
            super(name);
        }

        @Override
        public boolean hasPermission(String node) {
            return permissions.contains(node);
        }

        @Override
        public boolean isOp() {
            return op;
        }

        @Override
        public Location getLocation() {
            Location copy = new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
            copy.setYaw(location.getYaw());
            copy.setPitch(location.getPitch());
            return copy;
        }

        @Override
        public boolean teleport(Location to) {
            location = to;
            sendMessage("teleported to " + to.getWorld().getName() + " " + to.getX() + " " + to.getY() + " " + to.getZ());
            return true;
        }
    }

    /** java -jar <this jar> <plug-in jar>: runs in the working folder, with Vault. */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        StandInServer server = new StandInServer(new File("."), out, true);
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) server.line(line);
    }
}
