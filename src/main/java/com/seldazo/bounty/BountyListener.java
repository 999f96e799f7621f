/*
 * Connects server events to the bounty system: a player killed by another player has the bounty
 * total claimed, paid to the killer and broadcast; clicks in the bounty menus are passed to
 * BountyGUI; chat drives the two-step amount-then-description prompt tracked in
 * PendingInputManager; and quitting drops any pending prompt. Chat events arrive off the main
 * thread, so opening menus and placing the bounty are scheduled back onto it with runTask.
 */
package com.seldazo.bounty;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class BountyListener implements Listener {
    private final GlitchBounty plugin;
    private final BountyDatabase db;
    private final Economy economy;
    private final BountyGUI gui;
    private final PendingInputManager pending;

    public BountyListener(GlitchBounty plugin, BountyDatabase db, Economy economy, BountyGUI gui, PendingInputManager pending) {
        this.plugin = plugin;
        this.db = db;
        this.economy = economy;
        this.gui = gui;
        this.pending = pending;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDeath(PlayerDeathEvent event) {
        // Deaths not caused by a player, and self-kills, never trigger a claim.
        Player target = event.getPlayer();
        Player killer = target.getKiller();
        if (killer == null || killer.getUniqueId().equals(target.getUniqueId())) return;
        // A total of zero or less means there is nothing to pay, so no deposit, news entry or
        // broadcast happens.
        double total = db.claim(target.getUniqueId());
        if (total <= 0) return;

        economy.depositPlayer(killer, total);
        // Logged with type "CLAIM", which the news menu shows as a claimed bounty.
        db.addNews("CLAIM", killer.getName(), target.getName(), total, "Bounty claimed by the killer.");

        Bukkit.broadcastMessage("");
        Bukkit.broadcastMessage(plugin.color("&6&l☑ BOUNTY CLAIMED &8» &f" + killer.getName()));
        Bukkit.broadcastMessage(plugin.color("&7Target: &c" + target.getName()));
        Bukkit.broadcastMessage(plugin.color("&7Reward: &e&l" + plugin.money(total) + " &7paid instantly."));
        Bukkit.broadcastMessage(plugin.color("&8The wanted contract on &c" + target.getName() + " &8has been closed."));
        Bukkit.broadcastMessage("");
        plugin.play(killer, "claim-sound", Sound.UI_TOAST_CHALLENGE_COMPLETE);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = ChatColor.stripColor(event.getView().getTitle());
        // These substrings must match the ones BountyGUI.click tests, or clicks in that menu are
        // never handled.
        if (title.contains("GLITCH BOUNTY") || title.contains("PLACE BOUNTY") || title.contains("WANTED BOARD") || title.contains("MY BOUNTIES") || title.contains("WANTED NEWS")) {
            gui.click(player, event);
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        PendingInputManager.Stage stage = pending.stage(player.getUniqueId());
        // Only players who are in the middle of a setup are affected. Their message is cancelled
        // so it never reaches public chat.
        if (stage == null) return;
        event.setCancelled(true);

        String message = event.getMessage().trim();
        if (message.equalsIgnoreCase("cancel")) {
            pending.remove(player.getUniqueId());
            player.sendMessage(plugin.color("&8[&5Glitch Bounty&8] &cBounty setup cancelled."));
            Bukkit.getScheduler().runTask(plugin, () -> gui.openMain(player));
            return;
        }

        if (stage == PendingInputManager.Stage.AMOUNT) {
            double amount;
            // A failed parse, an out-of-range value or a short balance only sends an error and
            // keeps the AMOUNT stage, so the player can simply try again.
            try {
                amount = Double.parseDouble(message);
            } catch (NumberFormatException ex) {
                player.sendMessage(plugin.color("&cEnter a valid number, e.g. &f10000000&c, or type &fcancel&c."));
                return;
            }
            double min = plugin.getConfig().getDouble("minimum-bounty", 1000D);
            // Rejects NaN and infinity, amounts below minimum-bounty (default 1000) and amounts
            // above 9,000,000,000,000,000.
            if (!Double.isFinite(amount) || amount < min || amount > 9000000000000000D) {
                player.sendMessage(plugin.color("&cBounty must be between &e" + plugin.money(min) + " &cand the server maximum."));
                return;
            }
            // Only the balance is checked here. Nothing is taken from the player at this stage.
            if (!economy.has(player, amount)) {
                player.sendMessage(plugin.color("&cYou need &e" + plugin.money(amount) + "&c, but you only have &e" + plugin.money(economy.getBalance(player)) + "&c."));
                return;
            }
            PendingInputManager.Input input = pending.get(player.getUniqueId());
            // Replaces the AMOUNT state with a DESCRIPTION state for the same target, carrying the
            // accepted amount.
            pending.startDescription(player.getUniqueId(), input.targetId(), input.targetName(), amount);
            player.sendMessage(plugin.color("&aAmount accepted: &e" + plugin.money(amount)));
            player.sendMessage(plugin.color("&7Now enter a description/reason for the bounty, or type &enone &7for no description."));
            return;
        }

        PendingInputManager.Input input = pending.get(player.getUniqueId());
        // Removing the state before placing means a second message cannot place the same bounty
        // again. The null check covers a state that disappeared between the stage lookup and this
        // read.
        pending.remove(player.getUniqueId());
        if (input == null) return;
        String description = message.equalsIgnoreCase("none") ? "No description" : message;
        // Longer text is cut to 157 characters plus "...", exactly 160.
        if (description.length() > 160) description = description.substring(0, 157) + "...";
        String finalDescription = description;
        // placeBounty runs on the main thread, using a fresh BountyCommand built from the same
        // shared objects.
        Bukkit.getScheduler().runTask(plugin, () -> {
            BountyCommand command = new BountyCommand(plugin, db, economy, gui, pending);
            command.placeBounty(player, input.targetId(), input.targetName(), input.amount(), finalDescription);
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Stops a half-finished setup from being picked up by the player's first chat message
        // after rejoining.
        pending.remove(event.getPlayer().getUniqueId());
    }
}
