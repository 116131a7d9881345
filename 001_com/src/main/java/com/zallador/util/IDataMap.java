/*
 * Presents an IData document as a java.util.Map whose reads and writes go straight to that
 * document through one cursor kept for the map's lifetime. Each lookup or update resets the cursor
 * to home and searches by key, so it acts on the first entry with a matching key. Typed getAs
 * accessors hand the raw value from get to DataConverter with a default. entrySet returns a
 * key-sorted snapshot whose entries write back through put.
 */
package com.zallador.util;

import com.zallador.is.util.DataConverter;
import com.zallador.lang.ObjectExt;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Map view on IData items implementing java.util.Map interface. Changes to this Map object will be immediately
 * propagated to the underlying IData object.
 */
public class IDataMap extends AbstractMap<String, Object> {

	/**
	 * Created once and shared by every method; its position persists between calls, so each method
	 * obtains it through getCursor, which resets it to home before any search.
	 */
	private final IDataCursor cursor;
	private final IData data;

	public IDataMap(IData data) {
		// A null argument yields a fresh empty IData, so data is never null and a cursor can
		// always be obtained.
		this.data = data == null ? IDataFactory.create() : data;
		this.cursor = this.data.getCursor();
	}

	public IDataMap() {
		this(IDataFactory.create());
	}

	public IDataMap(Object[][] data) {
		this(IDataFactory.create(data));
	}

	/**
	 * putAll goes through put and therefore store, so new keys are appended in the iteration order
	 * of other.
	 */
	public IDataMap(Map<? extends String, ? extends Object> other) {
		this();
		putAll(other);
	}

	public IDataMap(String key, Object value) {
		this();
		store(key, value);
	}

	public IDataMap(String firstKey, Object firstValue, String secondKey, Object secondValue) {
		this();
		store(firstKey, firstValue);
		store(secondKey, secondValue);
	}

	public IDataMap(String firstKey, Object firstValue, String secondKey, Object secondValue, String thirdKey,
			Object thirdValue) {
		this();
		store(firstKey, firstValue);
		store(secondKey, secondValue);
		store(thirdKey, thirdValue);
	}

	/**
	 * Get underlying IData object.
	 * 
	 * @return IData object.
	 */
	public IData getIData() {
		return data;
	}

	/**
	 * Return home-reset IDataCursor.
	 * 
	 * @return IDataCursor
	 */
	protected IDataCursor getCursor() {
		IDataCursor dc = cursor;
		dc.home();
		return dc;
	}

	@Override
	public Object get(Object key) {
		IDataCursor dc = getCursor();
		dc.home();
		// The key is cast to String, so a non-String key throws ClassCastException; only the first
		// entry with this key is read.
		dc.first((String) key);
		return dc.getValue();
	}

	public Boolean getAsBoolean(Object key) {
		return getAsBoolean(key, Boolean.FALSE);
	}

	public Boolean getAsBoolean(Object key, Boolean defVal) {
		return DataConverter.getAsBoolean(get(key), defVal);
	}

	public IData getAsIData(Object key) {
		return getAsIData(key, null);
	}

	public IData getAsIData(Object key, IData defVal) {
		return DataConverter.getAsIData(get(key), defVal);
	}

	public IData[] getAsIDataArray(Object key) {
		return getAsIDataArray(key, (IData[]) null);
	}

	public IData[] getAsIDataArray(Object key, IData[] defVal) {
		return DataConverter.getAsIDataArray(get(key), defVal);
	}

	public Integer getAsInteger(Object key) {
		return getAsInteger(key, null);
	}
	
	public Integer getAsInteger(Object key, Integer defVal) {
		return DataConverter.getAsInteger(get(key), defVal);
	}

	public Long getAsLong(Object key, Long defVal) {
		return DataConverter.getAsLong(get(key), defVal);
	}

	public Long getAsLong(Object key) {
		return getAsLong(key, null);
	}

	public String getAsString(Object key) {
		return getAsString(key, (String) null);
	}

	public String getAsString(Object key, String defVal) {
		return DataConverter.getAsString(get(key), defVal);
	}

	public String getAsNonEmptyString(Object key) {
		return DataConverter.getAsNonEmptyString(get(key));
	}

	public String getAsNonEmptyString(Object key, String defVal) {
		return DataConverter.getAsNonEmptyString(get(key), defVal);
	}

	public String[] getAsStringArray(Object key) {
		return getAsStringArray(key, (String[]) null);
	}

	public String[] getAsStringArray(Object key, String[] defVal) {
		return DataConverter.getAsStringArray(get(key), defVal);
	}

	public IDataMap getAsIDataMap(Object key) {
		return getAsIDataMap(key, null);
	}

	public IDataMap getAsIDataMap(Object key, IDataMap devVal) {
		return DataConverter.getAsIDataMap(get(key), devVal);
	}

