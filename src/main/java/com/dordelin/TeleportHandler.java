package com.dordelin;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Bukkit;
import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Keeps at most one pending countdown per player, keyed by UUID; starting a new teleport cancels
 * the previous one.
 */
public class TeleportHandler {

    private static final Random random = new Random();

    // Countdown color
    private static final TextColor COUNTDOWN_AQUA = TextColor.fromHexString("#00a7ff");

    /**
     * Entries are removed when a countdown finishes or is cancelled, so presence means a countdown
     * is still ticking.
     */
    private static final ConcurrentHashMap<UUID, BukkitRunnable> pending =
            new ConcurrentHashMap<>();

    /**
     * Performs a random teleport for an online player with a 5-second ActionBar countdown (cancels if the player moves).
     */
    public static void randomTeleport(Player player, String dimensionKey, DordeLin plugin) {
        // cancel any previous pending teleport for the player
        cancelPending(player);

        // Get dimension config
        ConfigurationSection dimConfig = plugin.getConfig().getConfigurationSection("dimensions." + dimensionKey);
        // A missing dimensions.<key> section aborts before any search or countdown starts.
        if (dimConfig == null) {
            player.sendMessage("§cDimension configuration not found!");
            return;
        }

        String worldName = dimConfig.getString("world");
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            player.sendMessage("§cWorld '" + worldName + "' not found!");
            return;
        }

        // Each default applies only when its key is absent. max-range must exceed min-range,
        // because findSafeLocation passes their difference to Random.nextInt, which throws on zero
        // or less.
        int minRange = dimConfig.getInt("min-range", 100);
        int maxRange = dimConfig.getInt("max-range", 5000);
        int maxAttempts = dimConfig.getInt("max-attempts", 25);
        String failMsg = dimConfig.getString("fail-message", "§cCouldn't find a safe location!");

        // Snapshot current position to detect movement (block-level is enough)
        Location startLoc = player.getLocation().clone();
        // Only block coordinates are kept, so turning the head or shifting within the same block
        // does not cancel.
        final int startBlockX = startLoc.getBlockX();
        final int startBlockY = startLoc.getBlockY();
        final int startBlockZ = startLoc.getBlockZ();

        // Async target search holders
        final AtomicReference<Location> foundLocation = new AtomicReference<>(null);
        // searchDone is set after foundLocation, so once it reads true a null foundLocation means
        // the search found nothing.
        final AtomicReference<Boolean> searchDone = new AtomicReference<>(false);

