// Stand-in for a Bukkit location; the stand-in player plays every sound where it stands.
package org.bukkit;

public class Location {}
