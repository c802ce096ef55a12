// Stand-in for the host API's Horse entity kind (not the real one).
package org.bukkit.entity;

public class Horse extends Entity {
}
