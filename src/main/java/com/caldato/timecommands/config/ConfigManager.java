/*
 * Reads the four task sections of config.yml (DelayTasks, RepeatTasks, ScheduleTasks, WeeklyTasks)
 * into lists of TaskConfig, which the plugin then turns into scheduler jobs. Each section is a
 * list of maps, and each entry is read with key defaults. An entry is checked for a command and,
 * where relevant, a valid weekday and time, and it is skipped with a console warning when a check
 * fails or reading throws. Getters hand out copies of the lists, and TaskConfig also produces the
 * tick count and the localized time text used in startup messages.
 */
package com.caldato.timecommands.config;

import com.caldato.timecommands.TimeCommands;
import com.caldato.timecommands.task.ScheduleTask;
import com.caldato.timecommands.task.WeeklyTask;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

import pers.tany.yukinoaapi.interfacepart.configuration.IConfig;

public class ConfigManager {
	private final TimeCommands plugin;
	/**
	 * Stays non-null after loadConfig, even when loading failed.
	 */
	private YamlConfiguration config;
	
	private List<TaskConfig> delayTasks;
	private List<TaskConfig> repeatTasks;
	private List<TaskConfig> scheduleTasks;
	private List<TaskConfig> weeklyTasks;

	public ConfigManager(TimeCommands plugin) {
		this.plugin = plugin;
		this.delayTasks = new ArrayList<>();
		this.repeatTasks = new ArrayList<>();
		this.scheduleTasks = new ArrayList<>();
		this.weeklyTasks = new ArrayList<>();
	}

	public void loadConfig() {
		config = IConfig.loadConfig(plugin, "", "config");
		// On failure the method returns before the lists are cleared, so tasks from an earlier
		// successful load are kept.
		if (config == null) {
			plugin.sendError(plugin.getLanguageManager().getMessage("error.config-load-failed"));
			config = new YamlConfiguration();
			return;
		}
		
		// Clearing before loading keeps a reload from adding each entry a second time.
		delayTasks.clear();
		repeatTasks.clear();
		scheduleTasks.clear();
		weeklyTasks.clear();
		
		loadDelayTasks();
		loadRepeatTasks();
		loadScheduleTasks();
		loadWeeklyTasks();
	}

	private void loadDelayTasks() {
		// Each list element is a map with keys such as ID, Command and Minutes; an absent section
		// yields an empty list and nothing is loaded.
		List<Map<?, ?>> taskList = config.getMapList("DelayTasks");
		if (taskList == null || taskList.isEmpty()) return;
		
		for (Map<?, ?> taskMap : taskList) {
			try {
				String id = getStringValue(taskMap, "ID", "Unnamed");
				String command = getStringValue(taskMap, "Command", null);
				// Defaults to 1 minute when Minutes is missing or not a number.
				int minutes = getIntValue(taskMap, "Minutes", 1);
				
				// A missing or empty Command skips only this entry; the rest of the section still
				// loads.
				if (command == null || command.isEmpty()) {
					plugin.sendWarning(lang().format("config.empty-command",
							"type", typeName("delay"), "id", id));
					continue;
				}
				
				delayTasks.add(new TaskConfig(id, command, minutes));
			} catch (Exception e) {
				plugin.sendWarning(lang().format("config.load-error",
						"type", typeName("delay"), "error", String.valueOf(e.getMessage())));
				e.printStackTrace();
			}
		}
	}

	private void loadRepeatTasks() {
		List<Map<?, ?>> taskList = config.getMapList("RepeatTasks");
		if (taskList == null || taskList.isEmpty()) return;
		
		for (Map<?, ?> taskMap : taskList) {
			try {
				String id = getStringValue(taskMap, "ID", "Unnamed");
				String command = getStringValue(taskMap, "Command", null);
				// Repeat tasks default to a 60-minute interval, where delay tasks default to 1
				// minute.
				int minutes = getIntValue(taskMap, "Minutes", 60);
				
				if (command == null || command.isEmpty()) {
					plugin.sendWarning(lang().format("config.empty-command",
							"type", typeName("repeat"), "id", id));
					continue;
				}
				
				repeatTasks.add(new TaskConfig(id, command, minutes));
			} catch (Exception e) {
				plugin.sendWarning(lang().format("config.load-error",
						"type", typeName("repeat"), "error", String.valueOf(e.getMessage())));
				e.printStackTrace();
			}
		}
	}

	private void loadScheduleTasks() {
		List<Map<?, ?>> taskList = config.getMapList("ScheduleTasks");
		if (taskList == null || taskList.isEmpty()) return;
		
		for (Map<?, ?> taskMap : taskList) {
			try {
				String id = getStringValue(taskMap, "ID", "Unnamed");
				String command = getStringValue(taskMap, "Command", null);
				String time = getStringValue(taskMap, "Time", "00:00");
				
				if (command == null || command.isEmpty()) {
					plugin.sendWarning(lang().format("config.empty-command",
							"type", typeName("schedule"), "id", id));
					continue;
				}
				
				// Time is kept as the raw string once ScheduleTask.parseTime accepts it;
				// TaskConfig later splits it on the colon.
				if (ScheduleTask.parseTime(time) == null) {
					plugin.sendWarning(lang().format("config.invalid-time",
							"type", typeName("schedule"), "id", id, "time", time));
					continue;
				}
				
				scheduleTasks.add(new TaskConfig(id, command, time));
			} catch (Exception e) {
				plugin.sendWarning(lang().format("config.load-error",
						"type", typeName("schedule"), "error", String.valueOf(e.getMessage())));
				e.printStackTrace();
			}
		}
	}
	
