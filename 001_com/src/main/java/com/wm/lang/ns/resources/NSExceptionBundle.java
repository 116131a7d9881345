/*
 * Supplies localized namespace messages as key and text pairs through getContents. It currently
 * holds one entry, for unknown record field types.
 */
package com.wm.lang.ns.resources;

import com.wm.util.B2BListResourceBundle;

/** Message bundle for the namespace classes
 */
public class NSExceptionBundle extends B2BListResourceBundle {

	public static final String UNKNOWN_FIELD_TYPE = "NSExceptionBundle.unknownFieldType";

	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
		{ UNKNOWN_FIELD_TYPE, "The record fields are of an unknown type" },
	};
}
