// Stand-in for the host API's PlayerJoinEvent (not the real one): a player joined.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerJoinEvent extends Event {

	public PlayerJoinEvent(Player player) {
		super(player);
	}
}
