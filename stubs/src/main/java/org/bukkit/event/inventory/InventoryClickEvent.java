// Stand-in for the Bukkit API: a player clicks a slot of the menu on their screen.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final HumanEntity who;
    private final InventoryView view;
    private final int rawSlot;
    private final ItemStack current;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity who, InventoryView view, int rawSlot, ItemStack current) {
        this.who = who; this.view = view; this.rawSlot = rawSlot; this.current = current;
    }

    public HumanEntity getWhoClicked() { return who; }

    public InventoryView getView() { return view; }

    public int getRawSlot() { return rawSlot; }

    public ItemStack getCurrentItem() { return current; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
