// Stand-in for the host API's YamlConfiguration (not the real one): loads a YAML file into a
// FileConfiguration, with every key read as a string.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	private YamlConfiguration(Map<String, Object> root) {
		super(root);
	}

	/** An empty configuration when the file is missing, empty or not YAML. */
	public static YamlConfiguration loadConfiguration(File file) {
		Map<String, Object> root = new LinkedHashMap<>();
		try {
			if (file.exists()) {
				Object loaded = new Yaml().load(Files.readString(file.toPath()));
				if (loaded instanceof Map) root = stringKeys((Map<?, ?>) loaded);
			}
		} catch (IOException | RuntimeException e) {
			System.out.println("Cannot load " + file + ": " + e.getMessage());
		}
		return new YamlConfiguration(root);
	}

	private static Map<String, Object> stringKeys(Map<?, ?> map) {
		Map<String, Object> result = new LinkedHashMap<>();
		map.forEach((k, v) -> result.put(String.valueOf(k), v instanceof Map ? stringKeys((Map<?, ?>) v) : v));
		return result;
	}
}
