/*
 * Stand-in for Bukkit's YamlConfiguration (the Minecraft server is a host that is not rebuilt):
 * reads and writes the values of a FileConfiguration as YAML through snakeyaml. A file that is
 * missing loads as an empty configuration; one that is not valid YAML does too, and the failure is
 * printed.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
	private final YamlConfigurationOptions options = new YamlConfigurationOptions();

	public YamlConfigurationOptions options() {
		return options;
	}

	/**
	 * Throws when the file cannot be read or its top level is not a map of keys.
	 */
	@SuppressWarnings("unchecked")
	public void load(Reader reader) throws IOException {
		Object data;
		try {
			data = new Yaml().load(reader);
		} catch (YAMLException e) {
			throw new IOException(e.getMessage(), e);
		}
		if (data != null && !(data instanceof Map)) {
			throw new IOException("the top level is not a map of keys");
		}
		root = data == null ? new LinkedHashMap<>() : (Map<String, Object>) data;
	}

	public void load(File file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			load(reader);
		}
	}

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			if (file.exists()) {
				config.load(file);
			}
		} catch (IOException e) {
			System.err.println("Cannot load " + file + ": " + e.getMessage());
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(reader);
		} catch (IOException e) {
			System.err.println("Cannot load configuration: " + e.getMessage());
		}
		return config;
	}

	public void save(File file) throws IOException {
		if (options.copyDefaults && defaults != null) {
			defaults.root.forEach(root::putIfAbsent);
		}
		StringBuilder text = new StringBuilder();
		if (options.header != null) {
			for (String line : options.header.split("\n")) {
				text.append("# ").append(line).append('\n');
			}
		}
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		text.append(new Yaml(dumperOptions).dump(root));
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
	}
}
