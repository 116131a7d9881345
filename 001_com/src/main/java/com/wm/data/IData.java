package com.wm.data;

/**
 * An ordered set of key/value pairs. Keys need not be unique; elements are
 * read and changed through a cursor.
 */
public interface IData {

	/**
	 * Returns a new cursor positioned before the first element.
	 */
	IDataCursor getCursor();
}
