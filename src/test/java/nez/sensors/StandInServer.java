package nez.sensors;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Runs the stand-in server as the start command does: a process of its own in a folder of its
 * own, with the built plug-in jar in its plugins/, fed console lines on standard input.
 */
final class StandInServer {

	final Path dir;

	StandInServer(Path dir) throws IOException {
		this.dir = dir;
		Files.createDirectories(dir.resolve("plugins/Sensors"));
		Files.copy(Path.of(System.getProperty("plugin.jar")), dir.resolve("plugins/Sensors.jar"));
	}

	/** Writes the plug-in's config.yml before its start, each pair a line of the shipped one and its replacement. */
	StandInServer config(String... pairs) throws IOException {
		String config;
		try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
			config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (int i = 0; i < pairs.length; i += 2) {
			if (!config.contains(pairs[i])) throw new IllegalArgumentException(pairs[i]);
			config = config.replace(pairs[i], pairs[i + 1]);
		}
		Files.writeString(dir.resolve("plugins/Sensors/config.yml"), config);
		return this;
	}

	void installWorldGuard(String regions) throws IOException {
		Files.copy(Path.of(System.getProperty("worldguard.jar")), dir.resolve("plugins/WorldGuard.jar"));
		Files.createDirectories(dir.resolve("plugins/WorldGuard"));
		Files.writeString(dir.resolve("plugins/WorldGuard/regions.yml"), regions);
	}

	/** Starts the server, types the lines and then "stop", and gives all that it printed, which must report no exception. */
	String run(String... lines) throws Exception {
		String out = runUntil(null, String.join("\n", lines) + "\nstop\n");
		assertFalse(out.contains("error in "), out);
		return out;
	}

	/** Types the lines without stopping, and kills the server as soon as it prints the marker. */
	String runUntil(String marker, String input) throws Exception {
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("server.classpath"), "org.bukkit.Server")
				.directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		OutputStream in = process.getOutputStream();
		try {
			in.write(input.getBytes(StandardCharsets.UTF_8));
			in.flush();
			StringBuilder out = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = reader.readLine()) != null;) {
				out.append(line).append('\n');
				if (marker != null && line.contains(marker)) break;
			}
			return out.toString();
		} finally {
			// Killed before its input closes, the server can't begin its stop and save meanwhile.
			if (marker != null) process.destroyForcibly().waitFor(60, TimeUnit.SECONDS);
			in.close();
			process.waitFor(60, TimeUnit.SECONDS);
		}
	}

	String file(String name) throws IOException {
		return Files.readString(dir.resolve("plugins/Sensors/" + name));
	}

	void writeSensors(String yaml) throws IOException {
		Files.writeString(dir.resolve("plugins/Sensors/sensors_list.yml"), yaml);
	}

	/** A server with one saved sensor "gate" at 0 64 5 facing n, its other YAML fields given in flow style. */
	static StandInServer withSensor(Path dir, String fields, String... config) throws Exception {
		StandInServer server = new StandInServer(dir).config(config);
		server.run("setblock 0 64 5 23");
		server.writeSensors("sensors:\n  gate: {name: gate, x: 0, y: 64, z: 5, type: line, facing: n, active: true, locked: false,"
				+ " permitedPlayers: [], worldName: world, " + fields + "}\n");
		return server;
	}

	/** Asserts that the output has each text, where "[to alice] [Sensors] X" reads "alice: X". */
	static void assertSaid(String out, String... texts) {
		String said = out.replaceAll("\\[to (\\w+)\\] (\\[Sensors\\] )?", "$1: ");
		for (String text : texts) assertTrue(said.contains(text), text + " in\n" + out);
	}

	/** The console line repeated. */
	static String times(int count, String line) {
		return String.join("\n", Collections.nCopies(count, line));
	}
}
