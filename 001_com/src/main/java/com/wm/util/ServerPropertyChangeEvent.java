package com.wm.util;

/**
 * Called when a server property whose name matches a registered pattern is
 * set or removed (newValue null).
 */
public interface ServerPropertyChangeEvent {

	void propertyChanged(String key, String oldValue, String newValue);
}
