/*
 * Runs the installer in a child process as a user starts it, with user.home and java.io.tmpdir in a folder of its
 * own, and answers its console questions: a last line that ends in '?' or "continue." (or "Password:" in a terminal)
 * and is followed by quiet gets the next of answers; when they are used up, Enter, or products for the product question.
 */
package com.zallador.stubs.installserver;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallerRun {

	public final Deque<String> answers = new ArrayDeque<String>();
	public final Map<String, String> env = new HashMap<String, String>();
	/** options of the java command */
	public final List<String> options = new ArrayList<String>();
	public String classPath = System.getProperty("java.class.path");
	public String products = "";
	/** output that ends the run */
	public String stopAt;
	/** runs it in a terminal ("script"): the console reads a password only from one */
	public boolean terminal;
	public String out;
	private final File home;

	public InstallerRun(File home) {
		this.home = home;
		new File(home, "tmp").mkdirs();
	}

	/** runs com.wm.distman.install.main in console mode, as on LNXAMD64 */
	public int console(String main, String... args) throws Exception {
		List<String> a = new ArrayList<String>(Arrays.asList("-console", "-fakePlatform", "LNXAMD64"));
		a.addAll(Arrays.asList(args));
		return run(main, a.toArray(new String[0]));
	}

	/** runs com.wm.distman.install.main; returns its exit code */
	public int run(String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Duser.home=" + home, "-Djava.io.tmpdir=" + new File(home, "tmp"), "-cp", classPath));
		cmd.addAll(options);
		cmd.add("com.wm.distman.install." + main);
		cmd.addAll(Arrays.asList(args));
		if (terminal) {
			StringBuilder line = new StringBuilder();
			for (String word : cmd) line.append(" '").append(word).append('\'');
			cmd = Arrays.asList("script", "-qefc", line.toString(), "/dev/null");
		}
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		pb.environment().putAll(env);
		Process p = pb.start();
		InputStream in = p.getInputStream();
		OutputStream answer = p.getOutputStream();
		String question = terminal ? "(?s).*(\\?|continue\\.|Password:)" : "(?s).*(\\?|continue\\.)";
		StringBuilder sb = new StringBuilder();
		int answered = 0;
		for (long end = System.currentTimeMillis() + 120000, quiet = 0; System.currentTimeMillis() < end
				&& (stopAt == null || sb.indexOf(stopAt) < 0); ) {
			if (in.available() > 0) {
				sb.append((char) in.read());
				quiet = 0;
			} else if (!p.isAlive()) {
				break;
			} else if ((quiet += 50) == 300 && sb.substring(answered).trim().matches(question)) {
				String a = !answers.isEmpty() ? answers.pop()
					: sb.substring(sb.lastIndexOf("\n") + 1).contains("separated by commas") ? products : "";
				answer.write((a + "\n").getBytes(StandardCharsets.UTF_8));
				answer.flush();
				answered = sb.length();
			} else {
				Thread.sleep(50);
			}
		}
		for (int c; !p.isAlive() && (c = in.read()) != -1; ) sb.append((char) c);
		out = sb.toString();
		p.destroyForcibly();
		return p.waitFor();
	}
}
