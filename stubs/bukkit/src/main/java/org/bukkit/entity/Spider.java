// Stand-in for the host API's Spider entity kind (not the real one).
package org.bukkit.entity;

public class Spider extends Entity {
}
