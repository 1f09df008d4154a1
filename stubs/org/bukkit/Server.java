// Stand-in for the Bukkit server: loads the plug-in from plugin.yml and runs commands.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, Command> commands = new HashMap<>();

    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public Command getPluginCommand(String name) { return commands.get(name); }

    public void install(JavaPlugin plugin, String name, File dataFolder) {
        plugin.init(this, name, dataFolder);
        pluginManager.addPlugin(plugin);
    }

    // Loads the plug-in that plugin.yml names, with its data folder in the plug-ins folder, and enables it.
    public JavaPlugin loadPlugin(File pluginsFolder) throws ReflectiveOperationException {
        ConfigurationSection description = ConfigurationSection.load(Server.class.getResourceAsStream("/plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        install(plugin, description.getString("name"), new File(pluginsFolder, description.getString("name")));
        ConfigurationSection declared = description.getConfigurationSection("commands");
        if (declared != null) for (String name : declared.getKeys(false)) commands.put(name, new Command(name, plugin));
        plugin.onEnable();
        return plugin;
    }

    /**
     * Returns nothing, while Bukkit's dispatchCommand returns a boolean; only the lowercased first
     * word is looked up, with no aliases.
     */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command: " + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
