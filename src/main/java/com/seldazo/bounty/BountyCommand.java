/*
 * Handles the bounty command for players. With no arguments it opens the main GUI, and a first
 * word of top, help, reload or remove runs that subcommand. Anything else is read as a target
 * name, an amount and an optional description. Posting checks the target, the amount and the
 * poster's balance, then placeBounty withdraws the money, stores the bounty and a news entry in
 * BountyDatabase, and broadcasts the new total. A second, louder broadcast fires when the target's
 * total reaches the configured threshold. Tab completion suggests subcommands and online names for
 * the first word, and names or sample amounts for the second.
 */
package com.seldazo.bounty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class BountyCommand implements CommandExecutor, TabCompleter {
    private final GlitchBounty plugin;
    private final BountyDatabase db;
    private final Economy economy;
    private final BountyGUI gui;
    private final PendingInputManager pending;

    public BountyCommand(GlitchBounty plugin, BountyDatabase db, Economy economy, BountyGUI gui, PendingInputManager pending) {
        this.plugin = plugin; this.db = db; this.economy = economy; this.gui = gui; this.pending = pending;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern match binds the sender as a player, and any other sender gets a plain,
        // unprefixed reply, because msg needs a Player.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Glitch Bounty commands must be run by a player.");
            return true;
        }
        if (!player.hasPermission("glitchbounty.use")) {
            msg(player, "&cYou do not have permission to use Glitch Bounty.");
            return true;
        }

        if (args.length == 0) {
            gui.openMain(player);
            return true;
        }

        // Subcommand words are compared case-insensitively before any player lookup, so a first
        // argument of top, help, reload or remove is never treated as a target name.
        if (args[0].equalsIgnoreCase("top")) {
            gui.openBoard(player);
            return true;
        }

        if (args[0].equalsIgnoreCase("help")) {
            help(player);
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            if (!player.hasPermission("glitchbounty.admin")) {
                msg(player, "&cAdmin permission required.");
                return true;
            }
            plugin.reloadConfig();
            msg(player, "&aGlitch Bounty configuration reloaded.");
            return true;
        }

        if (args[0].equalsIgnoreCase("remove")) {
            if (!player.hasPermission("glitchbounty.admin")) {
                msg(player, "&cAdmin permission required.");
                return true;
            }
            if (args.length < 2) {
                msg(player, "&eUsage: /bounty remove <player>");
                return true;
            }
            // The name is resolved without requiring that the player has joined. The total is read
            // before the rows are deleted so the reply can report how much was removed, and the
            // typed name is shown when the profile has no name.
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
            double total = db.getTotal(target.getUniqueId());
            db.removeTarget(target.getUniqueId());
            msg(player, "&aRemoved &e" + plugin.money(total) + " &aworth of bounty from &c" + (target.getName() == null ? args[1] : target.getName()) + "&a.");
            return true;
        }

        if (args.length < 2) {
            msg(player, "&eUsage: /bounty <player> <amount> [description]");
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        // Only players who have joined before or are online now can be targeted, so an unknown
        // name cannot collect bounties.
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            msg(player, "&cThat player has not joined this server.");
            return true;
        }
        if (target.getUniqueId().equals(player.getUniqueId())) {
            msg(player, "&cYou cannot place a bounty on yourself.");
            return true;
        }

        // Double.parseDouble also accepts forms such as 1e6, NaN or Infinity; validateAmount
        // rejects the non-finite ones.
        double amount;
        try {
            amount = Double.parseDouble(args[1]);
        } catch (NumberFormatException ex) {
            msg(player, "&cInvalid amount. Example: &f/bounty Steve 5000000");
            return true;
        }
        String error = validateAmount(player, amount);
        if (error != null) {
            msg(player, error);
            return true;
        }

        // This check gives the poster a detailed shortfall message, and placeBounty checks the
        // balance again just before withdrawing.
        if (!economy.has(player, amount)) {
            msg(player, "&cYou need &e" + plugin.money(amount) + "&c, but you only have &e" + plugin.money(economy.getBalance(player)) + "&c.");
            return true;
        }

        // Words after the amount are joined with single spaces, so "/bounty Steve 5000 very rude"
        // gives the description "very rude".
        String desc = args.length >= 3 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : "No description";
        // Descriptions are capped at 160 characters: a 200-character text becomes its first 157
        // characters plus "...".
        if (desc.length() > 160) desc = desc.substring(0, 157) + "...";
        placeBounty(player, target.getUniqueId(), target.getName() == null ? args[0] : target.getName(), amount, desc);
        return true;
    }

    /**
     * Performs the actual posting: balance check, withdrawal, bounty insert, news entry, feedback
     * sound and messages, a server-wide broadcast and an optional legendary alert. It rechecks the
     * balance because the funds may have changed since any earlier check by the caller.
     */
    public void placeBounty(Player poster, UUID targetId, String targetName, double amount, String description) {
        if (!economy.has(poster, amount)) {
            msg(poster, "&cYou do not have enough money anymore.");
            return;
        }
        // The previous total is read before the insert, so the new total is before plus amount
        // without a second query. It is also needed to tell whether this post crossed the
        // threshold.
        double before = db.getTotal(targetId);
        economy.withdrawPlayer(poster, amount);
        db.addBounty(new Bounty(UUID.randomUUID(), targetId, targetName, poster.getUniqueId(), poster.getName(), amount, description, System.currentTimeMillis()));
        double total = before + amount;
        db.addNews("POST", poster.getName(), targetName, amount, description);
        plugin.play(poster, "bounty-placed-sound", Sound.BLOCK_NOTE_BLOCK_PLING);
        msg(poster, "&aBounty posted! &e" + plugin.money(amount) + " &aon &c" + targetName + "&a.");
        msg(poster, "&7New total: &e&l" + plugin.money(total));
        Bukkit.broadcastMessage(plugin.color("&8[&5✦&8] &c☠ &f" + targetName + " &7now has a &e" + plugin.money(total) + " &7bounty. &8(" + poster.getName() + ")"));
        double threshold = plugin.getConfig().getDouble("announce-threshold", 100000000D);
        // With a threshold of 100,000,000, a post moving a target from 90M to 110M always
        // announces. A post from 120M to 130M announces only while
        // announce-on-every-update-above-threshold is true, which is the default.
        if (total >= threshold && (before < threshold || plugin.getConfig().getBoolean("announce-on-every-update-above-threshold", true))) {
            announceLegendary(targetName, total, description);
        }
    }

    /**
     * Broadcasts a framed multi-line alert with blank lines around it, then plays the high-bounty
     * sound for every online player.
     */
    private void announceLegendary(String targetName, double total, String description) {
        String line = "&6&l★★★★★ &c&lLEGENDARY WANTED ALERT &6&l★★★★★";
        Bukkit.broadcastMessage("");
        Bukkit.broadcastMessage(plugin.color(line));
        Bukkit.broadcastMessage(plugin.color("&c☠ &f" + targetName + " &7has entered the highest threat level."));
        Bukkit.broadcastMessage(plugin.color("&e💰 BOUNTY: &f&l" + plugin.money(total)));
        Bukkit.broadcastMessage(plugin.color("&7Reason: &f" + description));
        Bukkit.broadcastMessage(plugin.color("&8⚔ &cHunt them down. The reward is yours if you get the kill."));
        Bukkit.broadcastMessage(plugin.color(line));
        Bukkit.broadcastMessage("");
        for (Player p : Bukkit.getOnlinePlayers()) plugin.play(p, "high-bounty-sound", Sound.ENTITY_ENDER_DRAGON_GROWL);
    }

    /**
     * Returns an error message, or null when the amount is acceptable. With the default minimum of
     * 1000, an amount of 500, NaN or Infinity gets the minimum message.
     */
    private String validateAmount(Player player, double amount) {
        double min = plugin.getConfig().getDouble("minimum-bounty", 1000D);
        if (!Double.isFinite(amount) || amount < min) return "&cMinimum bounty is &e" + plugin.money(min) + "&c.";
        // Amounts above 9e18 are refused even when they are finite.
        if (amount > 9_000_000_000_000_000D) return "&cThat bounty is too large.";
        return null;
    }

    private void help(Player p) {
        msg(p, "&5&lGLITCH BOUNTY &8» &fCommands");
        msg(p, "&e/bounty &7- Open the GUI");
        msg(p, "&e/bounty <player> <amount> [description] &7- Place a bounty");
        msg(p, "&e/bounty top &7- Open wanted board");
        if (p.hasPermission("glitchbounty.admin")) msg(p, "&e/bounty remove <player> &7- Remove a bounty (admin)");
    }

    /**
     * Every player-facing reply goes through here so it carries the same prefix; &r follows the
     * prefix.
     */
    private void msg(Player p, String s) {
        p.sendMessage(plugin.color("&8[&5Glitch Bounty&8] &r" + s));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> list = new ArrayList<>();
        // For the first word, admin-only subcommands are listed only for holders of
        // glitchbounty.admin, and online player names are offered as targets.
        if (args.length == 1) {
            list.add("top"); list.add("help");
            if (sender.hasPermission("glitchbounty.admin")) {
                list.add("remove"); list.add("reload");
            }
            for (Player p : Bukkit.getOnlinePlayers()) list.add(p.getName());
        } else if (args.length == 2 && !args[0].equalsIgnoreCase("top")
                && !args[0].equalsIgnoreCase("help")
                && !args[0].equalsIgnoreCase("reload")) {
            // For remove, the second word is a player name; after a target name, two sample
            // amounts are offered instead.
            if (args[0].equalsIgnoreCase("remove")) {
                for (Player p : Bukkit.getOnlinePlayers()) list.add(p.getName());
            } else {
                list.add("1000000");
                list.add("10000000");
            }
        }
        // Suggestions are filtered by a case-insensitive prefix of the word being typed, then
        // de-duplicated and sorted. From the third word on the list is empty, so nothing is
        // suggested.
        String prefix = args[args.length - 1].toLowerCase();
        return list.stream().filter(s -> s.toLowerCase().startsWith(prefix)).distinct().sorted().toList();
    }
}
