// Stand-in for Paper's server API.
package org.bukkit.plugin;

public interface Plugin {
}
