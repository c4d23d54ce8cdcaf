/*
 * Replacement for YukinoaAPI's register helper (a plug-in library that no registry serves), written
 * from its callers: it sets the executor of a command that the plug-in declares in plugin.yml.
 */
package pers.tany.yukinoaapi.interfacepart.register;

import org.bukkit.command.CommandExecutor;
import org.bukkit.plugin.java.JavaPlugin;

public interface IRegister {
	static void registerCommands(JavaPlugin plugin, String name, CommandExecutor executor) {
		plugin.getCommand(name).setExecutor(executor);
	}
}
