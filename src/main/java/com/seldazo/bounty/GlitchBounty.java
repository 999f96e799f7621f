package com.seldazo.bounty;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point: hooks the Vault economy, opens the SQLite store and joins the menus, the
 * /bounty command and the listener. Without an economy or a database the plugin disables itself.
 */
public final class GlitchBounty extends JavaPlugin {
    private final PendingInputManager pending = new PendingInputManager();
    private final BountyDatabase database = new BountyDatabase(this);

    @Override
    public void onEnable() {
        // Writes config.yml from the jar only when none exists, and before the checks, so the file
        // is there even when the plugin then disables itself.
        saveDefaultConfig();
        RegisteredServiceProvider<Economy> provider = getServer().getServicesManager().getRegistration(Economy.class);
        if (provider == null) {
            getLogger().severe("No Vault economy found; install Vault and an economy plugin. Disabling.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        Economy economy = provider.getProvider();
        try {
            database.open();
        } catch (IllegalStateException e) {
            // The log line reads the cause's message, so open() is expected to pass the SQL
            // failure on as the cause.
            getLogger().severe(e.getMessage() + ": " + e.getCause().getMessage() + ". Disabling.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // The menus, command and listener share the one database, economy and pending-input store
        // made here.
        BountyGUI gui = new BountyGUI(this, database, economy, pending);
        BountyCommand command = new BountyCommand(this, database, economy, gui, pending);
        PluginCommand bounty = getCommand("bounty");
        bounty.setExecutor(command);
        bounty.setTabCompleter(command);
        getServer().getPluginManager().registerEvents(new BountyListener(this, database, economy, gui, pending), this);
    }

    @Override
    public void onDisable() {
        // Setups still waiting for a chat answer are dropped before the store closes.
        pending.clearAll();
        database.close();
    }

    public String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /** The amount with thousands separators and a dollar sign, e.g. $5,000,000. */
    public String money(double amount) {
        // Locale.US fixes the comma and dot whatever the server locale; at most two decimals show,
        // so 5000 gives $5,000 and 1234.5 gives $1,234.5.
        return new DecimalFormat("$#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    /** Plays the sound that config key names, or the fallback when it names none. */
    public void play(Player player, String key, Sound fallback) {
        Sound sound = fallback;
        String name = getConfig().getString(key);
        if (name != null) {
            try {
                sound = Sound.valueOf(name);
            } catch (IllegalArgumentException ignored) {
                // not a sound name: the fallback plays
            }
        }
        player.playSound(player.getLocation(), sound, 1F, 1F);
    }

    public List<Player> onlinePlayersExcluding(Player player) {
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Matched by UUID, not by object identity.
        players.removeIf(p -> p.getUniqueId().equals(player.getUniqueId()));
        return players;
    }
}
