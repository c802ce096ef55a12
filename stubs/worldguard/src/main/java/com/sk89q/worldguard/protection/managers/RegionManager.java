// Stand-in for WorldGuard's RegionManager (not the real one): the regions of one world by id.
package com.sk89q.worldguard.protection.managers;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldguard.protection.regions.CuboidRegion;

public class RegionManager {

	private final Map<String, CuboidRegion> regions = new HashMap<>();

	public void addRegion(String id, CuboidRegion region) {
		regions.put(id, region);
	}

	public boolean hasRegion(String id) {
		return regions.containsKey(id);
	}

	public CuboidRegion getRegion(String id) {
		return regions.get(id);
	}
}
