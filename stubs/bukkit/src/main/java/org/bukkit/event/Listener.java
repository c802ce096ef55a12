// Stand-in for the host API's Listener (not the real one): a class with @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