        // Kick off async search immediately
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // Search with per-dimension min/max range, then preload surrounding chunks
            Location dest = findSafeLocation(world, minRange, maxRange, maxAttempts, dimensionKey, plugin);
            if (dest != null) {
                // Shifting by 4 gives the chunk index and floors negatives: block -17 becomes
                // chunk -2. The 3x3 chunks around it are requested so the area is loading before
                // arrival.
                int cx = dest.getBlockX() >> 4;
                int cz = dest.getBlockZ() >> 4;
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        world.getChunkAtAsync(cx + dx, cz + dz, true);
                    }
                }
            }
            foundLocation.set(dest);
            searchDone.set(true);
        });

        // 5s countdown. Cancels on movement. After countdown ends, teleport immediately if done, otherwise show "Locating safe spot..." and check again after 1 second.
        BukkitRunnable task = new BukkitRunnable() {
            // runTaskTimer(0, 20) runs at once and then every 20 ticks: runs 1 to 5 show 5 down to
            // 1, and run 6, about five seconds in, resolves the teleport.
            int countdown = 5;
            @Override
            public void run() {
                // Checked on every run, so moving during the countdown cancels it; once the
                // countdown ends, movement is no longer checked.
                if (hasMoved(player, startBlockX, startBlockY, startBlockZ)) {
                    cancelPending(player);
                    clearActionBar(player);
                    player.sendMessage(Component.text("Teleport cancelled — you moved!", NamedTextColor.RED));
                    cancel();
                    return;
                }

                if (countdown > 0) {
                    sendCountdownBar(player, countdown);
                    playTickSound(player, countdown);
                    countdown--;
                    return;
                }

                // countdown finished
                pending.remove(player.getUniqueId());
                clearActionBar(player);

                // There is only one retry: if the search is still running after the extra second,
                // foundLocation is still null and failMsg is sent.
                if (!searchDone.get()) {
                    // Show "Locating safe spot..." while waiting for async search
                    player.sendActionBar(Component.text("Locating safe spot...", NamedTextColor.YELLOW));

                    // Check once more after 1 second
                    plugin.getServer().getScheduler().runTaskLater(plugin, new Runnable() {
                        @Override
                        public void run() {
                            // The player may have left during the wait.
                            if (!player.isOnline()) return;
                            Location dest = foundLocation.get();
                            if (dest == null) {
                                player.sendMessage(failMsg);
                            } else {
                                performTeleport(player, dest);
                            }
                        }
                    }, 20L); // 1 second after countdown
                } else {
                    Location dest = foundLocation.get();
                    if (dest == null) {
                        player.sendMessage(failMsg);
                    } else {
                        performTeleport(player, dest);
                    }
                }
                cancel();
            }
        };

        pending.put(player.getUniqueId(), task);
        task.runTaskTimer(plugin, 0L, 20L);
    }

    /**
     * Performs a random teleport when only a target World is provided (no dimension config).
     * Uses simple per-environment min/max ranges.
     */
    public static void randomTeleport(Player player, World world, DordeLin plugin) {
        // cancel any previous pending teleport for the player
        cancelPending(player);

        // Sensible defaults per environment
        int minRange = 100;
        // With min 100, a nether pick lies 100 to 1874 blocks from 0 on each axis; every other
        // environment uses up to 14999.
        int maxRange = switch (world.getEnvironment()) {
            case NETHER -> 1875;
            default -> 15000;
        };
        int maxAttempts = 25;
        String failMsg = "Couldn't find a safe location in " + world.getName() + "!";

        // Snapshot current position to detect movement
        Location startLoc = player.getLocation().clone();
        final int startBlockX = startLoc.getBlockX();
        final int startBlockY = startLoc.getBlockY();
        final int startBlockZ = startLoc.getBlockZ();

        // Async target search holders
        final AtomicReference<Location> foundLocation = new AtomicReference<>(null);
        final AtomicReference<Boolean> searchDone = new AtomicReference<>(false);

        // Kick off async search immediately
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // Environment-aware safety checks, then preload surrounding chunks
            Location dest = findSafeLocation(world, minRange, maxRange, maxAttempts, getWorldSearchKey(world), plugin);
            if (dest != null) {
                int cx = dest.getBlockX() >> 4;
                int cz = dest.getBlockZ() >> 4;
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        world.getChunkAtAsync(cx + dx, cz + dz, true);
                    }
                }
            }
            foundLocation.set(dest);
            searchDone.set(true);
        });

        // 5s countdown. Cancels on movement. After countdown ends, teleport or check again after 1 second.
        BukkitRunnable task = new BukkitRunnable() {
            int countdown = 5;
            @Override
            public void run() {
                if (hasMoved(player, startBlockX, startBlockY, startBlockZ)) {
                    cancelPending(player);
                    clearActionBar(player);
                    player.sendMessage(Component.text("Teleport cancelled — you moved!", NamedTextColor.RED));
                    cancel();
                    return;
                }
                if (countdown > 0) {
                    sendCountdownBar(player, countdown);
                    playTickSound(player, countdown);
                    countdown--;
                    return;
                }
                // countdown finished
                pending.remove(player.getUniqueId());
                clearActionBar(player);

                if (!searchDone.get()) {
                    // Show "Locating safe spot..." while waiting for async search
                    player.sendActionBar(Component.text("Locating safe spot...", NamedTextColor.YELLOW));
                    // Check once more after 1 second
                    plugin.getServer().getScheduler().runTaskLater(plugin, new Runnable() {
                        @Override
                        public void run() {
                            if (!player.isOnline()) return;
                            Location dest = foundLocation.get();
                            if (dest == null) {
                                player.sendMessage(failMsg);
                            } else {
                                performTeleport(player, dest);
                            }
                        }
                    }, 20L); // 1 second after countdown
                } else {
                    Location dest = foundLocation.get();
                    if (dest == null) {
                        player.sendMessage(failMsg);
                    } else {
                        performTeleport(player, dest);
                    }
                }
                cancel();
            }
        };

        pending.put(player.getUniqueId(), task);
        task.runTaskTimer(plugin, 0L, 20L);
    }

    // Perform the actual teleport and play arrival sound.
    private static void performTeleport(Player player, Location dest) {
        // Instant teleport
        player.teleport(dest);
        playArrivalSound(player);
        clearActionBar(player);
    }

    /**
     * Dimension-aware safe finder (min/max radius).
     */
    private static Location findSafeLocation(World world, int minRange, int maxRange, int maxAttempts, String dimensionKey, DordeLin plugin) {
        // Each attempt picks fresh coordinates; after maxAttempts misses the result is null, and a
        // maxAttempts of zero or less always gives null.
        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            int range = maxRange - minRange;
            // Magnitude lies in [minRange, maxRange - 1] with a random sign per axis, giving a
            // square ring around 0,0. With 100 and 5000, x is 100..4999 or -4999..-100.
            int x = (random.nextInt(range) + minRange) * (random.nextBoolean() ? 1 : -1);
            int z = (random.nextInt(range) + minRange) * (random.nextBoolean() ? 1 : -1);

            // Unknown keys fall through to the overworld rules; blocks are read on the main thread.
            Location loc = world.getChunkAtAsync(x >> 4, z >> 4, true).thenApplyAsync(chunk -> switch (dimensionKey) {
                case "nether" -> findSafeNether(world, x, z);
                case "end"    -> findSafeEnd(world, x, z);
                default       -> findSafeOverworld(world, x, z);
            }, Bukkit.getScheduler().getMainThreadExecutor(plugin)).join();
            if (loc != null) return loc;
        }
        return null;
    }


    private static Location findSafeOverworld(World world, int x, int z) {
        // y is the top motion-blocking block ignoring leaves, and the feet go one above it. A
        // result at or below the minimum height means an empty column.
        int y = world.getHighestBlockYAt(x, z, HeightMap.MOTION_BLOCKING_NO_LEAVES);
        if (y <= world.getMinHeight()) return null;

        Location feet = new Location(world, x + 0.5, y + 1, z + 0.5);

        // Block if surface biome is ocean
        Biome biome = world.getBiome(x, y, z);
        if (biome == Biome.OCEAN || biome == Biome.DEEP_OCEAN ||
                biome == Biome.FROZEN_OCEAN || biome == Biome.DEEP_FROZEN_OCEAN ||
                biome == Biome.COLD_OCEAN     || biome == Biome.DEEP_COLD_OCEAN ||
                biome == Biome.LUKEWARM_OCEAN || biome == Biome.DEEP_LUKEWARM_OCEAN) {
            return null;
        }

        return isSafe(feet) ? feet : null;
    }

    private static Location findSafeNether(World world, int x, int z) {
        // Scans downward from y 120 and takes the first spot that passes, so the highest open
        // floor below 120 wins; the lowest feet height checked is min height plus 2.
        for (int y = 120; y > world.getMinHeight() + 1; y--) {
            Location feet = new Location(world, x + 0.5, y, z + 0.5);
            if (isSafe(feet)) return feet;
        }
        return null;
    }

    private static Location findSafeEnd(World world, int x, int z) {
        int y = world.getHighestBlockYAt(x, z, HeightMap.MOTION_BLOCKING_NO_LEAVES);
        if (y <= world.getMinHeight()) return null;
        Location feet = new Location(world, x + 0.5, y + 1, z + 0.5);
        return isSafe(feet) ? feet : null;
    }

    /**
     * Requires a solid block under the feet, non-solid blocks at feet and head, and none of the
     * listed hazards in those three blocks.
     */
    private static boolean isSafe(Location feet) {
        Material below = feet.clone().subtract(0, 1, 0).getBlock().getType();
        Material at    = feet.getBlock().getType();
        Material above = feet.clone().add(0, 1, 0).getBlock().getType();

        // Need solid ground
        if (!below.isSolid()) return false;

        // Avoid dangerous blocks beneath feet
        if (below == Material.LAVA || below == Material.MAGMA_BLOCK ||
                below == Material.CACTUS || below == Material.FIRE ||
                below == Material.SOUL_FIRE || below == Material.SWEET_BERRY_BUSH) {
            return false;
        }

        // Disallow if feet or head are inside solid; avoid lava/fire in feet or head
        if (at.isSolid() || above.isSolid()) return false;
        if (at == Material.LAVA || at == Material.FIRE ||
                above == Material.LAVA || above == Material.FIRE) {
            return false;
        }

        return true;
    }

    // Sends the countdown to the player's action bar.
    private static void sendCountdownBar(Player player, int seconds) {
        // Action bar
        Component msg = Component.text("Teleporting in ", NamedTextColor.GRAY)
                .append(Component.text(seconds, COUNTDOWN_AQUA))
                .append(Component.text("s", COUNTDOWN_AQUA));
        player.sendActionBar(msg);


    }

    // Clears the action bar (sets empty) after the teleport completes or is cancelled.
    private static void clearActionBar(Player player) {
        player.sendActionBar(Component.empty());
    }

    // Plays a short sound while counting down.
    private static void playTickSound(Player player, int countdown) {
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.6f, 1.0f);
    }

    // Plays a brief arrival chime after teleporting.
    private static void playArrivalSound(Player player) {
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.8f, 2.0f);
    }

    // Cancel a pending teleport and its timer
    public static void cancelPending(Player player) {
        BukkitRunnable existing = pending.remove(player.getUniqueId());
        if (existing != null) {
            // BukkitRunnable.cancel() throws IllegalStateException for a task that was never
            // scheduled; that case is ignored.
            try {
                existing.cancel();
            } catch (IllegalStateException ignored) {

            }
        }
    }

    // Returns true if the player has left the starting block.
    private static boolean hasMoved(Player player, int originX, int originY, int originZ) {
        Location now = player.getLocation();
        return now.getBlockX() != originX
                || now.getBlockY() != originY
                || now.getBlockZ() != originZ;
    }

    /**
     * Maps the environment to the keys findSafeLocation switches on; any environment other than
     * nether or end uses the overworld rules.
     */
    private static String getWorldSearchKey(World world) {
        return switch (world.getEnvironment()) {
            case NETHER -> "nether";
            case THE_END -> "end";
            default -> "overworld";
        };
    }
}
