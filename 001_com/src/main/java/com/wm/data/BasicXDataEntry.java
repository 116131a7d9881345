package com.wm.data;

/**
 * An item of a {@link BasicXData}: a key, a value and the role of the item
 * (one of the role constants of {@link XData}), linked to its neighbours.
 * Attributes, namespace declarations and xsi values (roles 5, 6 and 7) are
 * items of an element's metadata.
 */
class BasicXDataEntry {
	Object key;
	Object value;
	int role;
	BasicXDataEntry prev, next;

	BasicXDataEntry(int role, Object key, Object value) {
		this.role = role;
		this.key = key;
		this.value = value;
	}

	int role() {
		return role;
	}

	/**
	 * An element is repeating when its value holds one entry per occurrence.
	 */
	boolean isRecurring() {
		return role == XData.ELEMENT && value instanceof Object[];
	}

	// only extended elements hold metadata
	Object getMetadataObject() {
		return null;
	}

	void setMetadataObject(Object o) {
	}

	XData getMetadata() {
		return getMetadata(0);
	}

	/**
	 * Returns the metadata of the given occurrence, or null when it has none.
	 */
	XData getMetadata(int index) {
		Object o = getMetadataObject();
		if (o instanceof XData[])
			return index < ((XData[]) o).length ? ((XData[]) o)[index] : null;
		return index == 0 ? (XData) o : null;
	}

	XData[] getMetadataAsArray() {
		Object o = getMetadataObject();
		if (o == null || o instanceof XData[])
			return (XData[]) o;
		return new BasicXData[] {(BasicXData) o};
	}
}