	/**
	 * Get a value from nested document structure, i.e., from sub-documents of the underlying IData document.
	 * 
	 * <p>
	 * If one of the keys in the hierarchy is missing, <b>null</b> is returned.
	 * </p>
	 * 
	 * <p>
	 * Example. Assume underlying document structured like this:
	 * </p>
	 * 
	 * <pre>
	 * person
	 * 	name
	 * 	address
	 * 		country
	 * </pre>
	 * 
	 * <p>
	 * Getting the "country" value from the Map (=IData) document would be done like this:
	 * </p>
	 * 
	 * <pre>
	 * IDataMap m = new IDataMap();
	 * m.getNested(&quot;person&quot;, &quot;address&quot;, &quot;country&quot;)
	 * </pre>
	 * 
	 * @param keys
	 *            sequence of keys for nested traversal into the document (last key may point to a scalar value).
	 * @return Object (String or IData or null).
	 */
	public Object getNested(Object... keys) {
		Object data = null;
		IDataMap map = this;
		// At least one key is required, and every key but the last must name a sub-document. For
		// keys ("person", "address", "country") depth is 2, so the loop descends into person and
		// then address, and country is read with get.
		int depth = keys.length - 1;
		for (int i = 0; i < depth; i++) {
			Object nestedData = map.getAsIData(keys[i]);
			// When getAsIData yields null for an intermediate key, the walk stops and null is
			// returned.
			if (nestedData == null) {
				map = null;
				break;
			}
			map = new IDataMap((IData) nestedData);
		}
		if (map != null) {
			data = map.get(keys[keys.length - 1]);
		}
		return data;
	}

	@Override
	public Object put(String key, Object value) {
		return store(key, value);
	}

	@Override
	public Object remove(Object key) {
		IDataCursor dc = getCursor();
		// From the home position, next(key) moves to the first entry with this key, which is then
		// deleted and its value returned.
		dc.next((String) key);
		Object val = dc.getValue();
		dc.delete();
		return val;
	}

	@Override
	public void clear() {
		IDataCursor dc = getCursor();
		// Positions on the first entry and deletes repeatedly until delete reports nothing left.
		dc.first();
		while (dc.delete())
			;
	}

	@Override
	public Set<Entry<String, Object>> entrySet() {
		// A TreeSet snapshot ordered by IDataMapEntry.compareTo: entries come back sorted by key,
		// not in document order, and later changes to the IData are not seen by this set.
		final Set<Entry<String, Object>> entries = new TreeSet<Entry<String, Object>>();
		IDataCursor dc = getCursor();
		while (dc.next()) {
			entries.add(new IDataMapEntry(dc.getKey(), dc.getValue()));
		}
		return new AbstractSet<Entry<String, Object>>() {
			@Override
			public Iterator<Entry<String, Object>> iterator() {
				final Iterator<Entry<String, Object>> it = entries.iterator();
				return new Iterator<Entry<String, Object>>() {
					private Entry<String, Object> current;

					public boolean hasNext() {
						return it.hasNext();
					}

					public Entry<String, Object> next() {
						current = it.next();
						return current;
					}

					// Drops the entry from the snapshot, then deletes the first entry with the
					// same key from the IData.
					public void remove() {
						it.remove();
						IDataMap.this.remove(current.getKey());
					}
				};
			}

			@Override
			public int size() {
				return entries.size();
			}
		};
	}

	public class IDataMapEntry implements Entry<String, Object>, Comparable<Entry<String, Object>> {

		@SuppressWarnings("hiding")
		private final IDataMap idataMap = IDataMap.this;

		private final String key;
		private Object value;

		protected IDataMapEntry(String key, Object value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public Object getValue() {
			return value;
		}

		/**
		 * Updates this entry's own value and writes it through put, returning the value previously
		 * held by the first entry with this key.
		 */
		public Object setValue(Object value) {
			this.value = value;
			return idataMap.put(key, value);
		}

		@Override
		@SuppressWarnings("unchecked")
		public boolean equals(Object o) {
			if (!(o instanceof Entry)) {
				return false;
			}
			if (o == this) {
				return true;
			}
			Entry<Object, Object> other = (Entry<Object, Object>) o;
			return ObjectExt.areEqual(key, other.getKey()) && ObjectExt.areEqual(getValue(), other.getValue());
		}

		@Override
		public int hashCode() {
			Object val = getValue();
			return (key == null ? 0 : key.hashCode()) ^ (val == null ? 0 : val.hashCode());
		}

		@Override
		public int compareTo(Entry<String, Object> other) {
			// Orders by key, then by value: identical values tie, a null value sorts after a
			// non-null one, two Comparable values use their natural order, and any other pair
			// returns 1. So ("a", null) against ("a", "x") gives 1.
			int cmp = this.getKey().compareTo(other.getKey());
			if (cmp == 0) {
				Object thisVal = this.getValue();
				Object otherVal = other.getValue();
				if (thisVal == otherVal) {
					cmp = 0;
				} else if (thisVal == null) {
					cmp = 1;
				} else if (otherVal == null) {
					cmp = -1;
				} else if (thisVal instanceof Comparable && otherVal instanceof Comparable) {
					cmp = ((Comparable) thisVal).compareTo((Comparable) otherVal);
				} else {
					cmp = 1;
				}
			}
			return cmp;
		}

		@Override
		public String toString() {
			return key + " => " + value;
		}
	}

	private final Object store(String key, Object value) {
		// IDataMap values are stored as their underlying IData, so nested maps become real
		// sub-documents.
		Object val = value instanceof IDataMap ? ((IDataMap) value).getIData() : value;
		IDataCursor dc = getCursor();
		Object prevVal = null;
		// An existing key has its first entry overwritten and its old value returned; a new key is
		// appended last and null is returned.
		if (dc.first(key)) {
			prevVal = dc.getValue();
			dc.setValue(val);
		} else {
			// new keys are appended at the end
			dc.last();
			dc.insertAfter(key, val);
		}
		return prevVal;
	}

}
