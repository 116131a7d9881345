/*
 * Scripts, install images and the registry of installations, as a user runs them (console mode, a child
 * process per run, user.home in a temporary folder) against the stand-in installer server.
 */
package com.wm.distman.custominstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zallador.stubs.installserver.InstallerRun;
import com.zallador.stubs.installserver.StandInServer;

public class ScriptImageJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public StandInServer server = new StandInServer();
	private String out;

	/** runs the installer, answering each question with Enter and the product question with 1; returns its exit code */
	private int run(String main, String... args) throws Exception {
		InstallerRun run = new InstallerRun(file("home"));
		run.products = "1";
		int rc = run.console(main, args);
		out = run.out;
		return rc;
	}

	private void expect(int code, int rc) {
		assertEquals(out, code, rc);
	}

	private File file(String name) {
		return new File(tmp.getRoot(), name);
	}

	private int install(String... args) throws Exception {
		List<String> a = new ArrayList<String>(Arrays.asList("-server", server.url, "-user", "localuser", "-pass", "localpass"));
		a.addAll(Arrays.asList(args));
		return run("DistManInstallMain", a.toArray(new String[0]));
	}

	@Test
	public void recordedScriptInstallsSilentlyElsewhere() throws Exception {
		expect(0, install("-installDir", file("a").getPath(), "-writeScript", file("s.txt").getPath()));
		Properties script = new Properties();
		script.load(Files.newInputStream(file("s.txt").toPath()));
		assertEquals("e2ei/11/WIR_10.11/Samples/Alpha", script.getProperty("InstallProducts"));
		assertEquals(file("a").getPath(), script.getProperty("InstallDir"));

		expect(0, run("DistManInstallMain", "-readScript", file("s.txt").getPath(), "-scriptVar", "InstallDir=" + file("b")));
		assertFalse(out, out.contains("?"));
		assertTrue(new File(file("b"), "install/products/Alpha.prop").isFile());

		// both are in the user's registry of installations, whose every installation is removed in turn
		expect(0, run("DistManInstallMain", "-uninstallEveryInstall"));
		assertFalse(out, new File(file("a"), "install/products/Alpha.prop").exists());
		assertFalse(new File(file("b"), "bin/alpha.sh").exists());
	}

	@Test
	public void revertInstallRestoresTheBuildModulesKeptInInstallRevert() throws Exception {
		expect(0, install("-installDir", file("r").getPath()));
		server.server.stop();
		File revert = new File(file("r"), "install/revert");
		new File(revert, "bms").mkdirs();
		new File(revert, "products").mkdirs();
		Files.copy(new File(file("r"), "install/products/Alpha.prop").toPath(), new File(revert, "products/Alpha.prop").toPath());
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(revert, "bms/AlphaCore.zip")))) {
			zip.putNextEntry(new ZipEntry("bin/alpha.sh"));
			zip.write("restored".getBytes("UTF-8"));
		}
		// no server: the jars come from install/jars, the build module from install/revert/bms
		expect(0, run("DistManInstallMain", "-installDir", file("r").getPath()));
		assertFalse(out, out.contains("Exception"));
		assertEquals("restored", new String(Files.readAllBytes(new File(file("r"), "bin/alpha.sh").toPath()), "UTF-8"));
		assertFalse(revert.exists());
	}

	@Test
	public void scriptsWithAWrongProductOrASecuredPasswordStop() throws Exception {
		Files.write(file("bad.txt").toPath(), ("ServerURL=" + server.url + "\nUsername=localuser\nPassword=localpass\nInstallDir="
			+ file("c") + "\nInstallProducts=e2ei/11/WIR_10.11/Samples/Gamma\n").getBytes("UTF-8"));
		expect(1, run("DistManInstallMain", "-readScript", file("bad.txt").getPath(), "-scriptErrorInteract", "no"));
		assertTrue(out, out.contains("The product e2ei/11/WIR_10.11/Samples/Gamma of the script is not on the installer server"));

		// a secured password needs the master password, which only the wizard's Advanced Options take
		Files.write(file("sec.txt").toPath(), new String(Files.readAllBytes(file("bad.txt").toPath()), "UTF-8")
			.replace("localpass", "@secure@UOsy1FQV3D6XnIlqv+3qbQ==").getBytes("UTF-8"));
		expect(1, run("DistManInstallMain", "-readScript", file("sec.txt").getPath()));
		assertTrue(out, out.contains("contains encrypted passwords, but no master password is provided"));
	}

	@Test
	public void fullImageInstallsWithoutServerValidatesAndUninstallsByScript() throws Exception {
		String image = file("full.zip").getPath();
		expect(0, install("-readScript", "", "-writeImage", image, "-imagePlatform", "LNXAMD64"));
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(image)) {
			for (ZipEntry e : Collections.list(zip.entries())) entries.add(e.getName());
		}
		assertEquals("install.prop", entries.get(0));
		assertTrue(entries.toString(), entries.containsAll(Arrays.asList("CustomInstall-ALL-Any.jar", "DistMan.jar",
			"e2ei,11,WIR_10.11,AlphaCore.zip", "e2ei,11,WIR_10.11,BetaCore.zip")));
		server.server.stop();

		expect(0, run("DistManInstallMain", "-validateImage", image));
		assertTrue(out, out.contains("is complete and all checksums match"));
		try (ZipFile zip = new ZipFile(image); ZipOutputStream cut = new ZipOutputStream(new FileOutputStream(file("cut.zip")))) {
			for (String name : entries) {
				byte[] data = new byte[(int) zip.getEntry(name).getSize()];
				new java.io.DataInputStream(zip.getInputStream(zip.getEntry(name))).readFully(data);
				cut.putNextEntry(new ZipEntry(name));
				cut.write(data, 0, name.endsWith("AlphaCore.zip") ? data.length / 2 : data.length);
			}
		}
		expect(1, run("DistManInstallMain", "-validateImage", file("cut.zip").getPath(), "-debugFile", file("v.log").getPath()));
		assertTrue(new String(Files.readAllBytes(file("v.log").toPath()), "UTF-8").contains("Entry e2ei,11,WIR_10.11,AlphaCore.zip in install image has non-matching"));

		expect(0, run("DistManInstallMain", "-readImage", image, "-installDir", file("c").getPath()));
		assertFalse(out, out.contains("User name"));
		assertTrue(new File(file("c"), "bin/alpha.sh").isFile());

		Files.write(file("u.txt").toPath(), "InstallProducts=e2ei/11/WIR_10.11/Samples/Alpha\n".getBytes("UTF-8"));
		expect(0, run("DistManUninstallMain", "-installDir", file("c").getPath(), "-readUninstallScript", file("u.txt").getPath()));
		assertFalse(new File(file("c"), "bin/alpha.sh").exists());
		assertTrue(new File(file("c"), "install/products/CustomInstall.prop").isFile());
	}
}
