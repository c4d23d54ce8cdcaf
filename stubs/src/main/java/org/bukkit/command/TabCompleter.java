/*
 * Stand-in for Bukkit's TabCompleter (the Minecraft server is a host that is not rebuilt): offers
 * completions for the word being typed after a command's label.
 */
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
	List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
