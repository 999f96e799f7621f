/*
 * Immutable record of one placed bounty: target, poster, amount, description and creation time in
 * milliseconds.
 */
package com.seldazo.bounty;

import java.util.UUID;

public record Bounty(
        UUID id,
        UUID targetId,
        String targetName,
        UUID posterId,
        String posterName,
        double amount,
        String description,
        long createdAt
) {}
