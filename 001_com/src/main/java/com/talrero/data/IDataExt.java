package com.talrero.data;

import com.talrero.util.Pair;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * {@link IData} enhancer and helper. This class exposes the major
 * static methods of {@link IDataExt} but also provides wrapper
 * instance methods that call the static functions using an IData
 * instance field.
 *
 * @see com.wm.data.IData
 */
public class IDataExt implements Iterable<Pair<String,Object>> {
	/**
	 * Sub-objects to run against the IData for each/reverseEach.
	 * You may not modify the contents of the passed IData
	 * "safely" during this kind of loop.
	 */
	public interface Proc {
		void sub(String key, Object value);
	}

	/**
	 * Condition against which the each and reverseEach procedures
	 * may be run to determine if the sub Proc execution is warranted.
	 */
	public interface Condition {
		boolean condition(String key, Object value);
	}

	/**
	 * Maximum number of chars dumpString() will output.
	 */
	public final static int DEFAULT_MAX_CHARS = 75;
	/**
	 * Static and mutable, so a change affects every dump in the JVM, not one instance.
	 */
	public static int maxChars = DEFAULT_MAX_CHARS;

	/**
	 * Underlying IData wrapped in this instance.
	 */
	private IData _idata;

	/**
	 * Wrap the given IData in an instance of this class.
	 */
	public IDataExt(IData idata) {
		_idata = idata;
	}

	/**
	 * Wrap a new IData in an instance of this class.
	 */
	public IDataExt() {
		_idata = IDataFactory.create();
	}

	/**
	 * Iterate the {@link IData} contents.
	 *
	 * @return Iterator containing pairs of key-value IData associations.
	 */
	@Override
	public Iterator<Pair<String,Object>>iterator() {
		return asList().iterator();
	}

	/**
	 * Convert the IData to List of key-value pairs.
	 */
	public List<Pair<String,Object>> asList() {
		// Builds a snapshot, so later changes to the IData are not seen by the list and changes to
		// the list do not reach the IData.
		List<Pair<String,Object>> data = new ArrayList<Pair<String, Object>>();
		IDataCursor cursor = _idata.getCursor();
		boolean iter = cursor.first();
		while(iter) {
			String key = cursor.getKey();
			Object val = cursor.getValue();
			data.add(Pair.create(key, val));
			iter = cursor.next();
		}
		cursor.destroy();
		return data;
	}

	/**
	 * Execute the given sub on each key-value pair in the IData.
	 */
	public void each(Proc proc) {
		each(_idata, null, proc);
	}

	/**
	 * Execute the given sub on each key-value pair in the IData
	 * if for that pair, the condition evaluates true.
	 */
	public void each(Condition cond, Proc proc) {
		each(_idata, cond, proc);
	}

	/**
	 * Find a key and return its value.
	 */
	public Object get(String seekKey) {
		return get(_idata, seekKey, null);
	}

	/**
	 * Find a key and return its value, or if not found, return a default.
	 */
	public Object get(String seekKey, Object defValue) {
		return get(_idata, seekKey, defValue);
	}

	/**
	 * Set the key to the given value. Replaces it if present.
	 */
	public void set(String key, Object value) {
		set(_idata, key, value);
	}

	/**
	 * Copy a single key from this IData to the passed one
	 */
	public void copyTo(IData to, String key) {
		copy(_idata, to, key);
	}

	/**
	 * Copy multiple keys from this IData to the passed one
	 */
	public void copyTo(IData to, String[] keys) {
		copy(_idata, to, keys);
	}

	/**
	 * Copy a single key from this IData to the passed one
	 */
	public void copyTo(IDataExt to, String key) {
		copy(_idata, to._idata, key);
	}

	/**
	 * Copy multiple keys from this IData to the passed one
	 */
	public void copyTo(IDataExt to, String[] keys) {
		copy(_idata, to._idata, keys);
	}

	/**
	 * Add a key-value association to the IData, making this
	 * method safe for multi-map structures.
	 */
	public void add(String key, Object value) {
		add(_idata, key, value);
	}

