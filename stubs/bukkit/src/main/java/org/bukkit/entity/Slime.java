// Stand-in for the host API's Slime entity kind (not the real one).
package org.bukkit.entity;

public class Slime extends Entity {
}
