// Stand-in for a Bukkit plug-in command: runs its executor while its plug-in is enabled.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {
    private final String name;
    private final JavaPlugin owner;
    private CommandExecutor executor;

    public Command(String name, JavaPlugin owner) { this.name = name; this.owner = owner; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled()) sender.sendMessage("Cannot execute command '" + name + "': plugin " + owner.getName() + " is disabled.");
        else executor.onCommand(sender, this, label, args);
    }
}
