// Stand-in for the host API's Zombie entity kind (not the real one).
package org.bukkit.entity;

public class Zombie extends Entity {
}
