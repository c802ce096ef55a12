package nez.sensors;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The admin's jobs at the console: start and stop, /sensors, /senmanage, the autosave. */
class ConsoleJobsTest {

	/**
	 * Two saved sensors in flow-style YAML: door at 5,64,5, whose block serverWithSensors places,
	 * and gone at 9,64,9, which never gets a block, so loading must drop it.
	 */
	static final String SENSORS = "sensors:\n"
			+ "  door: {name: door, owner: alice, x: 5, y: 64, z: 5, type: line, facing: n, active: true, locked: false,"
			+ " detectedEntities: [player], permitedPlayers: [], worldName: world}\n"
			+ "  gone: {name: gone, owner: bob, x: 9, y: 64, z: 9, type: line, facing: n, active: true, locked: false,"
			+ " detectedEntities: [player], permitedPlayers: [], worldName: world}\n";

	/**
	 * One fresh folder per test; every server of a test lives in it, so files carry over between
	 * that test's runs.
	 */
	@TempDir
	Path dir;

	/** A server whose saved sensors are "door", with its block in the world, and "gone", without. */
	StandInServer serverWithSensors() throws Exception {
		// This run starts and stops the server once, only so that the world holds a block at
		// door's place.
		StandInServer server = new StandInServer(dir);
		server.run("setblock 5 64 5 23");
		// Written after that run, so the save the server makes when it stops can't replace this
		// list.
		server.writeSensors(SENSORS);
		return server;
	}

	@Test
	void startAndStopSaveAndLoadTheSensors() throws Exception {
		StandInServer server = new StandInServer(dir);
		// A first run on an empty folder must find no sensors and still write config.yml and the
		// backup file.
		String first = server.run();
		assertTrue(first.contains("[Sensors] No sensors entities found."), first);
		assertTrue(server.file("config.yml").contains("id: 23"));
		assertTrue(Files.exists(dir.resolve("plugins/Sensors/backup_sensors_list.yml")));

		server.run("setblock 5 64 5 23");
		server.writeSensors(SENSORS);
		// The second run loads the hand-written list: only gone, which lacks its block, is
		// reported and removed, and door's coordinates must not appear at all.
		String second = server.run();
		assertTrue(second.contains("[Sensors] Sensor at (9,64,9) doesn't exist. Removing..."), second);
		assertFalse(second.contains("(5,64,5)"), second);
		// The removal must reach both the list and its backup.
		for (String file : new String[] { "sensors_list.yml", "backup_sensors_list.yml" }) {
			assertTrue(server.file(file).contains("door:"), file);
			assertFalse(server.file(file).contains("gone:"), file);
		}
		// A third run loads door back from the saved file, so senmanage can still find it by name.
		String third = server.run("senmanage door lock");
		assertTrue(third.contains("[Sensors] Sensor has been locked."), third);
	}

	@Test
	void sensorsCommandActsOnAllSensors() throws Exception {
		StandInServer server = serverWithSensors();
		// A bare "sensors" prints the usage, which must name activate_all; the two replies after
		// it must come back to back in the order typed.
		String out = server.run("sensors", "sensors deactivate_all", "sensors lock_all", "sensors save");
		assertTrue(out.contains("/sensors activate_all|"), out);
		assertTrue(out.contains("[Sensors] All sensors has been deactivated.\n[Sensors] All sensors has been locked."), out);
		assertTrue(server.file("sensors_list.yml").contains("active: false"));
		assertTrue(server.file("sensors_list.yml").contains("locked: true"));

		// The next run starts from the deactivated and locked state saved above, undoes both, and
		// backup must write the undone values.
		out = server.run("sensors activate_all", "sensors unlock_all", "sensors backup");
		assertTrue(out.contains("Backuped file of sensors list has been created."), out);
		assertTrue(server.file("backup_sensors_list.yml").contains("active: true"));
		assertTrue(server.file("backup_sensors_list.yml").contains("locked: false"));

		// The saved list is edited on disk to a maxRange of 4 before the run, so sensors reload
		// has to read the file anew.
		String saved = server.file("sensors_list.yml").replace("maxRange: 0", "maxRange: 4");
		server.writeSensors(saved);
		out = server.run("sensors reload", "senmanage door maxrange", "sensors destroy_all", "sensors save", "block 5 64 5");
		assertTrue(out.contains("Sensors list has been loaded again from the file."), out);
		assertTrue(out.contains("All sensors has been destroyed.\n[Sensors] Saving all sensors to the file..."), out);
		// "0 0" is what the probe of 5 64 5 prints once destroy_all has removed door's block.
		assertTrue(out.contains("\n0 0\n"), out);
		assertFalse(server.file("sensors_list.yml").contains("door"));
	}

