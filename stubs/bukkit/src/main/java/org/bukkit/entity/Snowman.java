// Stand-in for the host API's Snowman entity kind (not the real one).
package org.bukkit.entity;

public class Snowman extends Entity {
}
