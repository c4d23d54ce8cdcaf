/*
 * Boots the plugin: loads language and config files, confirms the scheduler API is present, and
 * registers the timecommands command. It then turns every configured task into scheduler jobs and
 * reports each one to the console. LanguageManager must exist before anything else, since
 * ConfigManager and the console helpers read messages from it. startAllTasks can be called again
 * after the configuration is reloaded, and it cancels this plugin's jobs before scheduling the new
 * set.
 */
package com.caldato.timecommands;

import com.caldato.timecommands.command.ReloadCommand;
import com.caldato.timecommands.config.ConfigManager;
import com.caldato.timecommands.config.LanguageManager;
import com.caldato.timecommands.task.DelayTask;
import com.caldato.timecommands.task.RepeatTask;
import com.caldato.timecommands.task.RunRecord;
import com.caldato.timecommands.task.ScheduleTask;
import com.caldato.timecommands.task.WeeklyTask;

import java.util.HashMap;
import java.util.Map;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import pers.tany.yukinoaapi.interfacepart.register.IRegister;
import pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler;

public class TimeCommands extends JavaPlugin {
	/**
	 * Set at the start of onEnable, so getInstance returns null until the plugin has been enabled.
	 */
	private static TimeCommands instance;
	private ConfigManager configManager;
	private LanguageManager languageManager;
	private Metrics metrics;
	/**
	 * True only once the IScheduler class was found; onDisable uses it to avoid touching that
	 * class when enabling stopped at the check below.
	 */
	private boolean schedulerReady;
	private static final int BSTATS_PLUGIN_ID = 29002;

	@Override
	public void onEnable() {
		instance = this;
		// Language is loaded first because loadLanguage also writes config.yml when needed, and
		// the error just below needs a translated message.
		languageManager = new LanguageManager(this);
		languageManager.loadLanguage();
		
		try {
			// Probes for IScheduler by name; a YukinoaAPI without it makes the plugin log an error
			// and disable itself before any config or task setup.
			Class.forName("pers.tany.yukinoaapi.interfacepart.scheduler.IScheduler");
		} catch (ClassNotFoundException e) {
			getLogger().severe(languageManager.getMessage("error.yukinoaapi-outdated"));
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		schedulerReady = true;

		configManager = new ConfigManager(this);
		configManager.loadConfig();

		ReloadCommand commands = new ReloadCommand(this);
		IRegister.registerCommands(this, "timecommands", commands);
		// The same ReloadCommand object handles both the command and its tab completion.
		getCommand("timecommands").setTabCompleter(commands);
		
		startAllTasks();
		this.metrics = new Metrics(this, BSTATS_PLUGIN_ID);
		sendMessage(languageManager.getMessage("plugin.enabled"));
		Map<String, String> placeholders = new HashMap<>();
		placeholders.put("version", getDescription().getVersion());
		sendMessage(languageManager.getMessage("plugin.version", placeholders));
	}

	@Override
	public void onDisable() {
		if (schedulerReady) {
			IScheduler.cancelTasks(this);
		}
		if (languageManager != null) {
			sendMessage(languageManager.getMessage("plugin.disabled"));
		}
	}
	
	public void startAllTasks() {
		// Clears jobs scheduled earlier under this plugin, so a second call does not leave old
		// timers running next to the new ones.
		IScheduler.cancelTasks(this);
		RunRecord.load(this);
		
		int totalCount = 0;
		for (ConfigManager.TaskConfig task : configManager.getDelayTasks()) {
			IScheduler.runGlobalLater(this, new DelayTask(this, task.getId(), task.getCommand()), task.getTicks());
			Map<String, String> placeholders = new HashMap<>();
			placeholders.put("id", task.getId());
			placeholders.put("time", task.getTimeDesc(languageManager));
			placeholders.put("command", task.getCommand());
			sendMessage(languageManager.getMessage("task.delay", placeholders));
			totalCount++;
		}
		for (ConfigManager.TaskConfig task : configManager.getRepeatTasks()) {
			// Minutes are converted at 1200 ticks per minute, e.g. 60 minutes gives 72000 ticks,
			// used both as the first delay and as the repeat interval.
			long ticks = task.getTicks();
			RepeatTask repeatTask = new RepeatTask(this, task.getId(), task.getCommand());
			// Zero or a negative value, from Minutes of 0 or less, is not used as a period; the task
			// is handed to runGlobal instead of a timer.
			if (ticks <= 0) {
				IScheduler.runGlobal(this, repeatTask);
			} else {
				IScheduler.runGlobalTimer(this, t -> repeatTask.run(), ticks, ticks);
			}
			Map<String, String> placeholders = new HashMap<>();
			placeholders.put("id", task.getId());
			placeholders.put("time", task.getTimeDesc(languageManager));
			placeholders.put("command", task.getCommand());
			sendMessage(languageManager.getMessage("task.repeat", placeholders));
			totalCount++;
		}
		for (ConfigManager.TaskConfig task : configManager.getScheduleTasks()) {
			ScheduleTask scheduleTask = new ScheduleTask(this, task);
			// Schedule tasks are polled every 1200 ticks (one minute at 20 ticks per second),
			// starting at once; this loop does no clock matching, and each poll just calls the
			// task's run.
			IScheduler.runGlobalTimer(this, t -> scheduleTask.run(), 0L, 1200L);
			Map<String, String> placeholders = new HashMap<>();
			placeholders.put("id", task.getId());
			placeholders.put("time", task.getTimeDesc(languageManager));
			placeholders.put("command", task.getCommand());
			sendMessage(languageManager.getMessage("task.schedule", placeholders));
			totalCount++;
		}
		for (ConfigManager.TaskConfig task : configManager.getWeeklyTasks()) {
			WeeklyTask weeklyTask = new WeeklyTask(this, task);
			// Weekly tasks use the same one-minute polling as schedule tasks.
			IScheduler.runGlobalTimer(this, t -> weeklyTask.run(), 0L, 1200L);
			Map<String, String> placeholders = new HashMap<>();
			placeholders.put("id", task.getId());
			placeholders.put("time", task.getTimeDesc(languageManager));
			placeholders.put("command", task.getCommand());
			sendMessage(languageManager.getMessage("task.weekly", placeholders));
			totalCount++;
		}
		
		Map<String, String> summaryPlaceholders = new HashMap<>();
		summaryPlaceholders.put("total", String.valueOf(totalCount));
		// totalCount adds one per loaded task across all four kinds, e.g. two delay tasks and one
		// weekly task report 3.
		sendMessage(languageManager.getMessage("task.total", summaryPlaceholders));
	}
	
	public void sendMessage(String message) {
		Bukkit.getConsoleSender().sendMessage(message);
	}
	
	/**
	 * Falls back to a fixed yellow prefix when called before the language manager exists.
	 */
	public void sendWarning(String message) {
		if (languageManager != null) {
			String prefix = languageManager.getMessage("console.warning-prefix");
			Bukkit.getConsoleSender().sendMessage(prefix + message);
		} else {
			Bukkit.getConsoleSender().sendMessage("§e[WARNING] " + message);
		}
	}
	
	public void sendError(String message) {
		if (languageManager != null) {
			String prefix = languageManager.getMessage("console.error-prefix");
			Bukkit.getConsoleSender().sendMessage(prefix + message);
		} else {
			Bukkit.getConsoleSender().sendMessage("§c[ERROR] " + message);
		}
	}

	public static TimeCommands getInstance() {
		return instance;
	}

	public ConfigManager getConfigManager() {
		return configManager;
	}

	public LanguageManager getLanguageManager() {
		return languageManager;
	}
}
