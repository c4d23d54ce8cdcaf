/*
 * Stand-in for the Minecraft server that a Bukkit plug-in runs in (a host that is not rebuilt). It
 * loads one plug-in jar or classes directory, reads its plugin.yml, gives it the data folder
 * plugins/<name> and enables it, then runs 20 ticks a second, each scheduled task on the tick it
 * is due, and takes console commands from standard input on the same thread: a command that the
 * plug-in declares goes to its executor, stop disables the plug-in and exits, and any other command
 * (such as those that fired tasks dispatch) is printed as run by the console. Tests use the same
 * loading code with a plugins folder of their own and advance the ticks themselves.
 *
 * Usage: java -jar stubs/target/timecommands-stubs-1.0.0.jar target/TimeCommands-1.0.0.jar
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, PluginManager, BukkitScheduler, ConsoleCommandSender {
	private final PrintStream out;
	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;
	private JavaPlugin plugin;
	private boolean running = true;

	private static final class Task implements BukkitTask {
		private final Plugin owner;
		private final Consumer<? super BukkitTask> work;
		private long due;
		/**
		 * Ticks between runs; -1 runs the task once.
		 */
		private final long period;

		private Task(Plugin owner, Consumer<? super BukkitTask> work, long due, long period) {
			this.owner = owner;
			this.work = work;
			this.due = due;
			this.period = period;
		}
	}

	public StandInServer(PrintStream out) {
		this.out = out;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(System.out);
		server.load(new File(args[0]), new File("plugins"), StandInServer.class.getClassLoader()).setEnabled(true);
		BlockingQueue<String> input = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(input::add));
		reader.setDaemon(true);
		reader.start();
		long nextTick = System.nanoTime();
		while (server.running) {
			for (String line; (line = input.poll()) != null;) {
				if (!line.isBlank()) {
					server.dispatchCommand(server, line);
				}
			}
			server.tick(1);
			nextTick += 50_000_000L;
			Thread.sleep(Math.max(0, (nextTick - System.nanoTime()) / 1_000_000));
		}
		System.exit(0);
	}

	/**
	 * Loads the plug-in with the data folder <pluginsFolder>/<name>, and first writes
	 * <pluginsFolder>/bStats/config.yml with bStats turned off when that file is missing, since no
	 * metrics server can be reached here.
	 */
	public JavaPlugin load(File jar, File pluginsFolder, ClassLoader parent) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, parent) {
			// The plug-in's own classes come from its jar first, so each load has its own copy
			// even where the parent holds them too, as the tests' class path does.
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> found = findLoadedClass(name);
					try {
						return found != null ? found : findClass(name);
					} catch (ClassNotFoundException e) {
						return super.loadClass(name, resolve);
					}
				}
			}
		};
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new PluginDescriptionFile(in);
		}
		plugin = loader.loadClass(description.getMain()).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()));
		File metricsConfig = new File(pluginsFolder, "bStats/config.yml");
		if (!metricsConfig.exists()) {
			YamlConfiguration metrics = new YamlConfiguration();
			metrics.set("enabled", false);
			metrics.save(metricsConfig);
		}
		return plugin;
	}

	/**
	 * Runs the given number of ticks, each task on the tick it is due.
	 */
	public void tick(int count) {
		for (int i = 0; i < count; i++) {
			currentTick++;
			for (Task task : new ArrayList<>(tasks)) {
				// A task cancelled by one that ran before it in this tick is no longer held.
				if (task.due == currentTick && tasks.contains(task)) {
					if (task.period > 0) {
						task.due += task.period;
					} else {
						tasks.remove(task);
					}
					task.work.accept(task);
				}
			}
		}
	}

	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		PluginCommand command = plugin.isEnabled() ? plugin.getCommand(words[0]) : null;
		if (command != null && command.getExecutor() != null) {
			return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
		if (words[0].equals("stop")) {
			disablePlugin(plugin);
			running = false;
			return true;
		}
		out.println("Console ran: " + commandLine);
		return true;
	}

	@Override
	public void disablePlugin(Plugin plugin) {
		((JavaPlugin) plugin).setEnabled(false);
		cancelTasks(plugin);
	}

	@Override
	public BukkitTask runTask(Plugin owner, Runnable task) {
		return runTaskLater(owner, task, 1);
	}

	@Override
	public BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) {
		Task scheduled = new Task(owner, t -> task.run(), currentTick + Math.max(1, delay), -1);
		tasks.add(scheduled);
		return scheduled;
	}

	@Override
	public void runTaskTimer(Plugin owner, Consumer<? super BukkitTask> task, long delay, long period) {
		tasks.add(new Task(owner, task, currentTick + Math.max(1, delay), Math.max(1, period)));
	}

	@Override
	public void cancelTasks(Plugin owner) {
		tasks.removeIf(task -> task.owner == owner);
	}

	/**
	 * Prints to the console with Minecraft's § colour codes taken out.
	 */
	@Override
	public void sendMessage(String message) {
		out.println(message.replaceAll("§.", ""));
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return this;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public String getName() {
		return "StandInServer";
	}

	@Override
	public String getVersion() {
		return "stand-in";
	}

	@Override
	public boolean getOnlineMode() {
		return false;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return Collections.emptyList();
	}
}
