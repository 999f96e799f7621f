/*
 * Per-target bounty total and contribution count shown on the wanted board.
 */
package com.seldazo.bounty;

import java.util.UUID;

public record BountySummary(UUID targetId, String targetName, double total, int contributions) {}
