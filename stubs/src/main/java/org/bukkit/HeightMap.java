// Stand-in for Paper's server API.
package org.bukkit;

public enum HeightMap { MOTION_BLOCKING_NO_LEAVES }
