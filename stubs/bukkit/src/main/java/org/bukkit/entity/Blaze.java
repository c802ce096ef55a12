// Stand-in for the host API's Blaze entity kind (not the real one).
package org.bukkit.entity;

public class Blaze extends Entity {
}
