/*
 * Stand-in for Bukkit's Server interface (the Minecraft server is a host that is not rebuilt): the
 * members that the plug-in, its libraries and bStats call; standin.StandInServer implements it.
 */
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	ConsoleCommandSender getConsoleSender();

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	boolean dispatchCommand(CommandSender sender, String commandLine);

	String getName();

	String getVersion();

	boolean getOnlineMode();

	Collection<? extends Player> getOnlinePlayers();
}
