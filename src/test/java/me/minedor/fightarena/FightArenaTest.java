/*
 * Drives the FightArena plug-in through the org.bukkit Server class: each run call feeds console
 * lines to one server and returns what they printed. Players' messages come out as "[Name] text"
 * and teleports as "Name -> world x y z", so the tests check substrings of that text. They also
 * check the config.yml that the plug-in keeps in a temporary server folder. The server starts on
 * the first run call of a test, and setting it back to null makes the next call build a new one
 * that reads the saved file again.
 */
package me.minedor.fightarena;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the jobs as console lines on the stand-in server, which loads the plug-in from plugin.yml. */
public class FightArenaTest {
	/**
	 * Each test gets a fresh server root, so config.yml is absent unless the test writes it before
	 * the first run call.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Every server a test starts writes into this one buffer, so output after a restart is still
	 * captured.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Null until the first run call; a test that sets it back to null forces a new server and a
	 * new enable on its next call.
	 */
	private Server server;

	/** Starts the server on first use; gives what the lines print, without colour codes. */
	private String run(String... lines) throws Exception {
		if (server == null) {
			server = new Server(folder.getRoot(), new PrintStream(out, true));
			server.start();
		}
		// Cleared first, so the result holds only the output of this call's lines.
		out.reset();
		for (String line : lines) {
			server.console(line);
		}
		// Removes each section sign together with the character after it, the colour codes that
		// ChatColor emits, so "§cNo such player!" is compared as "No such player!".
		return out.toString().replaceAll("\u00A7.", "");
	}

	private Path config() {
		return folder.getRoot().toPath().resolve("plugins/FightArena/config.yml");
	}

	/** Bob challenges Alice, typing the start of her name in other case, and Alice accepts. */
	private String game() throws Exception {
		// Alice joins at world 1 70 1 and Bob at 2 70 2, the spots that leave and death send them
		// back to. "ali" finds Alice through the server's case-insensitive prefix lookup.
		return run("join Alice world 1 70 1", "join Bob world 2 70 2", "Bob /fight ali", "Alice /fight accept");
	}

	@Test
	public void enableWritesTheJarConfigAndDisableSavesTheStatsForTheNextStart() throws Exception {
		run();
		// Enabling copies the jar's config.yml byte for byte when none exists.
		assertArrayEquals(getClass().getResourceAsStream("/config.yml").readAllBytes(), Files.readAllBytes(config()));
		game();
		run("kill Bob");
		// Stopping runs onDisable, which must save Alice's win; the fresh server then reads it
		// back from disk.
		server.stop();
		server = null;
		assertTrue(run("join Alice", "Alice /fight stats").contains("[Alice] You have won : 1 games!"));
	}

	@Test
	public void enableKeepsAnExistingConfigAndReadsItsRequestWindow() throws Exception {
		Files.createDirectories(config().getParent());
		// A window of 0 seconds lets the request lapse at once, so Alice's accept finds nothing
		// and no teleport line with "->" is printed.
		Files.writeString(config(), "config:\n  FightRequestDenyDelay: 0\n");
		String expired = game();
		assertTrue(expired, expired.contains("You have 0 seconds to accept!\n[Bob] You have sent ali a fight request!\n[Alice] No one wants to fight you!"));
		assertFalse(expired, expired.contains("->"));
		assertTrue(Files.readString(config()).contains("FightRequestDenyDelay: 0"));
	}

	@Test
	public void onlyPlayersMayUseCommands() {
		// A sender that is not a Player is refused with false, and this needs no server or enable.
		assertFalse(new FightArena().onCommand(new CommandSender() {}, new Command("fight"), "fight", new String[0]));
	}

	@Test
	public void fightShowsTheCredits() throws Exception {
		assertTrue(run("join Alice", "Alice /fight").contains("[Alice] FightArena, Developed by : ArenaCrafter and NightOwl. Type /fight help for a list of commands!"));
	}

	@Test
	public void helpListsTheCommands() throws Exception {
		assertTrue(run("join Alice", "Alice /fight help").contains("[Alice] /fight accept - Accept a Fight Request!\n[Alice] /fight leave - Leave the FightArena!"));
	}

	@Test
	public void requestTellsTheChallengedPlayerTheWindow() throws Exception {
		String sent = run("join Alice", "join Bob", "Bob /fight Alice");
		assertTrue(sent, sent.contains("[Alice] Player Bob has sent you a fight request, type /fight accept to fight them! You have 30 seconds to accept!\n[Bob] You have sent Alice a fight request!"));
		assertTrue(run("Bob /fight Alice Carl").contains("[Bob] Incorrect usage, /fight <player> is how you use this command."));
		assertTrue(run("Bob /fight Carl").contains("[Bob] No such player!"));
		game();
		// Once Alice is fighting Bob, a third player's request to either fighter is refused.
		assertTrue(run("join Carl", "Carl /fight Alice").contains("[Carl] Someone else is already in game!"));
	}

