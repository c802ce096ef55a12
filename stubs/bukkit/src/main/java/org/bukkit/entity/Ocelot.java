// Stand-in for the host API's Ocelot entity kind (not the real one).
package org.bukkit.entity;

public class Ocelot extends Entity {
}
