/*
 * Stand-in for Bukkit's Player (the Minecraft server is a host that is not rebuilt): only named by
 * getOnlinePlayers, which the stand-in server answers with no players.
 */
package org.bukkit.entity;

public interface Player {
}
