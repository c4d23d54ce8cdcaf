/*
 * Prepares config.yml and the bundled language files on disk, picks the language named by the
 * Language setting, and serves translated console messages with {placeholder} substitution.
 * loadLanguage must run before any getMessage call, and until then every lookup returns an error
 * marker. Keys missing from the chosen file are filled from the bundled copy of that language,
 * then from the bundled English file.
 */
package com.caldato.timecommands.config;

import com.caldato.timecommands.TimeCommands;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;

public class LanguageManager {
	private final TimeCommands plugin;
	private String currentLanguage;
	private FileConfiguration langConfig;
	
	private static final String DEFAULT_LANGUAGE = "en_us";
	/**
	 * Only these two files are copied out of the jar into the lang folder.
	 */
	private static final List<String> SUPPORTED_LANGUAGES = Arrays.asList("en_us", "zh_cn");
	
	public LanguageManager(TimeCommands plugin) {
		this.plugin = plugin;
	}
	
	public void loadLanguage() {
		// Runs before Language is read, so the setting comes from a config.yml that has already
		// been created or replaced on a major version change.
		handleConfigVersion();
		ensureAllLanguageFiles();
		String configLang = plugin.getConfig().getString("Language", DEFAULT_LANGUAGE);
		
		if ("default".equalsIgnoreCase(configLang)) {
			// The value default, in any letter case, picks a language from the JVM locale.
			currentLanguage = detectSystemLanguage();
			plugin.getServer().getConsoleSender().sendMessage("§7[§3TimeCommands§7] §7Auto-detected system language: §b" + currentLanguage);
		} else {
			currentLanguage = configLang.toLowerCase();
		}
		YamlConfiguration targetLangConfig = IConfig.loadConfig(plugin, "lang", currentLanguage);
		// Falls back first to en_us on disk and then to an empty config, so langConfig ends up
		// non-null.
		if (targetLangConfig == null) {
			plugin.getServer().getConsoleSender().sendMessage("§e[TimeCommands] Failed to load language file '" + currentLanguage + "', using default");
			currentLanguage = DEFAULT_LANGUAGE;
			targetLangConfig = IConfig.loadConfig(plugin, "lang", DEFAULT_LANGUAGE);
		}
		if (targetLangConfig == null) {
			plugin.getServer().getConsoleSender().sendMessage("§c[TimeCommands] Failed to load language file, using empty config");
			langConfig = new YamlConfiguration();
			return;
		}
		langConfig = targetLangConfig;
		// Builds a defaults chain: the disk file, then the same language bundled in the jar, then
		// bundled en_us; e.g. with zh_cn, a key absent from the disk file is taken from the jar's
		// zh_cn, else from en_us.
		try {
			FileConfiguration fallback = loadBundledLanguage(DEFAULT_LANGUAGE);
			if (!DEFAULT_LANGUAGE.equals(currentLanguage)) {
				FileConfiguration sameLanguage = loadBundledLanguage(currentLanguage);
				if (sameLanguage != null) {
					if (fallback != null) {
						sameLanguage.setDefaults(fallback);
					}
					fallback = sameLanguage;
				}
			}
			if (fallback != null) {
				langConfig.setDefaults(fallback);
			}
		} catch (Exception e) {
			plugin.getServer().getConsoleSender().sendMessage("§e[TimeCommands] Failed to load default language fallback: " + e.getMessage());
		}
	}

