/*
 * Plugin entry point that, on enable, saves the default config, builds the single RTPGui returned
 * by getGui, and binds the rtp command to RTPCommand.
 */
package com.dordelin;

import org.bukkit.plugin.java.JavaPlugin;

public class DordeLin extends JavaPlugin {

    /**
     * Set in onEnable; getInstance returns null before that.
     */
    private static DordeLin instance;
    private RTPGui rtpGui;

    @Override
    public void onEnable() {
        instance = this;

        // Load config
        saveDefaultConfig();

        // Initialize GUI
        rtpGui = new RTPGui(this);

        // Register command
        getCommand("rtp").setExecutor(new RTPCommand(this));

        getLogger().info("DordeLin has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("DordeLin has been disabled!");
    }

    public static DordeLin getInstance() {
        return instance;
    }

    public RTPGui getGui() {
        return rtpGui;
    }
}
