/*
 * Immutable news-feed entry; type "CLAIM" marks a paid-out bounty.
 */
package com.seldazo.bounty;

public record BountyNews(long id, String type, String actorName, String targetName, double amount, String description, long createdAt) {}
