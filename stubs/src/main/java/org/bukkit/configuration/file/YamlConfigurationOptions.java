/*
 * Stand-in for Bukkit's YamlConfigurationOptions (the Minecraft server is a host that is not
 * rebuilt): the header written above the values, and whether saving copies in missing defaults.
 */
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
	String header;
	boolean copyDefaults;

	public YamlConfigurationOptions header(String header) {
		this.header = header;
		return this;
	}

	public YamlConfigurationOptions copyDefaults(boolean copyDefaults) {
		this.copyDefaults = copyDefaults;
		return this;
	}
}
