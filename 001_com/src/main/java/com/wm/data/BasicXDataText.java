/*
 * Entry for a run of text, stored with the text role constant.
 */
package com.wm.data;

/**
 * A text item.
 */
class BasicXDataText extends BasicXDataEntry {

	BasicXDataText(Object key, Object value) {
		super(XData.TEXT, key, value);
	}
}
