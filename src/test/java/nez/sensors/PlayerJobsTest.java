package nez.sensors;

import static nez.sensors.StandInServer.assertSaid;
import static nez.sensors.StandInServer.times;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The players' jobs, each typed as a player would at the stand-in server. */
class PlayerJobsTest {

	/** Alice, an op, makes the line sensor "gate" at 0 64 5; she stands at 0 64 0 looking at it. */
	static final String GATE = "join alice op\nalice: /newsensor gate\nalice: place 23 0 64 5";

	/**
	 * Fresh per test; a subfolder of it holds each further server a test starts.
	 */
	@TempDir
	Path dir;

	@Test
	void newsensorThenTheBlockMakesALineSensor() throws Exception {
		StandInServer server = new StandInServer(dir);
		// Carol has sensor.create and dave has not. The 13-letter name is refused and the
		// 12-letter one accepted, which pins the limit at 12, and repeating that name after the
		// block is placed hits the duplicate check.
		String out = server.run("join carol", "join dave", "perm carol sensor.create", "carol: /newsensor abcdefghijklm",
				"carol: /newsensor", "carol: /newsensor a b", "dave: /newsensor mine", "carol: /newsensor abcdefghijkl",
				"carol: place 23 0 64 5", "carol: /newsensor abcdefghijkl");
		assertSaid(out, "carol: Too long sensor name. Max lenght: 12.", "carol: Too few arguments\ncarol: /newsensor NAME",
				"carol: Too many arguments\ncarol: /newsensor NAME", "dave: You don't have permission to create sensors.",
				"carol: The line sensor 'abcdefghijkl' has been created.", "carol: The sensor with that name already exists.");
		// The file must show carol as owner and the defaults a new line sensor gets.
		String saved = server.file("sensors_list.yml");
		for (String value : new String[] { "abcdefghijkl:", "owner: carol", "facing: n", "active: true", "locked: false", "- player" })
			assertTrue(saved.contains(value), value + " in " + saved);
	}

	@Test
	void breakingTheBlockRemovesTheSensor() throws Exception {
		StandInServer server = new StandInServer(dir);
		// Each break is tried by a player short of one more condition: bob lacks
		// sensor.line.destroy, then has it but isn't the owner, and alice owns the sensor while it
		// is locked. The probe after each break reads 23 0 while the block stands and 0 0 once the
		// last break removes it.
		String out = server.run(GATE, "join bob", "bob: break 0 64 5", "block 0 64 5", "perm bob sensor.line.destroy",
				"bob: break 0 64 5", "block 0 64 5", "alice: /senmanage gate lock", "alice: break 0 64 5", "block 0 64 5",
				"alice: /senmanage gate unlock", "alice: break 0 64 5", "block 0 64 5");
		assertSaid(out, "bob: You don't have permission to destroy this sensor type.\n23 0",
				"bob: You don't have permission to destroy somebody's else sensors.\n23 0",
				"alice: This sensor is locked. Access denied.\n23 0", "alice: Sensor has been destroyed.\n0 0");
		assertFalse(server.file("sensors_list.yml").contains("gate"));
	}

	@Test
	void mysensorsListsTheOwnSensors() throws Exception {
		// Bob owns nothing, so his header is followed at once by alice's; her two entries are
		// checked apart because their order isn't asserted.
		String out = new StandInServer(dir).run(GATE, "alice: /newsensor yard", "alice: place 23 3 64 5", "join bob",
				"bob: /mysensors", "alice: /mysensors");
		assertSaid(out, "bob: Your sensors:\nalice: Your sensors:\nalice: - ");
		assertTrue(out.contains("- gate") && out.contains("- yard"), out);
	}

