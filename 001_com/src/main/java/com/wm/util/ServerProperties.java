/*
 * Property table that notifies listeners on changes. Every put and remove compares the old and new
 * values and calls each registered handle whose pattern matches a String key. Registration,
 * changes and notification all run while holding the table's lock.
 */
package com.wm.util;

import java.util.ArrayList;
import java.util.Properties;

/**
 * System properties that call back registered listeners when a property
 * whose name matches their pattern changes. Installed with
 * <code>System.setProperties(new ServerProperties(System.getProperties()))</code>.
 */
public class ServerProperties extends Properties {
	private static final long serialVersionUID = 1L;

	private final ArrayList<ServerPropertyCallbackHandle> callbacks = new ArrayList<ServerPropertyCallbackHandle>();

	public ServerProperties(Properties init) {
		putAll(init);
	}

	public synchronized ServerPropertyCallbackHandle registerCallBack(String pattern, ServerPropertyChangeEvent callback) {
		ServerPropertyCallbackHandle h = new ServerPropertyCallbackHandle(pattern, callback);
		callbacks.add(h);
		return h;
	}

	public synchronized void unregisterCallBack(ServerPropertyCallbackHandle handle) {
		// Handles are removed by equals, which ServerPropertyCallbackHandle leaves as identity, so
		// the same handle object that registerCallBack returned is needed.
		callbacks.remove(handle);
	}

	public synchronized Object put(Object key, Object value) {
		Object old = super.put(key, value);
		changed(key, old, value);
		return old;
	}

	public synchronized Object remove(Object key) {
		Object old = super.remove(key);
		// A removal is reported with a null new value; removing an absent key reports nothing,
		// because old and new are both null.
		changed(key, old, null);
		return old;
	}

	private void changed(Object key, Object old, Object value) {
		// Non-String keys and writes of an equal value produce no callback.
		if (callbacks == null || !(key instanceof String) || (old == null ? value == null : old.equals(value))) {
			return;
		}
		// Iterates over a copy, so a callback on this thread can register or unregister without
		// disturbing the loop; the lock is reentrant.
		for (ServerPropertyCallbackHandle h : new ArrayList<ServerPropertyCallbackHandle>(callbacks)) {
			if (h.matches((String) key)) {
				h.callback.propertyChanged((String) key, old == null ? null : old.toString(), value == null ? null : value.toString());
			}
		}
	}
}
