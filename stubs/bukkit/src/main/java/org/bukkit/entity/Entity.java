// Stand-in for the host API's Entity (not the real one): an entity in the stand-in world. Its
// type is the kind's name in capitals ("PLAYER", "ZOMBIE", "CAVESPIDER").
package org.bukkit.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

	private static final List<Class<? extends Entity>> KINDS = List.of(Bat.class, Blaze.class, CaveSpider.class,
			Chicken.class, Cow.class, Creeper.class, Enderman.class, Ghast.class, Giant.class, Horse.class,
			IronGolem.class, MagmaCube.class, Ocelot.class, Pig.class, Sheep.class, Skeleton.class, Slime.class,
			Snowman.class, Spider.class, Squid.class, Villager.class, Witch.class, Wither.class, Wolf.class, Zombie.class);

	private int id;
	private World world;
	private Location location;

	/** A new entity of the kind named (case ignored), or null for an unknown kind. */
	public static Entity create(String kind) {
		for (Class<? extends Entity> c : KINDS) {
			if (c.getSimpleName().equalsIgnoreCase(kind)) {
				try {
					return c.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}

	public void spawn(int id, World world, int x, int y, int z) {
		this.id = id;
		this.world = world;
		moveTo(x, y, z, 0);
	}

	public void moveTo(double x, double y, double z, float yaw) {
		location = new Location(world, x, y, z, yaw);
	}

	public String getType() {
		return getClass().getSimpleName().toUpperCase();
	}

	public Location getLocation() {
		return location;
	}

	public int getEntityId() {
		return id;
	}

	public World getWorld() {
		return world;
	}
}
