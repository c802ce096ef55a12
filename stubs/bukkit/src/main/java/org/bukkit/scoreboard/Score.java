// Stand-in for the host API's Score (not the real one).
package org.bukkit.scoreboard;

public class Score {

	Integer value;

	public void setScore(int score) {
		value = score;
	}
}
