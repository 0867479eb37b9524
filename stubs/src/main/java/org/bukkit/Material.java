// Stand-in for Paper's server API.
package org.bukkit;

/**
 * Only twelve materials, where Paper has hundreds.
 */
public enum Material {
    AIR(false), WATER(false), LAVA(false), FIRE(false), SOUL_FIRE(false), SWEET_BERRY_BUSH(false),
    STONE(true), GRASS_BLOCK(true), CACTUS(true), MAGMA_BLOCK(true), NETHERRACK(true), END_STONE(true);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
