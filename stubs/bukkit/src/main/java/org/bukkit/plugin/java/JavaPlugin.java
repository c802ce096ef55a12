// Stand-in for the host API's JavaPlugin (not the real one): the base of a plug-in's main class,
// with its data folder plugins/<name>/, its config.yml and its logger, which prints
// "[<name>] TEXT".
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class JavaPlugin extends Plugin {

	private String name;
	private File jar;
	private File dataFolder;
	private Server server;
	private Logger logger;
	private FileConfiguration config;

	/** Called by the stand-in's plugin manager once it has created the plug-in. */
	public final void init(String name, File jar, File dataFolder, Server server) {
		this.name = name;
		this.jar = jar;
		this.dataFolder = dataFolder;
		this.server = server;
		logger = Logger.getLogger("plugin." + name);
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) { Server.print("[" + name + "] " + record.getMessage()); }
			public void flush() { }
			public void close() { }
		});
	}

	public String getName() {
		return name;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	/** Copies config.yml from the plug-in's jar into the data folder when none is there. */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (file.exists()) return;
		dataFolder.mkdirs();
		try (JarFile jarFile = new JarFile(jar); InputStream in = jarFile.getInputStream(jarFile.getEntry("config.yml"))) {
			Files.copy(in, file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The data folder's config.yml, read once. */
	public FileConfiguration getConfig() {
		if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		return config;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}
}
