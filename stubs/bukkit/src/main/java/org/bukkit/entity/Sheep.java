// Stand-in for the host API's Sheep entity kind (not the real one).
package org.bukkit.entity;

public class Sheep extends Entity {
}
