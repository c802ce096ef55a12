package nez.sensors;

import static nez.sensors.StandInServer.assertSaid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** /senregion, with the WorldGuard stand-in installed and without it. */
class WorldGuardTest {

	/** Alice's sensors "in1" and "in2" inside the region "home", and "out" outside it. */
	static final String SENSORS = "join alice op\njoin bob\nalice: /newsensor in1\nalice: place 23 0 64 5\nalice: /newsensor in2\n"
			+ "alice: place 23 4 64 5\nalice: /newsensor out\nalice: place 23 20 64 5";

	@TempDir
	Path dir;

	@Test
	void senregionActsOnTheSensorsInsideTheRegion() throws Exception {
		StandInServer server = new StandInServer(dir);
		// Home spans 0 to 10 in x and z, so in1 at x 0 and in2 at x 4 fall inside and out at x 20
		// does not.
		server.installWorldGuard("world:\n  home:\n    min: [0, 0, 0]\n    max: [10, 255, 10]\n");
		String out = server.run(SENSORS, "alice: /senregion home lockall", "alice: /senregion home deactivateall", "sensors save");
		assertSaid(out, "[Sensors] Supported plugin detected: WorldGuard", "alice: All sensors (2) in this region has been locked.",
				"alice: All sensors (2) in this region has been deactivated.");
		// Parsed with SnakeYAML so each field is read for its own sensor rather than found
		// anywhere in the text.
		Map<String, Map<String, Object>> saved = new Yaml().<Map<String, Map<String, Map<String, Object>>>>load(server.file("sensors_list.yml")).get("sensors");
		// Active and locked for in1, in2 and out in turn; out keeps its defaults.
		assertEquals(List.of(false, true, false, true, true, false), List.of(saved.get("in1").get("active"), saved.get("in1").get("locked"),
				saved.get("in2").get("active"), saved.get("in2").get("locked"), saved.get("out").get("active"), saved.get("out").get("locked")));

		// Bob isn't an op; he is refused both before and after commands.wg.activating. Alice then
		// tries the bare, unknown-region and unknown-command forms before the real ones, and the
		// probes show in1's block gone and out's still there.
		out = server.run("join alice op", "join bob", "bob: /senregion home unlockall", "perm bob commands.wg.activating", "bob: /senregion home destroyall", "alice: /senregion home",
				"alice: /senregion nowhere lockall", "alice: /senregion home fly", "alice: /senregion home activateall",
				"alice: /senregion home unlockall", "alice: /senregion home destroyall", "block 0 64 5", "block 20 64 5", "sensors save");
		assertSaid(out, "alice: Too few arguments\nalice: /senregion REGION", "alice: There is no region called nowhere",
				"alice: Command not found.", "alice: All sensors (2) in this region has been activated.",
				"alice: All sensors (2) in this region has been unlocked.", "alice: All sensors (2) in this region has been destroyed.\n0 0\n23 0");
		assertFalse(out.contains("bob: All sensors"), out);
		String file = server.file("sensors_list.yml");
		assertTrue(file.contains("out:") && !file.contains("in1:") && !file.contains("in2:"), file);
	}

	@Test
	void senregionWithoutWorldGuardSaysSo() throws Exception {
		// Without the WorldGuard jar the command must refuse with its own message.
		String out = new StandInServer(dir).run(SENSORS, "alice: /senregion home lockall");
		assertSaid(out, "alice: WorldGuard is not installed. Command execution impossible.");
	}
}
