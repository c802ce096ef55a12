// Stand-in for the host API's PlayerQuitEvent (not the real one): a player is leaving.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerQuitEvent extends Event {

	public PlayerQuitEvent(Player player) {
		super(player);
	}
}
