/*
 * Checks the rules that sensing and creating follow, mostly on servers from withSensor, which hold
 * one saved sensor gate at 0 64 5 facing n. time_between_msg is set to 0 where every detection
 * must print. scans turns positions into move, wait and probe lines, so for each position the
 * output shows either a warning or nothing, then "0 0". join concatenates those arrays into one
 * run. Each test matches a whole stretch of output, so the order of warnings and probes matters.
 */
package nez.sensors;

import static nez.sensors.StandInServer.assertSaid;
import static nez.sensors.StandInServer.withSensor;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the players' jobs rest on. */
class RulesTest {

	/**
	 * The warning expected each time the zombie is seen.
	 */
	static final String TRIGGERED = "alice: Sensor 'gate' has been triggered by zombie\n";

	@TempDir
	Path dir;

	/** Moves the zombie (entity 2, spawned by the caller) to each place in turn, and says what each scan reports. */
	static String[] scans(String... places) {
		// Three console lines per place: move, wait ten ticks, probe.
		String[] lines = new String[places.length * 3];
		for (int i = 0; i < places.length; i++) {
			lines[3 * i] = "move 2 " + places[i];
			lines[3 * i + 1] = "tick 10";
			// The probe of 0 0 0 prints a line that marks where one place's output ends.
			lines[3 * i + 2] = "block 0 0 0";
		}
		return lines;
	}

	static String[] join(String[] first, String... more) {
		// copyOf pads with nulls, which arraycopy then overwrites with the second part.
		String[] all = java.util.Arrays.copyOf(first, first.length + more.length);
		System.arraycopy(more, 0, all, first.length, more.length);
		return all;
	}

	@Test
	void limitPerPlayerSparesOpsUnlessLimitOps() throws Exception {
		// Four /newsensor and place pairs, each block two further along x; NAME is replaced per
		// player.
		String[] create = new String[8];
		for (int i = 0; i < 4; i++) {
			create[2 * i] = "NAME: /newsensor s" + i;
			create[2 * i + 1] = "NAME: place 23 " + (2 * i) + " 64 5";
		}
		String lines = String.join("\n", create);
		// Carol stops at three with the fourth refused. Alice, an op, gets all four; her copies
		// are renamed a0 to a3 and moved to z 9 so they don't clash with carol's.
		String out = new StandInServer(dir).run("join carol", "perm carol sensor.create", lines.replace("NAME", "carol"), "join alice op",
				lines.replace("NAME", "alice").replace(" s", " a").replace("64 5", "64 9"));
		assertSaid(out, "carol: The line sensor 's2' has been created.\ncarol: You've chosen a line sensor. Put a proper block on a ground, to create it.\n"
				+ "carol: Your sensor limit (3) has been exceded.", "alice: The line sensor 'a3' has been created.");

		// With limit_ops true the op is held to the same three.
		out = new StandInServer(dir.resolve("ops")).config("limit_ops: false", "limit_ops: true").run("join alice op",
				lines.replace("NAME", "alice"));
		assertSaid(out, "alice: The line sensor 's2' has been created.", "alice: Your sensor limit (3) has been exceded.");
	}

	@Test
	void newSensorFacesThePlayer() throws Exception {
		StandInServer server = new StandInServer(dir);
		// The expected facings are w for the sensor placed at yaw -90 and s for the one placed at
		// yaw 180.
		server.run("join alice op", "alice: tp 0 64 0 -90", "alice: /newsensor east", "alice: place 23 5 64 0",
				"alice: tp 0 64 0 180", "alice: /newsensor south", "alice: place 23 0 64 -5");
		String saved = server.file("sensors_list.yml");
		// The file's order of the two sensors isn't fixed, so either order passes.
		assertTrue(saved.matches("(?s).*east:.*facing: w.*south:.*facing: s.*") || saved.matches("(?s).*south:.*facing: s.*east:.*facing: w.*"), saved);
	}

	@Test
	void lineSensorSeesAlongItsFacingWithinRangeAndHeight() throws Exception {
		// Gate looks toward lower z. The expected output allows it to see 0 64 -5, ten blocks
		// away, but not 0 64 -6 at eleven, nothing behind it at z 7 or one block aside. It sees
		// two blocks above but not three, and not one below.
		String out = withSensor(dir, "owner: alice, detectedEntities: [zombie], reactionType: 0", "time_between_msg: 10", "time_between_msg: 0")
				.run(join(new String[] { "join alice", "spawn zombie 0 64 0" },
						scans("0 64 -5", "0 64 -6", "0 64 7", "1 64 3", "0 66 3", "0 67 3", "0 63 3")));
		assertSaid(out, "spawned zombie 2\n" + TRIGGERED + "0 0\n0 0\n0 0\n0 0\n" + TRIGGERED + "0 0\n0 0\n0 0\n[Sensors] Disabling");

		// An area sensor sees 3 64 9 but not 4 64 9, and again two blocks up but not three or one
		// down.
		out = withSensor(dir.resolve("area"), "owner: alice, type: area, detectedEntities: [zombie], reactionType: 0", "time_between_msg: 10",
				"time_between_msg: 0").run(join(new String[] { "join alice", "spawn zombie 0 64 0" },
						scans("3 64 9", "4 64 9", "0 66 5", "0 67 5", "0 63 5")));
		assertSaid(out, "spawned zombie 2\n" + TRIGGERED + "0 0\n0 0\n" + TRIGGERED + "0 0\n0 0\n0 0\n[Sensors] Disabling");
	}

