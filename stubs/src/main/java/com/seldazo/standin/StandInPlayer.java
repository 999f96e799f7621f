// Stand-in for a player on the stand-in server: prints what the plugin sends, shows or plays to them.
package com.seldazo.standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    final boolean known;
    boolean online;
    boolean op;
    Player killer;
    StandInServer.Menu menu;

    StandInPlayer(StandInServer server, String name, boolean known) {
        this.server = server;
        this.name = name;
        this.known = known;
        // Offline-mode servers derive the id from the name.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() { return id; }

    public String getName() { return name; }

    public boolean hasPlayedBefore() { return known; }

    public boolean isOnline() { return online; }

    public Player getPlayer() { return online ? this : null; }

    public Player getKiller() { return killer; }

    /**
     * This stub returns a fresh location with no world, unlike Bukkit, which gives the player's
     * current position.
     */
    public Location getLocation() { return new Location(); }

    public boolean hasPermission(String permission) { return server.permitted(op, permission); }

    public void sendMessage(String message) { server.print("[" + name + "] " + message); }

    public void playSound(Location location, Sound sound, float volume, float pitch) { server.print("[" + name + "] hears " + sound); }

    public InventoryView openInventory(Inventory inventory) {
        menu = (StandInServer.Menu) inventory;
        server.print("[" + name + "] opens \"" + menu.getTitle() + "\"");
        for (int slot = 0; slot < menu.items.length; slot++) {
            ItemStack item = menu.items[slot];
            ItemMeta meta = item == null ? null : item.getItemMeta();
            String label = meta == null ? null : ChatColor.stripColor(meta.getDisplayName());
            if (label == null || label.isBlank()) continue;
            StringBuilder line = new StringBuilder("  " + slot + " " + item.getType() + " " + label);
            if (meta instanceof SkullMeta skull && skull.getOwningPlayer() != null) line.append(" (head of ").append(skull.getOwningPlayer().getName()).append(')');
            for (String lore : meta.getLore()) line.append(" | ").append(lore);
            server.print(line.toString());
        }
        return menu;
    }

    /**
     * Closing here only clears the menu and prints, unlike Bukkit, which also fires an
     * InventoryCloseEvent.
     */
    public void closeInventory() {
        if (menu == null) return;
        menu = null;
        server.print("[" + name + "] closes the menu");
    }
}
