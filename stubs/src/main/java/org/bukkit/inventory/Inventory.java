// Stand-in for the Bukkit API: the slots of a chest menu.
package org.bukkit.inventory;

public interface Inventory {
    void setItem(int index, ItemStack item);

    ItemStack getItem(int index);
}
