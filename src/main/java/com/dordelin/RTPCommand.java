/*
 * Handles /rtp by argument count: none opens the GUI for a player, one teleports the sender within
 * a named world, two teleport a named online player within a named world. Any form with arguments
 * needs op or the dordelin.admin permission, checked before arguments are parsed. Teleports go
 * through TeleportHandler.randomTeleport with a World, and every branch returns true, so Bukkit
 * never prints its own usage text.
 */
package com.dordelin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RTPCommand implements CommandExecutor {

    private final DordeLin plugin;

    public RTPCommand(DordeLin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Opens GUI for players
        if (args.length == 0) {
            if (sender instanceof Player player) {
                plugin.getGui().openGui(player);
                return true;
            }
            sender.sendMessage(ChatColor.RED + "Console must use /" + label + " <player> <world>");
            return true;
        }

        // ===== ADMIN ONLY =====
        if (!(sender.isOp() || sender.hasPermission("dordelin.admin"))) {
            // Reached only with at least one argument, so plain /rtp stays open to everyone.
            sender.sendMessage(ChatColor.RED + "You do not have permission to target a custom world.");
            return true;
        }

        // /rtp <world> (players-only)
        if (args.length == 1) {
            if (sender instanceof Player player) {
                World world = Bukkit.getWorld(args[0]);
                if (world == null) {
                    sender.sendMessage(ChatColor.RED + "World '" + args[0] + "' not found.");
                    return true;
                }
                TeleportHandler.randomTeleport(player, world, plugin);
                // Confirms only that the countdown started; the teleport can still be cancelled by
                // moving or fail to find a spot.
                sender.sendMessage(ChatColor.GREEN + "Teleporting " + player.getName() + " in world '" + world.getName() + "'.");
                return true;
            }
            sender.sendMessage(ChatColor.RED + "Console must use /" + label + " <player> <world>");
            return true;
        }

        // /rtp <player> <world>
        if (args.length == 2) {
            // getPlayerExact needs the full name, so a prefix of an online player's name is not
            // matched.
            Player target = Bukkit.getPlayerExact(args[0]);
            if (target == null) {
                sender.sendMessage(ChatColor.RED + "Player '" + args[0] + "' is not online.");
                return true;
            }
            World world = Bukkit.getWorld(args[1]);
            if (world == null) {
                sender.sendMessage(ChatColor.RED + "World '" + args[1] + "' not found.");
                return true;
            }

            TeleportHandler.randomTeleport(target, world, plugin);
            sender.sendMessage(ChatColor.GREEN + "Teleporting " + target.getName() + " in world '" + world.getName() + "'.");

            // Skips the extra notice when an admin player targets themself, since they already got
            // the green confirmation.
            if (!sender.equals(target)) {
                target.sendMessage(ChatColor.GREEN + "An admin started a random teleport for you in '" + world.getName() + "'.");
            }
            return true;
        }

        // Three or more arguments land here.
        sender.sendMessage(ChatColor.RED + "Usage: /" + label + " | /" + label + " <world> | /" + label + " <player> <world>");
        return true;
    }
}