	@Test
	public void acceptSendsTheAccepterToSpawnOneAndTheSenderToSpawnTwo() throws Exception {
		assertTrue(run("join Alice", "Alice /fight accept").contains("[Alice] No one wants to fight you!"));
		String accepted = game();
		// The accepter goes to spawn one at 0 64 0 and the sender to spawn two at 10 64 0, both
		// read from the jar's config.
		assertTrue(accepted, accepted.contains("[Alice] You have accepted bob's fight request!\nAlice -> world 0 64 0\nBob -> world 10 64 0"));
		assertTrue(run("join Carl", "Carl /fight accept").contains("[Carl] Another game is in progress!"));
		// Carl challenges Alice and then quits, so her accept meets a request from a player who is
		// no longer online.
		run("Alice /fight leave", "Carl /fight Alice", "quit Carl");
		assertTrue(run("Alice /fight accept").contains("[Alice] It seems that your opponent has left you!"));
	}

	@Test
	public void denyRefusesThePendingRequest() throws Exception {
		assertTrue(run("join Alice", "join Bob", "Bob /fight Alice", "Alice /fight deny").contains("[Alice] You have denied bob's fight request!"));
		// The deny used up the request, so both later commands find none.
		assertTrue(run("Alice /fight accept", "Alice /fight deny").contains("[Alice] No one wants to fight you!\n[Alice] No one wants to fight you!"));
	}

	@Test
	public void leaveSendsEachFighterBackToHisOwnSpot() throws Exception {
		for (String leaver : new String[] {"Alice", "Bob"}) {
			game();
			String left = run(leaver + " /fight leave");
			// Whichever fighter leaves, both are returned to their join spots, and only the leaver
			// gets the message.
			assertTrue(left, left.contains("Alice -> world 1 70 1\nBob -> world 2 70 2\n[" + leaver + "] You have left the FightArena!"));
		}
		// Only the first pass had Alice leave, so her count is 1.
		assertTrue(run("Alice /fight stats").contains("You have left : 1 games!"));
		game();
		// Bob has quit, so only Alice is moved back.
		assertTrue(run("quit Bob", "Alice /fight leave").contains("Alice -> world 1 70 1\n[Alice] You have left the FightArena!"));
		assertTrue(run("Alice /fight leave").contains("[Alice] You are not in game!"));
	}

	@Test
	public void deathAnnouncesTheWinnerSendsBothBackAndCountsInStats() throws Exception {
		game();
		// Carl's death is outside any game, so it prints nothing.
		assertEquals("", run("join Carl", "kill Carl"));
		String death = run("kill Bob");
		// The broadcast reaches every online player, including Carl, who was not fighting.
		assertTrue(death, death.contains("[Carl] Player Alice has won the battle against Bob!\nAlice -> world 1 70 1\nBob -> world 2 70 2"));
		// The game ended with Bob's death, so a later death of Alice changes nothing.
		assertEquals("", run("kill Alice"));
		String stats = run("Alice /fight stats", "Bob /fight stats");
		assertTrue(stats, stats.contains("[Alice] You have won : 1 games!\n[Alice] You have lost : 0 games!\n[Alice] You have left : 0 games!"));
		assertTrue(stats, stats.contains("[Bob] You have won : 0 games!\n[Bob] You have lost : 1 games!"));
	}

	@Test
	public void adminHelpIsForOperatorsOnly() throws Exception {
		assertTrue(run("join Alice", "op Alice", "Alice /fight admin").contains("[Alice] /fight admin reload - Reloads FightArena."));
		assertTrue(run("join Bob", "Bob /fight admin").contains("[Bob] You do not have permission for this command!"));
	}

	@Test
	public void setspawnSavesTheAdminsBlock() throws Exception {
		// Alice stands at 5 70 6, so those block coordinates are saved under spawnOne.
		assertTrue(run("join Alice world 5 70 6", "op Alice", "Alice /fight admin setspawn 1").contains("[Alice] Spawnpoint 1 has been set at X:5, Y:70, Z:6"));
		assertTrue(Files.readString(config()).contains("spawnOne:\n    x: 5\n    y: 70\n    z: 6"));
		assertTrue(run("Alice /fight admin setspawn").contains("[Alice] Usage : /fight admin setspawn (1 or 2) (arena)"));
		assertTrue(run("Alice /fight admin setspawn 3").contains("[Alice] There are only 2 spawns, 1 and 2, not : 3"));
		assertTrue(run("join Bob", "Bob /fight admin setspawn 1").contains("[Bob] You do not have permission for this command!"));
	}

	@Test
	public void reloadReadsTheConfigFromDisk() throws Exception {
		run("join Alice", "op Alice", "Alice /fight");
		// The file is rewritten while the plug-in runs, and the stats show 4 only after reload
		// reads it again.
		Files.writeString(config(), "config:\n  Players:\n    Alice:\n      gamesWon: 4\n");
		assertTrue(run("Alice /fight admin reload").contains("[Alice] FightArena has been reloaded!"));
		assertTrue(run("Alice /fight stats").contains("[Alice] You have won : 4 games!"));
	}
}
