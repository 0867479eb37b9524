// Stand-in for Paper's server API: the base of a plug-in, which the server sets up before onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private Logger logger;
    private File configFile;
    private ConfigurationSection config;

    public final void init(Server server, String name, File dataFolder) {
        this.server = server;
        // A plain logger; Bukkit's PluginLogger puts the plug-in name before each message.
        this.logger = Logger.getLogger(name);
        this.configFile = new File(dataFolder, "config.yml");
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    // Copies config.yml out of the plug-in jar into the data folder when absent.
    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        configFile.getParentFile().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Read once, as UTF-8.
    public ConfigurationSection getConfig() {
        try {
            // A missing file throws here; Bukkit gives an empty config with the jar's config.yml
            // as defaults.
            if (config == null) config = new ConfigurationSection(new Yaml().load(Files.readString(configFile.toPath())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }
}
