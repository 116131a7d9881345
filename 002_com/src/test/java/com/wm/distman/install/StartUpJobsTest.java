/*
 * Runs installer entry points and checks what they print: -checkJVM, the console welcome panel, an
 * uninstall of an empty folder, the MagicNumbers file scan and the panel sort self test. Child
 * runs get stdin input and a private home through ChildJava. In-process mains run under run(),
 * which captures System.out.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartUpJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** runs a main in this process; returns what it printed */
	private static String run(Runnable main) {
		// System.out is restored in finally even when the main throws, so later tests print to the
		// real console.
		PrintStream old = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bos, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return bos.toString();
	}

	@Test
	public void checkJVMTellsTheDataModel() throws Exception {
		// Prints SUCCESS and the JVM's data model. The child uses the same java.home, so it must
		// match this JVM's value.
		ChildJava r = ChildJava.installer(tmp.getRoot(), "", "DistManInstallMain", "-checkJVM", "-fakePlatform", "LNXAMD64");
		assertEquals("SUCCESS " + System.getProperty("sun.arch.data.model"), r.out.trim());
		assertEquals(0, r.exit);
	}

	@Test
	public void consoleShowsTheWelcomePanelAndExitsOnX() throws Exception {
		// The input x answers the first panel with exit, and -exitCode 3 sets the code returned.
		// The output ends at the prompt, since no further input follows.
		ChildJava r = ChildJava.installer(tmp.getRoot(), "x\n", "DistManInstallMain", "-console", "-fakePlatform", "LNXAMD64", "-exitCode", "3");
		assertTrue(r.out, r.out.contains("Welcome to the installer."));
		assertTrue(r.out, r.out.contains("N) Next (N) or exit (X)"));
		assertTrue(r.out, r.out.endsWith("Select an option [N] ?"));
		assertEquals(3, r.exit);
	}

	@Test
	public void uninstallOfAFolderWithoutInstallationEndsAfterItsLastPanel() throws Exception {
		File dir = tmp.newFolder("empty");
		// No input is given and the folder holds no installation. The run must still reach its
		// last panel, exit with 0 and write its log under install/logs in that folder.
		ChildJava r = ChildJava.installer(tmp.getRoot(), "", "DistManUninstallMain", "-console", "-installDir", dir.getPath(), "-fakePlatform", "LNXAMD64");
		assertTrue(r.out, r.out.contains("Welcome to the uninstaller."));
		assertFalse(r.out, r.out.contains("Exception"));
		assertEquals(0, r.exit);
		String log = new String(Files.readAllBytes(new File(dir, "install/logs/uninstallLog.txt").toPath()), "UTF-8");
		assertTrue(log, log.contains("Last panel reached") && log.contains("exiting with code: 0"));
	}

	@Test
	public void magicNumbersTellsScriptsAndBinariesFromText() throws Exception {
		File dir = tmp.newFolder("files");
		File elf = new File(dir, "prog"), script = new File(dir, "run.sh"), text = new File(dir, "notes.txt");
		// prog starts with a binary header, run.sh with a #! line, and notes.txt holds plain text
		// that is then marked executable.
		Files.write(elf.toPath(), new byte[] { 0x7f, 'E', 'L', 'F', 2, 1, 1 });
		Files.write(script.toPath(), "#!/bin/sh\necho hi\n".getBytes("UTF-8"));
		Files.write(text.toPath(), "hello\n".getBytes("UTF-8"));
		text.setExecutable(true);
		String[] argv = { dir.getPath(), "-fakePlatform", "LNXAMD64" };
		// Only notes.txt is listed, the executable whose content matched no magic number. Its
		// first bytes appear in hex: 68 65 6c 6c 6f 0a is "hello" and a newline.
		String out = run(() -> MagicNumbers.main(argv));
		assertEquals("FILE: " + text.getAbsolutePath() + " OS: true MN: false BYTES: 68 65 6c 6c 6f 0a", out.trim());

		// With -chmod, files whose magic number matched get chmod +x printed and applied, so prog
		// and run.sh become executable.
		out = run(() -> MagicNumbers.main(new String[] { "-chmod", argv[0], argv[1], argv[2] }));
		assertTrue(out, out.contains("chmod +x " + elf.getAbsolutePath()) && out.contains("chmod +x " + script.getAbsolutePath()));
		assertTrue(elf.canExecute() && script.canExecute());
	}

	@Test
	public void panelSortSelfTestPassesAll() {
		// The self test prints PASSED or FAILED for each case. Case 13 has ten panels, each
		// pointing to all the others.
		String out = run(() -> InstallerPanelSort.main(new String[0]));
		assertFalse(out, out.contains("FAILED"));
		assertTrue(out.contains("13: 10 panels with everything pointing to everything else PASSED"));
	}
}
