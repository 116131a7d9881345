package com.wm.data;

import javax.xml.namespace.QName;

/**
 * An element item: a QName key and a String or XData value, or an array of
 * them for a repeating element.
 */
class BasicXDataElement extends BasicXDataEntry {

	BasicXDataElement(QName key, Object value) {
		super(XData.ELEMENT, key, value);
	}
}
