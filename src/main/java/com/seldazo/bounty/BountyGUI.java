/*
 * Builds the plugin's 54-slot chest menus (main menu, target picker, wanted board, the viewer's
 * own posted bounties and the news feed) and routes clicks between them. Each menu starts from
 * fillBackground, which leaves only the inner 7-by-4 grid free for entries, and puts Close (main
 * menu) or Back (other menus) in slot 49. click recognises the current menu only by fixed
 * substrings of its colour-stripped title, so menu titles, including the configured menu-title and
 * board-title, must contain those substrings for clicks to work. Choosing a head in the target
 * picker hands the player over to PendingInputManager for chat entry of the amount.
 */
package com.seldazo.bounty;

import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class BountyGUI {
    private final GlitchBounty plugin;
    private final BountyDatabase database;
    private final Economy economy;
    private final PendingInputManager pending;
    /**
     * The shared Close/Back slot.
     */
    private final int closeSlot = 49;

    public BountyGUI(GlitchBounty plugin, BountyDatabase database, Economy economy, PendingInputManager pending) {
        this.plugin = plugin;
        this.database = database;
        this.economy = economy;
        this.pending = pending;
    }

    /**
     * The four buttons sit at slots 29, 31, 33 and 35, the same slots click checks when the title
     * contains "GLITCH BOUNTY".
     */
    public void openMain(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, plugin.color(plugin.getConfig().getString("menu-title")));
        fillBackground(inv);
        inv.setItem(13, item(Material.NETHER_STAR, "&5✦ &dGLITCH BOUNTY &5✦", "&7Put a price on someone's head."));
        inv.setItem(29, item(Material.TARGET, "&c🎯 PLACE BOUNTY", "&7Choose a player and set their price.", "&8Your money is removed immediately."));
        inv.setItem(31, item(Material.PLAYER_HEAD, "&6☠ WANTED BOARD", "&7View the most wanted players."));
        inv.setItem(33, item(Material.PAPER, "&b📜 MY BOUNTIES", "&7View bounties you have posted."));
        inv.setItem(35, item(Material.KNOWLEDGE_BOOK, "&e✦ WANTED NEWS", "&7Read the latest bounty activity."));
        inv.setItem(closeSlot, item(Material.BARRIER, "&c✖ CLOSE", "&7Close this menu."));
        player.openInventory(inv);
        plugin.play(player, "open-sound", Sound.BLOCK_ENDER_CHEST_OPEN);
    }

    /**
     * Shows one head per online player other than the viewer, each labelled with that player's
     * current total from the database.
     */
    public void openTargets(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, plugin.color("&0🎯 &cPLACE BOUNTY"));
        fillBackground(inv);
        List<Player> players = plugin.onlinePlayersExcluding(player);
        // Slot walk: 10 to 16 fill row one, then 17 becomes 19, 26 becomes 28 and 35 becomes 37,
        // and the walk stops at 44, so at most 28 entries show and extra players are dropped.
        int slot = 10;
        for (Player target : players) {
            if (slot >= 44) break;
            // skip the right and left border columns
            if (slot == 17 || slot == 26 || slot == 35) slot += 2;
            double total = database.getTotal(target.getUniqueId());
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            // The owner stored here is how click later finds out which player was picked.
            meta.setOwningPlayer(target);
            meta.setDisplayName(plugin.color("&c☠ &f" + target.getName()));
            meta.setLore(List.of(
                    plugin.color("&7Current bounty: &e" + plugin.money(total)),
                    plugin.color("&8Click to place a bounty")
            ));
            head.setItemMeta(meta);
            inv.setItem(slot++, head);
        }
        inv.setItem(closeSlot, item(Material.ARROW, "&e← BACK", "&7Return to the bounty menu."));
        player.openInventory(inv);
        plugin.play(player, "click-sound", Sound.UI_BUTTON_CLICK);
    }

    /**
     * Asks the database for up to max-top-entries (default 36), but only as many as boardSlots
     * holds (28) are drawn.
     */
    public void openBoard(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, plugin.color(plugin.getConfig().getString("board-title")));
        fillBackground(inv);
        List<BountySummary> top = database.getTopBounties(plugin.getConfig().getInt("max-top-entries", 36));
        int[] slots = boardSlots();
        for (int i = 0; i < Math.min(top.size(), slots.length); i++) {
            BountySummary b = top.get(i);
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            // Owner is set only for online targets, so offline targets keep a plain head with just
            // the name and lore.
            Player online = Bukkit.getPlayer(b.targetId());
            if (online != null) meta.setOwningPlayer(online);
            // Rank is the list position plus one, so the list order from getTopBounties sets the
            // ranking.
            meta.setDisplayName(plugin.color("&c#" + (i + 1) + " &f" + b.targetName()));
            meta.setLore(List.of(
                    plugin.color("&7Bounty: &e&l" + plugin.money(b.total())),
                    plugin.color("&7Posted bounties: &f" + b.contributions()),
                    plugin.color("&8" + stars(b.total()))
            ));
            head.setItemMeta(meta);
            inv.setItem(slots[i], head);
        }
        inv.setItem(closeSlot, item(Material.ARROW, "&e← BACK", "&7Return to the bounty menu."));
        player.openInventory(inv);
    }

    /**
     * Lists the viewer's posted bounties with the same 28-slot walk as openTargets, descriptions
     * cut to 45 characters.
     */
    public void openMyBounties(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, plugin.color("&0📜 &bMY BOUNTIES"));
        fillBackground(inv);
        List<Bounty> list = database.getBountiesByPoster(player.getUniqueId());
        int slot = 10;
        for (Bounty b : list) {
            if (slot >= 44) break;
            if (slot == 17 || slot == 26 || slot == 35) slot += 2;
            ItemStack icon = item(Material.WRITABLE_BOOK,
                    "&f☠ " + b.targetName(),
                    "&7Your bounty: &e" + plugin.money(b.amount()),
                    "&7Description: &f" + truncate(b.description(), 45),
                    "&8Posted " + timeAgo(b.createdAt()));
            inv.setItem(slot++, icon);
        }
        inv.setItem(closeSlot, item(Material.ARROW, "&e← BACK", "&7Return to the bounty menu."));
        player.openInventory(inv);
    }

    public void openNews(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, plugin.color("&0✦ &eWANTED NEWS"));
        fillBackground(inv);
        // Shows up to max-news-entries (default 10).
        List<BountyNews> news = database.getNews(plugin.getConfig().getInt("max-news-entries", 10));
        int slot = 10;
        for (BountyNews n : news) {
            if (slot >= 44) break;
            if (slot == 17 || slot == 26 || slot == 35) slot += 2;
            // Only the type "CLAIM" gets the emerald and the claimed title. Any other type is
            // shown as a new bounty.
            Material mat = n.type().equals("CLAIM") ? Material.EMERALD : Material.TARGET;
            String title = n.type().equals("CLAIM") ? "&a☑ BOUNTY CLAIMED" : "&c⚠ NEW BOUNTY";
            ItemStack icon = item(mat, title,
                    "&7Target: &f" + n.targetName(),
                    "&7Actor: &f" + n.actorName(),
                    "&7Amount: &e" + plugin.money(n.amount()),
                    "&7Info: &f" + truncate(n.description(), 40),
                    "&8" + timeAgo(n.createdAt()));
            inv.setItem(slot++, icon);
        }
        inv.setItem(closeSlot, item(Material.ARROW, "&e← BACK", "&7Return to the bounty menu."));
        player.openInventory(inv);
    }

    /**
     * Called by BountyListener for clicks in any of the five menus. Cancelling first stops items
     * being taken from or placed into the menu.
     */
    public void click(Player player, InventoryClickEvent e) {
        e.setCancelled(true);
        // Clicks on empty slots are cancelled too, so nothing can be put into a menu, and do nothing else.
        if (e.getCurrentItem() == null) return;
        String title = ChatColor.stripColor(e.getView().getTitle());
        int slot = e.getRawSlot();
        // The sound plays before any branch, so clicks on filler panes also sound even though they
        // lead nowhere.
        plugin.play(player, "click-sound", Sound.UI_BUTTON_CLICK);

        // Slot 49 closes the inventory on the main menu, while on every other menu the next check
        // sends the player back to the main menu.
        if (title.contains("GLITCH BOUNTY") && slot == closeSlot) {
            player.closeInventory();
            return;
        }

        if (slot == closeSlot) {
            openMain(player);
            return;
        }

        if (title.contains("GLITCH BOUNTY")) {
            if (slot == 29) { openTargets(player); return; }
            if (slot == 31) { openBoard(player); return; }
            if (slot == 33) { openMyBounties(player); return; }
            if (slot == 35) { openNews(player); return; }
        }

        // The owner set in openTargets is read back here. getPlayer() gives null if the target
        // went offline after the menu opened, and the click then does nothing.
        if (title.contains("PLACE BOUNTY") && e.getCurrentItem().getType() == Material.PLAYER_HEAD) {
            SkullMeta meta = (SkullMeta) e.getCurrentItem().getItemMeta();
            if (meta == null || meta.getOwningPlayer() == null) return;
            Player target = meta.getOwningPlayer().getPlayer();
            if (target == null) return;
            // The state must be stored before the inventory closes, because the chat handler only
            // reacts to players who have a pending stage.
            pending.startAmount(player.getUniqueId(), target.getUniqueId(), target.getName());
            player.closeInventory();
            player.sendMessage(plugin.color("&5&lGLITCH BOUNTY &8» &fEnter bounty amount for &c" + target.getName() + "&f in chat."));
            player.sendMessage(plugin.color("&7Example: &e1000000 &8| &7Type &ccancel &7to stop."));
            return;
        }

        if (title.contains("PLACE BOUNTY") || title.contains("WANTED BOARD") || title.contains("MY BOUNTIES") || title.contains("WANTED NEWS")) {
            if (slot == closeSlot) openMain(player);
        }
    }

    /**
     * Fills every slot with a black pane, then clears rows one to four, columns one to seven, so
     * only border slots keep panes.
     */
    private void fillBackground(Inventory inv) {
        ItemStack filler = item(Material.BLACK_STAINED_GLASS_PANE, "&0 ");
        for (int i = 0; i < 54; i++) inv.setItem(i, filler);
        for (int i = 10; i <= 16; i++) inv.setItem(i, null);
        for (int i = 19; i <= 25; i++) inv.setItem(i, null);
        for (int i = 28; i <= 34; i++) inv.setItem(i, null);
        for (int i = 37; i <= 43; i++) inv.setItem(i, null);
    }

    /**
     * The same 28 cleared slots as fillBackground, in reading order, so rank 1 lands at slot 10.
     */
    private int[] boardSlots() {
        return new int[]{10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43};
    }

    /**
     * Colour codes are translated in the name and in every lore line. With no lore arguments the
     * lore is an empty list.
     */
    private ItemStack item(Material material, String name, String... lore) {
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(plugin.color(name));
        List<String> lines = new ArrayList<>();
        for (String s : lore) lines.add(plugin.color(s));
        meta.setLore(lines);
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * The top tier uses the configured announce-threshold (default 100,000,000) and is checked
     * first, so a threshold below 50,000,000 takes over the lower tiers. For example, 25,000,000
     * falls to the 10,000,000 tier and shows three stars.
     */
    private String stars(double amount) {
        double threshold = plugin.getConfig().getDouble("announce-threshold", 100000000D);
        if (amount >= threshold) return "&6★★★★★ &cLEGENDARY WANTED";
        if (amount >= 50000000D) return "&e★★★★☆";
        if (amount >= 10000000D) return "&e★★★☆☆";
        if (amount >= 1000000D) return "&e★★☆☆☆";
        return "&e★☆☆☆☆";
    }

    /**
     * Null or blank text becomes "No description". Longer text is cut to max minus 3 characters
     * plus "...", so a 50-character text with max 45 becomes 42 characters plus dots, 45 in all.
     */
    private String truncate(String s, int max) {
        if (s == null || s.isBlank()) return "No description";
        return s.length() <= max ? s : s.substring(0, Math.max(0, max - 3)) + "...";
    }

    /**
     * Assumes a millisecond epoch timestamp. Elapsed time is floored to whole seconds and clamped
     * at 0 for future values, then floored again to the largest fitting unit, for example 7,500
     * seconds gives 7500 / 3600 = 2, shown as "2h ago".
     */
    private String timeAgo(long timestamp) {
        long seconds = Math.max(0, (System.currentTimeMillis() - timestamp) / 1000L);
        if (seconds < 60) return seconds + "s ago";
        if (seconds < 3600) return (seconds / 60) + "m ago";
        if (seconds < 86400) return (seconds / 3600) + "h ago";
        return (seconds / 86400) + "d ago";
    }
}
