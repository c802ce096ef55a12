// Stand-in for the host API's Skeleton entity kind (not the real one).
package org.bukkit.entity;

public class Skeleton extends Entity {
}
