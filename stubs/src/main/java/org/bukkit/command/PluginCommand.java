/*
 * Stand-in for Bukkit's PluginCommand (the Minecraft server is a host that is not rebuilt): a
 * command that a plug-in declares in plugin.yml, with the executor and tab completer it was given.
 */
package org.bukkit.command;

public class PluginCommand extends Command {
	private CommandExecutor executor;
	private TabCompleter tabCompleter;

	public CommandExecutor getExecutor() {
		return executor;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public TabCompleter getTabCompleter() {
		return tabCompleter;
	}

	public void setTabCompleter(TabCompleter tabCompleter) {
		this.tabCompleter = tabCompleter;
	}
}
