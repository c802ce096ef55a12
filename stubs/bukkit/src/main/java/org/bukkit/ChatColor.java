// Stand-in for the host API's chat colours (not the real ChatColor): each prints as the section
// sign and its code, which the stand-in console removes.
package org.bukkit;

public enum ChatColor {
	AQUA('b'), RED('c'), WHITE('f'), GOLD('6'), GREEN('a'), DARK_AQUA('3');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
