// Stand-in for the Bukkit API: a human in the world, who can click in a menu.
package org.bukkit.entity;

public interface HumanEntity {
}
