/*
 * Loads the built plug-in into the stub server with three default worlds and two players, then
 * drives it by commands, menu clicks and scheduler ticks. Each test checks the lines that each
 * player and the console were shown. Asynchronous work the plug-in gives the scheduler is held in
 * searches and runs only when search() is called, so a test chooses whether the safe-spot search
 * ends before, after or alongside the countdown. enable() must come first in every test, since it
 * creates the server, the plug-in and the players; countDown and assertLanded hold the timing and
 * landing rules most tests share.
 */
package com.dordelin;

import static org.bukkit.Material.*;
import static org.bukkit.World.Environment.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.World.Environment;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The stand-in server loads DordeLin; searches run when search() says.
class DordeLinTest {
    /**
     * JUnit gives each test a fresh temporary folder, used as the plugins folder, so every test
     * starts with a new data folder and config.yml.
     */
    @TempDir
    File plugins;
    /**
     * Queued instead of run, so nothing the plug-in sends off the main thread happens until
     * search() runs it.
     */
    final List<Runnable> searches = new ArrayList<>();
    Server server;
    Player steve; // op
    Player alex;

    /**
     * Every world made here has minimum height 0 and one biome everywhere.
     */
    static World world(String name, Environment environment, World.Formula<Material> blocks, Biome biome) {
        return new World(name, environment, 0, blocks, (x, y, z) -> biome);
    }

    static World.Formula<Material> layers(Material ground, Material feet) {
        // Stone below 64, the ground block at 64, the feet block at 65 and air above; on
        // layers(GRASS_BLOCK, AIR) the highest block is the grass at 64, so the standing y is 65.
        return (x, y, z) -> y < 64 ? STONE : y == 64 ? ground : y == 65 ? feet : AIR;
    }

    // Safe spots: y 65 in world; y 81 in world_nether (floors at 30, 80 and 125); y 126 in world_the_end.
    void enable(World... worlds) throws Exception {
        // Passing any worlds replaces all three defaults, so a test with custom worlds has no
        // "world" unless it makes one.
        server = new Server(worlds.length > 0 ? worlds : new World[] {
                world("world", NORMAL, layers(GRASS_BLOCK, AIR), Biome.PLAINS),
                world("world_nether", NETHER, (x, y, z) -> y <= 30 || (y >= 78 && y <= 80) || y == 125
                        ? NETHERRACK : AIR, Biome.NETHER_WASTES),
                world("world_the_end", THE_END, (x, y, z) -> y <= 125 ? END_STONE : AIR, Biome.THE_END)});
        // Set before the plug-in loads, so none of its asynchronous work ever runs on its own.
        server.getScheduler().async = searches::add;
        // Reads the compiled classes and plugin.yml from target/classes, so the main code must
        // already be built.
        server.loadPlugin(new File("target/classes"), plugins);
        steve = new Player("Steve", true, new Location(server.getWorld("world"), 0.5, 65, 0.5));
        // Alex starts at a copy of Steve's spot; getLocation returns a clone, so walking one
        // player never moves the other.
        alex = new Player("Alex", false, steve.getLocation());
        server.join(steve);
        server.join(alex);
    }

    /**
     * Runs every queued search on the calling thread, then empties the queue so a later call does
     * not repeat them.
     */
    void search() {
        searches.forEach(Runnable::run);
        searches.clear();
    }

