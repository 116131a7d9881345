/*
 * Supplies the message texts for the data classes as key and text pairs; the constants are the
 * lookup keys, and getContents hands the table to the list bundle base class.
 */
package com.wm.data.resources;

import com.wm.util.B2BListResourceBundle;

/** Message bundle for the data classes
 */
public class BasicDataBundle extends B2BListResourceBundle {

	public static final String DATA_KEY_IS_NULL = "BasicDataBundle.dataKeyIsNull";
	public static final String IDATACURSOR = "BasicDataBundle.idataCursor";
	public static final String IDATACURSOR_NULL = "BasicDataBundle.idataCursorNull";

	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
		{ DATA_KEY_IS_NULL, "The key must not be null" },
		{ IDATACURSOR, "IDataCursor" },
		{ IDATACURSOR_NULL, "IDataCursor:<home>" },
	};
}
