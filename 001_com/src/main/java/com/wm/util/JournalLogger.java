package com.wm.util;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes journal entries: a facility, a message id, a severity (0 critical,
 * 1 error, 2 warning, 3 info, 4 debug, 5 and up finer debug) and arguments.
 * An entry is written when its severity is at most the level set by the
 * property watt.debug.level (default 3).
 */
public class JournalLogger {

	static PrintStream out = System.err;
	static final String SEVERITIES = "CEWID";

	static int level() {
		return Integer.getInteger("watt.debug.level", 3).intValue();
	}

	static void write(int severity, int msgId, int facility, Object[] args) {
		if (severity > level()) {
			return;
		}
		StringBuilder sb = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		sb.append(String.format(" [ISS.%04d.%04d%c]", facility, msgId, SEVERITIES.charAt(Math.min(severity, 4))));
		for (int i = 0; args != null && i < args.length; i++) {
			sb.append(i == 0 ? " " : ", ").append(args[i]);
		}
		out.println(sb);
	}

	public static void log(int msgId, int facility, int severity, Object... args) {
		write(severity, msgId, facility, args);
	}

	public static void log(int msgId, int facility, Object... args) {
		write(3, msgId, facility, args);
	}

	public static void logCritical(int msgId, int facility, Object... args) {
		write(0, msgId, facility, args);
	}

	public static void logError(int msgId, int facility, Object... args) {
		write(1, msgId, facility, args);
	}

	public static void logDebug(int msgId, int facility, Object... args) {
		write(4, msgId, facility, args);
	}

	public static void logDebugPlus(int msgId, int facility, Object[] args) {
		write(5, msgId, facility, args);
	}

	/**
	 * Writes a finer debug entry at debug level <code>level</code> (1 and up).
	 */
	public static void logDebugPlus(int level, int msgId, int facility, Object... args) {
		write(4 + level, msgId, facility, args);
	}

	public static boolean isLogEnabledDebugPlus(int level, int msgId, int facility) {
		return 4 + level <= level();
	}
}
