package com.wm.data;

/**
 * Cursor over the elements of an {@link IData}. A new cursor, and a cursor
 * after {@link #home()}, stands before the first element.
 */
public interface IDataCursor {

	void setErrorMode(int m);

	DataException getLastError();

	boolean hasMoreErrors();

	void home();

	String getKey();

	Object getValue();

	void setKey(String k);

	void setValue(Object o);

	boolean delete();

	void insertBefore(String name, Object value);

	void insertAfter(String name, Object value);

	IData insertDataBefore(String k);

	IData insertDataAfter(String k);

	boolean next();

	boolean next(String key);

	boolean previous();

	boolean previous(String key);

	boolean first();

	boolean first(String key);

	boolean last();

	boolean last(String key);

	boolean hasMoreData();

	void destroy();

	IDataCursor getCursorClone();
}
