// Stand-in for Paper's server API: the one server, with its worlds, players, commands and plug-in.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * A class here, where Paper's Server is an interface; it keeps one plug-in, so loading another
 * replaces it and shutdown disables only that one.
 */
public class Server {
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private JavaPlugin plugin;

    public Server(World... worlds) {
        for (World world : worlds) this.worlds.put(world.getName(), world);
        Bukkit.server = this;
    }

    // Loads the plug-in of a jar or folder, as plugin.yml says, and enables it.
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File jar, File pluginsFolder) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        ((Map<String, ?>) description.get("commands")).keySet().forEach(name -> commands.put(name, new PluginCommand()));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.init(this, name, new File(pluginsFolder, name));
        plugin.onEnable();
        return plugin;
    }

    public void shutdown() {
        plugin.onDisable();
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    /**
     * Matches names with exact case; Bukkit's getPlayerExact ignores case.
     */
    public Player getPlayerExact(String name) {
        return players.get(name);
    }

    public void join(Player player) {
        players.put(player.getName(), player);
    }

    /**
     * Removes the player without the quit event Paper fires.
     */
    public void quit(String name) {
        players.remove(name);
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
