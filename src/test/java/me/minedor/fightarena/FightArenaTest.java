package me.minedor.fightarena;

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

	@Test
	public void fightShowsTheCredits() throws Exception {
		assertTrue(run("join Alice", "Alice /fight").contains("[Alice] FightArena, Developed by : ArenaCrafter and NightOwl. Type /fight help for a list of commands!"));
	}
}
