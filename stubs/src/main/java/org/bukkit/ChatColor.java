// Stand-in for the Bukkit server API: the colours a message may carry.
package org.bukkit;

public enum ChatColor {
	GOLD('6'), RED('c'), DARK_RED('4');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
