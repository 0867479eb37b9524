// Stand-in for Paper's server API.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

public class ItemMeta {
    private Component displayName;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }
}
