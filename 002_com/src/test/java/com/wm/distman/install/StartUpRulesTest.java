package com.wm.distman.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.Test;

public class StartUpRulesTest {

	@Test
	public void launchSwitchesTakeTheNextWordAsValue() {
		DistManMain dmm = new DistManMain(false, new String[0]);
		Map args = dmm.extractArgs(new String[] { "stray", "-console", "-installDir", "/opt/x", "-readUninstallScript", "s.txt" });
		assertEquals("", DistManLaunchUtils.getSwitch(args, "-console"));
		assertEquals("/opt/x", DistManLaunchUtils.getSwitch(args, "-installDir"));
		assertFalse(args.containsKey("stray"));
		assertTrue(dmm.forceUninstall(args));
		assertArrayEquals(new String[] { "-console", "-debug" }, dmm.adjustConsoleArgv(new String[] { "-debug" }));
	}

	@Test
	public void commandLineArgsKeepsValuesByNameWithoutDashes() {
		CommandLineArgs cla = new CommandLineArgs(false, new String[] { "--console", "-installDir", "/opt/x",
				"-readUninstallScript", "u.txt", "-scriptVar", "a=1", "b=2", "-exitCode", "-1" });
		assertTrue(cla.isConsoleInstall());
		assertEquals("true", cla.getSwitch("console"));
		assertEquals("/opt/x", cla.getInstallDir());
		assertEquals("u.txt", cla.getSilentFilename());
		assertEquals(Arrays.asList("a=1", "b=2"), cla.getMultiSwitch("scriptVar"));
		assertEquals("-1", cla.getSwitch("exitCode"));
		// the uninstall script switches count only when uninstalling
		assertEquals(null, new CommandLineArgs(true, new String[] { "-readUninstallScript", "u.txt" }).getSilentFilename());
	}

	@Test
	public void jvmCheckComparesTheClassVersionOfDistManMain() {
		DistManMain dmm = new DistManMain(true, new String[] { "-console" });
		assertArrayEquals(new int[] { 52, 0 }, dmm.calcMajMin());
		assertTrue(dmm.checkJVM());
		assertEquals("The Java in /j (version 1.7, 51.0) cannot run the installer; it needs Java 52.0. Start the installer again with -javaHome.",
				dmm.msg(dmm.getResourceBundle(), "DistManInstallMain.relaunchNoJavaHome", new String[] { "/j", "1.7", "51.0", "52.0" }));
	}

	@Test
	public void messagesAreFormattedAndMissingOnesNamed() {
		ResourceBundle rb = ResourceBundle.getBundle("com.wm.distman.install.InstallerClientMessages");
		InstallerAccess old = DistMan.installerAccess;
		DistMan.installerAccess = null;
		try {
			assertEquals("Invalid choice. Enter one of: N/X", DistManUtils.msg(rb, "Console.invalidChoiceError", "N/X"));
			assertEquals("Missing Console.none", DistManUtils.msg(rb, "Console.none"));
		} finally {
			DistMan.installerAccess = old;
		}
		assertEquals("The message Console.none is missing.", new DistManMain(true, null).msg(rb, "Console.none"));
	}

	private static InstallerPanelStore panel(String name, int stage, double rankBias, String before, String after) {
		InstallerPanelStore ips = new InstallerPanelStore();
		ips.className = name;
		ips.stage = stage;
		ips.rankBias = rankBias;
		ips.beforeClass = before;
		ips.afterClass = after;
		return ips;
	}

	@Test
	public void panelsRunByStageThenBeforeAfterThenRankBias() {
		InstallerPanelManager ipm = new InstallerPanelManager();
		ipm.installerPanels.add(panel("C", 3, 5, null, "A"));
		ipm.installerPanels.add(panel("A", 3, 10, null, null));
		ipm.installerPanels.add(panel("D", 3, 20, "A", null));
		ipm.installerPanels.add(panel("E", 3, 30, null, null));
		ipm.installerPanels.add(panel("B", 1, 50, null, null));
		ipm.sortPanels();
		StringBuilder order = new StringBuilder();
		for (Object ips : ipm.installerPanels)
			order.append(((InstallerPanelStore) ips).className);
		assertEquals("BDACE", order.toString());
	}
}
