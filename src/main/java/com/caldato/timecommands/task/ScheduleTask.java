/*
 * Fires a command once per day at a configured H:mm time when run repeatedly by a scheduler. Each
 * run computes the most recent daily occurrence at or before now and checks RunRecord under type
 * Schedule to see whether it already ran. Occurrences earlier than this object's creation are
 * ignored, so times that passed before it existed do not fire.
 */
package com.caldato.timecommands.task;

import com.caldato.timecommands.TimeCommands;
import com.caldato.timecommands.config.ConfigManager;

import java.time.LocalDateTime;
import java.time.LocalTime;

import org.bukkit.Bukkit;

public class ScheduleTask implements Runnable {

    private final TimeCommands plugin;
    private final ConfigManager.TaskConfig config;
    private final LocalTime time;
    /**
     * Fixed when the task is built; occurrences before it are skipped.
     */
    private final LocalDateTime startedAt = LocalDateTime.now();

    public ScheduleTask(TimeCommands plugin, ConfigManager.TaskConfig config) {
        this.plugin = plugin;
        this.config = config;
        this.time = parseTime(config.getTime());
    }

    public void run() {
        if (time == null)
            return;
        try {
            LocalDateTime now = LocalDateTime.now();
            LocalDateTime occurrence = now.toLocalDate().atTime(time);
            // Example: with time 23:00 and now 08:00, today's 23:00 is still ahead, so the
            // occurrence becomes yesterday's 23:00.
            if (occurrence.isAfter(now)) {
                occurrence = occurrence.minusDays(1);
            }
            if (occurrence.isBefore(startedAt)) {
                return;
            }
            if (RunRecord.isDone("Schedule", config.getId(), occurrence)) {
                return;
            }
            // The occurrence is recorded before dispatch, so a command that throws is not retried
            // for that occurrence.
            RunRecord.markDone(plugin, "Schedule", config.getId(), occurrence);
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), config.getCommand());
        } catch (Exception e) {
            plugin.sendError(plugin.getLanguageManager().format("run.schedule-failed",
                    "id", config.getId(), "command", config.getCommand()));
            e.printStackTrace();
        }
    }

    /**
     * Accepts hour and minute separated by one colon, with spaces allowed, so " 7 : 30 " gives
     * 07:30. Null, other shapes, or out-of-range values such as 24:00 give null, which makes run
     * do nothing.
     */
    public static LocalTime parseTime(String raw) {
        if (raw == null)
            return null;
        try {
            String[] parts = raw.trim().split(":");
            if (parts.length != 2)
                return null;
            return LocalTime.of(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
        } catch (Exception e) {
            return null;
        }
    }
}
