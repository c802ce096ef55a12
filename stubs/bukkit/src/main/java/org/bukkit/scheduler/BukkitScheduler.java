// Stand-in for the host API's scheduler (not the real one): tasks run on the console thread when
// the console line "tick" moves time. A task with a delay of 0 runs on the next tick; a period of
// 0 counts as 1.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	private static class Task {
		int id;
		Plugin plugin;
		Runnable runnable;
		long next;
		long period;
	}

	private final List<Task> tasks = new ArrayList<>();
	private int nextId = 1;
	private long tick;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable runnable, long delay) {
		return add(plugin, runnable, delay, -1);
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable runnable, long delay, long period) {
		return add(plugin, runnable, delay, Math.max(1, period));
	}

	private int add(Plugin plugin, Runnable runnable, long delay, long period) {
		Task task = new Task();
		task.id = nextId++;
		task.plugin = plugin;
		task.runnable = runnable;
		task.next = tick + Math.max(1, delay);
		task.period = period;
		tasks.add(task);
		return task.id;
	}

	public void cancelTask(int id) {
		tasks.removeIf(task -> task.id == id);
	}

	public void cancelTasks(Plugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	/** Moves time one tick on, running the tasks that are due in the order they were scheduled. */
	public void tick() {
		tick++;
		for (Task task : new ArrayList<>(tasks)) {
			if (!tasks.contains(task) || task.next > tick) continue;
			if (task.period < 0) tasks.remove(task);
			else task.next += task.period;
			try {
				task.runnable.run();
			} catch (RuntimeException e) {
				Server.print("error in task " + task.id + ": " + e);
				e.printStackTrace();
			}
		}
	}
}
