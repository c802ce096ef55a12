// Stand-in for the host API's World (not the real one): block ids and data by position, the sign
// lines, and the entities in it. Its blocks are written to FOLDER/blocks.txt at stop and read
// back at start, one "x y z id data" a line.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class World {

	private final String name;
	private final File file;
	private final Map<String, int[]> blocks = new HashMap<>();
	private final Map<String, String[]> signs = new HashMap<>();
	final List<Entity> entities = new ArrayList<>();

	World(String name, File folder) {
		this.name = name;
		this.file = new File(folder, "blocks.txt");
		try {
			if (file.exists()) for (String line : Files.readAllLines(file.toPath())) {
				String[] v = line.trim().split(" ");
				if (v.length == 5) set(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]), Integer.parseInt(v[4]));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void save() {
		StringBuilder out = new StringBuilder();
		blocks.forEach((key, v) -> out.append(key).append(' ').append(v[0]).append(' ').append(v[1]).append('\n'));
		try {
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public int getBlockTypeIdAt(int x, int y, int z) {
		return get(x, y, z)[0];
	}

	/** The entities of the world that are instances of any of the classes, players included. */
	public Collection<Entity> getEntitiesByClasses(Class<?>... classes) {
		List<Entity> found = new ArrayList<>();
		for (Entity e : entities) {
			for (Class<?> c : classes) {
				if (c.isInstance(e)) {
					found.add(e);
					break;
				}
			}
		}
		return found;
	}

	/** Id and data of the block; air, {0, 0}, where nothing was set. */
	public int[] get(int x, int y, int z) {
		return blocks.getOrDefault(x + " " + y + " " + z, new int[2]);
	}

	/** Sets id and data; a sign (63 or 68) keeps its lines, any other id drops them. */
	public void set(int x, int y, int z, int id, int data) {
		String key = x + " " + y + " " + z;
		if (id == 0) blocks.remove(key);
		else blocks.put(key, new int[] { id, data });
		if (id != 63 && id != 68) signs.remove(key);
	}

	/** The four lines of the sign at that place, which the caller may change. */
	public String[] signLines(int x, int y, int z) {
		return signs.computeIfAbsent(x + " " + y + " " + z, k -> new String[] { "", "", "", "" });
	}
}
