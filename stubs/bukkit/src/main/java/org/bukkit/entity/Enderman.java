// Stand-in for the host API's Enderman entity kind (not the real one).
package org.bukkit.entity;

public class Enderman extends Entity {
}
