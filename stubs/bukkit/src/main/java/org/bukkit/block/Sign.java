// Stand-in for the host API's Sign block state (not the real one): a copy of the sign's lines,
// written back to the world by update() while the block is still a sign.
package org.bukkit.block;

import org.bukkit.World;

public class Sign {

	private final World world;
	private final Block block;
	private final String[] lines;

	Sign(World world, Block block, String[] lines) {
		this.world = world;
		this.block = block;
		this.lines = lines;
	}

	public String getLine(int index) {
		return lines[index];
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}

	public boolean update() {
		int id = block.getTypeId();
		if (id != 63 && id != 68) return false;
		System.arraycopy(lines, 0, world.signLines(block.getX(), block.getY(), block.getZ()), 0, 4);
		return true;
	}
}
