/*
 * Stand-in for Bukkit's Command (the Minecraft server is a host that is not rebuilt): the command
 * handed to executors and tab completers.
 */
package org.bukkit.command;

public abstract class Command {
}
