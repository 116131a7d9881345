package com.wm.data;

import com.wm.util.Values;

/**
 * Creates empty or filled {@link IData} objects.
 */
public class IDataFactory {

	public static IData create() {
		return new Values();
	}

	public static IData create(int size) {
		return new Values(size);
	}

	/**
	 * Creates an IData holding the given {key, value} rows in their order.
	 */
	public static IData create(Object[][] rows) {
		return new Values(rows);
	}
}
