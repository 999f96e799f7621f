// Stand-in for the Bukkit API: an item, with the name, lore and head owner that its meta holds.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta = new Meta();

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }

    /**
     * Hands back the stored meta, so edits stick without setItemMeta; Bukkit returns a copy.
     */
    public ItemMeta getItemMeta() { return meta; }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    private static final class Meta implements SkullMeta {
        private String name;
        private List<String> lore = List.of();
        private OfflinePlayer owner;

        public String getDisplayName() { return name; }

        public void setDisplayName(String name) { this.name = name; }

        public List<String> getLore() { return lore; }

        public void setLore(List<String> lore) { this.lore = lore; }

        public OfflinePlayer getOwningPlayer() { return owner; }

        public boolean setOwningPlayer(OfflinePlayer owner) {
            this.owner = owner;
            return true;
        }
    }
}
