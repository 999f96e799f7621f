// Stand-in for the Bukkit API: the item types that Glitch Bounty's menus show.
package org.bukkit;

public enum Material {
    ARROW, BARRIER, BLACK_STAINED_GLASS_PANE, EMERALD, KNOWLEDGE_BOOK, NETHER_STAR, PAPER, PLAYER_HEAD, TARGET, WRITABLE_BOOK
}
