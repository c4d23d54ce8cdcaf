/*
 * Runs one stored command as the server console when scheduled, catching any exception so it does
 * not escape run() and reporting a localized failure.
 */
package com.caldato.timecommands.task;

import com.caldato.timecommands.TimeCommands;

import org.bukkit.Bukkit;

public class DelayTask implements Runnable {

    private final TimeCommands plugin;
    private final String id;
    private final String command;

    public DelayTask(TimeCommands plugin, String id, String command) {
        this.plugin = plugin;
        this.id = id;
        this.command = command;
    }

    public void run() {
        try {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
        } catch (Exception e) {
            // The id and command fill the placeholders of the run.delay-failed message before it
            // goes to sendError.
            plugin.sendError(plugin.getLanguageManager().format("run.delay-failed", "id", id, "command", command));
            e.printStackTrace();
        }
    }
}
