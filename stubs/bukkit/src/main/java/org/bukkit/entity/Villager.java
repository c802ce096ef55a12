// Stand-in for the host API's Villager entity kind (not the real one).
package org.bukkit.entity;

public class Villager extends Entity {
}
