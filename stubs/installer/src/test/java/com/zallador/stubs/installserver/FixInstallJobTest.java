package com.zallador.stubs.installserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A console install with fixes against the stand-in server: the fix tree offers the three fixes of the fix
 * catalog, choosing Alpha Core Fix 2 pulls in Alpha Shared Fix 1, Update Manager is bootstrapped and its
 * UpdateManagerCMD.sh installs the two. The fix service is addressed without a port, so HTTPS listens on 443.
 */
public class FixInstallJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public StandInServer server = new StandInServer("httpsPort", "443");

	@Test
	public void consoleInstallWithFixes() throws Exception {
		File installDir = tmp.newFolder("install");
		InstallerRun installer = new InstallerRun(new File(tmp.getRoot(), "home"));
		// the password is read from a terminal
		installer.terminal = true;
		// welcome, proxy, server, user, password, next, folder, next, products, next,
		// fix tree: clear all, Alpha Core Fix 2, next; ready, finish
		installer.answers.addAll(Arrays.asList("N", "N", "N", "localuser", "localpass", "N",
				installDir.getPath(), "N", "1,2", "N", "1", "4", "N", "N", "F"));
		int rc = installer.console("DistManInstallMain", "-server", "https://127.0.0.1/cgi-bin/dataserveLOCAL.cgi",
				"-sslCaCert", server.server.settings.getProperty("trustStore"));
		String out = installer.out;
		assertEquals(out, 0, rc);
		assertTrue(out, out.indexOf("[X]        Alpha Shared Fix 1") > 0 && out.indexOf("Beta Core Fix 1") > 0);
		assertEquals(new TreeSet<>(Arrays.asList("wMFix.Alpha.Core_10.11.0.0002-0005", "wMFix.Alpha.Shared_10.11.0.0001-0002")),
				new TreeSet<>(Files.readAllLines(new File(installDir, "installedFixes.txt").toPath())));
	}
}
