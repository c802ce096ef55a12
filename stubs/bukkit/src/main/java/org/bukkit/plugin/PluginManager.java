// Stand-in for the host API's PluginManager (not the real one): loads the jars in plugins/ by
// their plugin.yml, all through one class loader so that plug-ins see each other's classes,
// enables and disables them, and hands events to listeners and command lines to their owners.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {

	private final Server server;
	private final File folder;
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final List<Object[]> handlers = new ArrayList<>();

	public PluginManager(Server server, File folder) {
		this.server = server;
		this.folder = folder;
	}

	/** Loads every jar in the plugins folder, then enables them in the order of their names. */
	@SuppressWarnings("unchecked")
	public void loadAndEnable() throws Exception {
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		jars = jars == null ? new File[0] : jars;
		Arrays.sort(jars);
		URL[] urls = new URL[jars.length];
		for (int i = 0; i < jars.length; i++) urls[i] = jars[i].toURI().toURL();
		ClassLoader loader = new URLClassLoader(urls, Server.class.getClassLoader());
		for (File jar : jars) {
			Map<String, Object> description;
			try (JarFile file = new JarFile(jar)) {
				description = new Yaml().load(file.getInputStream(file.getEntry("plugin.yml")));
			}
			String name = (String) description.get("name");
			JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).getDeclaredConstructor().newInstance();
			plugin.init(name, jar, new File(folder, name), server);
			plugins.put(name, plugin);
			Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
			declared.forEach((label, values) -> {
				Map<String, Object> v = values == null ? Map.of() : values;
				List<String> aliases = (List<String>) v.getOrDefault("aliases", List.of());
				Command command = new Command(label, (String) v.getOrDefault("usage", "/" + label), plugin);
				commands.put(label.toLowerCase(), command);
				for (String alias : aliases) commands.put(alias.toLowerCase(), command);
			});
		}
		for (JavaPlugin plugin : plugins.values()) step(plugin, "Enabling", plugin::onEnable);
	}

	/** Calls onDisable of every plug-in and cancels its tasks. */
	public void disableAll() {
		for (JavaPlugin plugin : plugins.values()) {
			step(plugin, "Disabling", plugin::onDisable);
			server.getScheduler().cancelTasks(plugin);
		}
	}

	/** Logs the step and runs it; a failure is printed and the server goes on. */
	private static void step(JavaPlugin plugin, String what, Runnable step) {
		plugin.getLogger().info(what + " " + plugin.getName());
		try {
			step.run();
		} catch (RuntimeException e) {
			Server.print("error " + what.toLowerCase() + " " + plugin.getName() + ": " + e);
			e.printStackTrace();
		}
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	/**
	 * Registers each method of the listener marked @EventHandler that takes one event, private ones
	 * too. The methods are found in the class file, so that a method elsewhere in the class that
	 * names a class which is not there (a plug-in not installed) does not stop the others.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		Class<?> type = listener.getClass();
		List<String[]> marked = new ArrayList<>();
		try (InputStream in = type.getClassLoader().getResourceAsStream(type.getName().replace('.', '/') + ".class")) {
			new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
				public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
					return new MethodVisitor(Opcodes.ASM9) {
						public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
							if (annotation.equals("Lorg/bukkit/event/EventHandler;")) marked.add(new String[] { name, descriptor });
							return null;
						}
					};
				}
			}, ClassReader.SKIP_CODE);
			MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(type, MethodHandles.lookup());
			for (String[] method : marked) {
				MethodType methodType = MethodType.fromMethodDescriptorString(method[1], type.getClassLoader());
				if (methodType.parameterCount() == 1 && Event.class.isAssignableFrom(methodType.parameterType(0)))
					handlers.add(new Object[] { methodType.parameterType(0), lookup.findVirtual(type, method[0], methodType).bindTo(listener), method[0] });
			}
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("cannot register the events of " + type.getName(), e);
		}
	}

	public void callEvent(Event event) {
		for (Object[] handler : new ArrayList<>(handlers)) {
			if (!((Class<?>) handler[0]).isInstance(event)) continue;
			try {
				((MethodHandle) handler[1]).invoke(event);
			} catch (Throwable e) {
				Server.print("error in " + handler[2] + ": " + e);
				e.printStackTrace();
			}
		}
	}

	/** Runs a command line for the sender; shows the command's usage when its plug-in returns false. */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		String label = words[0].toLowerCase();
		Command command = commands.get(label);
		if (command == null) {
			sender.sendMessage("Unknown command: " + words[0]);
			return;
		}
		try {
			if (!command.getOwner().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length)))
				sender.sendMessage(command.getUsage().replace("<command>", label));
		} catch (RuntimeException e) {
			sender.sendMessage("An internal error occurred while running " + label + ": " + e);
			e.printStackTrace();
		}
	}
}
