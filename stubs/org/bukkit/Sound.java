// Stand-in for Bukkit's Sound: the sounds config.yml names.
package org.bukkit;

public enum Sound { UI_BUTTON_CLICK, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO }
