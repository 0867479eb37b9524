/*
 * Builds one shared 27-slot menu with buttons in slots 11, 13 and 15, and registers itself for
 * click events in its constructor. openGui shows that same inventory to every player. onClick
 * cancels each click in it, and a click on a button closes the menu and hands that slot's
 * dimension key to TeleportHandler.randomTeleport.
 */
package com.dordelin;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

// The /rtp menu: one button per dimension; a click sends the player to a random spot there.
public class RTPGui implements Listener {

    // Button slot -> dimensions.<key> of config.yml
    private static final Map<Integer, String> BUTTONS = Map.of(11, "overworld", 13, "nether", 15, "end");

    private final DordeLin plugin;
    private final Inventory inventory;

    public RTPGui(DordeLin plugin) {
        this.plugin = plugin;
        inventory = Bukkit.createInventory(null, 27, Component.text("Random Teleport", NamedTextColor.DARK_AQUA));
        // These slots must match the keys of BUTTONS, or a visible button would do nothing.
        inventory.setItem(11, button(Material.GRASS_BLOCK, "Overworld"));
        inventory.setItem(13, button(Material.NETHERRACK, "Nether"));
        inventory.setItem(15, button(Material.END_STONE, "The End"));
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public void openGui(Player player) {
        player.openInventory(inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // The menu is recognised by equality with the one shared inventory, so clicks in any other
        // inventory pass through untouched.
        if (!event.getInventory().equals(inventory)) return;
        // No item can be taken out of the menu
        event.setCancelled(true);
        // Any other raw slot, such as an empty one or a slot in the player's own inventory, gives
        // null, and the click just stays cancelled.
        String key = BUTTONS.get(event.getRawSlot());
        if (key != null && event.getWhoClicked() instanceof Player player) {
            player.closeInventory();
            TeleportHandler.randomTeleport(player, key, plugin);
        }
    }

    private static ItemStack button(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(name, NamedTextColor.GREEN));
        item.setItemMeta(meta);
        return item;
    }
}
