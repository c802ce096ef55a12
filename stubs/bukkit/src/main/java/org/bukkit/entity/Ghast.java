// Stand-in for the host API's Ghast entity kind (not the real one).
package org.bukkit.entity;

public class Ghast extends Entity {
}
