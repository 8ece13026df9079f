// Stand-in for the Bukkit server API: a player online on the stand-in Server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final Server server;
	private final String name;
	private Location location;
	private boolean op;

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	/**
	 * Prints "[name] message" to the server's output, where Bukkit sends the text to the player's
	 * client.
	 */
	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	public boolean hasPermission(String permission) {
		return server.hasPermission(this, permission);
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean isOnline() {
		return server.getPlayer(name) == this;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * Always just replaces the stored location and prints "name -> place". Bukkit's teleport can
	 * fail and returns whether it worked.
	 */
	public void teleport(Location to) {
		location = to;
		server.print(name + " -> " + to);
	}

	public Player getPlayer() {
		return this;
	}
}
