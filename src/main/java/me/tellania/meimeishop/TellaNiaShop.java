/*
 * Runs an in-game shop: the shop command opens a chest-style main menu, which leads to category
 * menus priced from the config's prices section, then to a quantity menu where a purchase is paid
 * through the Vault economy. Menus are told apart only by their view titles, so the title built
 * when a menu opens must equal the one the click handler recomputes from config on each click. A
 * per-player session carries the chosen item, amount and unit price between clicks; it is created
 * on a category click and dropped when the quantity menu closes. Economy setup must succeed in
 * onEnable before the command and listeners are registered.
 */
package me.tellania.meimeishop;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class TellaNiaShop extends JavaPlugin implements CommandExecutor, Listener {

    /**
     * Set only by setupEconomy; purchases read balances and withdraw through it, so it is non-null
     * whenever the listener is registered.
     */
    private static Economy econ = null;
    /**
     * Matches an ampersand-hash code followed by exactly six hex digits, the form the color method
     * turns into a hex chat colour.
     */
    private final Pattern hexPattern = Pattern.compile("&#([A-Fa-f0-9]{6})");
    /**
     * One session per player UUID, replaced on each category click and removed by the close
     * handler, so a player never has more than one pending item.
     */
    private final Map<UUID, ShopSession> activeSessions = new HashMap<>();

    // Active Session Object
    private static class ShopSession {
        Material material;
        /**
         * Kept between 1 and the material's max stack size by the quantity buttons, except for the
         * starting value chosen on the category click.
         */
        int amount;
        /**
         * Unit price from config; the total is always amount times this value.
         */
        double basePrice;
        /**
         * Capitalised category name as passed to openCategoryMenu, so cancelling can reopen the
         * same category.
         */
        String category;
        ShopSession(Material material, int amount, double basePrice, String category) {
            this.material = material; this.amount = amount; this.basePrice = basePrice; this.category = category;
        }
    }

    /**
     * If Vault or an economy provider is missing the plugin disables itself and returns early,
     * leaving the command and listeners unregistered.
     */
    @Override
    public void onEnable() {
        saveDefaultConfig();
        if (!setupEconomy()) {
            getLogger().severe("Disabled due to no Vault dependency found!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        getCommand("shop").setExecutor(this);
        getServer().getPluginManager().registerEvents(this, this);
    }

    /**
     * Both checks are needed: the Vault plugin can be present while no economy provider has
     * registered with the services manager.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) return false;
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) return false;
        econ = rsp.getProvider();
        return econ != null;
    }

    /**
     * Null input gives an empty string, so callers may pass config values that are missing.
     */
    private String color(String message) {
        if (message == null) return "";
        Matcher matcher = hexPattern.matcher(message);
        // Each match is replaced everywhere it occurs, then the matcher is rebuilt on the changed
        // string, because the old matcher's positions no longer fit after the replacement.
        while (matcher.find()) {
            String color = message.substring(matcher.start(), matcher.end());
            // Dropping the leading ampersand leaves a hash plus six digits, the form the
            // BungeeCord hex colour lookup takes.
            message = message.replace(color, ChatColor.of(color.substring(1)).toString());
            matcher = hexPattern.matcher(message);
        }
        // Runs after the hex pass so that the remaining single-character ampersand codes are
        // translated as well.
        return org.bukkit.ChatColor.translateAlternateColorCodes('&', message);
    }

    /**
     * A missing or misspelled sound name makes the enum lookup throw, and the catch turns that
     * into silence instead of failing the click. Pitch is always 1.0.
     */
    private void playConfigSound(Player player, String configPath, String volumePath) {
        try {
            Sound sound = Sound.valueOf(getConfig().getString(configPath));
            float volume = (float) getConfig().getDouble(volumePath, 0.5); // Defaults to 0.5 if missing
            player.playSound(player.getLocation(), sound, volume, 1.0f);
        } catch (Exception ignored) {}
    }

    /**
     * Always returns true, so the server never prints the command's usage text. No argument opens
     * the main menu, reload needs its permission, and any other argument shows the help lines.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can execute this command!");
            return true;
        }

        if (args.length > 0) {
            if (args[0].equalsIgnoreCase("reload")) {
                if (!player.hasPermission("meimeishop.reload")) {
                    player.sendMessage(color(getConfig().getString("prefix") + "&cNo Permission."));
                    return true;
                }
                reloadConfig();
                player.sendMessage(color(getConfig().getString("prefix") + "&aConfiguration reloaded successfully!"));
                return true;
            }
            showHelp(player);
            return true;
        }
        openMainMenu(player);
        return true;
    }

    /**
     * Sends each line of the help-message list in order, colour-coded; an absent list sends
     * nothing.
     */
    private void showHelp(Player player) {
        for (String line : getConfig().getStringList("help-message")) player.sendMessage(color(line));
    }

    /**
     * The five buttons sit in the middle row; the click handler maps these exact slot numbers, 11
     * to 15, to categories, so moving an item here means changing both places.
     */
    private void openMainMenu(Player player) {
        String title = color(getConfig().getString("gui-titles.main", "\u0455ʜᴏᴘ"));
        Inventory inv = Bukkit.createInventory(null, 27, title);

        inv.setItem(11, createGuiItem(Material.END_STONE, "&#00F986ᴇɴᴅ", "&fClick to view the end shop"));
        inv.setItem(12, createGuiItem(Material.NETHERRACK, "&#00F986ɴᴇᴛʜᴇʀ", "&fClick to view the nether shop"));
        inv.setItem(13, createGuiItem(Material.TOTEM_OF_UNDYING, "&#00F986ɢᴇᴀʀ", "&fClick to view the gear shop"));
        inv.setItem(14, createGuiItem(Material.COOKED_BEEF, "&#00F986ꜰᴏᴏᴅ", "&fClick to view the food shop"));
        inv.setItem(15, createGuiItem(Material.AMETHYST_SHARD, "&#A303F9sʜᴀʀᴅ sʜᴏᴘ", "&fClick to view the shard shop"));

        player.openInventory(inv);
    }

    /**
     * The default title is built with formatSmallCaps so that it matches the defaults the click
     * handler compares against, e.g. category End looked up under gui-titles.end.
     */
    private void openCategoryMenu(Player player, String category) {
        String title = color(getConfig().getString("gui-titles." + category.toLowerCase(), "\u0455ʜᴏᴘ - " + formatSmallCaps(category)));
        Inventory inv = Bukkit.createInventory(null, 27, title);
        inv.setItem(18, createGuiItem(Material.RED_STAINED_GLASS_PANE, "&#fd0100ʙᴀᴄᴋ", "&fClick to return"));

        ConfigurationSection section = getConfig().getConfigurationSection("prices." + category.toLowerCase());
        if (section != null) {
            // Products fill the middle row, slots 9 to 17, in the config section's key order; keys
            // past the ninth are not shown.
            int slot = 9;
            for (String key : section.getKeys(false)) {
                if (slot > 17) break;
                try {
                    // Keys that are not exact Material constant names throw here and are skipped
                    // without using up a slot.
                    Material mat = Material.valueOf(key);
                    double price = section.getDouble(key);

                    // End stone is shown at the price of a batch of 16
                    int amountDisplay = (mat == Material.END_STONE) ? 16 : 1;
                    double displayPrice = price * amountDisplay;

                    // No display name, so the item keeps its default name
                    inv.setItem(slot, createGuiItem(mat, null, "&fBuy Price: &#4FF750$" + formatPrice(displayPrice)));
                    slot++;
                } catch (Exception ignored) {}
            }
        }
        player.openInventory(inv);
    }

    /**
     * Redraws the open inventory in place rather than opening a new one, so no close event fires
     * and the session survives. The centre item is an amount-sized stack whose lore shows amount
     * times basePrice, e.g. 16 at 2.5 shows 40.
     */
    private void updateQuantityMenu(Player player, Inventory inv, ShopSession session) {
        inv.clear();

        // Calculate total price
        double totalCost = session.amount * session.basePrice;

        // Determine max stack based on the item type
        int maxStack = session.material.getMaxStackSize();

        // Dynamic Center Item
        ItemStack mainItem = new ItemStack(session.material, session.amount);
        ItemMeta meta = mainItem.getItemMeta();
        if (meta != null) {
            meta.setLore(Collections.singletonList(color("&fBuy Price: &#4FF750$" + formatPrice(totalCost))));
            mainItem.setItemMeta(meta);
        }
        inv.setItem(13, mainItem);

        // Items that do not stack, with a max stack of 1, get no adjust buttons, since the amount
        // can only be 1.
        if (maxStack > 1) {
            inv.setItem(9, createGuiItem(Material.RED_STAINED_GLASS_PANE, "&cRemove " + maxStack, null));
            inv.setItem(10, createGuiItem(Material.RED_STAINED_GLASS_PANE, "&cRemove 10", null));
            inv.setItem(11, createGuiItem(Material.RED_STAINED_GLASS_PANE, "&cRemove 1", null));
            inv.setItem(15, createGuiItem(Material.LIME_STAINED_GLASS_PANE, "&aAdd 1", null));
            inv.setItem(16, createGuiItem(Material.LIME_STAINED_GLASS_PANE, "&aAdd 10", null));
            inv.setItem(17, createGuiItem(Material.LIME_STAINED_GLASS_PANE, "&aSet to " + maxStack, null));
        }

        inv.setItem(21, createGuiItem(Material.RED_STAINED_GLASS_PANE, "&#fd0100ᴄᴀɴᴄᴇʟ", "&fClick to cancel"));
        inv.setItem(23, createGuiItem(Material.LIME_STAINED_GLASS_PANE, "&#01fc01ᴄᴏɴꜰɪʀᴍ", "&fClick to buy"));
    }

    /**
     * Does nothing without a session, because the menu has no item to show.
     */
    private void openQuantityMenu(Player player) {
        ShopSession session = activeSessions.get(player.getUniqueId());
        if (session == null) return;

        String name = formatSmallCaps(session.material.name().replace("_", " "));
        // The title's leading word is the prefix that the click and close handlers test with
        // startsWith.
        Inventory inv = Bukkit.createInventory(null, 27, "ʙᴜʏɪɴɢ " + name);
        updateQuantityMenu(player, inv, session);
        player.openInventory(inv);
    }

    /**
     * Shop titles are re-read from config on every click, so a reload changes which titles are
     * recognised.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = event.getView().getTitle();

        String mainTitle = color(getConfig().getString("gui-titles.main", "\u0455ʜᴏᴘ"));
        String endTitle = color(getConfig().getString("gui-titles.end", "\u0455ʜᴏᴘ - ᴇɴᴅ"));
        String netherTitle = color(getConfig().getString("gui-titles.nether", "\u0455ʜᴏᴘ - ɴᴇᴛʜᴇʀ"));
        String gearTitle = color(getConfig().getString("gui-titles.gear", "\u0455ʜᴏᴘ - ɢᴇᴀʀ"));
        String foodTitle = color(getConfig().getString("gui-titles.food", "\u0455ʜᴏᴘ - ꜰᴏᴏᴅ"));

        boolean isShop = title.equals(mainTitle) || title.equals(endTitle) || title.equals(netherTitle) || title.equals(gearTitle) || title.equals(foodTitle) || title.startsWith("ʙᴜʏɪɴɢ");
        if (!isShop) return;

        // Cancelling comes before the bottom-inventory check, so clicks in the player's own
        // inventory are blocked too while a shop view is open, which stops shift-clicks into the
        // menu.
        event.setCancelled(true);
        if (event.getClickedInventory() == event.getView().getBottomInventory()) return;

        ItemStack clicked = event.getCurrentItem();
        // Empty slots are ignored, so clicks on blank panes or on absent quantity buttons do
        // nothing.
        if (clicked == null || clicked.getType() == Material.AIR) return;
        int slot = event.getSlot();

        // Main Menu
        if (title.equals(mainTitle)) {
            playConfigSound(player, "sounds.click", "sounds.click-volume");
            if (slot == 11) openCategoryMenu(player, "End");
            else if (slot == 12) openCategoryMenu(player, "Nether");
            else if (slot == 13) openCategoryMenu(player, "Gear");
            else if (slot == 14) openCategoryMenu(player, "Food");
            else if (slot == 15) {
                player.closeInventory();
                // Runs as the player, so that command's own permission checks apply.
                player.performCommand("shardshop");
            }
            return;
        }

        // Category Menus
        if (title.equals(endTitle) || title.equals(netherTitle) || title.equals(gearTitle) || title.equals(foodTitle)) {
            playConfigSound(player, "sounds.click", "sounds.click-volume");
            if (slot == 18) {
                openMainMenu(player);
                return;
            }

            String category = "End";
            if (title.equals(netherTitle)) category = "Nether";
            else if (title.equals(gearTitle)) category = "Gear";
            else if (title.equals(foodTitle)) category = "Food";

            Material mat = clicked.getType();
            // The price is looked up by the clicked item's material under the category's lowercase
            // section; a missing entry gives 0.0.
            double basePrice = getConfig().getDouble("prices." + category.toLowerCase() + "." + mat.name(), 0.0);

            // End stone starts at a batch of 16
            int initialAmount = (mat == Material.END_STONE) ? 16 : 1;
            // Overwrites any earlier session before the quantity menu opens, since
            // openQuantityMenu reads the session from this map.
            activeSessions.put(player.getUniqueId(), new ShopSession(mat, initialAmount, basePrice, category));
            openQuantityMenu(player);
            return;
        }

        // Quantity Menu
        if (title.startsWith("ʙᴜʏɪɴɢ")) {
            ShopSession session = activeSessions.get(player.getUniqueId());
            if (session == null) return;
            int maxStack = session.material.getMaxStackSize();

            if (slot == 21) {
                playConfigSound(player, "sounds.click", "sounds.click-volume");
                // Opening the category menu closes this view, which fires the close handler and
                // removes the session.
                openCategoryMenu(player, session.category);
                return;
            }
            else if (slot == 23) {
                // No click sound here because executePurchase plays its own success or failure
                // sound. The session keeps its amount afterwards, so confirming again buys the
                // same batch.
                executePurchase(player, session);
                updateQuantityMenu(player, event.getClickedInventory(), session); // Refresh inventory state
                return;
            }

            playConfigSound(player, "sounds.click", "sounds.click-volume");
            // Slot 9 resets to 1 and slot 17 jumps to the max stack; for example, from 5 with a
            // max of 64, slot 10 gives max(1, -5) = 1 and slot 16 gives 15.
            if (slot == 11 && session.amount > 1) session.amount -= 1;
            else if (slot == 9) session.amount = 1;
            else if (slot == 10) session.amount = Math.max(1, session.amount - 10);
            else if (slot == 15 && session.amount < maxStack) session.amount += 1;
            else if (slot == 17) session.amount = maxStack;
            else if (slot == 16) session.amount = Math.min(maxStack, session.amount + 10);

            // Redraw with the new amount
            updateQuantityMenu(player, event.getClickedInventory(), session);
        }
    }

    /**
     * Space is checked before money, and the withdrawal happens only after both checks pass; each
     * failure sends its config message to chat and the action bar.
     */
    private void executePurchase(Player player, ShopSession session) {
        double totalCost = session.amount * session.basePrice;

        if (!hasInventorySpace(player, session.material, session.amount)) {
            String msg = color(getConfig().getString("notifications.inventory-full"));
            player.sendMessage(msg);
            player.sendActionBar(msg);
            playConfigSound(player, "sounds.purchase-unsuccessful", "sounds.purchase-unsuccessful-volume");
            return;
        }

        if (econ.getBalance(player) < totalCost) {
            String msg = color(getConfig().getString("notifications.not-enough-money"));
            player.sendMessage(msg);
            player.sendActionBar(msg);
            playConfigSound(player, "sounds.purchase-unsuccessful", "sounds.purchase-unsuccessful-volume");
            return;
        }

        // The withdrawal's result is not checked before the items are added.
        econ.withdrawPlayer(player, totalCost);
        player.getInventory().addItem(new ItemStack(session.material, session.amount));

        // Fills the placeholders, e.g. 16 END_STONE at 2.5 gives amount 16, item End Stone and
        // price 40.
        String successfulMsg = color(getConfig().getString("notifications.purchase-successful")
                .replace("{amount}", String.valueOf(session.amount))
                .replace("{item}", formatProperCase(session.material.name()))
                .replace("{price}", formatPrice(totalCost)));

        player.sendMessage(successfulMsg);
        player.sendActionBar(successfulMsg);
        playConfigSound(player, "sounds.purchase-successful", "sounds.purchase-successful-volume");
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Drop the session when the quantity menu closes
        if (event.getView().getTitle().startsWith("ʙᴜʏɪɴɢ")) {
            // Any view whose title starts with the quantity prefix ends the session, including
            // when it is replaced by another menu.
            activeSessions.remove(event.getPlayer().getUniqueId());
        }
    }

    /**
     * Adds up the free room for this material over all storage slots and compares the sum with the
     * amount, so a purchase may be split across several slots; e.g. needing 20 with two partial
     * stacks that each have 10 free passes.
     */
    private boolean hasInventorySpace(Player player, Material material, int amount) {
        int freeSpace = 0;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item == null || item.getType() == Material.AIR) {
                // An empty slot holds a full stack and a plain partial stack holds what is left, e.g. 40
                // end stone in a slot of 64 adds 24. Only storage contents count, so armour and
                // offhand slots are excluded.
                freeSpace += material.getMaxStackSize();
            } else if (item.isSimilar(new ItemStack(material))) {
                freeSpace += material.getMaxStackSize() - item.getAmount();
            }
        }
        // Comparing the total rather than any single slot means a zero amount always passes.
        return freeSpace >= amount;
    }

    /**
     * A null name leaves the item's default name and a null lore leaves it without lore; both
     * strings are run through color.
     */
    private ItemStack createGuiItem(Material material, String name, String lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (name != null) meta.setDisplayName(color(name));
            if (lore != null) meta.setLore(Collections.singletonList(color(lore)));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Same as the three-argument form with no lore.
     */
    private ItemStack createGuiItem(Material material, String name) { return createGuiItem(material, name, null); }

    /**
     * Casting to int drops the fraction before US grouping, e.g. 1234.99 shows as 1,234.
     */
    private String formatPrice(double price) {
        return NumberFormat.getNumberInstance(Locale.US).format((int) price);
    }

    /**
     * Lowercases the input, then replaces each letter a to z with the character at the same index
     * in the second string; other characters, such as spaces, pass through unchanged.
     */
    private String formatSmallCaps(String input) {
        String normal = "abcdefghijklmnopqrstuvwxyz";
        String smallCaps = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘqʀsᴛᴜᴠᴡxʏᴢ";
        StringBuilder sb = new StringBuilder();
        for (char c : input.toLowerCase().toCharArray()) {
            int idx = normal.indexOf(c);
            if (idx != -1) sb.append(smallCaps.charAt(idx));
            else sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Underscores become spaces and the first letter after each space is title-cased, e.g.
     * END_STONE gives End Stone.
     */
    private String formatProperCase(String input) {
        StringBuilder sb = new StringBuilder();
        boolean nextTitleCase = true;
        for (char c : input.replace("_", " ").toLowerCase().toCharArray()) {
            // A space only sets the flag; the space itself is still appended below.
            if (Character.isSpaceChar(c)) nextTitleCase = true;
            else if (nextTitleCase) { c = Character.toTitleCase(c); nextTitleCase = false; }
            sb.append(c);
        }
        return sb.toString();
    }
}
