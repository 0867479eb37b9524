// Stand-in for Paper's server API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int rawSlot;
    private boolean cancelled;

    /**
     * Only a view and a raw slot; Paper's event also takes the slot type, click type and action.
     */
    public InventoryClickEvent(InventoryView view, int rawSlot) {
        this.view = view;
        this.rawSlot = rawSlot;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
