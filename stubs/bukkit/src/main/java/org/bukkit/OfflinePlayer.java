// Stand-in for the host API's OfflinePlayer (not the real one): a name, used as a score's entry.
package org.bukkit;

public class OfflinePlayer {

	private final String name;

	public OfflinePlayer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
