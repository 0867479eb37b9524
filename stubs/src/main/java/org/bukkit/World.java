// Stand-in for Paper's server API: a world whose blocks and biomes are given as formulas of x, y, z when it is made.
package org.bukkit;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    public interface Formula<T> {
        T at(int x, int y, int z);
    }

    private final String name;
    private final Environment environment;
    private final int minHeight;
    private final Formula<Material> blocks;
    private final Formula<Biome> biomes;
    private final Set<String> loadedChunks = ConcurrentHashMap.newKeySet();

    public World(String name, Environment environment, int minHeight, Formula<Material> blocks, Formula<Biome> biomes) {
        this.name = name;
        this.environment = environment;
        this.minHeight = minHeight;
        this.blocks = blocks;
        this.biomes = biomes;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(blocks.at(x, y, z));
    }

    public Biome getBiome(int x, int y, int z) {
        return biomes.at(x, y, z);
    }

    // The highest solid or liquid block below 320; the minimum height for an empty column.
    public int getHighestBlockYAt(int x, int z, HeightMap heightMap) {
        // Ignores the HeightMap argument; Paper reads the heightmap it is given.
        for (int y = 319; y > minHeight; y--) {
            Material type = blocks.at(x, y, z);
            if (type.isSolid() || type == Material.WATER || type == Material.LAVA) return y;
        }
        return minHeight;
    }

    /**
     * Completes at once on the calling thread and ignores generate; Paper can complete it later,
     * on the main thread.
     */
    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean generate) {
        loadedChunks.add(x + "," + z);
        return CompletableFuture.completedFuture(new Chunk());
    }

    public boolean isChunkLoaded(int x, int z) {
        return loadedChunks.contains(x + "," + z);
    }
}
