// Stand-in for the host game server (not the real Bukkit server): it loads the plug-ins in
// plugins/, keeps the world "world" and its players and entities, counts ticks, and reads one
// console line at a time from standard input (see the README for the lines it takes).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Arrays;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class Server {

	private final PluginManager pluginManager;
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final World world;
	private int nextEntityId = 1;
	private boolean running = true;

	final CommandSender console = new CommandSender() {
		public void sendMessage(String message) { print(message); }
	};

	public Server(File folder) {
		Bukkit.server = this;
		world = new World("world", new File(folder, "world"));
		pluginManager = new PluginManager(this, new File(folder, "plugins"));
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		server.pluginManager.loadAndEnable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while (server.running && (line = in.readLine()) != null) {
			try {
				server.handle(line.trim());
			} catch (RuntimeException e) {
				server.print("error: " + e);
				e.printStackTrace();
			}
		}
		server.stop();
	}

	/** Prints a line to the console, colour codes removed. */
	public static void print(String text) {
		System.out.println(text.replaceAll("\u00a7.", ""));
	}

	public PluginManager getPluginManager() { return pluginManager; }

	public Collection<Player> getOnlinePlayers() {
		List<Player> players = new ArrayList<>();
		for (Entity e : world.entities) if (e instanceof Player) players.add((Player) e);
		return players;
	}

	public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

	public List<World> getWorlds() { return List.of(world); }

	public BukkitScheduler getScheduler() { return scheduler; }

	Player getPlayer(String name) {
		for (Player p : getOnlinePlayers()) if (p.getName().equalsIgnoreCase(name)) return p;
		return null;
	}

	private void stop() {
		pluginManager.disableAll();
		world.save();
		running = false;
	}

	private void handle(String line) {
		if (line.isEmpty() || line.startsWith("#")) return;
		String[] w = line.split("\\s+");
		if (w[0].endsWith(":")) {
			String name = w[0].substring(0, w[0].length() - 1);
			Player p = getPlayer(name);
			if (p == null) print("no player " + name);
			else playerAction(p, line.substring(w[0].length()).trim(), w);
			return;
		}
		switch (w[0]) {
		case "tick":
			for (int i = Integer.parseInt(w[1]); i > 0; i--) scheduler.tick();
			break;
		case "join": {
			Player p = new Player(w[1], w.length > 2 && w[2].equals("op"));
			// Each joining player takes the next entity id and stands at 0, 64, 0 with yaw 0 in
			// the one world.
			p.spawn(nextEntityId++, world, 0, 64, 0);
			world.entities.add(p);
			call(new PlayerJoinEvent(p));
			break;
		}
		case "quit": {
			Player p = getPlayer(w[1]);
			if (p == null) { print("no player " + w[1]); break; }
			call(new PlayerQuitEvent(p));
			world.entities.remove(p);
			break;
		}
		case "perm":
			if (getPlayer(w[1]) == null) print("no player " + w[1]);
			else getPlayer(w[1]).permissions.add(w[2]);
			break;
		case "setblock":
			world.set(num(w[1]), num(w[2]), num(w[3]), num(w[4]), w.length > 5 ? num(w[5]) : 0);
			break;
		case "block": {
			Block b = world.getBlockAt(num(w[1]), num(w[2]), num(w[3]));
			String text = b.getTypeId() + " " + b.getData();
			if (b.getState() instanceof Sign) text += " " + String.join(" | ", world.signLines(b.getX(), b.getY(), b.getZ()));
			print(text);
			break;
		}
		case "spawn": {
			Entity e = Entity.create(w[1]);
			if (e == null) { print("unknown kind " + w[1]); break; }
			e.spawn(nextEntityId++, world, num(w[2]), num(w[3]), num(w[4]));
			world.entities.add(e);
			print("spawned " + w[1] + " " + e.getEntityId());
			break;
		}
		case "move":
			for (Entity e : world.entities)
				if (e.getEntityId() == num(w[1])) e.moveTo(num(w[2]), num(w[3]), num(w[4]), e.getLocation().getYaw());
			break;
		case "board":
			printBoard(getPlayer(w[1]));
			break;
		case "stop":
			running = false;
			break;
		default:
			pluginManager.dispatch(console, line);
		}
	}

	private void playerAction(Player p, String action, String[] w) {
		switch (w[1]) {
		case "tp":
			p.moveTo(num(w[2]), num(w[3]), num(w[4]), w.length > 5 ? Float.parseFloat(w[5]) : p.getLocation().getYaw());
			break;
		case "place": {
			Block b = world.getBlockAt(num(w[3]), num(w[4]), num(w[5]));
			int oldId = b.getTypeId(), oldData = b.getData();
			world.set(b.getX(), b.getY(), b.getZ(), num(w[2]), 0);
			// The block is set before the event, so handlers see it placed; a cancel puts back the
			// old id and data.
			if (call(new BlockPlaceEvent(p, b)).isCancelled()) world.set(b.getX(), b.getY(), b.getZ(), oldId, oldData);
			break;
		}
		case "break": {
			Block b = world.getBlockAt(num(w[2]), num(w[3]), num(w[4]));
			if (!call(new BlockBreakEvent(p, b)).isCancelled()) world.set(b.getX(), b.getY(), b.getZ(), 0, 0);
			break;
		}
		case "sign": {
			Block b = world.getBlockAt(num(w[2]), num(w[3]), num(w[4]));
			int oldId = b.getTypeId(), oldData = b.getData();
			// Always a wall sign (68) with every word after the coordinates on line one; e.g.
			// "alice: sign 1 2 3 [shop] 5" gives "[shop] 5", "", "", "".
			world.set(b.getX(), b.getY(), b.getZ(), 68, 0);
			String text = String.join(" ", Arrays.copyOfRange(w, Math.min(5, w.length), w.length));
			SignChangeEvent event = call(new SignChangeEvent(p, b, new String[] { text, "", "", "" }));
			if (event.isCancelled()) world.set(b.getX(), b.getY(), b.getZ(), oldId, oldData);
			else if (b.getTypeId() == 68) for (int i = 0; i < 4; i++) world.signLines(b.getX(), b.getY(), b.getZ())[i] = event.getLine(i);
			break;
		}
		case "left":
		case "right":
			call(new PlayerInteractEvent(p, w[1].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK,
					world.getBlockAt(num(w[2]), num(w[3]), num(w[4]))));
			break;
		default:
			if (action.startsWith("/")) pluginManager.dispatch(p, action.substring(1));
			else print("unknown action " + w[1]);
		}
	}

	private <T extends Event> T call(T event) {
		pluginManager.callEvent(event);
		return event;
	}

	private void printBoard(Player p) {
		Scoreboard board = p == null ? null : p.getScoreboard();
		Objective sidebar = board == null ? null : board.getSidebar();
		if (sidebar == null) { print("none"); return; }
		print(sidebar.getDisplayName());
		sidebar.getSetScores().entrySet().stream()
				.sorted(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()).thenComparing(Map.Entry.comparingByKey()))
				.forEach(e -> print(e.getValue() + " " + e.getKey()));
	}

	private static int num(String s) {
		return Integer.parseInt(s);
	}
}
