/*
 * Runs one-on-one arena fights through the /fight command and a death listener. A challenge stores
 * the challenged player's lower-cased name against the challenger's in fightRequest, and writes an
 * expiry time into the challenged player's config section. Accepting checks that time, saves both
 * players' positions, teleports them to two configured spawns, records their names here and in
 * ArenaJoin, and sets isInGame. A death of either fighter, or /fight leave, calls endGame, which
 * sends both back and clears all requests. All of this state is held once, so only one fight can
 * run at a time.
 */
package me.minedor.fightarena;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class FightArena extends JavaPlugin implements Listener{
	public static final Logger log = Logger.getLogger("Minecraft");
	/**
	 * Each key is the lower-cased name of the challenged player and each value the lower-cased
	 * challenger name; a new challenge to the same player overwrites the old one, so each player
	 * has at most one pending request.
	 */
	public Map<String, String> fightRequest = new HashMap<String, String>(200);
	/**
	 * While true, both accepting and sending a challenge are refused; endGame and the death
	 * handler set it back to false.
	 */
	public boolean isInGame = false;
	public static World fightWorld = null;
	/**
	 * Index 0 is x, 1 is y and 2 is z, as whole block coordinates; p1 is the accepting player and
	 * p2 the challenger, filled by saveOldSpawns and read by endGame.
	 */
	public static int[] p1OldCoords = new int[3];
	public static int[] p2OldCoords = new int[3];
	public static World p1OldWorld;
	public static World p2OldWorld;
	/**
	 * Index 0 is the accepting player and index 1 the challenger; endGame looks them up by name
	 * again, so a fighter who has logged off comes back as null.
	 */
	public static String[] playersInGame = new String[2];
	public static Date timer = new Date();
	/**
	 * Request lifetime in seconds from config.FightRequestDenyDelay, and the same in milliseconds;
	 * for example 30 becomes 30000. Both are set only in onEnable, so the admin reload leaves them
	 * unchanged.
	 */
	private int cOnAcceptPeriodScs = 0;
	private int cOnAcceptPeriodMS;
	
	public void onEnable(){
		// Registering this plugin as a listener is what lets onEntityDeath receive deaths.
		getServer().getPluginManager().registerEvents(this, this);
		getConfig();
		saveDefaultConfig();
		// With replace set to false, an existing config.yml on disk is kept.
		saveResource("config.yml", false);
		getConfig();
		cOnAcceptPeriodScs = getConfig().getInt("config.FightRequestDenyDelay");
		cOnAcceptPeriodMS = cOnAcceptPeriodScs * 1000;
		
		log.info("[FightArena] Has been Enabled!");

	}
	
	public void onDisable(){
		// Stats and request expiry times are written with getConfig().set and mostly not saved at
		// once, so this save is where they reach disk.
		saveConfig();
		isInGame = false;
		fightRequest.clear();
		log.info("[FightArena] Has been Disabled!");
	}
	
	/**
	 * Only players are handled. Branches that return nothing themselves, such as most admin paths
	 * and an accept whose opponent has left, reach the final return false.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (!(sender instanceof Player)) 
			return false;
		Player player = (Player) sender;
		boolean isAdmin = false;
		// Operators count as admins, and admins count as users.
		if(player.hasPermission("fightarena.admin")||player.isOp()){
			isAdmin = true;
		}
		boolean isUser = false;
		if(player.hasPermission("fightarena.user")||isAdmin){
			isUser = true;
		}
		if (!(player instanceof Player)) 
			return false;
		String command = cmd.getName();
		if(command.equalsIgnoreCase("fight")){
			// Creates the sender's counter section the first time they run any /fight command.
			initConfig(player);
			String playerName = "config.Players." + player.getName();
			if(args.length == 0){
				player.sendMessage(ChatColor.GOLD + "FightArena, Developed by : " + 
						ChatColor.RED + "ArenaCrafter" + ChatColor.GOLD + " and " + ChatColor.RED + 
						"NightOwl" + ChatColor.GOLD + ". Type /fight help for a list of commands!");
				return true;
			}
			if(args[0].equalsIgnoreCase("help")){
				if(isUser){
					player.sendMessage(ChatColor.RED + "---------------" + ChatColor.GOLD + "Fight Help" + ChatColor.RED + "---------------");
					player.sendMessage(ChatColor.RED + "/fight" + ChatColor.GOLD + " - Default FightArena Command!");
					player.sendMessage(ChatColor.RED + "/fight help" + ChatColor.GOLD + " - Default FightArena Help Command!");
					player.sendMessage(ChatColor.RED + "/fight <player>" + ChatColor.GOLD + " - Send <player> a Fight Request!");
					player.sendMessage(ChatColor.RED + "/fight accept" + ChatColor.GOLD + " - Accept a Fight Request!");
					player.sendMessage(ChatColor.RED + "/fight leave" + ChatColor.GOLD + " - Leave the FightArena!");
					return true;
				}else{
					player.sendMessage(ChatColor.RED + "You do not have permission for this command!");
					return false;
				}
			}else if(args[0].equalsIgnoreCase("accept")){
				if(isUser){
					if(isInGame){
						player.sendMessage(ChatColor.RED + "Another game is in progress!");
						return true;
					}
					log.info(fightRequest.toString());
					log.info(player.getName());
					log.info(fightRequest.get(player.getName().toLowerCase()));
					if(fightRequest.get(player.getName().toLowerCase()) == null){
						player.sendMessage(ChatColor.DARK_RED + "No one wants to fight you!");
						return true;
					}
					String playerWhoSentRequest = fightRequest.get(player.getName().toLowerCase());
					try{
						getServer().getPlayer(playerWhoSentRequest);
					}catch(Exception e){
						player.sendMessage(ChatColor.RED + "No one wants to fight you!");
						return true;
					}
					Player player2 = getServer().getPlayer(playerWhoSentRequest);
					if(player2 != null && player2.isOnline() && player.isOnline()){
						long now = new Date().getTime();
						// The stored value is an absolute expiry time in milliseconds, not a
						// delay. A request sent at 1000000 with a 30000 ms lifetime stores
						// 1030000; accepting at 1040000 meets this check and fails, while
						// accepting at 1020000 passes.
						long denyDelay = getConfig().getLong(("config.Players."+player.getName())+".fightRequestDenyDelay");
						// the request has expired
						if(denyDelay <= now){
							player.sendMessage(ChatColor.RED + "No one wants to fight you!");
							// This removes every pending request, not only the one for this
							// player.
							fightRequest.clear();
							return false;
						}
						player.sendMessage(ChatColor.RED + "You have accepted " + ChatColor.DARK_RED + playerWhoSentRequest + "'s" + ChatColor.RED + " fight request!");
						// Setting the expiry to 0 makes any later accept fail the time check until
						// a new challenge is sent.
						getConfig().set(("config.Players."+player.getName())+".fightRequestDenyDelay", 0);
						// Positions must be saved before onPlayerAcceptEvent teleports the
						// players, or the arena spawns would be saved as their return points.
						saveOldSpawns(player, player2);
						onPlayerAcceptEvent(player, player2);
						// The object is discarded; the constructor is called only to set
						// ArenaJoin's static names, which the death handler reads.
						new ArenaJoin(player.getName(), player2.getName());
						playersInGame[0] = player.getName();
						playersInGame[1] = player2.getName();
						isInGame = true;
						return true;
					}else{
						player.sendMessage(ChatColor.RED + "It seems that your opponent has left you!");
					}
				}else{
					player.sendMessage(ChatColor.RED + "You do not have permission for this command!");
					return false;
				}
			}else if(args[0].equalsIgnoreCase("deny")){
				// Deny removes only the caller's own pending request and does not notify the
				// challenger.
				if(isUser){
					String playerWhoSentRequest = fightRequest.get(player.getName().toLowerCase());
					if(playerWhoSentRequest != null){
						player.sendMessage(ChatColor.RED + "You have denied " + ChatColor.DARK_RED + playerWhoSentRequest + ChatColor.RED + "'s fight request!");
						fightRequest.remove(player.getName().toLowerCase());
					}else{
						player.sendMessage(ChatColor.RED + "No one wants to fight you!");
						return true;
					}
					return true;
				}else{
					player.sendMessage(ChatColor.RED + "You do not have permission for this command!");
					return false;
				}
			}else if(args[0].equalsIgnoreCase("leave")){
				if(isUser){
					// The caller does not have to be one of the fighters: endGame returns both
					// fighters to their saved spots, and the leave is counted in the caller's own
					// section.
					if(!isInGame){
						player.sendMessage(ChatColor.RED + "You are not in game!");
						return true;
					}
					log.info(fightRequest.toString());
					endGame(getServer().getPlayer(playersInGame[0]), getServer().getPlayer(playersInGame[1]));
					fightRequest.remove(player);
					// A missing key reads as 0, so the count starts from 0.
					int gamesLeft = getConfig().getInt(playerName+".gamesLeft");
					getConfig().set(playerName+".gamesLeft", gamesLeft+1);
					player.sendMessage(ChatColor.RED + "You have left the FightArena!");
					return true;
				}else{
					player.sendMessage(ChatColor.RED + "You do not have permission for this command!");
					return false;
				}
			}else if(args[0].equalsIgnoreCase("stats")){
				if(isUser){
					player.sendMessage(ChatColor.RED + "---------------" + ChatColor.DARK_RED + "Your Stats!" + ChatColor.RED + "---------------");
					// These three counters are created at 0 by initConfig, which ran at the start
					// of this command.
					player.sendMessage(ChatColor.RED + "You have won : " + ChatColor.DARK_RED + getConfig().getInt("config.Players."+player.getName()+".gamesWon") + ChatColor.RED + " games!");
					player.sendMessage(ChatColor.RED + "You have lost : " + ChatColor.DARK_RED + getConfig().getInt("config.Players."+player.getName()+".gamesLost") + ChatColor.RED + " games!");
					player.sendMessage(ChatColor.RED + "You have left : " + ChatColor.DARK_RED + getConfig().getInt("config.Players."+player.getName()+".gamesLeft") + ChatColor.RED + " games!");
					return true;
				}else{
					player.sendMessage(ChatColor.RED + "You do not have permission for this command!");
					return false;
				}
			}else if(args[0].equalsIgnoreCase("admin")){
				if(args.length == 1){
					if(isAdmin){
						player.sendMessage(ChatColor.RED + "---------------" + ChatColor.DARK_RED + "Fight Admin" + ChatColor.RED + "---------------");
						player.sendMessage(ChatColor.RED + "/fight admin setspawn 1" + ChatColor.DARK_RED + " - Sets spawn 1 for arena (arena).");
						player.sendMessage(ChatColor.RED + "/fight admin setspawn 2" + ChatColor.DARK_RED + " - Sets spawn 2 for arena (arena).");
						player.sendMessage(ChatColor.RED + "/fight admin reload" + ChatColor.DARK_RED + " - Reloads FightArena.");
						return true;
					}else{
						player.sendMessage(ChatColor.RED + "You do not have permission for this command!");
					}
				}else{
					if(args[1].equalsIgnoreCase("setspawn")){
						if(isAdmin){
							if(args.length == 2){
								player.sendMessage(ChatColor.RED + "Usage : " + ChatColor.DARK_RED + "/fight admin setspawn (1 or 2) (arena)");
								return true;
							}else{
								// The arena argument named in the usage text is not read; only
								// args[2] chooses the spawn.
								if(args[2].equalsIgnoreCase("1")){
									ConfigurationSection config = getConfig();
									int x = player.getLocation().getBlockX();
									int y = player.getLocation().getBlockY();
									int z = player.getLocation().getBlockZ();
									config.set("config.spawnOne.x", x);
									config.set("config.spawnOne.y", y);
									config.set("config.spawnOne.z", z);
									// Saving and then reloading writes the new spawn to disk and
									// reads the file back into memory.
									saveConfig();
									reloadConfig();
									player.sendMessage(ChatColor.RED + "Spawnpoint 1 has been set at X:" + ChatColor.GOLD + x + ChatColor.RED + ", Y:" + ChatColor.GOLD + y + ChatColor.RED + ", Z:" + ChatColor.GOLD + z);
								}else if(args[2].equalsIgnoreCase("2")){
									ConfigurationSection config = getConfig();
									int x = player.getLocation().getBlockX();
									int y = player.getLocation().getBlockY();
									int z = player.getLocation().getBlockZ();
									config.set("config.spawnTwo.x", x);
									config.set("config.spawnTwo.y", y);
									config.set("config.spawnTwo.z", z);
									saveConfig();
									reloadConfig();
									player.sendMessage(ChatColor.RED + "Spawnpoint 2 has been set at X:" + ChatColor.GOLD + x + ChatColor.RED + ", Y:" + ChatColor.GOLD + y + ChatColor.RED + ", Z:" + ChatColor.GOLD + z);
								}else{
									player.sendMessage(ChatColor.RED + "There are only 2 spawns, 1 and 2, not : " + args[2]);
								}
							}
						}else{
							player.sendMessage(ChatColor.RED + "You do not have permission for this command!");
						}
					}else if(args[1].equalsIgnoreCase("reload")){
						if(isAdmin){
							// Reloading before saving reads the file from disk first, so config
							// values set in memory but not yet saved, such as stats or expiry
							// times, are replaced by what is on disk before it is written back.
							getConfig();
							reloadConfig();
							saveConfig();
							player.sendMessage(ChatColor.GOLD + "FightArena " + ChatColor.RED + "has been reloaded!");
						}else{
							player.sendMessage(ChatColor.RED + "You do not have permission for this command!");
						}
					}
				}
			}else{
				// Any other first argument is taken as the name of the player to challenge.
				if(args.length > 1){
					player.sendMessage(ChatColor.RED + "Incorrect usage, /fight <player> is how you use this command.");
					return true;
				}
				if(isInGame){
					player.sendMessage(ChatColor.RED + "Someone else is already in game!");
					return true;
				}
				String playerToFight = args[0];
				// An unknown name gives null here, and the NullPointerException thrown by
				// sendMessage is caught to report that no such player exists.
				Player toFight = getServer().getPlayer(playerToFight);
				try{
					toFight.sendMessage(ChatColor.RED + "Player " + ChatColor.DARK_RED + player.getName() + ChatColor.RED + " has sent you a fight request, type " + ChatColor.GOLD + "/fight accept" + ChatColor.RED + " to fight them! You have " + ChatColor.DARK_RED + 
							getConfig().getInt("config.FightRequestDenyDelay") + ChatColor.RED + " seconds to accept!");
				}catch(NullPointerException e){
					player.sendMessage(ChatColor.RED + "No such player!");
					return true;
				}
				// The key is the server's spelling of the name, lower-cased, so accept matches the
				// challenged player whatever case the challenger typed.
				fightRequest.put(toFight.getName().toLowerCase(), player.getName().toLowerCase());
				long now = new Date().getTime();
				// The expiry is stored under the challenged player's name as the server spells it,
				// which is the path accept reads through the acceptor's own name.
				getConfig().set(("config.Players."+toFight.getName()) + ".fightRequestDenyDelay", now+cOnAcceptPeriodMS);
				player.sendMessage(ChatColor.RED + "You have sent " + ChatColor.DARK_RED + playerToFight + ChatColor.RED + " a fight request!");
				return true;
			}
		}
		return false;
	}




	@EventHandler (priority = EventPriority.NORMAL)
	public void onEntityDeath(PlayerDeathEvent death){
		// Only deaths for which playerWinOnDeath returns a name are handled: it returns null when
		// no game is running or when the dead player is not one of the two stored fighters.
		Player pDead = death.getEntity().getPlayer();
		if(death.getEntity() instanceof Player){
			String whoWon = ArenaJoin.playerWinOnDeath(getServer().getPlayer(pDead.getName()), isInGame);
			if(whoWon != null){
				if(!isInGame)
					return;
				// A missing counter reads as 0, so the first loss is stored as 1.
				int gamesLost = getConfig().getInt("config.Players." + pDead.getName() +".gamesLost");
				getConfig().set("config.Players." + pDead.getName() + ".gamesLost", gamesLost+1);
				Bukkit.broadcastMessage(ChatColor.RED + "Player " + ChatColor.GOLD + whoWon + ChatColor.RED + " has won the battle against " + ChatColor.GOLD + death.getEntity().getName() + ChatColor.RED + "!");
				// endGame clears isInGame itself, so the later assignment repeats it.
				endGame(getServer().getPlayer(playersInGame[0]), getServer().getPlayer(playersInGame[1]));
				// whoWon is the name as ArenaJoin stored it, taken from getName, so the win lands
				// in the winner's section when their section uses the same spelling.
				int gamesWon = getConfig().getInt("config.Players."+whoWon+".gamesWon");
				getConfig().set("config.Players."+whoWon+".gamesWon", gamesWon+1);
				isInGame = false;
			}

		}
	}
	
	/**
	 * A spawnNumber of 1 selects spawnOne and any other value selects spawnTwo; missing
	 * coordinates read as 0.
	 */
	public int[] getSpawns(int spawnNumber){
		String spawnNum = "";
		if(spawnNumber == 1){
			spawnNum = "spawnOne";
		}else{
			spawnNum = "spawnTwo";
		}
		int[] xyz = new int[3];
		ConfigurationSection config = getConfig();
		xyz[0] = config.getInt("config."+spawnNum+".x");
		xyz[1] = config.getInt("config."+spawnNum+".y");
		xyz[2] = config.getInt("config."+spawnNum+".z");
		return xyz;
	}
	
	/**
	 * The accepting player goes to spawn one and the challenger to spawn two, both in the world
	 * named by config.WorldName.
	 */
	public void onPlayerAcceptEvent(Player player, Player player2){
		int[] spawn1 = getSpawns(1);
		int[] spawn2 = getSpawns(2);
		String worldName = getConfig().getString("config.WorldName");
		fightWorld = getServer().getWorld(worldName);
		Location _spawn1 = new Location(fightWorld, spawn1[0], spawn1[1], spawn1[2]);
		Location _spawn2 = new Location(fightWorld, spawn2[0], spawn2[1], spawn2[2]);
		player.teleport(_spawn1);
		player2.teleport(_spawn2);
		player.sendMessage(ChatColor.RED + "Let the slaughter begin!");
		player2.sendMessage(ChatColor.RED + "Let the slaughter begin!");
	}
	
	public void saveOldSpawns(Player p1, Player p2){
		// Only whole block coordinates and the world are kept, so fighters return to a block
		// corner with no facing direction.
		int x1 = p1.getLocation().getBlockX();
		int y1 = p1.getLocation().getBlockY();
		int z1 = p1.getLocation().getBlockZ();
		int x2 = p2.getLocation().getBlockX();
		int y2 = p2.getLocation().getBlockY();
		int z2 = p2.getLocation().getBlockZ();
		p1OldCoords[0] = x1;
		p1OldCoords[1] = y1;
		p1OldCoords[2] = z1;
		p1OldWorld = p1.getWorld();
		p2OldCoords[0] = x2;
		p2OldCoords[1] = y2;
		p2OldCoords[2] = z2;
		p2OldWorld = p2.getWorld();
	}
	
	/**
	 * The first argument is sent to the location saved for the accepting player and the second to
	 * the sender's. A fighter who has logged off comes as null and is not sent back. Every pending
	 * request is cleared, not only this pair's.
	 */
	public void endGame(Player player, Player player2){
		Location p1Old = new Location(p1OldWorld, p1OldCoords[0], p1OldCoords[1], p1OldCoords[2]);
		if(player != null)
			player.teleport(p1Old);
		Location p2Old = new Location(p2OldWorld, p2OldCoords[0], p2OldCoords[1], p2OldCoords[2]);
		if(player2 != null)
			player2.teleport(p2Old);
		fightRequest.clear();
		isInGame = false;
	}
	
	/**
	 * The player's four entries are written as 0 and saved only when getString on the player's
	 * path gives null; otherwise existing counts are left as they are.
	 */
	public void initConfig(Player p){
		String playerName = "config.Players."+p.getName();
		if(getConfig().getString(playerName) == null){
			// Each entry is added both as a default and as a set value, so it reads as 0 even
			// before the file is saved or reloaded.
			getConfig().addDefault(playerName+".gamesLost", 0);
			getConfig().addDefault(playerName+".gamesWon", 0);
			getConfig().addDefault(playerName+".gamesLeft", 0);
			getConfig().addDefault(playerName+".fightRequestDenyDelay", 0);
			getConfig().set(playerName+".gamesLost", 0);
			getConfig().set(playerName+".gamesWon", 0);
			getConfig().set(playerName+".gamesLeft", 0);
			getConfig().set(playerName+".fightRequestDenyDelay", 0);
			saveConfig();
		}else{
			return;
		}
	}
	
	
	
	
}
