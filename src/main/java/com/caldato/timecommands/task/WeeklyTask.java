/*
 * Fires a command once per week on a configured day at a configured H:mm time when run repeatedly
 * by a scheduler. Each run finds the most recent weekly occurrence at or before now and checks
 * RunRecord under type Weekly to avoid running it twice. Occurrences before this object was
 * created are skipped.
 */
package com.caldato.timecommands.task;

import com.caldato.timecommands.TimeCommands;
import com.caldato.timecommands.config.ConfigManager;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

import org.bukkit.Bukkit;

public class WeeklyTask implements Runnable {

    private final TimeCommands plugin;
    private final ConfigManager.TaskConfig config;
    private final DayOfWeek week;
    private final LocalTime time;
    /**
     * Creation time; occurrences earlier than this never fire.
     */
    private final LocalDateTime startedAt = LocalDateTime.now();

    public WeeklyTask(TimeCommands plugin, ConfigManager.TaskConfig config) {
        this.plugin = plugin;
        this.config = config;
        this.week = parseWeek(config.getWeek());
        this.time = ScheduleTask.parseTime(config.getTime());
    }

    public void run() {
        // An unparsable day or time leaves the task permanently inactive.
        if (week == null || time == null)
            return;
        try {
            LocalDateTime now = LocalDateTime.now();
            // previousOrSame picks today if it is the configured day, otherwise the latest such
            // day. Example: with MONDAY at 09:00 and now Monday 08:00, today's 09:00 is ahead, so
            // it moves back one week.
            LocalDateTime occurrence = now.toLocalDate().with(TemporalAdjusters.previousOrSame(week)).atTime(time);
            if (occurrence.isAfter(now)) {
                occurrence = occurrence.minusWeeks(1);
            }
            if (occurrence.isBefore(startedAt)) {
                return;
            }
            if (RunRecord.isDone("Weekly", config.getId(), occurrence)) {
                return;
            }
            // Recorded before dispatch, so a throwing command is not retried for this occurrence.
            RunRecord.markDone(plugin, "Weekly", config.getId(), occurrence);
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), config.getCommand());
        } catch (Exception e) {
            plugin.sendError(plugin.getLanguageManager().format("run.weekly-failed",
                    "id", config.getId(), "command", config.getCommand()));
            e.printStackTrace();
        }
    }

    /**
     * Takes an English day name in any case, trimmed, so " friday " gives FRIDAY; null or unknown
     * names give null.
     */
    public static DayOfWeek parseWeek(String raw) {
        if (raw == null)
            return null;
        try {
            return DayOfWeek.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