	/**
	 * Check for the presence of a key. Unlike {@link #get} this method
	 * will return true when the associated value is null.
	 */
	public boolean hasKey(String key) {
		return hasKey(_idata, key);
	}

	/**
	 * Dereference nested IData structures from a list of keys
	 * starting with this object's underlying IData instance,
	 * and return the nested key's value, or the default if it
	 * is not found. Missing intermediate IData levels are created
	 * along the way.
	 */
	public Object get(String[] keys, Object defValue) {
		return get(_idata, keys, defValue);
	}

	/**
	 * Dereference nested IData structures from a list of keys
	 * starting with this object's underlying IData instance,
	 * and return the nested key's value. This is a convenience
	 * for calling {@link #get(String[], Object)} with a default of null; i.e.
	 * <tt>get(keys, null)</tt>
	 * @see #get(String[],Object)
	 */
	public Object get(String[] keys) {
		return get(_idata, keys, null);
	}

	/**
	 * Dereference nested IData structures from a list of keys
	 * starting with this object's underlying IData instance,
	 * and set the nested key's value to the passed value. If
	 * the nested key is not fully resolved, the tree
	 * is corrected allowing resolution up to the the point
	 * where the key's value is set.
	 */
	public void set(String[] keys, Object value) {
		set(_idata, keys, value);
	}

	public static IData create(String name, Object value) {
		IData data = IDataFactory.create();
		set(data, name, value);
		return data;
	}

	public static IData create(String[] names, Object[] values) {
		// A repeated name is set again, so the later value replaces the earlier one and the result
		// holds one entry per distinct name.
		if(names.length == values.length) {
			IData data = IDataFactory.create();
			for(int i = 0; i < names.length; i++) {
				set(data, names[i], values[i]);
			}
			return data;
		} else {
			throw new IllegalArgumentException("names.length (" +
				names.length + ") does not equal values.length (" +
				values.length + ")");
		}
	}

	public static IData create(Object[][] args) {
		IData data = IDataFactory.create();
		// Each row needs at least two non-null entries; both key and value are stored as their
		// toString() results, so every value becomes a String.
		for(int i = 0; i < args.length; i++)
			set(data, args[i][0].toString(), args[i][1].toString());
		return data;
	}

	/**
	 * Append a key-value pair parallel to the existing keys, to
	 * the underlying {@link IData} instance, making this method
	 * safe for multi-map structures. If the key exists, the value will
	 * be added in contravention to the rule that keys cannot be
	 * duplicated.
	 */
	public void add(String[] keys, Object value) {
		add(_idata, keys, value);
	}

	/**
	 * Dump the IData to {@link System#out}.
	 *
	 * @see #dump(IData, int, PrintStream)
	 */
	public void dump() {
		dump(_idata, 0, System.out);
	}

	/**
	 * Return the number of associated key-value pairs
	 * for the given IData.
	 */
	public static int size(IData idata) {
		int sz = 0;
		IDataCursor cursor = idata.getCursor();
		while(cursor.next()) sz++;
		cursor.destroy();
		return sz;
	}

	/**
	 * Execute the given sub on each key-value pair in the IData.
	 */
	public static void each(IData idata, Proc proc) {
		each(idata, null, proc);
	}

	/**
	 * Execute the given sub per each key-value pair in the IData
	 * if for that pair, the condition evaluates true.
	 */
	public static void each(IData idata, Condition cond, Proc proc) {
		IDataCursor cursor = idata.getCursor();
		boolean iter = cursor.first();
		while(iter) {
			String key = cursor.getKey();
			Object value = cursor.getValue();
			// A null condition accepts every pair.
			if(cond == null || cond.condition(key,value)) {
				proc.sub(key, value);
			}
			iter = cursor.next();
		}
		cursor.destroy();
	}

	/**
	 * Execute the given sub on each key-value pair in reverse order.
	 */
	public static void reverseEach(IData idata, Proc proc) {
		reverseEach(idata, null, proc);
	}

