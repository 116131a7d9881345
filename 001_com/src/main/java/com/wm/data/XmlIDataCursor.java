/*
 * Adapts a BasicXDataCursor to the IDataCursor interface, so XML-shaped data can be walked with
 * the key/value cursor calls. Keys cross the boundary as strings: formatKey turns a String or
 * QName key into "local" or "local#namespace", and unformatKey turns such a string back into a
 * QName. The atAttributes flag gives a pseudo-entry named "*attributes": first, last, next or
 * previous with that key set it without moving, getValue then returns element metadata, and the
 * argument-free moves clear it. Error-mode calls and destroy do nothing.
 */
package com.wm.data;

import com.wm.data.resources.BasicDataBundle;

import java.util.ResourceBundle;

import javax.xml.namespace.QName;

class XmlIDataCursor implements IDataCursor {

	ResourceBundle bundle = BasicData.bundle;
	BasicXDataCursor cursor = null;
	/**
	 * Set only by the "*attributes" lookups; while it is true, getValue ignores the cursor
	 * position.
	 */
	boolean atAttributes = false;

	// constructor -- creates cursor on the given document
	XmlIDataCursor(BasicXData xdata) {
		cursor = (BasicXDataCursor) (xdata.getXDataCursor());
	}

	// constructor for clone() -- creates duplicate cursor at same position as
	// original
	XmlIDataCursor(XmlIDataCursor original) {
		// The copy moves on its own, so hasMoreData can probe ahead without shifting this cursor.
		cursor = (BasicXDataCursor) (original.cursor.getCopy());
	}

	@Override
	public void home() {
		cursor.home();
	}

	@Override
	public String getKey() {
		boolean notHome = !cursor.isHome();
		return notHome ? formatKey(cursor.getKey()) : null;
	}
	
	// keys are rendered as "localPart" or "localPart#namespaceURI"
	static String formatKey(Object k) {
		// A null key formats as an empty string, and a QName with no namespace formats as its bare
		// local part, e.g. QName("", "item") gives "item".
		if(k == null) return "";
		if(k instanceof String) return (String) k;
		if(k instanceof QName) {
			QName q = (QName) k;
			String uri = q.getNamespaceURI();
			if(uri.isEmpty()) return q.getLocalPart();
			return q.getLocalPart() + '#' + q.getNamespaceURI();
		}
		throw new XDataException.InconsistentXDataState();
	}
	
	static Object unformatKey(String key) {
		int i = key.indexOf('#');
		// Splits at the first '#': "item#urn:x" becomes a QName with namespace "urn:x" and local
		// part "item"; strings without '#' stay plain String keys.
		if(i >= 0) return new QName(key.substring(i+1),key.substring(0,i));
		return key;
	}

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
	public Object getValue() {
		if (atAttributes) {
			return ((BasicXDataElementExtended) cursor.data.referringEntry)
					.getMetadata();
		}
		if (cursor.isHome())
			return null;
		return cursor.getValue();
	}

	@Override
	public void setKey(String key) {
		if (cursor.isHome()) return;
		if(key == null) throw new XDataException.KeyIsNotQNameOrString();
		Object o = unformatKey(key);
		if(o instanceof QName)
			cursor.rename((QName) o);
		else
			cursor.rename(key);
	}

	@Override
	public void setValue(Object o) {
		if (cursor.isHome())
			return;
		cursor.setValue(o);
	}

	@Override
	public boolean delete() {
		if (cursor.isHome())
			return false;
		cursor.delete();
		// Reports whether the cursor is still on an item after the deletion.
		return !cursor.isHome();
	}

	@Override
	public void insertBefore(String name, Object value) {
		if (name == null)
			throw new IllegalArgumentException(bundle
					.getString(BasicDataBundle.DATA_KEY_IS_NULL));
		// The name is unformatted first, so "a#ns" inserts a namespaced QName key rather than a
		// literal string.
		cursor.insertElementBefore(unformatKey(name), value);
	}

	@Override
	public void insertAfter(String name, Object value) {
		if (name == null)
			throw new IllegalArgumentException(bundle
					.getString(BasicDataBundle.DATA_KEY_IS_NULL));
		cursor.insertElementAfter(unformatKey(name), value);
	}

	@Override
	public IData insertDataBefore(String k) {
		if (k == null)
			throw new IllegalArgumentException(bundle
					.getString(BasicDataBundle.DATA_KEY_IS_NULL));
		return (BasicXData) cursor.insertNewDataElementBefore(unformatKey(k));
	}

	@Override
	public IData insertDataAfter(String k) {
		if (k == null)
			throw new IllegalArgumentException(bundle
					.getString(BasicDataBundle.DATA_KEY_IS_NULL));
		return (BasicXData) cursor.insertNewDataElementAfter(unformatKey(k));
	}

	@Override
	public boolean next() {
		atAttributes = false;
		return cursor.next();
	}

	@Override
	public boolean next(String key) {
		// The attributes pseudo-key always succeeds and leaves the underlying cursor where it was.
		if (key.equals("*attributes")) {
			System.out.println("in the next groove");
			atAttributes = true;
			return true;
		} else {
			atAttributes = false;
			return cursor.nextElement(unformatKey(key));
		}
	}

	@Override
	public boolean previous() {
		atAttributes = false;
		return cursor.previous();
	}

	@Override
	public boolean previous(String key) {
		if (key.equals("*attributes")) {
			System.out.println("in the prev groove");
			atAttributes = true;
			return true;
		} else {
			atAttributes = false;
			return cursor.previousElement(unformatKey(key));
		}
	}

	@Override
	public boolean first() {
		atAttributes = false;
		return cursor.first();
	}

	@Override
	public boolean last() {
		atAttributes = false;
		return cursor.last();
	}

	@Override
	public void destroy() {
	}

	@Override
	public boolean hasMoreData() {
		BasicXData bd = (BasicXData) cursor.getDocument();
		if (bd.isEmpty())
			return false;
		if (cursor.isHome())
			return true;
		// Probes on a clone so this cursor's position is not changed.
		return getCursorClone().next();
	}

	@Override
	public IDataCursor getCursorClone() {
		return new XmlIDataCursor(this);
	}

	@Override
	public String toString() {
		if (cursor.isHome()) {
			return bundle.getString(BasicDataBundle.IDATACURSOR_NULL);
		} else {
			return bundle.getString(BasicDataBundle.IDATACURSOR) + ":"
					+ formatKey(cursor.getKey());
		}
	}

	@Override
	public boolean first(String key) {
		if (key.equals("*attributes")) {
			System.out.println("in the first grove");
			atAttributes = true;
			return true;
		} else {
			atAttributes = false;
			first();
			// A null key after first() means the cursor stayed home, so there is nothing to
			// search.
			if (getKey() == null) {
				return false;
			}
			// Compares formatted keys, so a namespaced key must be given as "local#namespace" to
			// match.
			do {
				if (getKey().equals(key))
					return true;
			} while (next());
			return false; // all else failed
		}
	}

	@Override
	public boolean last(String key) {
		if (key.equals("*attributes")) {
			System.out.println("in the last grove");
			atAttributes = true;
			return true;
		} else {
			atAttributes = false;
			last();
			if (getKey() == null) {
				return false;
			}
			// Walks backwards, so the match found is the last entry with that key.
			do {
				if (getKey().equals(key))
					return true;
			} while (previous());
			return false; // all else failed
		}
	}

}
