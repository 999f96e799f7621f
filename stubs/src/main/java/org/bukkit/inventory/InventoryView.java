// Stand-in for the Bukkit API: the menu open on a player's screen.
package org.bukkit.inventory;

public interface InventoryView {
    String getTitle();
}
