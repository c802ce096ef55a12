// Stand-in for the host API's DisplaySlot (not the real one).
package org.bukkit.scoreboard;

public enum DisplaySlot {
	SIDEBAR
}