    /**
     * At 20 ticks a second, the 5-second countdown takes 100 ticks.
     */
    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.getScheduler().tick();
    }

    /**
     * Throws IndexOutOfBoundsException when nothing was shown.
     */
    static String last(List<String> shown) {
        return shown.get(shown.size() - 1);
    }

    /**
     * Opens the menu with /rtp first, so the player's open view holds the plug-in's inventory when
     * the click event is sent to RTPGui.onClick.
     */
    InventoryClickEvent click(Player player, int slot) {
        server.dispatchCommand(player, "rtp");
        InventoryClickEvent click = new InventoryClickEvent(player.getOpenInventory(), slot);
        server.getPluginManager().callEvent(click);
        return click;
    }

    // Runs the searches and the countdown (5s down to 1s, a tick sound each), up to the arrival.
    void countDown(Player player) {
        search();
        // 100 ticks cover all five countdown messages but not the arrival.
        tick(100);
        // Reads the lines from the end: for s = 1 the last two, for s = 5 the two starting ten
        // from the end, which proves the order 5s, 4s, …, 1s, each followed by its sound.
        for (int s = 1; s <= 5; s++) {
            assertEquals(List.of("action bar: Teleporting in " + s + "s", "sound BLOCK_NOTE_BLOCK_PLING 0.6 1.0"),
                    player.shown.subList(player.shown.size() - 2 * s, player.shown.size() - 2 * s + 2));
        }
        // The 101st tick carries out the teleport.
        tick(1);
    }

    /**
     * Checks the world and block y, that |x| and |z| each lie in [minRange, maxRange), the arrival
     * sound, and that a chunk next to the landing one was requested.
     */
    static void assertLanded(Player player, String world, int y, int minRange, int maxRange) {
        Location at = player.getLocation();
        assertEquals(world + " " + y, at.getWorld().getName() + " " + at.getBlockY());
        for (int axis : new int[] {at.getBlockX(), at.getBlockZ()}) {
            assertTrue(Math.abs(axis) >= minRange && Math.abs(axis) < maxRange);
        }
        assertTrue(player.shown.contains("sound BLOCK_NOTE_BLOCK_PLING 0.8 2.0"));
        // Landing at x 1234, z -567 gives chunk 77, -36 (>> floors), so chunk 78, -37 must be
        // loaded; stub chunks only count as loaded once getChunkAtAsync asked for them.
        assertTrue(at.getWorld().isChunkLoaded((at.getBlockX() >> 4) + 1, (at.getBlockZ() >> 4) - 1));
    }

    @Test
    void loadsEnablesAndDisables() throws Exception {
        List<String> logs = new ArrayList<>();
        Logger logger = Logger.getLogger("DordeLin");
        // The filter records each message and returns the result of add, which is true, so records
        // are still logged.
        logger.setFilter(record -> logs.add(record.getMessage()));
        enable();
        // saveDefaultConfig must have copied the jar's config.yml into the data folder during
        // enable.
        assertTrue(new File(plugins, "DordeLin/config.yml").isFile());
        server.shutdown();
        // Loggers are shared by name, so the filter is removed to keep later tests from feeding
        // this list.
        logger.setFilter(null);
        assertEquals(List.of("DordeLin has been enabled!", "DordeLin has been disabled!"), logs);
    }

    @Test
    void rtpOpensTheMenu() throws Exception {
        enable();
        server.dispatchCommand(alex, "rtp");
        // Alex is not op, yet the bare /rtp still opens the menu, so it needs no permission.
        assertEquals("opened inventory Random Teleport | 11: GRASS_BLOCK \"Overworld\" | 13: NETHERRACK \"Nether\""
                + " | 15: END_STONE \"The End\"", last(alex.shown));
    }

    @Test
    void menuClickTeleportsInThatDimension() throws Exception {
        enable();
        // The click is cancelled, the menu closes (no open view is left), and the end teleport
        // starts.
        assertTrue(click(alex, 15).isCancelled());
        assertNull(alex.getOpenInventory());
        countDown(alex);
        // End stone reaches 125, so the standing y is 126; the range of 1000 to 5000 comes from
        // config.
        assertLanded(alex, "world_the_end", 126, 1000, 5000);
    }

    @Test
    void adminRtpWorldCountsDownThenTeleports() throws Exception {
        enable();
        server.dispatchCommand(steve, "rtp world");
        countDown(steve);
        // Overworld range of 100 to 15000; y 65 is just above the grass at 64.
        assertLanded(steve, "world", 65, 100, 15000);
    }

    @Test
    void consoleOrAdminSendsAPlayer() throws Exception {
        enable();
        // The console targets Alex: the sender and the target each get one line, and then the
        // countdown runs for Alex.
        server.dispatchCommand(server.getConsoleSender(), "rtp Alex world_nether");
        assertEquals(List.of("Teleporting Alex in world 'world_nether'."), server.getConsoleSender().shown);
        assertEquals(List.of("An admin started a random teleport for you in 'world_nether'."), alex.shown);
        countDown(alex);
        assertLanded(alex, "world_nether", 81, 100, 1875);

        // An op who targets himself gets only the sender's line, not the notice that an admin
        // started it.
        server.dispatchCommand(steve, "rtp Steve world");
        assertEquals(List.of("Teleporting Steve in world 'world'."), steve.shown);
    }

    @Test
    void consoleAndExtraArgumentsGetGuidance() throws Exception {
        enable();
        server.dispatchCommand(server.getConsoleSender(), "rtp");
        // Three arguments fit none of the forms, so the usage line is sent.
        server.dispatchCommand(server.getConsoleSender(), "rtp a b c");
        assertEquals(List.of("Console must use /rtp <player> <world>",
                "Usage: /rtp | /rtp <world> | /rtp <player> <world>"), server.getConsoleSender().shown);
    }

    @Test
    void refusals() throws Exception {
        enable();
        // Alex, not op, has no permissions in the stub, so he cannot choose a world.
        server.dispatchCommand(alex, "rtp world");
        server.dispatchCommand(steve, "rtp nowhere");
        // The console without a player, with an offline player and with an unknown world: each
        // gets exactly one line.
        for (String command : List.of("rtp world", "rtp Bob world", "rtp Alex nowhere")) {
            server.dispatchCommand(server.getConsoleSender(), command);
        }
        assertEquals(List.of("You do not have permission to target a custom world."), alex.shown);
        assertEquals(List.of("World 'nowhere' not found."), steve.shown);
        assertEquals(List.of("Console must use /rtp <player> <world>", "Player 'Bob' is not online.",
                "World 'nowhere' not found."), server.getConsoleSender().shown);
    }

    @Test
    void movingOrANewTeleportCancelsThePendingOne() throws Exception {
        enable();
        server.dispatchCommand(steve, "rtp world");
        // Moving one block in x after the first tick cancels the countdown.
        tick(1);
        steve.walk(new Location(server.getWorld("world"), 1.5, 65, 0.5));
        // 120 ticks would cover the countdown and the arrival, but the last line is the cancel
        // message instead.
        tick(120);
        assertEquals("Teleport cancelled — you moved!", last(steve.shown));

        // The second /rtp replaces the pending nether one; landing in "world" shows that only the
        // later request counts.
        server.dispatchCommand(steve, "rtp world_nether");
        server.dispatchCommand(steve, "rtp world");
        countDown(steve);
        assertLanded(steve, "world", 65, 100, 15000);
    }

    @Test
    void aSlowSearchGetsOneMoreLook() throws Exception {
        enable();
        server.dispatchCommand(steve, "rtp world");
        // No search has run by tick 101, so instead of teleporting the plug-in shows "Locating
        // safe spot..." and waits.
        tick(101);
        assertEquals("action bar: Locating safe spot...", last(steve.shown));
        // Running the search now and then 20 more ticks gives the one further look its result.
        search();
        tick(20);
        assertLanded(steve, "world", 65, 100, 15000);

        // No search runs this time: 101 plus 20 ticks end in the not-found message.
        server.dispatchCommand(steve, "rtp world");
        tick(121);
        assertEquals("Couldn't find a safe location in world!", last(steve.shown));

        // Alex leaves before the late search is run; his last line stays "Locating safe spot...",
        // so nothing more is sent to a player who is offline.
        server.dispatchCommand(server.getConsoleSender(), "rtp Alex world");
        tick(101);
        server.quit("Alex");
        search();
        tick(20);
        assertEquals("action bar: Locating safe spot...", last(alex.shown));
    }

    @Test
    void theSearchReadsBlocksOnTheMainThread() throws Exception {
        Thread main = Thread.currentThread();
        // Off the test thread every block reads as lava, so a search that read blocks on its own
        // thread would find nothing safe.
        enable(world("world", NORMAL, (x, y, z) -> Thread.currentThread() == main ? layers(GRASS_BLOCK, AIR).at(x, y, z)
                : LAVA, Biome.PLAINS));
        server.dispatchCommand(steve, "rtp world");
        // The searches run on another thread while this one keeps ticking.
        new Thread(this::search).start();
        // 121 ticks, 5 ms apart, give the search thread time to have its block reads done on the
        // ticking thread.
        for (int i = 0; i < 121; i++, Thread.sleep(5)) tick(1);
        assertLanded(steve, "world", 65, 100, 15000);
    }

    @Test
    void unsafeSpotsAreNeverChosen() throws Exception {
        // Each world has a single hazard: an ocean biome, water ground, magma ground, fire at foot
        // level, netherrack up to 120, and an end with no blocks.
        World[] worlds = {world("ocean", NORMAL, layers(GRASS_BLOCK, AIR), Biome.OCEAN),
                world("water", NORMAL, layers(WATER, AIR), Biome.PLAINS),
                world("magma", NORMAL, layers(MAGMA_BLOCK, AIR), Biome.PLAINS),
                world("fire", NORMAL, layers(GRASS_BLOCK, FIRE), Biome.PLAINS),
                world("above120", NETHER, (x, y, z) -> y <= 120 ? NETHERRACK : AIR, Biome.NETHER_WASTES),
                world("void", THE_END, (x, y, z) -> AIR, Biome.THE_END)};
        enable(worlds);
        for (World world : worlds) {
            server.dispatchCommand(steve, "rtp " + world.getName());
            countDown(steve);
            // Every world must end in the not-found message after the full countdown.
            assertEquals("Couldn't find a safe location in " + world.getName() + "!", last(steve.shown));
        }
    }

    @Test
    void theMenuFollowsConfig() throws Exception {
        enable();
        // Replaces config.yml after enable with no end entry, a nether pointing to a missing world
        // and an overworld range of 100 to 101; the results below show the new file was used.
        Files.writeString(plugins.toPath().resolve("DordeLin/config.yml"), 
                "dimensions: {nether: {world: nowhere}, overworld: {world: world, min-range: 100, max-range: 101}}");
        click(alex, 15);
        assertEquals("Dimension configuration not found!", last(alex.shown));
        click(alex, 13);
        assertEquals("World 'nowhere' not found!", last(alex.shown));
        click(alex, 11);
        countDown(alex);
        // Range ≥ 100 and < 101 forces |x| and |z| to be exactly 100.
        assertLanded(alex, "world", 65, 100, 101);
    }
}
