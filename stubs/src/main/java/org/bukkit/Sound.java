// Stand-in for the Bukkit API: the sounds that Glitch Bounty plays.
package org.bukkit;

public enum Sound {
    BLOCK_ENDER_CHEST_OPEN, BLOCK_NOTE_BLOCK_PLING, ENTITY_ENDER_DRAGON_GROWL, UI_BUTTON_CLICK, UI_TOAST_CHALLENGE_COMPLETE
}
