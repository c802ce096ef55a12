// Stand-in for the host API's CommandSender (not the real one): the console or a player.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);
}
