// Stand-in for the host API's Bat entity kind (not the real one).
package org.bukkit.entity;

public class Bat extends Entity {
}