	/**
	 * Execute the given sub per each key-value pair in the IData
	 * if for that pair, the condition evaluates true.
	 */
	public static void reverseEach(IData idata, Condition cond, Proc proc) {
		IDataCursor cursor = idata.getCursor();
		// Starts at the last entry and walks back with previous(), visiting the same pairs as
		// each() in the opposite order.
		boolean iter = cursor.last();
		while(iter) {
			String key = cursor.getKey();
			Object value = cursor.getValue();
			if(cond == null || cond.condition(key,value)) {
				proc.sub(key, value);
			}
			iter = cursor.previous();
		}
	}

	/**
	 * Return whether the key exists.
	 */
	public static boolean hasKey(IData idata, String key) {
		if(idata == null)
			return false;
		IDataCursor cursor = idata.getCursor();
		return cursor.first(key);
	}

	/**
	 * Given an IData and a key, return the IData's contained value
	 * for the given key; null, if not found.
	 */
	public static Object get(IData idata, String seekKey) {
		return get(idata, seekKey, null);
	}

	/**
	 * Given an IData and a key, return the IData's contained value
	 * for the given key, or the default value if the key was not found.
	 *
	 * @param idata IData instance
	 * @param seekKey
	 * @param defValue
	 * @return Value associated with the key or the given default value
	 */
	public static Object get(IData idata, String seekKey, Object defValue) {
		Object value = defValue;
		if(idata != null) {
			IDataCursor cursor = idata.getCursor();
			if(cursor.first(seekKey)) value = cursor.getValue();
			cursor.destroy();
		}
		return value;
	}

	/**
	 * Same as standard get(), but will return null if the object is not
	 * of the given class.
	 *
	 * @param idata
	 * @param className
	 * @param seekKey
	 * @return
	 */
	public static Object get(IData idata, Class className, String seekKey) {
		return get(idata, className, seekKey, null);
	}

	/**
	 * Same as standard get(), but will return null if the object is not
	 * of the given class.
	 *
	 * @param idata
	 * @param className
	 * @param seekKey
	 * @return
	 */
	public static Object get(IData idata, Class className, String seekKey, Object defValue) {
		Object value = defValue;
		if(idata != null) {
			IDataCursor cursor = idata.getCursor();
			if(cursor.first(seekKey)) value = cursor.getValue();
			cursor.destroy();
		}

		// The class filter also applies to defValue, so a default of another type, or a null
		// default, comes back as null.
		if(value != null && className.isAssignableFrom(value.getClass()))
			return value;
		else
			return null;
	}

	/**
	 * Given an IData and a key, add the key-value association to the IData;
	 * set the value if the key is found earlier in the IData's internal array.
	 *
	 * @param idata Set the key-value association in this IData
	 * @param key
	 * @param value
	 */
	public static void set(IData idata, String key, Object value) {
		IDataCursor cursor = idata.getCursor();
		// first(key) stops at the earliest match, so with duplicate keys only the first
		// association is replaced and later ones keep their values.
		if(cursor.first(key))
			cursor.setValue(value);
		else
			cursor.insertBefore(key, value);
		cursor.destroy();
	}

	/**
	 * Given a "from" IData and a "to" IData, copy a single key from one to the other.
	 *
	 * @param from
	 * @param to
	 * @param key
	 */
	public static void copy(IData from, IData to, String key) {
		// Checking hasKey first means a key mapped to null is copied as null, while a key absent
		// from "from" leaves any existing value in "to" untouched.
		if(hasKey(from, key)) {
			Object value = get(from, key);
			set(to, key, value);
		}
	}

	/**
	 * Given a "from" IData and a "to" IData, copy a list of keys from one to the other.
	 *
	 * @param from
	 * @param to
	 * @param keys
	 */
	public static void copy(IData from, IData to, String[] keys) {
		for(int i = 0; i < keys.length; i++)
			copy(from, to, keys[i]);
	}

	/**
	 * Given an IData and a key, remove the first association
	 * for that key from the IData.
	 */
	public static void remove(IData idata, String key) {
		if (idata != null) {
            IDataCursor cursor = idata.getCursor();
            // Only the first association is deleted; duplicates of the same key remain.
            if (cursor.first(key)) {
    			cursor.delete();
    		}
    		cursor.destroy();
    	}
    }

