/*
 * Stand-in for Bukkit's Plugin interface (the Minecraft server is a host that is not rebuilt): the
 * members that bStats and the scheduler use.
 */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
	File getDataFolder();

	PluginDescriptionFile getDescription();

	Logger getLogger();

	boolean isEnabled();
}
