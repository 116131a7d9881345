/*
 * The install and uninstall jobs as a user starts them (console mode, a child process per run)
 * against the stand-in installer server, which delivers the panels of this module.
 */
package com.wm.distman.custominstall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.wm.distman.install.DistMan;
import com.zallador.stubs.installserver.InstallerServer;

public class InstallJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private InstallerServer server;
	private String url;

	@Before
	public void start() throws Exception {
		Properties o = new Properties();
		File client = new File(DistMan.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		if (client.isFile()) o.setProperty("jar.DistMan", client.getAbsolutePath());
		server = new InstallerServer(new File("catalog"), o);
		url = "http://127.0.0.1:" + server.start(0) + "/cgi-bin/dataserveLOCAL.cgi";
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * runs the installer (or the uninstaller from the installation) and answers each of its questions
	 * with Enter, the product question with products, until it ends or refuses the login; returns its output
	 */
	private String run(String classPath, String main, String products, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Duser.home=" + new File(tmp.getRoot(), "home"), "-cp", classPath, "com.wm.distman.install." + main, "-console", "-fakePlatform", "LNXAMD64"));
		cmd.addAll(Arrays.asList(args));
		new File(tmp.getRoot(), "home").mkdirs();
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		StringBuilder out = new StringBuilder();
		InputStream in = p.getInputStream();
		OutputStream answer = p.getOutputStream();
		long end = System.currentTimeMillis() + 60000;
		for (int c; System.currentTimeMillis() < end && out.indexOf("is not valid.") < 0 && (c = in.read()) != -1; ) {
			out.append((char) c);
			if ((c == '?' || c == ' ' || c == '.') && in.available() == 0 && out.toString().matches("(?s).*(\\?|continue\\.) ?")) {
				Thread.sleep(200);
				if (in.available() > 0) continue;
				String line = out.substring(out.lastIndexOf("\n") + 1);
				answer.write(((line.contains("separated by commas") ? products : "") + "\n").getBytes(StandardCharsets.UTF_8));
				answer.flush();
			}
		}
		p.destroyForcibly().waitFor();
		return out.toString();
	}

	private String install(File dir, String pass) throws Exception {
		return run(System.getProperty("java.class.path"), "DistManInstallMain", "",
			"-server", url, "-user", "localuser", "-pass", pass, "-installDir", dir.getPath());
	}

	@Test
	public void installUninstallOneAndInstallAgain() throws Exception {
		File dir = new File(tmp.getRoot(), "inst");
		String out = install(dir, "localpass");
		assertTrue(out, out.contains("The products were installed into " + dir.getPath()));
		for (String f : new String[] {"bin/alpha.sh", "doc/index.html", "install/products/Alpha.prop", "install/products/Beta.prop",
				"install/bms/BetaCore.contents", "install/jars/DistMan.jar", "install/jars/CustomInstall-ALL-Any.jar"}) {
			assertTrue(f, new File(dir, f).isFile());
		}
		assertTrue(new File(dir, "bin/alpha.sh").canExecute());

		out = run(new File(dir, "install/jars/DistMan.jar").getPath(), "DistManUninstallMain", "2", "-installDir", dir.getPath());
		assertTrue(out, out.contains("Removing Beta Sample Library"));
		assertFalse(new File(dir, "doc/index.html").exists());
		assertFalse(new File(dir, "install/products/Beta.prop").exists());
		assertTrue(new File(dir, "README.txt").isFile());
		assertTrue(new File(dir, "install/products/Alpha.prop").isFile());

		out = install(dir, "localpass");
		assertTrue(out, out.contains("1) Alpha Sample Server (installed)"));
		assertTrue(out, out.contains("separated by commas[2]"));
		assertTrue(new File(dir, "doc/index.html").isFile());
	}

	@Test
	public void wrongPasswordStopsAtTheLogin() throws Exception {
		File dir = new File(tmp.getRoot(), "inst");
		String out = install(dir, "wrong");
		assertTrue(out, out.contains("The user name localuser or its password is not valid."));
		assertFalse(out.contains("Enter the folder to install the products into."));
		assertFalse(new File(dir, "install/products").exists());
	}
}
