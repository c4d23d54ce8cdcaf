/*
 * Dispatches a fixed command as the server console each time it runs, catching any exception and
 * reporting a localized failure instead of letting it escape.
 */
package com.caldato.timecommands.task;

import com.caldato.timecommands.TimeCommands;

import org.bukkit.Bukkit;

public class RepeatTask implements Runnable {

    private final TimeCommands plugin;
    private final String id;
    private final String command;

    public RepeatTask(TimeCommands plugin, String id, String command) {
        this.plugin = plugin;
        this.id = id;
        this.command = command;
    }

    public void run() {
        try {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
        } catch (Exception e) {
            // The id and command fill the placeholders of the run.repeat-failed message before it
            // goes to sendError.
            plugin.sendError(plugin.getLanguageManager().format("run.repeat-failed", "id", id, "command", command));
            e.printStackTrace();
        }
    }
}
