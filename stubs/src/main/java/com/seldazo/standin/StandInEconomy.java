// Stand-in for Vault with an economy plugin: one balance per player, kept in memory.
package com.seldazo.standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import org.bukkit.OfflinePlayer;

final class StandInEconomy implements Economy {
    final Map<UUID, Double> balances = new HashMap<>();

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0D);
    }

    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        // An overdraft or a negative amount is refused and moves nothing.
        return change(player, amount >= 0 && has(player, amount) ? -amount : 0);
    }

    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        return change(player, Math.max(0, amount));
    }

    private EconomyResponse change(OfflinePlayer player, double delta) {
        double balance = getBalance(player) + delta;
        balances.put(player.getUniqueId(), balance);
        return new EconomyResponse(Math.abs(delta), balance);
    }
}
