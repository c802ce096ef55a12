// Stand-in for the host API's IronGolem entity kind (not the real one).
package org.bukkit.entity;

public class IronGolem extends Entity {
}
