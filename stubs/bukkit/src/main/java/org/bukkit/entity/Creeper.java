// Stand-in for the host API's Creeper entity kind (not the real one).
package org.bukkit.entity;

public class Creeper extends Entity {
}