	/**
	 * Returns null when the jar holds no file for this code.
	 */
	private FileConfiguration loadBundledLanguage(String langCode) throws Exception {
		InputStream stream = plugin.getResource("lang/" + langCode + ".yml");
		if (stream == null) {
			return null;
		}
		try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
			return YamlConfiguration.loadConfiguration(reader);
		}
	}
	
	private void ensureAllLanguageFiles() {
		IConfig.createDir(plugin, "lang");
		for (String langCode : SUPPORTED_LANGUAGES) {
			String fileName = langCode + ".yml";
			File langFile = new File(plugin.getDataFolder(), "lang/" + fileName);
			if (!langFile.exists()) {
				IConfig.createResource(plugin, "lang", fileName, false);
			}
		}
	}
	
	private String detectSystemLanguage() {
		Locale systemLocale = Locale.getDefault();
		String language = systemLocale.getLanguage().toLowerCase();
		String country = systemLocale.getCountry().toLowerCase();
		String langCode = language + "_" + country;
		
		// E.g. locale zh_CN gives zh_cn; a locale with language en and no country tries en_ first,
		// then en_en, en_cn and en_us, stopping at en_us when that file exists.
		File langFile = new File(plugin.getDataFolder(), "lang/" + langCode + ".yml");
		if (langFile.exists()) {
			return langCode;
		}

		String[] commonVariants = {
			language + "_" + language,
			language + "_cn",
			language + "_us",
			language + "_gb"
		};
		
		for (String variant : commonVariants) {
			File variantFile = new File(plugin.getDataFolder(), "lang/" + variant + ".yml");
			if (variantFile.exists()) {
				return variant;
			}
		}

		return DEFAULT_LANGUAGE;
	}
	
	private void handleConfigVersion() {
		String pluginVersion = plugin.getDescription().getVersion();
		File configFile = new File(plugin.getDataFolder(), "config.yml");
		boolean forceOverwrite = false;
		
		// A config without ConfigVersion gives major -1, which never equals a parsed plugin major,
		// so that config is overwritten.
		if (configFile.exists()) {
			YamlConfiguration existingConfig = YamlConfiguration.loadConfiguration(configFile);
			String configVersion = existingConfig.getString("ConfigVersion", "");
			int pluginMajor = extractMajorVersion(pluginVersion);
			int configMajor = extractMajorVersion(configVersion);

			// E.g. config version 1.4 with plugin version 2.0.1 compares 1 with 2, so config.yml
			// and both language files are replaced.
			if (pluginMajor != configMajor) {
				forceOverwrite = true;
				plugin.getServer().getConsoleSender().sendMessage(
					"§e[TimeCommands] Major version changed (" + configVersion + " → " + pluginVersion + "), overwriting config files");
			}
		} else {
			forceOverwrite = true;
		}
		IConfig.createResource(plugin, "", "config.yml", forceOverwrite);
		if (forceOverwrite) {
			IConfig.createDir(plugin, "lang");
			for (String langCode : SUPPORTED_LANGUAGES) {
				IConfig.createResource(plugin, "lang", langCode + ".yml", true);
			}
			// Checked after createResource, so a config that was missing and has just been written
			// also gets the update message.
			if (configFile.exists()) {
				plugin.getServer().getConsoleSender().sendMessage("§a[TimeCommands] Config files updated to new version");
			}
		}
	}
	
	private int extractMajorVersion(String version) {
		if (version == null || version.isEmpty()) {
			return -1;
		}
		try {
			String[] parts = version.split("\\.");
			// E.g. "2.3.1" gives 2; "..." splits into no parts and gives -1, and "v2.3" fails to
			// parse and gives -1.
			return parts.length > 0 ? Integer.parseInt(parts[0].trim()) : -1;
		} catch (NumberFormatException e) {
			plugin.getServer().getConsoleSender().sendMessage("§e[TimeCommands] Unable to parse version: " + version);
			return -1;
		}
	}
	
	public String getMessage(String path) {
		if (langConfig == null) {
			return "§c[Language Error] " + path;
		}
		
		String message = langConfig.getString(path);
		// Returns a marker instead of null, so callers can always call replace on the result.
		if (message == null) {
			plugin.getServer().getConsoleSender().sendMessage("§e[TimeCommands] Missing message: §7" + path);
			return "§c[Missing: " + path + "]";
		}
		return message;
	}
	
	public String getMessage(String path, Map<String, String> placeholders) {
		String message = getMessage(path);
		
		if (placeholders != null) {
			for (Map.Entry<String, String> entry : placeholders.entrySet()) {
				message = message.replace("{" + entry.getKey() + "}", entry.getValue());
			}
		}
		
		return message;
	}

	public String getMessage(String path, String key, String value) {
		return getMessage(path).replace("{" + key + "}", value);
	}

	public String format(String path, String... keyValues) {
		String message = getMessage(path);
		// Reads the arguments as key, value pairs; a trailing key without a value is ignored, and
		// a null value replaces its placeholder with an empty string. For example, ("id", "a",
		// "x") fills only {id}.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			message = message.replace("{" + keyValues[i] + "}",
					keyValues[i + 1] == null ? "" : keyValues[i + 1]);
		}
		return message;
	}
	
	public String getCurrentLanguage() {
		return currentLanguage;
	}
	
	public FileConfiguration getConfig() {
		return langConfig;
	}
}
