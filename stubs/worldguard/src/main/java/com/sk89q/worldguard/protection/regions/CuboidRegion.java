// Stand-in for a WorldGuard region (not the real one): a cuboid between two corners, both
// inside it.
package com.sk89q.worldguard.protection.regions;

import java.util.List;

public class CuboidRegion {

	private final List<Integer> min;
	private final List<Integer> max;

	public CuboidRegion(List<Integer> min, List<Integer> max) {
		this.min = min;
		this.max = max;
	}

	public boolean contains(int x, int y, int z) {
		return min.get(0) <= x && x <= max.get(0) && min.get(1) <= y && y <= max.get(1) && min.get(2) <= z && z <= max.get(2);
	}
}
