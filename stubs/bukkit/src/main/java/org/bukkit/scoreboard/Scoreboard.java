// Stand-in for the host API's Scoreboard (not the real one): its objectives by name; the console
// line "board" prints the one shown in the sidebar.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {

	private final Map<String, Objective> objectives = new LinkedHashMap<>();

	public Objective getObjective(String name) {
		return objectives.get(name);
	}

	public Objective registerNewObjective(String name, String criteria) {
		Objective objective = new Objective(name);
		objectives.put(name, objective);
		return objective;
	}

	/** The objective shown in the sidebar, or null. */
	public Objective getSidebar() {
		for (Objective objective : objectives.values()) if (objective.getDisplaySlot() == DisplaySlot.SIDEBAR) return objective;
		return null;
	}
}
