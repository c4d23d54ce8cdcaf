/*
 * Replacement for YukinoaAPI's scheduler helper (a plug-in library that no registry serves),
 * written from its callers: each method hands on to the Bukkit scheduler, whose tasks run on the
 * server's global (main) thread. Delays and periods are in ticks.
 */
package pers.tany.yukinoaapi.interfacepart.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public interface IScheduler {
	static void cancelTasks(Plugin plugin) {
		Bukkit.getScheduler().cancelTasks(plugin);
	}

	static void runGlobal(Plugin plugin, Runnable task) {
		Bukkit.getScheduler().runTask(plugin, task);
	}

	static void runGlobalLater(Plugin plugin, Runnable task, long delay) {
		Bukkit.getScheduler().runTaskLater(plugin, task, delay);
	}

	static void runGlobalTimer(Plugin plugin, Consumer<BukkitTask> task, long delay, long period) {
		Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
	}
}
