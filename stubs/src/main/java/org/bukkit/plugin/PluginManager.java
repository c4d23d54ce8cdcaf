/*
 * Stand-in for Bukkit's PluginManager (the Minecraft server is a host that is not rebuilt): turns a
 * plug-in off; standin.StandInServer implements it.
 */
package org.bukkit.plugin;

public interface PluginManager {
	void disablePlugin(Plugin plugin);
}
