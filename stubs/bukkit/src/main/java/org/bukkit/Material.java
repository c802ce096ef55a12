// Stand-in for the host API's Material (not the real one): only the lever is named; a block of
// any other id has no Material here (Block.getType() gives null).
package org.bukkit;

public enum Material {
	LEVER
}
