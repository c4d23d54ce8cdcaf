/*
 * Stand-in for Bukkit's ConsoleCommandSender (the Minecraft server is a host that is not rebuilt):
 * the server console, which prints what it is sent.
 */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
