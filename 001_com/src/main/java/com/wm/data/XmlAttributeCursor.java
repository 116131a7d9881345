package com.wm.data;

/**
 * Steps through the metadata of an element: attributes (role 5), namespace
 * declarations (role 6) and xsi values (role 7).
 */
public interface XmlAttributeCursor {

	boolean next();

	Object getKey();

	Object getValue();

	int role();
}
