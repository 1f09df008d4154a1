// Stand-in for a Bukkit inventory: numbered slots under a title.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {
    private final ItemStack[] items;
    final String title;

    public Inventory(int size, String title) { items = new ItemStack[size]; this.title = title; }

    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public void clear() { Arrays.fill(items, null); }
    public ItemStack[] getStorageContents() { return items.clone(); }

    // Tops up similar stacks to the max stack size, then fills empty slots; what does not fit is lost.
    public void addItem(ItemStack item) {
        int left = item.getAmount(), max = item.getType().getMaxStackSize();
        for (int slot = 0; slot < items.length && left > 0; slot++) {
            if (items[slot] == null || !items[slot].isSimilar(item)) continue;
            int moved = Math.min(left, max - items[slot].getAmount());
            items[slot].setAmount(items[slot].getAmount() + moved);
            left -= moved;
        }
        for (int slot = 0; slot < items.length && left > 0; slot++) {
            if (items[slot] != null) continue;
            items[slot] = new ItemStack(item.getType(), Math.min(left, max));
            left -= items[slot].getAmount();
        }
    }
}
