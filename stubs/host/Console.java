// The host's part, for trying the plug-in: a stand-in server with one player and, given a balance, Vault with an in-memory economy.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Console implements Economy {
    public final Server server = new Server();
    public final Player player;
    private final CommandSender sender = message -> System.out.println("[console] " + message);
    private double balance;

    // args: the player's starting balance (which installs Vault and the economy), then the player's permissions.
    public Console(File pluginsFolder, String... args) throws ReflectiveOperationException {
        player = new Player(server, Set.of(Arrays.copyOfRange(args, Math.min(1, args.length), args.length)));
        if (args.length > 0) {
            balance = Double.parseDouble(args[0]);
            server.install(new JavaPlugin(), "Vault", null);
            server.getServicesManager().register(Economy.class, this);
        }
        server.loadPlugin(pluginsFolder);
    }

    /**
     * One balance serves every player, as the player argument is ignored; Vault economies keep a
     * balance per account.
     */
    public double getBalance(Player player) { return balance; }
    public void withdrawPlayer(Player player, double amount) { balance -= amount; }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File("target/server/plugins"), args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            try {
                console.run(line.trim());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            console.print();
        }
    }

    private void run(String line) {
        String[] words = line.split(" +");
        if (line.startsWith("/")) player.performCommand(line.substring(1));
        else if (words[0].equals("click")) System.out.println(player.click(Integer.parseInt(words[1])) ? "click cancelled" : "click not cancelled");
        else if (words[0].equals("close")) player.closeInventory();
        else if (words[0].equals("give")) player.getInventory().addItem(new ItemStack(Material.valueOf(words[1]), Integer.parseInt(words[2])));
        else server.dispatchCommand(sender, line);
    }

    private void print() {
        InventoryView view = player.getOpenInventory();
        if (view != null) {
            System.out.println("view: " + view.getTitle());
            printSlots(view.getTopInventory());
        }
        System.out.println("balance: " + balance);
        System.out.println("inventory:");
        printSlots(player.getInventory());
    }

    private void printSlots(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            System.out.println("  " + slot + ": " + item.getAmount() + " " + item.getType()
                    + (meta.getDisplayName() == null ? "" : " \"" + meta.getDisplayName() + "\"") + (meta.getLore() == null ? "" : " " + meta.getLore()));
        }
    }
}
