// Stand-in for the host API's Player (not the real one): an online player of the stand-in server.
// Its messages print as "[to NAME] TEXT"; an op has every permission, anyone else only those
// granted with the console line "perm".
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends Entity implements CommandSender {

	private final String name;
	private final boolean op;
	public final Set<String> permissions = new HashSet<>();
	private Scoreboard scoreboard;

	public Player(String name, boolean op) {
		this.name = name;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	public void sendMessage(String message) {
		Server.print("[to " + name + "] " + message);
	}

	public boolean isOp() {
		return op;
	}

	public void setScoreboard(Scoreboard scoreboard) {
		this.scoreboard = scoreboard;
	}

	public Scoreboard getScoreboard() {
		return scoreboard;
	}
}
