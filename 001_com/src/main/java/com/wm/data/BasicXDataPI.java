package com.wm.data;

/**
 * A processing instruction item; the value holds the target and the data.
 */
class BasicXDataPI extends BasicXDataEntry {

	BasicXDataPI(Object key, String[] value) {
		super(XData.PI, key, value);
	}
}
