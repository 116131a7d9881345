package com.wm.data;

/**
 * Lookups and copies on {@link IData} through cursors. A lookup by key finds
 * the first element with that key and leaves the cursor on it.
 */
public class IDataUtil {

	public static Object get(IDataCursor c, String key) {
		return c.first(key) ? c.getValue() : null;
	}

	public static void put(IDataCursor c, String key, Object value) {
		if (c.first(key)) {
			c.setValue(value);
		} else {
			c.last();
			c.insertAfter(key, value);
		}
	}

	public static String getString(IDataCursor c) {
		Object o = c.getValue();
		return o instanceof String ? (String) o : null;
	}

	public static String getString(IDataCursor c, String key) {
		return c.first(key) ? getString(c) : null;
	}

	public static String getNonEmptyString(IDataCursor c, String key) {
		String s = getString(c, key);
		return s == null || s.length() == 0 ? null : s;
	}

	public static boolean getBoolean(IDataCursor c) {
		return getBoolean(c.getValue(), false);
	}

	public static boolean getBoolean(IDataCursor c, String key, boolean def) {
		return c.first(key) ? getBoolean(c.getValue(), def) : def;
	}

	private static boolean getBoolean(Object o, boolean def) {
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		}
		if (o instanceof String) {
			String s = ((String) o).trim();
			if (s.equalsIgnoreCase("true")) {
				return true;
			}
			if (s.equalsIgnoreCase("false")) {
				return false;
			}
		}
		return def;
	}

	public static int getInt(IDataCursor c, int def) {
		Object o = c.getValue();
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		if (o instanceof String) {
			try {
				return Integer.parseInt(((String) o).trim());
			} catch (NumberFormatException e) {
			}
		}
		return def;
	}

	public static int getInt(IDataCursor c, String key, int def) {
		return c.first(key) ? getInt(c, def) : def;
	}

	/**
	 * Appends every element of <code>src</code> to <code>dst</code>.
	 */
	public static void copy(IData src, IData dst) {
		IDataCursor s = src.getCursor();
		IDataCursor d = dst.getCursor();
		d.last();
		while (s.next()) {
			d.insertAfter(s.getKey(), s.getValue());
		}
		s.destroy();
		d.destroy();
	}

	/**
	 * Puts every element of <code>src</code> into <code>dst</code>, replacing
	 * the value of a key <code>dst</code> already holds.
	 */
	public static void merge(IData src, IData dst) {
		IDataCursor s = src.getCursor();
		IDataCursor d = dst.getCursor();
		while (s.next()) {
			put(d, s.getKey(), s.getValue());
		}
		s.destroy();
		d.destroy();
	}

	/**
	 * Returns a new IData holding the same keys and values (not copies of them).
	 */
	public static IData clone(IData src) {
		IData dst = IDataFactory.create();
		if (src != null) {
			copy(src, dst);
		}
		return dst;
	}
}
