package com.wm.data.util;

/**
 * Internal utility for namespace context management.
 *
 */
class Entry {
	/**
	 * Holds a value together with the context tag it was stored under.
	 */
	String value;
	int context;
	
	Entry(String value, int context) {
		this.value = value;
		this.context = context;
	}
	
	int context() { return context; }
	String value() { return value; }
}
