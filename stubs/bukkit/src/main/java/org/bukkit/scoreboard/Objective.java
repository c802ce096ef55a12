// Stand-in for the host API's Objective (not the real one): a titled list of scores by entry.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.OfflinePlayer;

public class Objective {

	private String displayName;
	private DisplaySlot slot;
	private final Map<String, Score> scores = new LinkedHashMap<>();

	Objective(String name) {
		displayName = name;
	}

	public void setDisplaySlot(DisplaySlot slot) {
		this.slot = slot;
	}

	public DisplaySlot getDisplaySlot() {
		return slot;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Score getScore(OfflinePlayer entry) {
		return scores.computeIfAbsent(entry.getName(), k -> new Score());
	}

	/** The entries whose score has been set, with their scores. */
	public Map<String, Integer> getSetScores() {
		Map<String, Integer> set = new LinkedHashMap<>();
		scores.forEach((entry, score) -> { if (score.value != null) set.put(entry, score.value); });
		return set;
	}
}
