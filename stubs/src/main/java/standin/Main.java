// Stand-in for Paper's server start: loads the plug-in jar, makes worlds, ticks and runs console lines (README).
package standin;

import static org.bukkit.Material.*;
import static org.bukkit.World.Environment.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.locks.LockSupport;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class Main {
    public static void main(String[] args) throws Exception {
        // Land at y 64, a nether floor at 30 under a roof from 100, the end's ground at 60.
        Server server = new Server(
                new World("world", NORMAL, -64, (x, y, z) -> y > 64 ? AIR : y == 64 ? GRASS_BLOCK : STONE,
                        (x, y, z) -> Biome.PLAINS),
                new World("world_nether", NETHER, 0, (x, y, z) -> y > 30 && y < 100 ? AIR : NETHERRACK,
                        (x, y, z) -> Biome.NETHER_WASTES),
                new World("world_the_end", THE_END, 0, (x, y, z) -> y > 60 ? AIR : END_STONE, (x, y, z) -> Biome.THE_END));
        server.loadPlugin(new File(args[0]), new File("plugins"));

        // The main thread: ticks, and the console's lines between them.
        Thread ticker = new Thread(() -> {
            while (!Thread.interrupted()) {
                synchronized (server) {
                    server.getScheduler().tick();
                }
                // Sleeps a fixed 50 ms after each tick, so ticks run slower than Paper's, which
                // times each 50 ms from the tick's start.
                LockSupport.parkNanos(50_000_000);
            }
        });
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("wait")) Thread.sleep(Math.round(1000 * Double.parseDouble(words[1])));
            else if (!line.isBlank()) synchronized (server) {
                run(server, words, line.trim());
            }
        }
        synchronized (server) {
            server.shutdown();
        }
    }

    private static void run(Server server, String[] words, String line) {
        Player player = server.getPlayerExact(words.length > 1 ? words[1] : "");
        switch (words[0]) {
            case "join" -> server.join(new Player(words[1], line.endsWith(" op"),
                    new Location(server.getWorld("world"), 0.5, 65, 0.5)));
            case "quit" -> server.quit(words[1]);
            case "as" -> server.dispatchCommand(player, line.split("\\s+", 3)[2]);
            case "click" -> server.getPluginManager()
                    .callEvent(new InventoryClickEvent(player.getOpenInventory(), Integer.parseInt(words[2])));
            case "move" -> player.walk(new Location(player.getLocation().getWorld(),
                    Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
            default -> server.dispatchCommand(server.getConsoleSender(), line);
        }
    }
}
