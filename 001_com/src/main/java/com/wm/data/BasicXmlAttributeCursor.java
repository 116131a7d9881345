package com.wm.data;

/**
 * Cursor over the metadata of an element.
 */
class BasicXmlAttributeCursor extends BasicCommonCursor implements XmlAttributeCursor {

	BasicXmlAttributeCursor(BasicXDataEntry now, BasicXData data) {
		super(now, data, 1);
	}
}