	@Test
	void senmanageChangesOneSensor() throws Exception {
		StandInServer server = serverWithSensors();
		// Valid changes mixed with bad input: a non-numeric range, missing arguments, a negative
		// height, an unknown name and a bare name; only the valid ones may change the sensor.
		String out = server.run("senmanage door deactivate", "senmanage door lock", "senmanage door addplayer carol",
				"senmanage door addplayer dave", "senmanage door removeplayer carol", "senmanage door maxrange 7",
				"senmanage door maxheight 2", "senmanage door maxrange far", "senmanage door addplayer",
				"senmanage door maxheight", "senmanage door maxheight -1", "senmanage nope lock", "senmanage door", "sensors save");
		for (String line : new String[] { "Sensor has been deactivated.", "Sensor has been locked.",
				"Player carol had been removed from the permitted list.", "Sensors max range has been changed to 7",
				"The third argument is not numeric.", "Missing argument (player name)", "Missing argument (max height number)",
				"Sensors max height can't be less than 0", "Sensor named 'nope' not found.", "Too few arguments.\n/senmanage NAME" })
			assertTrue(out.contains(line), line + " in " + out);
		// Carol was added and then removed while dave stayed, so the list must hold dave and no
		// carol.
		String saved = server.file("sensors_list.yml");
		for (String value : new String[] { "active: false", "locked: true", "- dave", "maxRange: 7", "maxHeight: 2" })
			assertTrue(saved.contains(value), value + " in " + saved);
		assertFalse(saved.contains("carol"));

		out = server.run("senmanage door removeall", "senmanage door activate", "senmanage door unlock", "sensors save");
		assertTrue(server.file("sensors_list.yml").contains("permitedPlayers: []"));
		assertTrue(server.file("sensors_list.yml").contains("active: true"));

		// Alice joins as door's owner, so the destroy message is sent to her; the next assertion
		// checks it isn't printed as a plain console line.
		out = server.run("join alice", "senmanage door destroy", "block 5 64 5", "sensors save");
		assertTrue(out.contains("[to alice] [Sensors] Your sensor ('door') has been destroyed."), out);
		assertFalse(out.contains("\n[Sensors] Your sensor"), out);
		assertTrue(out.contains("\n0 0\n"), out);
		assertFalse(server.file("sensors_list.yml").contains("door"));
	}

	@Test
	@Timeout(60)
	void autosaveWritesTheSensorsAfterItsMinutes() throws Exception {
		// Sensors with their block already in place, as the autosave run below needs.
		StandInServer server = serverWithSensors();
		server.run();
		// runUntil never types stop and kills the server once "7 0" appears, so a save seen here
		// can only come from the autosave. The 5999 ticks and then 1 tick (6000 in all) put that
		// save between the two probes: the first prints 0 0, and the block set afterwards prints 7
		// 0.
		String out = server.runUntil("7 0", "senmanage door maxrange 9\ntick 5999\nblock 0 0 0\ntick 1\nsetblock 1 1 1 7\nblock 1 1 1\n");
		assertTrue(out.contains("0 0\n[Sensors] Saving all sensors to the file...\n7 0"), out);
		// maxRange 9 was set only in this killed run, so only the autosave can have written it.
		assertTrue(server.file("sensors_list.yml").contains("maxRange: 9"));
	}
}