	@Test
	void signMenuChangesTheSensor() throws Exception {
		StandInServer server = new StandInServer(dir);
		// Going by the assertions, a right click on the sign moves the > marker to the next entry
		// and a left click picks it; the probes after tick 1 and tick 30 see the opening animation
		// and then the finished menu.
		String out = server.run(GATE, "alice: /smenu", "alice: sign 0 64 4", "tick 1", "block 0 64 4", "tick 30", "block 0 64 4",
				// active: false, then BACK from the type menu
				"alice: right 0 64 4", "alice: left 0 64 4", "alice: right 0 64 4", "alice: left 0 64 4",
				"alice: left 0 64 4", times(3, "alice: right 0 64 4"), "alice: left 0 64 4", "block 0 64 4",
				// det. entities: bat, then BACK
				times(4, "alice: right 0 64 4"), "alice: left 0 64 4", "alice: left 0 64 4", times(26, "alice: right 0 64 4"),
				"alice: left 0 64 4",
				// range 2, then TRIGGER, then EXIT
				times(5, "alice: right 0 64 4"), "alice: left 0 64 4", times(2, "alice: right 0 64 4"), "alice: left 0 64 4",
				times(8, "alice: right 0 64 4"), "alice: left 0 64 4", "block 0 64 4", times(9, "alice: right 0 64 4"),
				"block 0 64 4", "alice: left 0 64 4", "block 0 64 4", "sensors save",
				// a locked sensor, and a sign beside none
				"alice: /senmanage gate lock", "alice: /smenu", "alice: sign 0 64 4", "block 0 64 4", "alice: sign 7 64 4");
		// Each sign probe prints its two numbers and then the sign's four lines joined by " | ".
		assertSaid(out, "68 0 Sensor menu | Opening... | []     | ", "68 0 [Sensor menu] | >type |  active |  reaction type",
				"alice: Sensor gate is now disabled", "68 0 [Sensor menu] | >type |  active |  reaction type\n",
				"alice: New sensing range set to 2", "alice: Sensor 'gate' has been triggered by player\n68 0 [Sensor menu] | >type",
				"68 0 [Sensor menu] |  detectOwner |  TRIGGER | >EXIT\n0 0", "alice: This sensor is locked. Access denied.\n0 0",
				"alice: You must put a sign next to the sensor.");
		String saved = server.file("sensors_list.yml");
		for (String value : new String[] { "active: false", "- bat", "maxRange: 2" })
			assertTrue(saved.contains(value), value + " in " + saved);

		// With the menu animation turned off, the first probe right after placing the sign must
		// already show the finished menu.
		StandInServer still = new StandInServer(dir.resolve("still")).config("animation_menu_open: true", "animation_menu_open: false");
		out = still.run(GATE, "alice: /smenu", "alice: sign 0 64 4", "block 0 64 4");
		assertSaid(out, "68 0 [Sensor menu] | >type |  active |  reaction type");

		// two menus opened together, a click from another side and from the sign's own column, two sidebars, an ordinary sign
		out = new StandInServer(dir.resolve("two")).run(GATE, "join bob op", "bob: /newsensor door", "bob: place 23 6 64 5", "alice: /smenu",
				"alice: sign 0 64 4", "tick 5", "bob: tp 6 64 0", "bob: /smenu", "bob: sign 6 64 4", "tick 40", "alice: right 0 64 4", "tick 2",
				"block 0 64 4", "alice: left 0 64 4", "alice: tp 0 64 0 90", "alice: left 0 64 4", "alice: tp 0 64 4", "alice: right 0 64 4",
				"alice: left 0 64 4", "alice: tp 0 64 0 0", "alice: left 0 64 4", "alice: /sinfo gate", "bob: /sinfo door", "board alice",
				"alice: /sstatus", "bob: /sstatus", "board alice", "board bob", "join carol", "setblock 9 64 9 68", "carol: right 9 64 9");
		// "Sensor 'gate'\n5 x: 0" is a sidebar as the board probe prints it, each score followed
		// by its label.
		assertSaid(out, "68 0 [Sensor menu] |  type | >active |  reaction type\nalice: Sensor gate is now enabled",
				"Sensor 'gate'\n5 x: 0\n4 y: 64", "Sensor stats\n0 gate\nSensor stats\n0 door\n");
		// Carol's click on that sign must get no message whatsoever.
		assertFalse(out.contains("[to carol]"), out);
	}

