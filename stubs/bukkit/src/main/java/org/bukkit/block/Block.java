// Stand-in for the host API's Block (not the real one): a view of one place in a stand-in World.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {

	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getTypeId() {
		return world.get(x, y, z)[0];
	}

	/** Material.LEVER for id 69; null for every other block, as no other Material is named. */
	public Material getType() {
		return getTypeId() == 69 ? Material.LEVER : null;
	}

	public byte getData() {
		return (byte) world.get(x, y, z)[1];
	}

	public void setData(byte data) {
		world.set(x, y, z, getTypeId(), data);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	/** A Sign snapshot for a standing or wall sign (63, 68); null for any other block. */
	public Object getState() {
		int id = getTypeId();
		return id == 63 || id == 68 ? new Sign(world, this, world.signLines(x, y, z).clone()) : null;
	}

	/** Turns the block into air; false when it was air already. */
	public boolean breakNaturally() {
		boolean wasBlock = getTypeId() != 0;
		world.set(x, y, z, 0, 0);
		return wasBlock;
	}
}
