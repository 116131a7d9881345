/*
 * Implements IDataCursor as an empty cursor: every setter, insert and destroy does nothing, every
 * method with an object result returns null, and every move or test returns false. Callers can
 * treat it as a cursor over no entries, where a loop on next() or hasMoreData() ends at once and
 * insertData calls yield null.
 */
package com.wm.data;

class VirtualDataCursor implements IDataCursor {

	@Override
	public void setErrorMode(int m) {
	}

	@Override
	public DataException getLastError() {
		return null;
	}

	@Override
	public boolean hasMoreErrors() {
		return false;
	}

	@Override
	public void home() {
	}

	@Override
	public String getKey() {
		return null;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public void setKey(String k) {
	}

	@Override
	public void setValue(Object o) {
	}

	@Override
	public boolean delete() {
		return false;
	}

	@Override
	public void insertBefore(String name, Object value) {
	}

	@Override
	public void insertAfter(String name, Object value) {
	}

	@Override
	public IData insertDataBefore(String k) {
		return null;
	}

	@Override
	public IData insertDataAfter(String k) {
		return null;
	}

	@Override
	public boolean next() {
		return false;
	}

	@Override
	public boolean next(String key) {
		return false;
	}

	@Override
	public boolean previous() {
		return false;
	}

	@Override
	public boolean previous(String key) {
		return false;
	}

	@Override
	public boolean first() {
		return false;
	}

	@Override
	public boolean first(String key) {
		return false;
	}

	@Override
	public boolean last() {
		return false;
	}

	@Override
	public boolean last(String key) {
		return false;
	}

	@Override
	public boolean hasMoreData() {
		return false;
	}

	@Override
	public void destroy() {
	}

	@Override
	public IDataCursor getCursorClone() {
		return null;
	}

}
