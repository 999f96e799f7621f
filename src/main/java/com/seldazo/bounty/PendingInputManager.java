/*
 * Keeps each player's unfinished bounty setup in a concurrent map keyed by player UUID, because
 * chat is read off the main thread while clicks and quits run on it. startAmount opens the AMOUNT
 * stage with amount 0, and startDescription overwrites it with the DESCRIPTION stage and the
 * accepted amount. stage and get read the entry back, and remove or clearAll end it. Each player
 * has at most one entry, so starting again replaces the old one.
 */
package com.seldazo.bounty;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PendingInputManager {
    public enum Stage { AMOUNT, DESCRIPTION }

    public record Input(UUID targetId, String targetName, double amount) {}

    private final Map<UUID, PendingState> pending = new ConcurrentHashMap<>();

    private record PendingState(Stage stage, UUID targetId, String targetName, double amount) {}

    public void startAmount(UUID playerId, UUID targetId, String targetName) {
        pending.put(playerId, new PendingState(Stage.AMOUNT, targetId, targetName, 0));
    }

    public void startDescription(UUID playerId, UUID targetId, String targetName, double amount) {
        pending.put(playerId, new PendingState(Stage.DESCRIPTION, targetId, targetName, amount));
    }

    public Stage stage(UUID playerId) {
        PendingState state = pending.get(playerId);
        return state == null ? null : state.stage();
    }

    public Input get(UUID playerId) {
        PendingState state = pending.get(playerId);
        return state == null ? null : new Input(state.targetId(), state.targetName(), state.amount());
    }

    public void remove(UUID playerId) {
        pending.remove(playerId);
    }

    public void clearAll() {
        pending.clear();
    }
}
