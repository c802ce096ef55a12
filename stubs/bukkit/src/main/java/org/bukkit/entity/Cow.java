// Stand-in for the host API's Cow entity kind (not the real one).
package org.bukkit.entity;

public class Cow extends Entity {
}