	@Test
	void obstaclesHideFromALineSensor() throws Exception {
		// The block at 0 64 2 hides the zombie at 0 64 1 but not at 0 64 3 in front of it; once
		// the block is removed the same spot at 0 64 1 triggers.
		String out = withSensor(dir, "owner: alice, detectedEntities: [zombie], reactionType: 0", "time_between_msg: 10", "time_between_msg: 0")
				.run(join(new String[] { "join alice", "spawn zombie 0 64 0", "setblock 0 64 2 1" }, join(scans("0 64 1", "0 64 3"),
						"move 2 0 64 1", "setblock 0 64 2 0", "tick 10")));
		assertSaid(out, "spawned zombie 2\n0 0\n" + TRIGGERED + "0 0\n" + TRIGGERED + "[Sensors] Disabling");
	}

	@Test
	void ownerPermittedAndNinjaGoUndetected() throws Exception {
		// Owner alice, permitted bob, carol with sensor.ninja and dave each stand alone at 0 64 2
		// while the others wait at 9 64 9; only dave may trigger gate.
		String out = withSensor(dir, "owner: alice, detectedEntities: [player], permitedPlayers: [bob], reactionType: 0",
				"time_between_msg: 10", "time_between_msg: 0").run("join alice", "join bob", "join carol", "join dave",
						"perm carol sensor.ninja", "bob: tp 9 64 9", "carol: tp 9 64 9", "dave: tp 9 64 9", "alice: tp 0 64 2", "tick 10", "block 0 0 0", "alice: tp 9 64 9", "bob: tp 0 64 2",
						"tick 10", "block 0 0 0", "bob: tp 9 64 9", "carol: tp 0 64 2", "tick 10", "block 0 0 0", "carol: tp 9 64 9",
						"dave: tp 0 64 2", "tick 10", "block 0 0 0");
		assertSaid(out, "0 0\n0 0\n0 0\nalice: Sensor 'gate' has been triggered by player\n0 0");
	}

	@Test
	void warningsComeAtMostOncePerTimeBetweenMessages() throws Exception {
		// With the shipped time_between_msg, 50 ticks with the zombie in view must give exactly
		// one warning.
		String out = withSensor(dir, "owner: alice, detectedEntities: [zombie], reactionType: 0").run("join alice", "spawn zombie 0 64 3",
				"tick 50");
		assertFalse(out.replaceFirst("triggered by zombie", "").contains("triggered by zombie"), out);
		assertTrue(out.contains("triggered by zombie"), out);
	}

	@Test
	void leverModesSingleModulatedConstant() throws Exception {
		// The probe of this block reads data 11 while the sensor's signal is on and 3 when off; no
		// player joins, so the zombie is entity 1.
		String levers = "setblock 1 64 5 69 3";
		// Single: still 11 twenty ticks after the zombie leaves, 3 one tick later.
		String out = withSensor(dir, "owner: alice, detectedEntities: [zombie], reactionType: 1, redstoneSignalType: 0").run(levers,
				"spawn zombie 0 64 3", "tick 1", "move 1 9 64 9", "tick 19", "block 1 64 5", "tick 1", "block 1 64 5");
		assertSaid(out, "69 11\n69 3\n");

		// Modulated: 11 at ticks 1 and 15, 3 at 16 and 11 again at 31, though the zombie left at
		// tick 1.
		out = withSensor(dir.resolve("modulated"), "owner: alice, detectedEntities: [zombie], reactionType: 1, redstoneSignalType: 1").run(
				levers, "spawn zombie 0 64 3", "tick 1", "move 1 9 64 9", "block 1 64 5", "tick 14", "block 1 64 5", "tick 1",
				"block 1 64 5", "tick 15", "block 1 64 5");
		assertSaid(out, "69 11\n69 11\n69 3\n69 11\n");

		// Constant: still 11 sixty ticks after the zombie left.
		out = withSensor(dir.resolve("constant"), "owner: alice, detectedEntities: [zombie], reactionType: 1, redstoneSignalType: 2").run(
				levers, "spawn zombie 0 64 3", "tick 1", "move 1 9 64 9", "tick 60", "block 1 64 5");
		assertSaid(out, "69 11\n");
	}

	@Test
	void opsGoUndetectedUnlessDetectOps() throws Exception {
		// The manual trigger sets alice's score to 1; after ten ticks an op owner is no longer
		// detected, so it drops to 0, unless detect_ops is true.
		String sensor = "owner: alice, detectedEntities: [player], detectOwner: true, reactionType: 1";
		String[] lines = { "join alice op", "alice: /sstatus", "alice: /senmanage gate trigger", "board alice", "tick 10", "board alice" };
		assertSaid(withSensor(dir, sensor).run(lines), "Sensor stats\n1 gate\nSensor stats\n0 gate\n");
		assertSaid(withSensor(dir.resolve("detect"), sensor, "detect_ops: false", "detect_ops: true").run(lines),
				"Sensor stats\n1 gate\nSensor stats\n1 gate\n");
	}

	@Test
	void menuAndDestroyNeedTheSensorTypesPermission() throws Exception {
		// Bob owns an area sensor, so sensor.line.manage and sensor.line.destroy don't help; the
		// menu opens and the break works only after the area nodes are granted.
		String out = withSensor(dir, "owner: bob, type: area, detectedEntities: [player]").run("join bob", "bob: /smenu",
				"perm bob sensor.line.manage", "bob: sign 0 64 4", "perm bob sensor.area.manage", "bob: sign 0 64 4", "tick 31",
				"block 0 64 4", "perm bob sensor.line.destroy", "bob: break 0 64 5", "perm bob sensor.area.destroy", "bob: break 0 64 5",
				"block 0 64 5");
		assertSaid(out, "bob: [Sensors] Access to this command denied\n68 0 [Sensor menu] | >type",
				"bob: You don't have permission to destroy this sensor type.", "bob: Sensor has been destroyed.\n0 0");
	}
}
