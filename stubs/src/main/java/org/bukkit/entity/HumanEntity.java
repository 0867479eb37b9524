// Stand-in for Paper's server API.
package org.bukkit.entity;

public interface HumanEntity {
}
