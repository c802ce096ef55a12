// Stand-in for the host API's Giant entity kind (not the real one).
package org.bukkit.entity;

public class Giant extends Entity {
}
