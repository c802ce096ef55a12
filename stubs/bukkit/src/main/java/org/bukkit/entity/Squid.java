// Stand-in for the host API's Squid entity kind (not the real one).
package org.bukkit.entity;

public class Squid extends Entity {
}
