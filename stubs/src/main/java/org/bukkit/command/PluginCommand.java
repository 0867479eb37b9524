// Stand-in for Paper's server API: a command declared in plugin.yml, run by its executor.
package org.bukkit.command;

public class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    // As Bukkit does, a false return sends the usage from plugin.yml.
    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean success = executor != null && executor.onCommand(sender, this, label, args);
        if (!success) sender.sendMessage(usage);
        return success;
    }
}
