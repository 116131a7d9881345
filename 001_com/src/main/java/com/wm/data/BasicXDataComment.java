/*
 * Entry for an XML comment, stored with the comment role constant.
 */
package com.wm.data;

/**
 * A comment item.
 */
class BasicXDataComment extends BasicXDataEntry {

	BasicXDataComment(Object key, Object value) {
		super(XData.COMMENT, key, value);
	}
}