	private void loadWeeklyTasks() {
		List<Map<?, ?>> taskList = config.getMapList("WeeklyTasks");
		if (taskList == null || taskList.isEmpty()) return;
		
		for (Map<?, ?> taskMap : taskList) {
			try {
				String id = getStringValue(taskMap, "ID", "Unnamed");
				String command = getStringValue(taskMap, "Command", null);
				String week = getStringValue(taskMap, "Week", "Monday");
				String time = getStringValue(taskMap, "Time", "00:00");
				
				if (command == null || command.isEmpty()) {
					plugin.sendWarning(lang().format("config.empty-command",
							"type", typeName("weekly"), "id", id));
					continue;
				}
				
				// The weekday is checked before the time, so an entry wrong in both reports only
				// the bad weekday.
				if (WeeklyTask.parseWeek(week) == null) {
					plugin.sendWarning(lang().format("config.invalid-week", "id", id, "week", week));
					continue;
				}
				
				if (ScheduleTask.parseTime(time) == null) {
					plugin.sendWarning(lang().format("config.invalid-time",
							"type", typeName("weekly"), "id", id, "time", time));
					continue;
				}
				
				weeklyTasks.add(new TaskConfig(id, command, week, time));
			} catch (Exception e) {
				plugin.sendWarning(lang().format("config.load-error",
						"type", typeName("weekly"), "error", String.valueOf(e.getMessage())));
				e.printStackTrace();
			}
		}
	}
	
	private LanguageManager lang() {
		return plugin.getLanguageManager();
	}
	
	private String typeName(String type) {
		return lang().getMessage("type." + type);
	}

	/**
	 * Non-string values are turned into text, e.g. a YAML number 5 under ID gives "5".
	 */
	private String getStringValue(Map<?, ?> map, String key, String defaultValue) {
		Object value = map.get(key);
		if (value == null) return defaultValue;
		return String.valueOf(value);
	}

	/**
	 * Numbers are truncated to int, e.g. 2.9 becomes 2; strings are parsed, so "30" gives 30 and
	 * "abc" falls back to the default.
	 */
	private int getIntValue(Map<?, ?> map, String key, int defaultValue) {
		Object value = map.get(key);
		if (value == null) return defaultValue;
		
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		
		try {
			return Integer.parseInt(String.valueOf(value));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	
	/**
	 * Returns a new list on each call, so callers cannot change the stored tasks.
	 */
	public List<TaskConfig> getDelayTasks() {
		return new ArrayList<>(delayTasks);
	}
	
	public List<TaskConfig> getRepeatTasks() {
		return new ArrayList<>(repeatTasks);
	}
	
	public List<TaskConfig> getScheduleTasks() {
		return new ArrayList<>(scheduleTasks);
	}
	
	public List<TaskConfig> getWeeklyTasks() {
		return new ArrayList<>(weeklyTasks);
	}

	public YamlConfiguration getConfig() {
		return config;
	}

	/**
	 * Holds one entry in one of three shapes: minutes only (delay and repeat), time only
	 * (schedule), or week plus time (weekly); fields the shape does not use stay null.
	 */
	public static class TaskConfig {
		private final String id;
		private final String command;
		/**
		 * Boxed so that null marks a task without minutes, which getTicks and getTimeDesc test
		 * for.
		 */
		private Integer minutes;
		private String time;
		private String week;
		
		public TaskConfig(String id, String command, int minutes) {
			this.id = id;
			this.command = command;
			this.minutes = minutes;
		}
		
		public TaskConfig(String id, String command, String time) {
			this.id = id;
			this.command = command;
			this.time = time;
		}
		
		public TaskConfig(String id, String command, String week, String time) {
			this.id = id;
			this.command = command;
			this.week = week;
			this.time = time;
		}
		
		public String getId() {
			return id;
		}
		
		public String getCommand() {
			return command;
		}
		
		public int getMinutes() {
			return minutes != null ? minutes : 0;
		}
		
		public long getTicks() {
			// Multiplies in long so large minute counts do not overflow int, e.g. 1440 minutes
			// gives 1728000 ticks; tasks without minutes give 0.
			return minutes != null ? minutes * 1200L : 0L;
		}
		
		public String getTime() {
			return time;
		}
		
		public int getHour() {
			if (time == null) return 0;
			// Expects the H:M form, e.g. "08:30" gives hour 8; a string without a colon makes
			// getMinute throw, so the time must already have passed parseTime.
			String[] parts = time.split(":");
			return Integer.parseInt(parts[0]);
		}
		
		public int getMinute() {
			if (time == null) return 0;
			String[] parts = time.split(":");
			return Integer.parseInt(parts[1]);
		}
		
		public String getWeek() {
			return week;
		}

		public String getTimeDesc(LanguageManager lang) {
			// Minutes are tested first and week before time, because weekly entries also carry a
			// time and would otherwise be described as daily.
			if (minutes != null) {
				return lang.format("time.minutes", "minutes", String.valueOf(minutes));
			}
			if (week != null) {
				DayOfWeek day = WeeklyTask.parseWeek(week);
				// The parsed day names the message key, e.g. MONDAY looks up week.monday; a week
				// that does not parse is shown as written.
				String weekName = day == null ? week
						: lang.getMessage("week." + day.name().toLowerCase(Locale.ROOT));
				return lang.format("time.weekly", "week", weekName, "time", time);
			}
			if (time != null) {
				return lang.format("time.daily", "time", time);
			}
			return lang.getMessage("time.unknown");
		}
	}
}
