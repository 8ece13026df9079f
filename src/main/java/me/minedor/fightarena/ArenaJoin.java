/*
 * Keeps the two fighters' names in static fields, so every constructor call replaces them for all
 * callers, and maps a dead fighter's name to the opponent's, ignoring case.
 */
package me.minedor.fightarena;

import org.bukkit.entity.Player;

public class ArenaJoin {	
	private static String player1 = "";
	private static String player2 = "";
	
	public ArenaJoin(){
		player1 = null;
		player2 = null;
	}
	
	public ArenaJoin(String player1Name, String player2Name){
		player1 = player1Name;
		player2 = player2Name;
	}
	
	public static String playerWinOnDeath(Player p, boolean ingame){
		if(!ingame){
			return null;
		}
		if(p.getName().equalsIgnoreCase(player1)){
			return player2;
		}
		if(p.getName().equalsIgnoreCase(player2)){
			return player1;
		}else{
			return null;
		}
	}
}
