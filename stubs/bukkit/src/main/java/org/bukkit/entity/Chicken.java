// Stand-in for the host API's Chicken entity kind (not the real one).
package org.bukkit.entity;

public class Chicken extends Entity {
}
