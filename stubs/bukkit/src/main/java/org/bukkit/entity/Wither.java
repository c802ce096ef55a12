// Stand-in for the host API's Wither entity kind (not the real one).
package org.bukkit.entity;

public class Wither extends Entity {
}
