// Stand-in for the Bukkit API (stubs/): reads a plugin's plugin.yml through its class loader and
// builds its main class, handing the new JavaPlugin its server, data folder and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.yaml.snakeyaml.Yaml;

public final class JavaPluginLoader {

	static JavaPluginLoader loading;

	final Server server;

	final ClassLoader classLoader;

	final File dataFolder;

	final Logger logger;

	final Set<String> commands;

	private JavaPluginLoader(Server server, ClassLoader classLoader, File dataFolder, Logger logger, Set<String> commands) {
		this.server = server;
		this.classLoader = classLoader;
		this.dataFolder = dataFolder;
		this.logger = logger;
		this.commands = commands;
	}

	/** The plugin's data folder is pluginsFolder/name, its logger is named after it. */
	public static JavaPlugin load(Server server, ClassLoader classLoader, File pluginsFolder, Logger parent) throws Exception {
		Map<String, Object> description;
		try (InputStream in = classLoader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		String name = String.valueOf(description.get("name"));
		Logger logger = Logger.getLogger(name);
		logger.setParent(parent);
		Map<?, ?> commands = description.get("commands") instanceof Map ? (Map<?, ?>) description.get("commands") : Map.of();
		loading = new JavaPluginLoader(server, classLoader, new File(pluginsFolder, name), logger, commands.keySet().stream().map(String::valueOf).collect(Collectors.toSet()));
		try {
			return (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, classLoader).getDeclaredConstructor().newInstance();
		} finally {
			loading = null;
		}
	}
}
