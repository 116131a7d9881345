package com.wm.data;

import javax.xml.namespace.QName;

/**
 * An element item that also holds metadata (attributes, namespace
 * declarations, xsi values): one BasicXData, or an array with one per
 * occurrence of a repeating element.
 */
class BasicXDataElementExtended extends BasicXDataElement {
	Object metadata;

	/**
	 * Takes over the key and value of the cursor's current element; XData
	 * values now refer to this item.
	 */
	BasicXDataElementExtended(BasicXDataCursor cursor) {
		super((QName) cursor.current.key, cursor.current.value);
		Object[] vs = value instanceof Object[] ? (Object[]) value : new Object[] {value};
		for (Object v: vs)
			if (v instanceof BasicXData)
				((BasicXData) v).relink(this);
	}

	@Override
	Object getMetadataObject() {
		return metadata;
	}

	@Override
	void setMetadataObject(Object o) {
		metadata = o;
	}
}
