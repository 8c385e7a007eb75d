// Stand-in for a Bukkit server (stubs/), not a real one: it loads the plugin jars in plugins/,
// enables them, ticks 20 times a second and takes console lines on standard input (see README.md).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server, PluginManager, BukkitScheduler, CommandSender {

	private record Task(long due, Runnable task) {
	}

	private final File folder;

	private final Consumer<String> out;

	private final Logger logger = Logger.getAnonymousLogger();

	private final List<JavaPlugin> plugins = new ArrayList<>();

	private final Map<Method, Listener> joinHandlers = new LinkedHashMap<>();

	private final Map<String, OnlinePlayer> online = new LinkedHashMap<>();

	private final Set<String> joinedBefore = new HashSet<>();

	private final List<Task> tasks = new ArrayList<>();

	private long currentTick;

	private int taskCount;

	/** Runs in folder; every line it prints goes to out. */
	public StandInServer(File folder, Consumer<String> out) {
		this.folder = folder;
		this.out = out;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				out.accept("[" + record.getLoggerName() + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		// In these stubs Bukkit.setServer replaces any earlier server, so each test's new server
		// takes over; real Bukkit throws once a server is set.
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), System.out::println);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, StandInServer.class.getClassLoader()));
		}
		ConcurrentLinkedQueue<String> lines = new ConcurrentLinkedQueue<>();
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add));
		reader.start();
		while (true) {
			boolean ended = !reader.isAlive();
			for (String line; (line = lines.poll()) != null;) {
				server.console(line);
			}
			if (ended && server.tasks.isEmpty()) {
				return;
			}
			server.tick(1);
			Thread.sleep(50);
		}
	}

	/** Loads the plugin whose plugin.yml the class loader holds, then enables it. */
	public JavaPlugin load(ClassLoader classLoader) throws Exception {
		JavaPlugin plugin = JavaPluginLoader.load(this, classLoader, new File(folder, "plugins"), logger);
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	/** Takes one console line: join, quit, tab, a /command, or a player's chat. */
	public void console(String line) {
		String[] words = line.split(" ");
		try {
			if (line.startsWith("/")) {
				dispatch(this, line.substring(1));
			} else if (words[0].equals("join")) {
				join(words[1], Arrays.copyOfRange(words, 2, words.length));
			} else if (words[0].equals("quit")) {
				online.remove(words[1]);
			} else if (words[0].equals("tab") && online.containsKey(words[1])) {
				String[] typed = line.substring(words[0].length() + words[1].length() + 2).split(" ", -1);
				out.accept(String.valueOf(command(typed[0]).tabComplete(online.get(words[1]), typed[0], Arrays.copyOfRange(typed, 1, typed.length))));
			} else if (online.containsKey(words[0])) {
				online.get(words[0]).chat(line.substring(words[0].length() + 1));
			} else {
				out.accept("Not understood: " + line);
			}
		} catch (RuntimeException e) {
			out.accept("An internal error occurred: " + e);
		}
	}

	private PluginCommand command(String label) {
		for (JavaPlugin plugin : plugins) {
			PluginCommand command = plugin.getCommand(label);
			if (command != null) {
				return command;
			}
		}
		// An unknown label throws, so console prints an internal-error line, where a Bukkit server
		// answers with its unknown-command message.
		throw new IllegalArgumentException("Unknown command " + label);
	}

	private void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		command(words[0]).execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	private void join(String name, String[] nodes) {
		OnlinePlayer player = new OnlinePlayer(name, Set.of(nodes), !joinedBefore.add(name));
		online.put(name, player);
		for (Map.Entry<Method, Listener> handler : joinHandlers.entrySet()) {
			try {
				handler.getKey().invoke(handler.getValue(), new PlayerJoinEvent(player));
			} catch (ReflectiveOperationException e) {
				// A handler that throws ends the join with an exception that reaches console's
				// catch, while Bukkit logs a failing handler and goes on to the next.
				throw new IllegalStateException(e);
			}
		}
	}

	/** Advances the given number of ticks, running each task whose delay has passed. */
	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			currentTick++;
			List<Task> due = new ArrayList<>();
			tasks.removeIf(task -> task.due() <= currentTick && due.add(task));
			due.forEach(task -> task.task().run());
		}
	}

	@Override
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Task(currentTick + Math.max(delay, 1), task));
		return ++taskCount;
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public @EventHandler methods whose single parameter is PlayerJoinEvent are
		// registered; Bukkit also takes non-public handlers and every other event type.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && Arrays.equals(method.getParameterTypes(), new Class<?>[] { PlayerJoinEvent.class })) {
				joinHandlers.put(method, listener);
			}
		}
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return new ArrayList<>(online.values());
	}

	@Override
	public void sendMessage(String message) {
		out.accept(message);
	}

	@Override
	public boolean hasPermission(String name) {
		return true;
	}

	@Override
	public String getName() {
		return "CONSOLE";
	}

	/** A player online on this server, holding exactly the given permission nodes. */
	private class OnlinePlayer implements Player {

		private final String name;

		private final Set<String> nodes;

		private final boolean playedBefore;

		OnlinePlayer(String name, Set<String> nodes, boolean playedBefore) {
			this.name = name;
			this.nodes = nodes;
			this.playedBefore = playedBefore;
		}

		@Override
		public void sendMessage(String message) {
			out.accept("[to " + name + "] " + message);
		}

		@Override
		public boolean hasPermission(String node) {
			return nodes.contains(node);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public void chat(String message) {
			if (message.startsWith("/")) {
				dispatch(this, message.substring(1));
			} else {
				out.accept("<" + name + "> " + message);
			}
		}

		@Override
		public boolean hasPlayedBefore() {
			return playedBefore;
		}

		@Override
		public Player getPlayer() {
			return this;
		}
	}
}
