package com.wm.util;

import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

/**
 * An ordered table of key/value pairs that keeps the order of insertion and
 * allows a key more than once. Keyed access (get/put/remove) works on the
 * first element with the key; cursors reach every element.
 */
public class Values implements IData, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	final ArrayList<Object[]> items;

	public Values() {
		this(10);
	}

	public Values(int size) {
		items = new ArrayList<Object[]>(size);
	}

	/**
	 * Creates a Values holding the given {key, value} rows in their order.
	 */
	public Values(Object[][] rows) {
		this(rows == null ? 0 : rows.length);
		if (rows != null) {
			for (int i = 0; i < rows.length; i++) {
				items.add(new Object[] { rows[i][0] == null ? null : rows[i][0].toString(), rows[i][1] });
			}
		}
	}

	/**
	 * Returns the given data as a Values: the object itself if it is one,
	 * otherwise a Values holding its elements.
	 */
	public static Values use(IData data) {
		if (data == null || data instanceof Values) {
			return (Values) data;
		}
		Values v = new Values();
		IDataCursor c = data.getCursor();
		while (c.next()) {
			v.items.add(new Object[] { c.getKey(), c.getValue() });
		}
		c.destroy();
		return v;
	}

	public IData getIData() {
		return this;
	}

	public IDataCursor getCursor() {
		return new Cursor(-1);
	}

	public int size() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	int indexOf(String key, int from) {
		for (int i = from; i < items.size(); i++) {
			Object k = items.get(i)[0];
			if (k == null ? key == null : k.equals(key)) {
				return i;
			}
		}
		return -1;
	}

	public boolean containsKey(String key) {
		return indexOf(key, 0) >= 0;
	}

	public Object get(String key) {
		int i = indexOf(key, 0);
		return i < 0 ? null : items.get(i)[1];
	}

	/**
	 * Returns the value of the key as a String: strings as they are, numbers,
	 * booleans and characters in their text form, null for anything else.
	 */
	public String getString(String key) {
		Object o = get(key);
		return o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character ? o.toString() : null;
	}

	public String getNonEmptyString(String key) {
		String s = getString(key);
		return s == null || s.length() == 0 ? null : s;
	}

	/**
	 * Returns true for Boolean.TRUE and for the text "true" in any case.
	 */
	public boolean getBoolean(String key) {
		Object o = get(key);
		return o instanceof Boolean ? ((Boolean) o).booleanValue() : o instanceof String && ((String) o).trim().equalsIgnoreCase("true");
	}

	/**
	 * Returns the value as an int, or the default when it is missing or not a number.
	 */
	public int getInt(String key, int dflt) {
		Object o = get(key);
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		try {
			return o instanceof String ? Integer.parseInt(((String) o).trim()) : dflt;
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	public Values getValues(String key) {
		Object o = get(key);
		return o instanceof IData ? use((IData) o) : null;
	}

	public Values[] getValuesArray(String key) {
		Object o = get(key);
		if (!(o instanceof IData[])) {
			return null;
		}
		IData[] d = (IData[]) o;
		Values[] v = new Values[d.length];
		for (int i = 0; i < d.length; i++) {
			v[i] = use(d[i]);
		}
		return v;
	}

	public Enumeration<String> keys() {
		return Collections.enumeration(Arrays.asList(getValueKeys()));
	}

	/**
	 * Puts every key of <code>other</code> into this table; returns this table.
	 */
	public Values copyFrom(Values other) {
		for (Object[] e : other.items) {
			put((String) e[0], e[1]);
		}
		return this;
	}

	/**
	 * Sets the value of the first element with the key, or appends a new
	 * element; returns the value it replaced.
	 */
	public Object put(String key, Object value) {
		int i = indexOf(key, 0);
		if (i < 0) {
			items.add(new Object[] { key, value });
			return null;
		}
		Object old = items.get(i)[1];
		items.get(i)[1] = value;
		return old;
	}

	public Object remove(String key) {
		int i = indexOf(key, 0);
		return i < 0 ? null : items.remove(i)[1];
	}

	public String[] getValueKeys() {
		String[] keys = new String[items.size()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = (String) items.get(i)[0];
		}
		return keys;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < items.size(); i++) {
			Object v = items.get(i)[1];
			sb.append(i == 0 ? "" : ", ").append(items.get(i)[0]).append('=');
			sb.append(v instanceof Object[] ? Arrays.deepToString((Object[]) v) : String.valueOf(v));
		}
		return sb.append('}').toString();
	}

	/**
	 * Cursor over the elements. Position -1 (home) stands before the first
	 * element; after deleting the last element the cursor stands after the end.
	 */
	class Cursor implements IDataCursor {
		int pos;

		Cursor(int pos) {
			this.pos = pos;
		}

		boolean on() {
			return pos >= 0 && pos < items.size();
		}

		public void setErrorMode(int m) {
		}

		public DataException getLastError() {
			return null;
		}

		public boolean hasMoreErrors() {
			return false;
		}

		public void home() {
			pos = -1;
		}

		public String getKey() {
			return on() ? (String) items.get(pos)[0] : null;
		}

		public Object getValue() {
			return on() ? items.get(pos)[1] : null;
		}

		public void setKey(String k) {
			if (on()) {
				items.get(pos)[0] = k;
			}
		}

		public void setValue(Object o) {
			if (on()) {
				items.get(pos)[1] = o;
			}
		}

		/**
		 * Deletes the current element; the cursor moves to the one after it.
		 */
		public boolean delete() {
			if (!on()) {
				return false;
			}
			items.remove(pos);
			return true;
		}

		/**
		 * Inserts before the current element; from home (as from after the
		 * end) the new element goes to the end.
		 */
		public void insertBefore(String name, Object value) {
			pos = pos < 0 ? items.size() : Math.min(pos, items.size());
			items.add(pos, new Object[] { name, value });
		}

		public void insertAfter(String name, Object value) {
			pos = Math.min(Math.max(pos + 1, 0), items.size());
			items.add(pos, new Object[] { name, value });
		}

		public IData insertDataBefore(String k) {
			Values d = new Values();
			insertBefore(k, d);
			return d;
		}

		public IData insertDataAfter(String k) {
			Values d = new Values();
			insertAfter(k, d);
			return d;
		}

		public boolean next() {
			if (pos + 1 < items.size()) {
				pos++;
				return true;
			}
			return false;
		}

		public boolean next(String key) {
			int i = indexOf(key, pos + 1);
			if (i < 0) {
				return false;
			}
			pos = i;
			return true;
		}

		public boolean previous() {
			int p = Math.min(pos, items.size()) - 1;
			if (p < 0) {
				return false;
			}
			pos = p;
			return true;
		}

		public boolean previous(String key) {
			for (int i = Math.min(pos, items.size()) - 1; i >= 0; i--) {
				Object k = items.get(i)[0];
				if (k == null ? key == null : k.equals(key)) {
					pos = i;
					return true;
				}
			}
			return false;
		}

		public boolean first() {
			if (items.isEmpty()) {
				return false;
			}
			pos = 0;
			return true;
		}

		public boolean first(String key) {
			int i = indexOf(key, 0);
			if (i < 0) {
				return false;
			}
			pos = i;
			return true;
		}

		public boolean last() {
			if (items.isEmpty()) {
				return false;
			}
			pos = items.size() - 1;
			return true;
		}

		public boolean last(String key) {
			int p = pos;
			pos = items.size();
			if (previous(key)) {
				return true;
			}
			pos = p;
			return false;
		}

		public boolean hasMoreData() {
			return pos + 1 < items.size();
		}

		public void destroy() {
			pos = -1;
		}

		public IDataCursor getCursorClone() {
			return new Cursor(pos);
		}
	}
}
