package com.wm.data;

/**
 * An XML declaration item.
 */
class BasicXDataXmlDeclaration extends BasicXDataEntry {

	BasicXDataXmlDeclaration(String key, String value) {
		super(XData.XMLDECLARARION, key, value);
	}
}
