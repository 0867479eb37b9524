// Stand-in for Paper's server API: a player; what it is shown is printed under its name and kept for tests.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements HumanEntity, CommandSender {
    public final List<String> shown = new ArrayList<>();
    private final UUID uniqueId = UUID.randomUUID();
    private final String name;
    private final boolean op;
    private Location location;
    private InventoryView openInventory;

    public Player(String name, boolean op, Location location) {
        this.name = name;
        this.op = op;
        this.location = location;
    }

    private void show(String line) {
        shown.add(line.replaceAll("§.", ""));
        System.out.println("[" + name + "] " + shown.get(shown.size() - 1));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return Bukkit.getPlayerExact(name) == this;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    // An op has every permission, as "default: op" gives; others have none.
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public Location getLocation() {
        return location.clone();
    }

    public void walk(Location to) {
        location = to.clone();
    }

    /**
     * Always succeeds and fires no event; Paper's teleport can return false.
     */
    public boolean teleport(Location to) {
        walk(to);
        show("teleported to " + to.getWorld().getName() + " " + to.getBlockX() + " " + to.getBlockY() + " " + to.getBlockZ());
        return true;
    }

    @Override
    public void sendMessage(String message) {
        show(message);
    }

    @Override
    public void sendMessage(Component message) {
        show(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public void sendActionBar(Component message) {
        show("action bar: " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    /**
     * The location is ignored, since only the text is recorded.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound " + sound + " " + volume + " " + pitch);
    }

    public InventoryView openInventory(Inventory inventory) {
        show("opened inventory " + inventory);
        return openInventory = new InventoryView(this, inventory);
    }

    /**
     * Null when no menu is open; Paper always returns a view, which is the player's own inventory
     * in that case.
     */
    public InventoryView getOpenInventory() {
        return openInventory;
    }

    /**
     * Fires no close event, unlike Paper.
     */
    public void closeInventory() {
        openInventory = null;
        show("closed inventory");
    }
}
