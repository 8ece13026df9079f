// Stand-in for the Bukkit server: a plain server that loads the plug-in that plugin.yml names,
// enables it and hands it what its players type and do. It is no Minecraft server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, World> worlds = new HashMap<>();
	private Map<String, Map<String, Object>> commands;
	private Map<String, Map<String, Object>> permissions;
	private JavaPlugin plugin;

	/** The server's folder holds plugins/NAME/, the data folder of the plug-in named NAME. */
	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		world("world");
		Bukkit.setServer(this);
	}

	/** Starts in the current folder and takes console lines from standard input until stop or its end. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && server.console(line)) {
		}
		server.stop();
	}

	/** Creates the class that plugin.yml on the classpath names as main, and enables it. */
	@SuppressWarnings("unchecked")
	public void start() throws ReflectiveOperationException {
		Map<String, Object> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
		commands = (Map<String, Map<String, Object>>) description.get("commands");
		permissions = (Map<String, Map<String, Object>>) description.get("permissions");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + description.get("name")));
		plugin.onEnable();
	}

	public void stop() {
		plugin.onDisable();
	}

	/**
	 * Runs one console line: join NAME [WORLD X Y Z], quit NAME, op NAME, tp NAME WORLD X Y Z,
	 * kill NAME, NAME /COMMAND ARGS... or stop. Gives false on stop.
	 */
	public boolean console(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
			case "stop":
				return false;
			case "join":
				Location spawn = words.length > 2 ? at(words, 2) : new Location(world("world"), 0, 64, 0);
				players.put(words[1].toLowerCase(), new Player(this, words[1], spawn));
				break;
			case "quit":
				players.remove(getPlayer(words[1]).getName().toLowerCase());
				break;
			case "op":
				getPlayer(words[1]).setOp(true);
				break;
			case "tp":
				getPlayer(words[1]).teleport(at(words, 2));
				break;
			case "kill":
				pluginManager.callEvent(new PlayerDeathEvent(getPlayer(words[1])));
				break;
			default:
				if (!words[1].startsWith("/")) {
					throw new IllegalArgumentException("unknown line");
				}
				command(getPlayer(words[0]), words[1].substring(1).toLowerCase(), Arrays.copyOfRange(words, 2, words.length));
			}
		} catch (Exception e) {
			print("Error in '" + line + "': " + e);
		}
		return true;
	}

	/** Hands the command to the plug-in when its plugin.yml declares it. */
	private void command(Player player, String name, String[] args) {
		if (commands != null && commands.containsKey(name)) {
			plugin.onCommand(player, new Command(name), name, args);
		} else {
			player.sendMessage("Unknown command.");
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** The online player of that name, whatever its case, else the first whose name begins with it, or null. */
	public Player getPlayer(String name) {
		String start = name.toLowerCase();
		Player exact = players.get(start);
		return exact != null ? exact : players.values().stream().filter(p -> p.getName().toLowerCase().startsWith(start)).findFirst().orElse(null);
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	/** Default true grants a permission to everyone, default op to operators; undeclared ones go to operators. */
	public boolean hasPermission(Player player, String permission) {
		Object given = permissions != null && permissions.containsKey(permission) ? permissions.get(permission).get("default") : "op";
		return Boolean.TRUE.equals(given) || player.isOp() && "op".equals(given);
	}

	public void print(String line) {
		out.println(line);
	}

	private Location at(String[] words, int i) {
		return new Location(world(words[i]), Integer.parseInt(words[i + 1]), Integer.parseInt(words[i + 2]), Integer.parseInt(words[i + 3]));
	}

	private World world(String name) {
		return worlds.computeIfAbsent(name, World::new);
	}
}
