// Stand-in for Bukkit's Material: the materials the shop and config.yml name, with their max stack sizes.
package org.bukkit;

public enum Material {
    AIR, END_STONE, ENDER_PEARL(16), SHULKER_SHELL, NETHERRACK, BLAZE_ROD, QUARTZ, TOTEM_OF_UNDYING(1), DIAMOND_SWORD(1),
    GOLDEN_APPLE, COOKED_BEEF, BREAD, GOLDEN_CARROT, AMETHYST_SHARD, RED_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE;

    private final int maxStackSize;
    Material() { this(64); }
    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }
    public int getMaxStackSize() { return maxStackSize; }
}