	/**
	 * Given an IData and a key, add the key-value
	 * association to the IData. This method makes safe and simple usage of
	 * multi-value maps.
	 */
	public static void add(IData idata, String key, Object value) {
		// No lookup is made, so an existing key gains a second association rather than being
		// replaced.
		IDataCursor cursor = idata.getCursor();
		// Add the key and value
		cursor.insertBefore(key, value);
	}

	/**
	 * Add the given key-value pair to the front of the IData.
	 */
	public static void prepend(IData idata, String key, Object value) {
		IDataCursor cursor = idata.getCursor();
		// Set cursor to first
		cursor.first();
		// Add the key and value
		cursor.insertBefore(key, value);
		cursor.destroy();
	}

	/**
	 * Add the given key-value pair to the end of the IData.
	 */
	public static void append(IData idata, String key, Object value) {
		IDataCursor cursor = idata.getCursor();
		// Set cursor to last
		cursor.last();
		// Add the key and value
		cursor.insertAfter(key, value);
		cursor.destroy();
	}

	/**
	 * Dereference nested IData objects from a list of keys.
	 * @param idata IData object
	 * @param keys
	 * @return Object value if final key found, or null if the tree is resolved short of the final key.
	 */
	public static Object get(IData idata, String[] keys) {
		return get(idata, keys, null);
	}

	/**
	 * Dereference nested IData structures from the list of keys
	 * starting with the given IData, and return the nested key's value,
	 * or the default if it is not found. Missing intermediate IData
	 * levels are created along the way.
	 */
	public static Object get(IData idata, String[] keys, Object defValue) {
		// checkKeys runs again at every recursion level, so each key is null-checked only once it
		// reaches position 0, after the levels above it have already been created. Example:
		// get(emptyData, {"a","b"}, d) stores an empty IData under "a" and returns d.
		checkKeys(keys);

		if(keys.length == 1)
			return get(idata, keys[0], defValue);

		IData data = getIDataValue(idata, keys[0]);
		if(data == null) return defValue;

		// Drops the first key for the next level, e.g. {"a","b","c"} becomes {"b","c"}, which is
		// looked up inside the IData under "a".
		String[] otherKeys = new String[keys.length - 1];
		System.arraycopy(keys, 1, otherKeys, 0, keys.length - 1);

		return get(data, otherKeys, defValue);
	}

	/**
	 * Dereference nested IData objects starting with the given IData
	 * and from a list of keys, and set the value
	 * associated with the final key in the IData hierarchy. If the
	 * object is not found, the tree is filled-out correctly such that
	 * on the next parallel call, the value will be present.
	 * @param idata
	 * @param keys
	 * @param value
	 */
	public static void set(IData idata, String[] keys, Object value) {
		checkKeys(keys);

		if(keys.length == 1) {
			set(idata, keys[0], value);
			return;
		}

		IData data = getIDataValue(idata, keys[0]);
		if(data == null) return;

		String[] otherKeys = new String[keys.length - 1];
		System.arraycopy(keys, 1, otherKeys, 0, keys.length - 1);

		set(data, otherKeys, value);
	}

	public static void add(IData idata, String[] keys, Object value) {
		checkKeys(keys);

		if(keys.length == 1) {
			add(idata, keys[0], value);
			return;
		}

		IData data = getIDataValue(idata, keys[0]);
		if(data == null) return;

		String[] otherKeys = new String[keys.length - 1];
		System.arraycopy(keys, 1, otherKeys, 0, keys.length - 1);

		add(data, otherKeys, value);
	}


    /**
     * Remove the first value from an IDataCursor position and return it.
     *
     * @param idata IData object
     * @return The first value of the IDataCursor
     */
	public static Object pop(IData idata) {
		IDataCursor c = idata.getCursor();
		Object value = null;
		// Only the value is returned and the key is discarded. An empty IData and a first entry
		// holding null both return null.
		if(c.first()) {
			value = c.getValue();
			c.delete();
		}
		c.destroy();
		return value;
	}


