// Stand-in for Bukkit's JavaPlugin: its data folder, config.yml and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.ConfigurationSection;

public class JavaPlugin {
    private Server server;
    private String name;
    private File dataFolder;
    private boolean enabled;
    private ConfigurationSection config;

    public void init(Server server, String name, File dataFolder) {
        this.server = server; this.name = name; this.dataFolder = dataFolder; enabled = true;
    }

    public void onEnable() {}

    public String getName() { return name; }
    public Server getServer() { return server; }
    /**
     * A plain logger named after the plug-in; Bukkit's plug-in logger prefixes each message with
     * the plug-in name.
     */
    public Logger getLogger() { return Logger.getLogger(name); }
    public boolean isEnabled() { return enabled; }
    /**
     * Only sets the flag; Bukkit's setEnabled also runs onEnable or onDisable.
     */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public Command getCommand(String name) { return server.getPluginCommand(name); }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ConfigurationSection getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        try (InputStream in = Files.newInputStream(new File(dataFolder, "config.yml").toPath())) {
            config = ConfigurationSection.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
