package com.wm.distman.install;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** java in a child process, as a user starts it: user.home and java.io.tmpdir in a folder of its own, the given input */
class ChildJava {

	final int exit;
	final String out;

	ChildJava(File home, String input, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Duser.home=" + home, "-Djava.io.tmpdir=" + home));
		cmd.addAll(Arrays.asList(args));
		// out holds standard error mixed with standard output, in the order written.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// The input is closed before reading, so a child that reads standard input sees its end
		// and does not block.
		try (OutputStream os = p.getOutputStream()) {
			os.write(input.getBytes("UTF-8"));
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[8192];
		// The output is read to its end before waitFor, so the child cannot stall on a full pipe.
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		// The test fails if the child has not ended within 120 seconds.
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		exit = p.exitValue();
		out = b.toString("UTF-8");
	}

	/** the installer's main (DistManInstallMain, DistManUninstallMain) on this class path */
	static ChildJava installer(File home, String input, String main, String... args) throws Exception {
		List<String> a = new ArrayList<String>(Arrays.asList("-cp", System.getProperty("java.class.path"), "com.wm.distman.install." + main));
		a.addAll(Arrays.asList(args));
		return new ChildJava(home, input, a.toArray(new String[0]));
	}
}
