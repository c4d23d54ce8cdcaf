/*
 * Replacement for YukinoaAPI's configuration helper (a plug-in library that no registry serves),
 * written from its callers: files under the plug-in's data folder, with "" naming the folder
 * itself, and resources copied out of the plug-in's jar.
 */
package pers.tany.yukinoaapi.interfacepart.configuration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public interface IConfig {
	/**
	 * Gives null when <dir>/<name>.yml is missing or is not valid YAML.
	 */
	static YamlConfiguration loadConfig(Plugin plugin, String dir, String name) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(new File(new File(plugin.getDataFolder(), dir), name + ".yml"));
			return config;
		} catch (IOException e) {
			return null;
		}
	}

	static void createDir(Plugin plugin, String dir) {
		new File(plugin.getDataFolder(), dir).mkdirs();
	}

	/**
	 * Copies the jar's resource <dir>/<fileName> to the same place under the data folder when it
	 * is missing there or overwrite is true.
	 */
	static void createResource(JavaPlugin plugin, String dir, String fileName, boolean overwrite) {
		File target = new File(new File(plugin.getDataFolder(), dir), fileName);
		if (target.exists() && !overwrite) {
			return;
		}
		String resource = dir.isEmpty() ? fileName : dir + "/" + fileName;
		try (InputStream in = plugin.getResource(resource)) {
			if (in == null) {
				throw new FileNotFoundException("no " + resource + " in the jar");
			}
			target.getParentFile().mkdirs();
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			plugin.getLogger().warning("Could not save " + resource + ": " + e.getMessage());
		}
	}
}
