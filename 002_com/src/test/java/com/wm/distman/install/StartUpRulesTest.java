/*
 * Checks DistManMain start-up rules: switch parsing, forced uninstall, console arguments, message
 * formatting with and without an installer, and proxy URL parsing.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.ResourceBundle;

import org.junit.Test;

public class StartUpRulesTest {

	@Test
	public void launchSwitchesTakeTheNextWordAsValue() {
		DistManMain dmm = new DistManMain(false, new String[0]);
		// A switch followed by another switch gets an empty value, while one followed by a word
		// takes that word. A leading word with no switch is dropped, and -readUninstallScript
		// forces an uninstall.
		Map args = dmm.extractArgs(new String[] { "stray", "-console", "-installDir", "/opt/x", "-readUninstallScript", "s.txt" });
		assertEquals("", DistManLaunchUtils.getSwitch(args, "-console"));
		assertEquals("/opt/x", DistManLaunchUtils.getSwitch(args, "-installDir"));
		assertFalse(args.containsKey("stray"));
		assertTrue(dmm.forceUninstall(args));
		// -console is put in front of the given arguments.
		assertArrayEquals(new String[] { "-console", "-debug" }, dmm.adjustConsoleArgv(new String[] { "-debug" }));
	}

	@Test
	public void messagesAreFormattedAndMissingOnesNamed() {
		ResourceBundle rb = ResourceBundle.getBundle("com.wm.distman.install.InstallerClientMessages");
		InstallerAccess old = DistMan.installerAccess;
		// With no installer access, msg fills the placeholders itself and reports a missing key as
		// "Missing" plus the key. The old access is restored in finally, and DistManMain's own msg
		// words a missing key differently.
		DistMan.installerAccess = null;
		try {
			assertEquals("Invalid choice. Enter one of: N/X", DistManUtils.msg(rb, "Console.invalidChoiceError", "N/X"));
			assertEquals("Missing Console.none", DistManUtils.msg(rb, "Console.none"));
		} finally {
			DistMan.installerAccess = old;
		}
		assertEquals("The message Console.none is missing.", new DistManMain(true, null).msg(rb, "Console.none"));
	}

	@Test
	public void proxyUrlWithTrailingSlashIsUsed() {
		// The trailing slash is ignored, and the port is kept as a string.
		NetworkProxy proxy = NetworkProxy.fromURL("http://proxy.example:3128/");
		assertEquals(NetworkProxy.TYPE_HTTP, proxy.getType());
		assertEquals("proxy.example", proxy.getHost());
		assertEquals("3128", proxy.getPort());
	}
}
