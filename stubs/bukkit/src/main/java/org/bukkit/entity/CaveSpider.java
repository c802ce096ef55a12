// Stand-in for the host API's CaveSpider entity kind (not the real one).
package org.bukkit.entity;

public class CaveSpider extends Entity {
}
