// Stand-in for Paper's server API.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    boolean isOp();

    boolean hasPermission(String name);
}
