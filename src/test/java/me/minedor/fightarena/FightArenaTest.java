package me.minedor.fightarena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the jobs as console lines on the stand-in server, which loads the plug-in from plugin.yml. */
public class FightArenaTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	/** Starts the server on first use; gives what the lines print, without colour codes. */
	private String run(String... lines) throws Exception {
		if (server == null) {
			server = new Server(folder.getRoot(), new PrintStream(out, true));
			server.start();
		}
		out.reset();
		for (String line : lines) {
			server.console(line);
		}
		return out.toString().replaceAll("\u00A7.", "");
	}

	/** Bob challenges Alice, typing her name in other case, and Alice accepts. */
	private String game() throws Exception {
		return run("join Alice world 1 70 1", "join Bob world 2 70 2", "Bob /fight alice", "Alice /fight accept");
	}

	@Test
	public void fightShowsTheCredits() throws Exception {
		assertTrue(run("join Alice", "Alice /fight").contains("[Alice] FightArena, Developed by : ArenaCrafter and NightOwl. Type /fight help for a list of commands!"));
	}

	@Test
	public void acceptSendsTheAccepterToSpawnOneAndTheSenderToSpawnTwo() throws Exception {
		assertTrue(run("join Alice", "Alice /fight accept").contains("[Alice] No one wants to fight you!"));
		String accepted = game();
		assertTrue(accepted, accepted.contains("[Alice] You have accepted bob's fight request!\nAlice -> world 0 64 0\nBob -> world 10 64 0"));
		assertTrue(run("join Carl", "Carl /fight accept").contains("[Carl] Another game is in progress!"));
	}

	@Test
	public void leaveSendsEachFighterBackToHisOwnSpot() throws Exception {
		for (String leaver : new String[] {"Alice", "Bob"}) {
			game();
			String left = run(leaver + " /fight leave");
			assertTrue(left, left.contains("Alice -> world 1 70 1\nBob -> world 2 70 2\n[" + leaver + "] You have left the FightArena!"));
		}
		assertTrue(run("Alice /fight stats").contains("You have left : 1 games!"));
		assertTrue(run("Alice /fight leave").contains("[Alice] You are not in game!"));
	}

	@Test
	public void deathAnnouncesTheWinnerSendsBothBackAndCountsInStats() throws Exception {
		game();
		assertEquals("", run("join Carl", "kill Carl"));
		String death = run("kill Bob");
		assertTrue(death, death.contains("[Carl] Player Alice has won the battle against Bob!\nAlice -> world 1 70 1\nBob -> world 2 70 2"));
		assertEquals("", run("kill Alice"));
		String stats = run("Alice /fight stats", "Bob /fight stats");
		assertTrue(stats, stats.contains("[Alice] You have won : 1 games!\n[Alice] You have lost : 0 games!\n[Alice] You have left : 0 games!"));
		assertTrue(stats, stats.contains("[Bob] You have won : 0 games!\n[Bob] You have lost : 1 games!"));
	}
}
