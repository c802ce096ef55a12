// Stand-in for the host API's Wolf entity kind (not the real one).
package org.bukkit.entity;

public class Wolf extends Entity {
}
