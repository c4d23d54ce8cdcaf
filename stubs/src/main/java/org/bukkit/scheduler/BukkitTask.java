/*
 * Stand-in for Bukkit's BukkitTask (the Minecraft server is a host that is not rebuilt): a task
 * that the scheduler holds, handed to the timers that take it.
 */
package org.bukkit.scheduler;

public interface BukkitTask {
}
