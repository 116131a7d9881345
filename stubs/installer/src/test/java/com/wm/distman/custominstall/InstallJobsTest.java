/*
 * The install and uninstall jobs as a user starts them (console mode, a child process per run)
 * against the stand-in installer server, which delivers the panels of this module.
 */
package com.wm.distman.custominstall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zallador.stubs.installserver.InstallerRun;
import com.zallador.stubs.installserver.StandInServer;

public class InstallJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public StandInServer server = new StandInServer();

	/**
	 * runs the installer (or the uninstaller from the installation) and answers each of its questions
	 * with Enter, the product question with products, until it ends or refuses the login; returns its output
	 */
	private String run(String classPath, String main, String products, String... args) throws Exception {
		InstallerRun run = new InstallerRun(new File(tmp.getRoot(), "home"));
		run.classPath = classPath;
		run.products = products;
		run.stopAt = "is not valid.";
		run.console(main, args);
		return run.out;
	}

	private String install(File dir, String pass) throws Exception {
		return run(System.getProperty("java.class.path"), "DistManInstallMain", "",
			"-server", server.url, "-user", "localuser", "-pass", pass, "-installDir", dir.getPath());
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
