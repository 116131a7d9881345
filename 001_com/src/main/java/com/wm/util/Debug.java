package com.wm.util;

/**
 * Debug trace lines, written when their level is at most the property
 * watt.debug.level.
 */
public class Debug {

	public static void log(int level, String msg) {
		if (level <= JournalLogger.level()) {
			JournalLogger.out.println(msg);
		}
	}
}
