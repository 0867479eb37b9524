// Stand-in for Paper's server API.
package org.bukkit.command;

public class Command {
}