	/**
	 * Dump the IData in a PHP/print_r like manner to {@link System#out}.
	 */
	public static void dump(IData data) {
		dump(data, 0, System.out);
	}

	public static void dump(IData data, int level, PrintStream ps) {
		if(data == null) return;

		IDataCursor cursor = data.getCursor();
		boolean iter = cursor.first();
		while(iter) {
			String key = cursor.getKey();
			Object val = cursor.getValue();
			indent(level, ps);
			ps.print(key + " => ");
			if(val == null) ps.println(val);
			else if(val instanceof IData) {
				ps.println();
				dump((IData)val, level + 1, ps);
			}
			else if(val instanceof IData[]) {
				ps.println();
				IData[] array = (IData[])val;
				// Each element gets its own header line and is dumped two levels deeper; a null
				// element prints only its header.
				for(int i = 0; i < array.length; i++) {
					indent(level + 1, ps);
					ps.println(key + "[" + i + "] => ");
					dump(array[i], level + 2, ps);
				}
			}
			else if(val instanceof Object[]) {
				ps.println();
				Object[] array = (Object[])val;
				for(int i = 0; i < array.length; i++) {
					indent(level + 1, ps);
					// Unlike IData[] elements, plain array values are printed on the same line as
					// their index.
					ps.print(key + "[" + i + "] => ");
					if(array[i] == null) ps.println(array[i]);
					else dumpString(array[i], ps);
				}
			}
			else {
				dumpString(val, ps);
			}
			iter = cursor.next();
        }
        cursor.destroy();
    }

	/*
	 * Quick test to determine if the IData is empty. This is faster
	 * than doing size(idata) == 0, i.e. instad of counting all
	 * keys, uses an early check on its first key.
	 */
	public static boolean isEmpty(IData data) {
		if(data == null) return true;
        IDataCursor cursor = data.getCursor();
      	// Only the first entry is probed, so the cost does not grow with the number of keys.
      	return !cursor.first();
	}

	protected static void checkKeys(String[] keys) {
		if(keys.length == 0)
			throw new IllegalArgumentException("no keys provided");
		if(keys[0] == null)
			throw new IllegalArgumentException("first key has null value");
	}

	/**
	 * Returns the IData stored under key, first creating and storing an empty one when the key is
	 * missing or maps to null, so the nested get() methods write into the tree as well as read it.
	 * A value of any other type yields null: the nested get then returns its default and the
	 * nested set and add return without doing anything.
	 */
	protected static IData getIDataValue(IData idata, String key) {
		if(idata == null) return null;

		IData data = null;

		Object dataObj = get(idata, key, null);
		if(dataObj == null) {
			data = IDataFactory.create();
			set(idata, key, data);
		} else if(dataObj instanceof IData) {
			data = (IData)dataObj;
		}

		return data;
	}

	protected static void indent(int level, PrintStream ps) {
		for(int i = 0; i < level; i++) ps.print("  ");
	}

	protected static void dumpString(Object val, PrintStream ps) {
		// Print the value's class and its first line, cut to maxChars
		String str = val.toString();
		ps.print("<" + val.getClass() + "> " + "(((");
		int eolPos = str.indexOf((int)'\n');
		// tooLong uses the whole string even when a newline is present, so a multi-line value is
		// cut at its first line and always reports the remainder. Example with maxChars 75: a
		// 100-char single line prints 75 chars plus "[25 add'l bytes]", and "ab\ncd" prints "ab"
		// plus "[3 add'l bytes]". The count is in chars.
		boolean tooLong = (str.length() - maxChars) > 0;
		String chunk;
		if(eolPos == -1) {
			if(tooLong)
				chunk = str.substring(0,maxChars);
			else
				chunk = str;
		} else {
			chunk = str.substring(0, eolPos);
		}
		boolean snipped = tooLong || eolPos != -1;
		ps.print(chunk + ")))");
		if(snipped)
			ps.print(" [" + (str.length() - chunk.length()) + " add'l bytes]");
		ps.println();
	}
}
