// A stand-in for the Bukkit API: a player known by name.
package org.bukkit;

public interface OfflinePlayer {

    String getName();
}
