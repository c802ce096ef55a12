// Stand-in for the host API's events (not the real ones): what every event of the stand-in has,
// the player who caused it and whether a handler cancelled it.
package org.bukkit.event;

import org.bukkit.entity.Player;

public abstract class Event {

	private final Player player;
	private boolean cancelled;

	protected Event(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
