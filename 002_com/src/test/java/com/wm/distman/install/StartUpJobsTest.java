package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartUpJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private int exitCode;

	/** runs a start as the user does, with the given standard input; returns what it printed */
	private String start(String main, String input, String... args) throws Exception {
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "com.wm.distman.install." + main;
		System.arraycopy(args, 0, cmd, 4, args.length);
		Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
		try (OutputStream os = p.getOutputStream()) {
			os.write(input.getBytes("UTF-8"));
		}
		String out;
		try (Scanner s = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			out = s.hasNext() ? s.next() : "";
		}
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		exitCode = p.exitValue();
		return out;
	}

	/** runs a main in this process; returns what it printed */
	private static String run(Runnable main) {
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
		String out = start("DistManInstallMain", "", "-checkJVM", "-fakePlatform", "LNXAMD64");
		assertEquals("SUCCESS " + System.getProperty("sun.arch.data.model"), out.trim());
		assertEquals(0, exitCode);
	}

	@Test
	public void consoleShowsTheWelcomePanelAndExitsOnX() throws Exception {
		String out = start("DistManInstallMain", "x\n", "-console", "-fakePlatform", "LNXAMD64", "-exitCode", "3");
		assertTrue(out, out.contains("Welcome to the installer."));
		assertTrue(out, out.contains("N) Next (N) or exit (X)"));
		assertTrue(out, out.endsWith("Select an option [N] ?"));
		assertEquals(3, exitCode);
	}

	@Test
	public void uninstallOfAFolderWithoutInstallationEndsAfterItsLastPanel() throws Exception {
		File dir = tmp.newFolder("empty");
		String out = start("DistManUninstallMain", "", "-console", "-installDir", dir.getPath(), "-fakePlatform", "LNXAMD64");
		assertTrue(out, out.contains("Welcome to the uninstaller."));
		assertFalse(out, out.contains("Exception"));
		assertEquals(0, exitCode);
		String log = new String(Files.readAllBytes(new File(dir, "install/logs/uninstallLog.txt").toPath()), "UTF-8");
		assertTrue(log, log.contains("Last panel reached") && log.contains("exiting with code: 0"));
	}

	@Test
	public void magicNumbersTellsScriptsAndBinariesFromText() throws Exception {
		File dir = tmp.newFolder("files");
		File elf = new File(dir, "prog"), script = new File(dir, "run.sh"), text = new File(dir, "notes.txt");
		Files.write(elf.toPath(), new byte[] { 0x7f, 'E', 'L', 'F', 2, 1, 1 });
		Files.write(script.toPath(), "#!/bin/sh\necho hi\n".getBytes("UTF-8"));
		Files.write(text.toPath(), "hello\n".getBytes("UTF-8"));
		text.setExecutable(true);
		String[] argv = { dir.getPath(), "-fakePlatform", "LNXAMD64" };
		String out = run(() -> MagicNumbers.main(argv));
		assertEquals("FILE: " + text.getAbsolutePath() + " OS: true MN: false BYTES: 68 65 6c 6c 6f 0a", out.trim());

		out = run(() -> MagicNumbers.main(new String[] { "-chmod", argv[0], argv[1], argv[2] }));
		assertTrue(out, out.contains("chmod +x " + elf.getAbsolutePath()) && out.contains("chmod +x " + script.getAbsolutePath()));
		assertTrue(elf.canExecute() && script.canExecute());
	}

	@Test
	public void panelSortSelfTestPassesAll() {
		String out = run(() -> InstallerPanelSort.main(new String[0]));
		assertFalse(out, out.contains("FAILED"));
		assertTrue(out.contains("13: 10 panels with everything pointing to everything else PASSED"));
	}
}
