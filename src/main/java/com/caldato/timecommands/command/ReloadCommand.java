/*
 * Handles the timecommands command and its tab completion. The reload argument, in any letter
 * case, re-reads config.yml, the language and the tasks in the order onEnable reads them, then
 * startAllTasks replaces the old timers with the new set; no argument or any other one only
 * answers with the usage.
 */
package com.caldato.timecommands.command;

import com.caldato.timecommands.TimeCommands;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class ReloadCommand implements CommandExecutor, TabCompleter {
	private final TimeCommands plugin;

	public ReloadCommand(TimeCommands plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (args.length == 0 || !"reload".equalsIgnoreCase(args[0])) {
			sender.sendMessage(plugin.getLanguageManager().format("command.usage", "label", label));
			return true;
		}
		// reloadConfig comes first so that loadLanguage reads the Language setting afresh.
		plugin.reloadConfig();
		plugin.getLanguageManager().loadLanguage();
		plugin.getConfigManager().loadConfig();
		plugin.startAllTasks();
		sender.sendMessage(plugin.getLanguageManager().getMessage("command.reloaded"));
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		if (args.length == 1 && "reload".startsWith(args[0].toLowerCase(Locale.ROOT))) {
			return Collections.singletonList("reload");
		}
		return Collections.emptyList();
	}
}