	@Test
	void objectSensorWatchesItsObject() throws Exception {
		// time_between_msg 0 lets every detection print. Through the menu alice makes gate an
		// object sensor. Her picks are then refused in turn: the block at 2 64 6 is unsuitable, 20
		// 64 5 lies 20.0 away against a maximum of 5.0, and from 0 70 0 the height difference is
		// too big. Only the pick of 3 64 5 from 0 64 0 is accepted.
		StandInServer server = new StandInServer(dir).config("time_between_msg: 10", "time_between_msg: 0");
		String out = server.run(GATE, "join bob", "setblock 3 64 5 69", "setblock 20 64 5 69", "setblock 2 64 6 1",
				"alice: /smenu", "alice: sign 0 64 4", "tick 31", "alice: left 0 64 4", times(2, "alice: right 0 64 4"),
				"alice: left 0 64 4", "alice: right 2 64 6", "alice: right 20 64 5", "alice: tp 0 70 0", "alice: right 3 64 5",
				"alice: tp 0 64 0", "alice: right 3 64 5", "alice: left 3 64 5", "tick 10", "block 0 0 0", "bob: right 3 64 5",
				"setblock 3 64 5 69 8", "tick 10", "setblock 3 64 5 0", "tick 10", "sensors save");
		// Between the probe after the assignment and the final save exactly these two detection
		// messages are expected, from bob's click and the changes to the object's block.
		assertSaid(out, "alice: Sensors type has been changed to: object sensor", "alice: You can't choose this block for an object sensor.",
				"alice: Distance from the sensor too big (max: 5.0, yours: 20.0). Try again.",
				"alice: Height difference from the sensor too big (max: 3.0)", "alice: The object has been assigned.\n0 0\n"
						+ "alice: Sensor 'gate' has been detected the object use/damage!\n"
						+ "alice: Sensor 'gate' has been detected the object use/damage!\n[Sensors] Saving");
		assertTrue(server.file("sensors_list.yml").contains("assignedObjEnabled: false"));
	}

	@Test
	void lineAndAreaSensorsDetectTheirKinds() throws Exception {
		StandInServer server = new StandInServer(dir);
		// Bob stepping to 0 64 2, in front of gate, triggers it; the blocks set beside gate read
		// data 8 after the trigger and data 0 again once every sensor is deactivated.
		String out = server.run(GATE, "alice: /newsensor pillar", "alice: place 23 0 63 0", "setblock 1 64 5 69", "setblock -1 64 5 69", "join bob", "bob: tp 0 64 2", "tick 10",
				"block 1 64 5", "block -1 64 5", "alice: /sensors deactivate_all", "tick 20", "block 1 64 5");
		assertSaid(out, "alice: Sensor 'gate' has been triggered by player\n69 8\n69 8\n", "All sensors has been deactivated.\n69 0");

		// The area sensor is loaded from the file: the zombie at 0 64 12 goes unseen (0 0), while
		// the one at 3 65 9 triggers it.
		server = StandInServer.withSensor(dir.resolve("saved"), "owner: alice, type: area, detectedEntities: [zombie], reactionType: 0");
		out = server.run("join alice", "spawn zombie 0 64 12", "tick 10", "block 0 0 0", "spawn zombie 3 65 9", "tick 10");
		assertSaid(out, "0 0\nspawned zombie 3\nalice: Sensor 'gate' has been triggered by zombie");
	}

	@Test
	void sennameTellsTheSensorsName() throws Exception {
		// The first click on 9 64 9 isn't a sensor. After a hit the check ends, so the second
		// click on gate reports nothing, and a second /senname cancels the check.
		String out = new StandInServer(dir).run(GATE, "alice: /sname", "alice: left 9 64 9", "alice: left 0 64 5", "alice: left 0 64 5",
				"alice: /senname", "alice: /senname");
		assertSaid(out, "alice: Now click at the sensor.\nalice: This is not a sensor.", "alice: Sensors name: gate\nalice: Now click",
				"alice: Sensors name checking cancelled.");
		// Exactly one report of the name, which shows the check stopped after its first hit.
		assertEquals(1, out.split("Sensors name: gate").length - 1, out);
	}

