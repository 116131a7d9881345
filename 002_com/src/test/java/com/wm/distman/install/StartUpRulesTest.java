/*
 * Tests the installer's start-up rules: how DistManMain splits launch arguments, how message keys
 * are formatted or reported as missing, how a proxy URL is parsed, and how the console reads
 * answers. Tests that change the static DistMan.installerAccess, System.in or System.out save them
 * first and restore them in finally, so later tests see the originals.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.Test;

public class StartUpRulesTest {

	@Test
	public void launchSwitchesTakeTheNextWordAsValue() {
		DistManMain dmm = new DistManMain(false, new String[0]);
		// A word before any switch, like "stray", is dropped. A switch followed by another switch,
		// like -console, maps to the empty string. Any other switch takes the next word as its
		// value.
		Map args = dmm.extractArgs(new String[] { "stray", "-console", "-installDir", "/opt/x", "-readUninstallScript", "s.txt" });
		assertEquals("", DistManLaunchUtils.getSwitch(args, "-console"));
		assertEquals("/opt/x", DistManLaunchUtils.getSwitch(args, "-installDir"));
		assertFalse(args.containsKey("stray"));
		// The presence of -readUninstallScript makes forceUninstall true.
		assertTrue(dmm.forceUninstall(args));
		// -console is put in front of the given arguments.
		assertArrayEquals(new String[] { "-console", "-debug" }, dmm.adjustConsoleArgv(new String[] { "-debug" }));
	}

	@Test
	public void messagesAreFormattedAndMissingOnesNamed() {
		ResourceBundle rb = ResourceBundle.getBundle("com.wm.distman.install.InstallerClientMessages");
		InstallerAccess old = DistMan.installerAccess;
		// With no installer set, DistManUtils.msg reports an unknown key as "Missing <key>". The
		// DistManMain instance below words the same case as a full sentence.
		DistMan.installerAccess = null;
		try {
			// The extra argument "N/X" fills the message's placeholder.
			assertEquals("Invalid choice. Enter one of: N/X", DistManUtils.msg(rb, "Console.invalidChoiceError", "N/X"));
			assertEquals("Missing Console.none", DistManUtils.msg(rb, "Console.none"));
		} finally {
			DistMan.installerAccess = old;
		}
		assertEquals("The message Console.none is missing.", new DistManMain(true, null).msg(rb, "Console.none"));
	}

	@Test
	public void proxyUrlWithTrailingSlashIsUsed() {
		NetworkProxy proxy = NetworkProxy.fromURL("http://proxy.example:3128/");
		assertEquals(NetworkProxy.TYPE_HTTP, proxy.getType());
		assertEquals("proxy.example", proxy.getHost());
		// The port comes back as the string "3128", and the trailing slash does not end up in host
		// or port.
		assertEquals("3128", proxy.getPort());
	}

	/** each question takes one line of what was typed or piped; a line typed after a timed prompt is over answers the next */
	@Test(timeout = 10000)
	public void consoleTakesOneLineForEachQuestion() throws Exception {
		InstallerAccess old = DistMan.installerAccess;
		InputStream stdin = System.in;
		PrintStream stdout = System.out;
		PipedOutputStream typed = new PipedOutputStream();
		try {
			DistMan.installerAccess = new InstallerAccess();
			// Stdin becomes the read end of a pipe, so the test can type answers by writing to the
			// other end from the same thread.
			System.setIn(new BufferedInputStream(new PipedInputStream(typed)));
			System.setOut(new PrintStream(new ByteArrayOutputStream()));
			// Both lines are written at once; each call takes one line, leaving "b" for the second
			// question.
			typed.write("a\nb\n".getBytes());
			assertEquals("a", Console.getInputFromUser(null));
			assertEquals("b", Console.getInputFromUser(null));
			// Nothing is typed during this timed prompt. The 10-second test timeout fails the test
			// if the prompt keeps waiting for input instead of ending.
			Console.OkQuery(null, 200);
			typed.write("c\n".getBytes());
			assertEquals("c", Console.getInputFromUser(null));
		} finally {
			System.setIn(stdin);
			System.setOut(stdout);
			DistMan.installerAccess = old;
		}
	}
}
