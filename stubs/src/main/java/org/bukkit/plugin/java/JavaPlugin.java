// Stand-in for the Bukkit API (stubs/): a plugin set up in its own constructor from what
// JavaPluginLoader hands it, with config.yml in its data folder and the bundled one as defaults.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

	private final Server server;

	private final ClassLoader classLoader;

	private final File dataFolder;

	private final File configFile;

	private final Logger logger;

	private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

	private FileConfiguration config;

	public JavaPlugin() {
		JavaPluginLoader loading = JavaPluginLoader.loading;
		server = loading.server;
		classLoader = loading.classLoader;
		dataFolder = loading.dataFolder;
		configFile = new File(dataFolder, "config.yml");
		logger = loading.logger;
		for (String name : loading.commands) {
			commands.put(name, new PluginCommand(name));
		}
	}

	public void onEnable() {
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		try (InputStream bundled = classLoader.getResourceAsStream("config.yml")) {
			config = new YamlConfiguration();
			if (configFile.exists()) {
				// A file that cannot be read throws UncheckedIOException here, whereas Bukkit logs
				// the error and keeps an empty config.
				config.load(configFile);
			}
			if (bundled != null) {
				YamlConfiguration defaults = new YamlConfiguration();
				defaults.loadFromString(new String(bundled.readAllBytes(), StandardCharsets.UTF_8));
				config.setDefaults(defaults);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		try {
			// A failed save throws here, while Bukkit's saveConfig logs it instead.
			getConfig().save(configFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveDefaultConfig() {
		if (configFile.exists()) {
			return;
		}
		try (InputStream bundled = classLoader.getResourceAsStream("config.yml")) {
			dataFolder.mkdirs();
			Files.copy(bundled, configFile.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
