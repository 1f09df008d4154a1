// Stand-in for a Bukkit player: prints what it is shown and keeps it in order.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements HumanEntity, CommandSender {
    public final List<String> shown = new ArrayList<>();
    private final UUID uuid = UUID.randomUUID();
    private final Server server;
    private final Set<String> permissions;
    private final Inventory inventory = new Inventory(36, null);
    private InventoryView view;

    public Player(Server server, Set<String> permissions) { this.server = server; this.permissions = permissions; }

    public UUID getUniqueId() { return uuid; }
    /**
     * Only the given set counts; unlike Bukkit, operator status and plugin.yml permission defaults
     * grant nothing.
     */
    public boolean hasPermission(String permission) { return permissions.contains(permission); }
    public Location getLocation() { return new Location(); }
    public Inventory getInventory() { return inventory; }
    public InventoryView getOpenInventory() { return view; }

    public void sendMessage(String message) { show("[chat] " + message); }
    public void sendActionBar(String message) { show("[action bar] " + message); }
    /**
     * Records only sound and volume; location and pitch are ignored.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { show("[sound] " + sound + " volume " + volume); }

    private void show(String line) {
        shown.add(line);
        System.out.println(line);
    }

    public void performCommand(String command) { server.dispatchCommand(this, command); }

    public void openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(this, top, inventory);
    }

    public void closeInventory() {
        if (view != null) server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        view = null;
    }

    // Clicks a raw slot of the open view and says whether the click was cancelled.
    public boolean click(int rawSlot) {
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot);
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }
}
