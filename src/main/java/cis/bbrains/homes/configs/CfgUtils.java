package cis.bbrains.homes.configs;

import cis.bbrains.homes.Func;
import cis.bbrains.homes.Main;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public class CfgUtils {

	private final Main plug;
	/**
	 * Shared by every instance, so the fresh CfgUtils created in CfgVars.load sees what main()
	 * loaded. Synchronized, since commands and saves reach it from async tasks.
	 */
	private static Map<String, YamlConfiguration> CONFIGS = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Names without a dot are treated as directories by create() and made with mkdirs; each
	 * directory is listed before the files inside it.
	 */
	private static String[] FILES = {"messages", "config.yml", "users", "messages" + File.separator + "en.yml", "messages" + File.separator + "ua.yml", "messages" + File.separator + "ru.yml"};
	/**
	 * Built once when this class loads, so they carry the default prefix, never one read from a
	 * messages file.
	 */
	private static String ERR_CREATE_DIR = CfgVars.PREFIX + Func.color("&cFailed to create a directory: &e"),
						  ERR_CREATE_FILE = CfgVars.PREFIX + Func.color("&cFailed to create file: &e"),
						  ERR_COPY_FILE = CfgVars.PREFIX + Func.color("&cCan't copy file. File not found: &e"),
						  ERR_LOAD_FILE = CfgVars.PREFIX + Func.color("&cConfig loading error: &e"),
						  ERR_SAVE_FILE = CfgVars.PREFIX + Func.color("&cCan't save config: &e");

	public CfgUtils(Main plug) {
		this.plug = plug;
	}

	public boolean main(CommandSender sender) {
		for (String key : FILES) {
			if (!check(key)) {
				if (!create(key)) {
					sender.sendMessage(ERR_CREATE_DIR + key);
					return false;
				}
			}
			if (CONFIGS.containsKey(key)) {
				CONFIGS.replace(key, load(key));
			} else CONFIGS.put(key, load(key));
		}
		if (!CfgVars.load(plug, sender)) return false;
		return true;
	}

	public YamlConfiguration get(String name) {
		// Cached entries are returned without rereading the disk; only main() refreshes them.
		if (CONFIGS.containsKey(name)) return CONFIGS.get(name);
		if (!check(name)) return null;
		CONFIGS.put(name, load(name));
		return CONFIGS.get(name);
	}

	private boolean check(String name) {
		return new File(plug.getDataFolder(), name).exists();
	}

	public boolean create(String name) {
		File file = new File(plug.getDataFolder(), name);
		if (!name.contains(".")) return file.mkdirs();
		if (Arrays.asList(FILES).contains(name)) {
			// Bundled files are overwritten from the plugin jar, and success is judged by the file
			// existing afterwards.
			plug.saveResource(name, true);
			return check(name);
		}
		try {
			file.createNewFile();
			return true;
		} catch (IOException e) {
			Func.sendConsole(ERR_CREATE_FILE + file.getAbsolutePath());
			return false;
		}
	}

	public boolean copy(String source, String target) {
		Path from = new File(plug.getDataFolder(), source).toPath(),
			 to = new File(plug.getDataFolder(), target).toPath();
		if (!check(source)) {
			Func.sendConsole(ERR_COPY_FILE + from.toString());
			return false;
		}
		try {
			// With no copy options an existing target makes this throw, so it returns false
			// instead of overwriting.
			Files.copy(from, to);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private YamlConfiguration load(String name) {
		File file = new File(plug.getDataFolder(), name);
		if (!file.exists()) {
			Func.sendConsole(ERR_LOAD_FILE + file.toString());
			return null;
		}
		return YamlConfiguration.loadConfiguration(file);
	}

	public void save(YamlConfiguration file, String name) {
		// The cache is updated inside the task, so right after this call get() may still return
		// the old object; names never loaded stay uncached. The commands run under the plugin's
		// lock, and the save takes it too, so no command changes the file while it is written.
		Bukkit.getScheduler().runTaskAsynchronously(plug, () -> {
			synchronized (plug) {
				if (CONFIGS.containsKey(name)) CONFIGS.replace(name, file);
				File path = new File(plug.getDataFolder(), name);
				try {
					file.save(path);
				} catch (IOException e) {
					Func.sendConsole(ERR_SAVE_FILE + path.toString());
				}
			}
		});
	}
	
}
