// Stand-in for Paper's server API.
package org.bukkit;

public enum ChatColor {
    GREEN, RED;

    @Override
    public String toString() {
        return this == RED ? "§c" : "§a";
    }
}
