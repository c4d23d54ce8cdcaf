/*
 * Stand-in for Bukkit's CommandSender (the Minecraft server is a host that is not rebuilt): whoever
 * runs a command and reads the answer.
 */
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
