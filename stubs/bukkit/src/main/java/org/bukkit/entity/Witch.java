// Stand-in for the host API's Witch entity kind (not the real one).
package org.bukkit.entity;

public class Witch extends Entity {
}