	@Test
	void sidebarsShowTheSensors() throws Exception {
		// Alice's sidebar score reads 0 before she steps in front of gate, 1 at 0 64 2 and 0 at 4
		// 64 2 off the line. Bob doesn't own gate, so both /sinfo and /sensors with its name
		// answer not found. After /shide the board prints none.
		String out = StandInServer.withSensor(dir.resolve("saved"), "owner: alice, detectedEntities: [player], detectOwner: true, reactionType: 1").run("join alice",
				"join bob", "alice: /sstatus", "board alice", "alice: tp 0 64 2", "tick 10", "board alice", "alice: tp 4 64 2", "tick 10",
				"board alice", "alice: /sinfo gate", "board alice", "bob: /sinfo gate", "bob: /sensors gate", "alice: /shide", "board alice");
		assertSaid(out, "Sensor stats\n0 gate\nSensor stats\n1 gate\nSensor stats\n0 gate\n",
				"Sensor 'gate'\n5 x: 0\n4 y: 64\n3 z: 5\n2 type: line\n1 active: true\n0 locked: false\n",
				"bob: Sensor named 'gate' not found.\nbob: Sensor named 'gate' not found.\nnone");
	}

	@Test
	void playerFormsOfSensorsAndSenmanageNeedTheirPermissions() throws Exception {
		StandInServer server = new StandInServer(dir);
		// Each command is tried before and after one more node is granted. Unlocking alice's
		// sensor still fails with manage_any alone and works once locking.unlock_sensor is added,
		// while addplayer on it needs control_sb_else_sensor as well as add_player.
		String out = server.run(GATE, "join bob", "bob: /sensors lock_all", "perm bob commands.locking.lock_all", "bob: /sensors lock_all", "bob: /sensors unlock_all",
				"bob: /senmanage gate unlock", "perm bob commands.manage_any", "bob: /senmanage gate unlock",
				"perm bob commands.locking.unlock_sensor", "bob: /senmanage gate unlock", "perm bob commands.add_player",
				"bob: /senmanage gate addplayer carol", "perm bob sensor.control_sb_else_sensor", "bob: /senmanage gate addplayer carol",
				"bob: /senmanage gate addplayer", "perm bob commands.trigger", "bob: /senmanage gate trigger", "bob: /senmanage gate fly",
				"bob: /sensors save", "perm bob commands.save", "bob: /sensors save");
		assertSaid(out, "bob: [Sensors] Access to this command denied\nbob: All sensors has been locked.",
				"bob: [Sensors] Access to this command denied\nbob: [Sensors] Access to this command denied\nbob: Sensor has been unlocked.",
				"bob: You don't have permission to manipulate somebodys else sensors.\nbob: Player carol has been added",
				"bob: Missing argument (player name)", "alice: Sensor 'gate' has been triggered by player\nbob: Sensor has been triggered.",
				"bob: There is no such a command for a sensor.", "bob: [Sensors] Access to this command denied\n[Sensors] Saving");
		// unlock_all was never granted, so it must not have run even though senmanage unlocked
		// gate.
		assertFalse(out.contains("All sensors has been unlocked."), out);
		assertTrue(server.file("sensors_list.yml").contains("- carol"));
		assertTrue(server.file("sensors_list.yml").contains("locked: false"));
	}

	@Test
	void senhelpPrintsTheHelp() throws Exception {
		// Bob has no permissions, so the help needs none.
		String out = new StandInServer(dir).run("join bob", "bob: /senhelp");
		assertSaid(out, "bob: Sensors help:\nbob: I. Creating sensor:", "bob: 2. Click on a sensor and its name will display.");
	}

	@Test
	void quittingWhileCreatingStartsOver() throws Exception {
		// Bob quits between /newsensor and placing the block. After he rejoins the placement
		// creates nothing, his list is empty, and only a new /newsensor leads to a sensor.
		String out = new StandInServer(dir).run("join bob", "perm bob sensor.create", "bob: /newsensor gate", "quit bob", "join bob",
				"perm bob sensor.create", "bob: place 23 0 64 5", "bob: /mysensors", "bob: /newsensor gate", "bob: place 23 0 64 6");
		assertSaid(out, "bob: Your sensors:\nbob: You've chosen", "bob: The line sensor 'gate' has been created.");
	}
}
