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
        if (amount >= 0 && has(player, amount)) balances.put(player.getUniqueId(), getBalance(player) - amount);
        // The same empty response comes back on refusal; Vault responses say whether it failed.
        return new EconomyResponse();
    }

    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount >= 0) balances.put(player.getUniqueId(), getBalance(player) + amount);
        return new EconomyResponse();
    }
}
