// Stand-in for Paper's server API: static calls go to the one running stand-in server.
package org.bukkit;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    /**
     * The owner is ignored here; Paper's inventory keeps it as its holder.
     */
    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(size, title);
    }
}
