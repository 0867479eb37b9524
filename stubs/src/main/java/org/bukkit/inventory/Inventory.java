// Stand-in for Paper's server API.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class Inventory {
    private final ItemStack[] items;
    private final Component title;

    public Inventory(int size, Component title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /**
     * Title, then each filled slot's material and name, for tests; Paper's inventory gives no such
     * text.
     */
    @Override
    public String toString() {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        StringBuilder text = new StringBuilder(plain.serialize(title));
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] == null) continue;
            text.append(" | ").append(slot).append(": ").append(items[slot].getType())
                    .append(" \"").append(plain.serialize(items[slot].getItemMeta().displayName())).append('"');
        }
        return text.toString();
    }
}
