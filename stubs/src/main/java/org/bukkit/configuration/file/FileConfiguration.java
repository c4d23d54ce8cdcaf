/*
 * Stand-in for Bukkit's FileConfiguration (the Minecraft server is a host that is not rebuilt):
 * values in nested sections reached by dotted paths such as "plugin.enabled", with a defaults
 * configuration read when a path is missing here; YamlConfiguration reads and writes it as YAML.
 */
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
	protected Map<String, Object> root = new LinkedHashMap<>();
	protected FileConfiguration defaults;

	private Object find(String path) {
		Object node = root;
		for (String key : path.split("\\.")) {
			if (!(node instanceof Map)) {
				return null;
			}
			node = ((Map<?, ?>) node).get(key);
		}
		return node;
	}

	/**
	 * A value that is not a string gives its text, e.g. 1.0 gives "1.0"; a path missing here is
	 * read from the defaults, which may have defaults of their own.
	 */
	public String getString(String path) {
		Object value = find(path);
		if (value == null) {
			return defaults == null ? null : defaults.getString(path);
		}
		return value.toString();
	}

	public String getString(String path, String def) {
		Object value = find(path);
		return value == null ? def : value.toString();
	}

	public boolean getBoolean(String path, boolean def) {
		Object value = find(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public boolean isSet(String path) {
		return find(path) != null;
	}

	/**
	 * The maps in the list at this path; other items are left out, and a missing list gives an
	 * empty one.
	 */
	public List<Map<?, ?>> getMapList(String path) {
		List<Map<?, ?>> maps = new ArrayList<>();
		if (find(path) instanceof List<?> list) {
			for (Object item : list) {
				if (item instanceof Map<?, ?> map) {
					maps.add(map);
				}
			}
		}
		return maps;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> node = root;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(node.get(keys[i]) instanceof Map)) {
				node.put(keys[i], new LinkedHashMap<String, Object>());
			}
			node = (Map<String, Object>) node.get(keys[i]);
		}
		node.put(keys[keys.length - 1], value);
	}

	public void addDefault(String path, Object value) {
		if (defaults == null) {
			defaults = new YamlConfiguration();
		}
		defaults.set(path, value);
	}

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}
}
