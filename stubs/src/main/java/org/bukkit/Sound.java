// Stand-in for Paper's server API.
package org.bukkit;

public enum Sound { BLOCK_NOTE_BLOCK_PLING }
