/*
 * Stand-in for Bukkit's CommandExecutor (the Minecraft server is a host that is not rebuilt): runs
 * a plug-in's command with the words typed after its label.
 */
package org.bukkit.command;

public interface CommandExecutor {
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
