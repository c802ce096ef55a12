// Stand-in for the WorldGuard plug-in (not the real one). At enable it reads its data folder's
// regions.yml, whose cuboids the admin writes per world:
//   world:
//     home:
//       min: [0, 0, 0]
//       max: [10, 255, 10]
package com.sk89q.worldguard.bukkit;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.CuboidRegion;

public class WorldGuardPlugin extends JavaPlugin {

	private final Map<String, RegionManager> managers = new HashMap<>();

	@Override
	public void onEnable() {
		FileConfiguration regions = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "regions.yml"));
		for (String world : regions.getKeys(false)) {
			RegionManager manager = new RegionManager();
			FileConfiguration section = regions.getConfigurationSection(world);
			for (String id : section.getKeys(false)) {
				List<Integer> min = section.getIntegerList(id + ".min");
				List<Integer> max = section.getIntegerList(id + ".max");
				manager.addRegion(id, new CuboidRegion(min, max));
			}
			managers.put(world, manager);
		}
	}

	/** The regions of the world; none where regions.yml names no region in it. */
	public RegionManager getRegionManager(World world) {
		return managers.computeIfAbsent(world.getName(), name -> new RegionManager());
	}
}
