/*
 * Gives one-off keyed reads and writes on any IData by opening a cursor, delegating to IDataUtil,
 * then destroying the cursor.
 */
package com.wm.data;

/**
 * Values-style keyed access on any {@link IData}.
 */
public class ValuesEmulator {

	public static String getString(IData data, String key) {
		IDataCursor c = data.getCursor();
		String s = IDataUtil.getString(c, key);
		c.destroy();
		return s;
	}

	public static void put(IData data, String key, Object value) {
		IDataCursor c = data.getCursor();
		IDataUtil.put(c, key, value);
		c.destroy();
	}
}
