package me.tellania.meimeishop;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import host.Console;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TellaNiaShopTest {
    /**
     * Title of the End category menu, which both picking slot 11 and cancelling a purchase lead
     * to.
     */
    private static final String END = "ѕʜᴏᴘ - ᴇɴᴅ";
    /**
     * JUnit makes a new empty folder for each test, so every test starts from the default
     * config.yml that the plug-in copies into MeiMeiShop.
     */
    @TempDir Path plugins;
    private Console console;
    private Player player;

    /**
     * args follow Console: first the balance, which also installs Vault and the economy, then any
     * permissions.
     */
    private void start(String... args) throws Exception {
        console = new Console(plugins.toFile(), args);
        player = console.player;
    }

    /**
     * Rewrites config.yml as plain text, so from must match its exact spacing. The assertion makes
     * a fragment missing from the default config fail the test instead of silently changing
     * nothing. As the tests show, an edit made before the first /shop is seen, while one made
     * after it needs shop reload.
     */
    private void edit(String from, String to) throws IOException {
        Path config = plugins.resolve("MeiMeiShop/config.yml");
        String text = Files.readString(config);
        assertTrue(text.contains(from));
        Files.writeString(config, text.replace(from, to));
    }

    /**
     * Asserts each click was cancelled, which the shop does in its own views; a click in a view
     * the shop does not own would fail here.
     */
    private void clicks(int... rawSlots) { for (int slot : rawSlots) assertTrue(player.click(slot)); }
    private String title() { return player.getOpenInventory().getTitle(); }
    private ItemStack item(int slot) { return player.getOpenInventory().getTopInventory().getItem(slot); }
    /**
     * First lore line of the slot's item; price lines end with the dollar amount.
     */
    private String lore(int slot) { return item(slot).getItemMeta().getLore().get(0); }
    /**
     * Latest line the player was shown, whatever its kind.
     */
    private String last() { return player.shown.get(player.shown.size() - 1); }

    @Test
    void enableSavesConfigAndShopOpensMainMenu() throws Exception {
        start("100");
        assertTrue(Files.exists(plugins.resolve("MeiMeiShop/config.yml")));
        player.performCommand("shop");
        assertEquals("ѕʜᴏᴘ", title());
        Material[] buttons = {Material.END_STONE, Material.NETHERRACK, Material.TOTEM_OF_UNDYING, Material.COOKED_BEEF, Material.AMETHYST_SHARD};
        // The five main-menu buttons sit in slots 11 to 15, in this order.
        for (int i = 0; i < 5; i++) assertEquals(buttons[i], item(11 + i).getType());
    }

    @Test
    void disablesWithoutVaultOrEconomyProvider() throws Exception {
        List<String> logged = new ArrayList<>();
        Logger logger = Logger.getLogger("MeiMeiShop");
        // The filter records each message and, since add returns true, still lets the record
        // through.
        logger.setFilter(record -> logged.add(record.getLevel() + " " + record.getMessage()));
        // Checked twice: first with no Vault plug-in, then with Vault installed but no Economy
        // registered; both end in the same message, hence the count of 2.
        for (boolean vault : new boolean[] {false, true}) {
            Server server = new Server();
            if (vault) server.install(new JavaPlugin(), "Vault", null);
            Player player = new Player(server, Set.of());
            // onEnable has to turn the plug-in off, so the /shop below opens no view.
            assertFalse(server.loadPlugin(plugins.toFile()).isEnabled());
            player.performCommand("shop");
            assertNull(player.getOpenInventory());
        }
        // The named logger is shared with later tests, so the filter is removed before they log
        // through it.
        logger.setFilter(null);
        assertEquals(2, logged.stream().filter("SEVERE Disabled due to no Vault dependency found!"::equals).count());
    }

    @Test
    void consoleCannotUseShop() throws Exception {
        start("100");
        List<String> told = new ArrayList<>();
        // A lambda that collects replies stands in for the console; being no Player, it gets one
        // refusal line.
        console.server.dispatchCommand(told::add, "shop");
        assertEquals(List.of("Only players can execute this command!"), told);
    }

    @Test
    void reloadNeedsPermissionAndRereadsConfig() throws Exception {
        start("100");
        player.performCommand("shop");
        // This edit comes after the first /shop, so without a reload the old title stays.
        edit("main: 'ѕʜᴏᴘ'", "main: 'Market'");
        player.performCommand("shop reload");
        assertTrue(last().endsWith("§cNo Permission."));
        player.performCommand("shop");
        assertEquals("ѕʜᴏᴘ", title());

        // A second start over the same folder keeps the edited file, since saveDefaultConfig
        // copies only when config.yml is missing; this player also holds meimeishop.reload.
        start("100", "meimeishop.reload");
        player.performCommand("shop");
        edit("'Market'", "'Bazaar'");
        player.performCommand("shop reload");
        assertTrue(last().endsWith("§aConfiguration reloaded successfully!"));
        player.performCommand("shop");
        assertEquals("Bazaar", title());
    }

    @Test
    void otherArgumentShowsHelp() throws Exception {
        start("100");
        player.performCommand("shop help");
        // Any argument but reload lists help and opens no view; the help is three lines, reload's
        // last.
        assertEquals(3, player.shown.size());
        assertEquals("[chat] §f/shop reload §7- Reload the configuration", last());
        assertNull(player.getOpenInventory());
    }

    @Test
    void mainMenuOpensCategoriesAndShardShop() throws Exception {
        start("100");
        String[] titles = {END, "ѕʜᴏᴘ - ɴᴇᴛʜᴇʀ", "ѕʜᴏᴘ - ɢᴇᴀʀ", "ѕʜᴏᴘ - ꜰᴏᴏᴅ"};
        for (int i = 0; i < 4; i++) {
            player.performCommand("shop");
            clicks(11 + i);
            assertEquals(titles[i], title());
        }
        player.performCommand("shop");
        // Slot 15 closes the view and runs shardshop as the player, a command this host never
        // registered, hence the unknown-command reply.
        clicks(15);
        assertNull(player.getOpenInventory());
        assertEquals("[chat] Unknown command: shardshop", last());
    }

    @Test
    void categoryMenuShowsPricesSkipsUnknownKeysAndGoesBack() throws Exception {
        start("100");
        // The unknown key is skipped without taking a slot, so End Stone stays first at slot 9.
        edit("    END_STONE: 2.5", "    NOT_A_MATERIAL: 1\n    END_STONE: 2.5");
        // Ten priced items: the tenth is left out, so the back button keeps slot 18.
        edit("    SHULKER_SHELL: 250", "    SHULKER_SHELL: 250\n    BREAD: 1\n    QUARTZ: 1\n    BLAZE_ROD: 1\n    GOLDEN_APPLE: 1\n    COOKED_BEEF: 1\n    GOLDEN_CARROT: 1\n    NETHERRACK: 1");
        player.performCommand("shop");
        clicks(11);
        assertEquals(Material.END_STONE, item(9).getType());
        // End Stone is priced 2.5 in config.yml; $40 is 16 times 2.5, the same as the quantity
        // menu shows for its starting 16.
        assertTrue(lore(9).endsWith("$40"));
        assertEquals(Material.ENDER_PEARL, item(10).getType());
        assertTrue(lore(10).endsWith("$10"));
        assertEquals(Material.SHULKER_SHELL, item(11).getType());
        // Slots 12 to 17 hold the first six added items, down to GOLDEN_CARROT.
        assertEquals(Material.GOLDEN_CARROT, item(17).getType());
        assertEquals(Material.RED_STAINED_GLASS_PANE, item(18).getType());
        clicks(18);
        assertEquals("ѕʜᴏᴘ", title());
    }

    @Test
    void pickingItemOpensQuantityMenu() throws Exception {
        start("100");
        player.performCommand("shop");
        clicks(11, 9);
        assertEquals("ʙᴜʏɪɴɢ ᴇɴᴅ sᴛᴏɴᴇ", title());
        assertEquals(16, item(13).getAmount());
        assertTrue(lore(13).endsWith("$40"));
        // Slot 21 cancels back to the End menu and slot 10 picks Ender Pearl, which opens at 1 for
        // $10.
        clicks(21, 10);
        assertEquals(1, item(13).getAmount());
        assertTrue(lore(13).endsWith("$10"));

        player.performCommand("shop");
        // Slot 13 opens the gear menu; its first item is the totem, whose price shows with a
        // thousands comma.
        clicks(13, 9);
        assertEquals("ʙᴜʏɪɴɢ ᴛᴏᴛᴇᴍ ᴏꜰ ᴜɴᴅʏɪɴɢ", title());
        assertTrue(lore(13).endsWith("$1,500"));
        // With a max stack of 1, the six amount-button slots stay empty.
        for (int slot : new int[] {9, 10, 11, 15, 16, 17}) assertNull(item(slot));
    }

    @Test
    void amountButtonsStayBetweenOneAndMaxStack() throws Exception {
        start("100");
        player.performCommand("shop");
        clicks(11, 9);
        // Each pair is a slot clicked and the amount after it, starting from 16: slot 11 takes 1
        // and slot 10 takes 10, both stopping at 1; slot 15 adds 1 and slot 16 adds 10, both
        // stopping at 64; slot 17 sets 64 and slot 9 sets 1. So 16 goes to 15, 5, 1, 1, 2, 12, 64,
        // 64, 64, 1, 11, 21.
        int[][] steps = {{11, 15}, {10, 5}, {10, 1}, {11, 1}, {15, 2}, {16, 12}, {17, 64}, {15, 64}, {16, 64}, {9, 1}, {16, 11}, {16, 21}};
        for (int[] step : steps) {
            clicks(step[0]);
            assertEquals(step[1], item(13).getAmount());
        }
        // 21 End Stone at 2.5 each is 52.5, shown as $52.
        assertTrue(lore(13).endsWith("$52"));
    }

    @Test
    void cancelAndCloseDropTheSession() throws Exception {
        start("100");
        player.performCommand("shop");
        // Slot 21 cancels to the End menu; slot 9 then starts a new quantity session, which
        // closing the view ends.
        clicks(11, 9, 21);
        assertEquals(END, title());
        clicks(9);
        player.closeInventory();
        // Another view with the quantity menu's title prefix buys nothing once the session is gone.
        Inventory other = Bukkit.createInventory(null, 27, "ʙᴜʏɪɴɢ");
        other.setItem(23, new ItemStack(Material.END_STONE));
        player.openInventory(other);
        clicks(23);
        // Slot 23 is the confirm slot, as the buying test shows; an unchanged balance and an empty
        // slot 0 prove nothing was bought.
        assertEquals(100, console.getBalance(player));
        assertNull(player.getInventory().getItem(0));
    }

    @Test
    void confirmBuysOnlyWithMoneyAndRoom() throws Exception {
        start("50");
        player.performCommand("shop");
        // Slot 23 confirms 16 End Stone: $40 taken from 50 leaves 10.
        clicks(11, 9, 23);
        String bought = "§aYou bought 16x End Stone for §x§4§F§F§7§5§0$40§a!";
        // The same purchase line goes to chat and then to the action bar, with the price in hex
        // colour.
        assertEquals(List.of("[chat] " + bought, "[action bar] " + bought), player.shown.subList(2, 4));
        assertEquals(10, console.getBalance(player));
        assertEquals(16, player.getInventory().getItem(0).getAmount());

        // Confirming again needs $40 with only 10 left, so nothing is taken.
        clicks(23);
        assertTrue(player.shown.contains("[action bar] §cYou do not have enough money!"));
        assertEquals(10, console.getBalance(player));

        // Slot 0 tops up from 16 to 64, and 35 stacks of bread fill slots 1 to 35, leaving no
        // room.
        player.getInventory().addItem(new ItemStack(Material.END_STONE, 48));
        player.getInventory().addItem(new ItemStack(Material.BREAD, 35 * 64));
        // Slot 9 sets the amount to 1 at a cost of 2.5, which the 10 left covers, so only the full
        // inventory stops this purchase.
        clicks(9, 23);
        assertTrue(player.shown.contains("[chat] §cYour inventory is full!"));
        assertEquals(10, console.getBalance(player));
        assertEquals(64, player.getInventory().getItem(0).getAmount());
    }

    @Test
    void everyClickInShopViewsIsCancelled() throws Exception {
        start("100");
        // Bread fills all 36 player slots, so raw slot 38, which is bottom slot 11 below the
        // 27-slot menu, holds an item.
        player.getInventory().addItem(new ItemStack(Material.BREAD, 36 * 64));
        player.performCommand("shop");
        // Both a menu slot with no button and a click in the player's own inventory are cancelled,
        // and neither changes the view.
        clicks(0, 27 + 11);
        assertEquals("ѕʜᴏᴘ", title());
        player.openInventory(Bukkit.createInventory(null, 9, "Chest"));
        // A view the shop did not make is left alone.
        assertFalse(player.click(0));
    }

    @Test
    void hexAndAmpersandColoursAreConverted() throws Exception {
        start("100");
        edit("main: 'ѕʜᴏᴘ'", "main: '&#00ff00A&#00ff00B&#123ABCC&lD'");
        player.performCommand("shop");
        // Each &#RRGGBB becomes §x followed by its six digits, each after a §, with their case
        // kept; &l becomes §l.
        assertEquals("§x§0§0§f§f§0§0A§x§0§0§f§f§0§0B§x§1§2§3§A§B§CC§lD", title());
        clicks(11);
        // The End menu still opens from a main menu carrying the converted title.
        assertEquals(END, title());
    }

    @Test
    void configuredClickSoundPlaysAndUnknownSoundIsSkipped() throws Exception {
        start("100", "meimeishop.reload");
        edit("click-volume: 0.5", "click-volume: 0.25");
        player.performCommand("shop");
        clicks(11);
        // The click sound is the first line shown, at the configured volume.
        assertEquals("[sound] UI_BUTTON_CLICK volume 0.25", player.shown.get(0));
        edit("click: UI_BUTTON_CLICK", "click: NO_SUCH_SOUND");
        // NO_SUCH_SOUND names no Sound, so after the reload the click plays nothing yet still
        // opens the menu.
        player.performCommand("shop reload");
        player.shown.clear();
        player.performCommand("shop");
        clicks(11);
        assertEquals(END, title());
        assertEquals(List.of(), player.shown);
    }

    @Test
    void categoryWithoutConfiguredTitleStillWorks() throws Exception {
        start("100");
        // Deletes the End title line, newline included; picking End Stone still opens its quantity
        // menu.
        edit("  end: 'ѕʜᴏᴘ - ᴇɴᴅ'\n", "");
        player.performCommand("shop");
        clicks(11, 9);
        assertEquals("ʙᴜʏɪɴɢ ᴇɴᴅ sᴛᴏɴᴇ", title());
    }
}
