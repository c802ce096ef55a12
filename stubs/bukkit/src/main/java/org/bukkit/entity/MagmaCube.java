// Stand-in for the host API's MagmaCube entity kind (not the real one).
package org.bukkit.entity;

public class MagmaCube extends Entity {
}
