/*
 * Records in data.yml, in the plugin data folder, the last occurrence run for each task type and
 * id, as a minute-precision timestamp, so periodic checks can skip one already run. The file and
 * parsed data are static and shared by every caller. Until load runs, isDone reports false;
 * markDone loads the file itself if needed.
 */
package com.caldato.timecommands.task;

import com.caldato.timecommands.TimeCommands;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.bukkit.configuration.file.YamlConfiguration;

public class RunRecord {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private static File file;
    private static YamlConfiguration data;

    public static void load(TimeCommands plugin) {
        file = new File(plugin.getDataFolder(), "data.yml");
        data = YamlConfiguration.loadConfiguration(file);
    }

    public static boolean isDone(String type, String id, LocalDateTime time) {
        if (data == null)
            return false;
        // Matches only if the stored string equals the occurrence formatted to the minute, so
        // seconds in the time are ignored.
        return FORMAT.format(time).equals(data.getString(path(type, id)));
    }

    public static void markDone(TimeCommands plugin, String type, String id, LocalDateTime time) {
        if (data == null)
            load(plugin);
        data.set(path(type, id), FORMAT.format(time));
        try {
            data.save(file);
        } catch (IOException e) {
            // String.valueOf turns a null exception message into the text null.
            plugin.sendError(plugin.getLanguageManager().format("run.save-failed", "error", String.valueOf(e.getMessage())));
        }
    }

    private static String path(String type, String id) {
        // Dots in the id become underscores, so an id like a.b stays one key under the type
        // section instead of nesting further.
        return type + "." + id.replace('.', '_');
    }
}
