// Stand-in for the host API's Pig entity kind (not the real one).
package org.bukkit.entity;

public class Pig extends Entity {
}
