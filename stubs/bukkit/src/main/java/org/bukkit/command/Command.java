// Stand-in for the host API's Command (not the real one): a command that a plug-in's plugin.yml
// declares, with its usage and aliases.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {

	private final String name;
	private final String usage;
	private final List<String> aliases;
	private final JavaPlugin owner;

	public Command(String name, String usage, List<String> aliases, JavaPlugin owner) {
		this.name = name;
		this.usage = usage;
		this.aliases = aliases;
		this.owner = owner;
	}

	public String getName() {
		return name;
	}

	public String getUsage() {
		return usage;
	}

	public List<String> getAliases() {
		return aliases;
	}

	public JavaPlugin getOwner() {
		return owner;
	}
}
