// Stand-in for the Bukkit server API: the order in which handlers hear an event.
package org.bukkit.event;

public enum EventPriority {
	NORMAL
}
