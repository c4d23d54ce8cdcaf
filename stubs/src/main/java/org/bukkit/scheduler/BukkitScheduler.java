/*
 * Stand-in for Bukkit's BukkitScheduler (the Minecraft server is a host that is not rebuilt): runs
 * tasks on the server's ticks, 20 a second; standin.StandInServer implements it.
 */
package org.bukkit.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	BukkitTask runTask(Plugin plugin, Runnable task);

	BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

	void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period);

	void cancelTasks(Plugin plugin);
}
