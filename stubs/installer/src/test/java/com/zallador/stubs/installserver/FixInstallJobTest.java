package com.zallador.stubs.installserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.Assume;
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

	@Test
	public void consoleInstallWithFixes() throws Exception {
		Properties settings = new Properties();
		settings.setProperty("httpsPort", "443");
		InstallerServer server = new InstallerServer(new File("catalog"), settings);
		try {
			server.start(0);
		} catch (BindException e) {
			Assume.assumeNoException("port 443 is not free to this user", e);
		}
		File installDir = tmp.newFolder("install");
		// welcome, proxy, server, user, password, next, folder, next, products, next,
		// fix tree: clear all, Alpha Core Fix 2, next; ready, finish
		Deque<String> answers = new ArrayDeque<>(Arrays.asList("N", "N", "N", "localuser", "localpass", "N",
				installDir.getPath(), "N", "1,2", "N", "1", "4", "N", "N", "F"));
		// the password is read from a terminal: "script" runs the installer in one
		String installer = "'" + new File(System.getProperty("java.home"), "bin/java") + "' -Duser.home='" + new File(tmp.getRoot(), "home") + "' -cp '" + System.getProperty("java.class.path")
				+ "' com.wm.distman.install.DistManInstallMain -console -fakePlatform LNXAMD64"
				+ " -server https://127.0.0.1/cgi-bin/dataserveLOCAL.cgi -sslCaCert '" + server.settings.getProperty("trustStore") + "'";
		new File(tmp.getRoot(), "home").mkdirs();
		Process p = new ProcessBuilder("script", "-qefc", installer, "/dev/null").directory(tmp.getRoot()).redirectErrorStream(true).start();
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(60000);
				p.destroy();
			} catch (InterruptedException e) {
			}
		});
		watchdog.setDaemon(true);
		watchdog.start();
		StringBuilder out = new StringBuilder();
		try (InputStream in = p.getInputStream(); OutputStream answer = p.getOutputStream()) {
			// a prompt is answered once: the line end after the unechoed password must not answer it again
			int answered = 0;
			try {
				for (int c; (c = in.read()) != -1; ) {
					out.append((char) c);
					String text = out.substring(answered).trim();
					if ((text.endsWith("?") || text.endsWith("Password:")) && in.available() == 0 && !answers.isEmpty()) {
						answer.write((answers.pop() + "\n").getBytes(StandardCharsets.UTF_8));
						answer.flush();
						answered = out.append('\n').length();
					}
				}
			} catch (IOException e) {
				out.append(e); // stopped by the watchdog
			}
			assertEquals(out.toString(), 0, p.waitFor());
		} finally {
			watchdog.interrupt();
			p.destroy();
			server.stop();
		}
		assertTrue(out.toString(), out.indexOf("[X]        Alpha Shared Fix 1") > 0 && out.indexOf("Beta Core Fix 1") > 0);
		assertEquals(new TreeSet<>(Arrays.asList("wMFix.Alpha.Core_10.11.0.0002-0005", "wMFix.Alpha.Shared_10.11.0.0001-0002")),
				new TreeSet<>(Files.readAllLines(new File(installDir, "installedFixes.txt").toPath())));
	}
}
