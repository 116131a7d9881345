package com.wm.data;

/**
 * Position handling shared by the XData cursors: a cursor stands on the
 * <code>current</code> item of its document, or at home (current is null),
 * before the first item. Moving from home goes to the first item (next) or to
 * the last (previous); a move that finds nothing leaves the cursor in place.
 * Mode 1 denotes a cursor over element metadata.
 */
class BasicCommonCursor {

	BasicXDataEntry current;
	BasicXData data;
	int mode;

	BasicCommonCursor(BasicXDataEntry now, BasicXData data, int mode) {
		this.current = now;
		this.data = data;
		this.mode = mode;
	}

	/**
	 * Returns the number of occurrences of the current item: the length of a
	 * repeating element, 1 for any other item, 0 at home.
	 */
	public int count() {
		if (current == null)
			return 0;
		return current.isRecurring() ? ((Object[]) current.value).length : 1;
	}

	public Object getKey() {
		return current == null ? null : current.key;
	}

	public Object getValue() {
		return current == null ? null : current.value;
	}

	public void setValue(Object value) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		current.value = value;
	}

	public int role() {
		return current == null ? XData.ANYROLE : current.role();
	}

	public boolean hasRole(int role) {
		return current != null && (role == XData.ANYROLE || current.role() == role);
	}

	public boolean isEmpty() {
		return data == null || data.isEmpty();
	}

	public void home() {
		current = null;
	}

	public boolean isHome() {
		return current == null;
	}

	public boolean first() {
		return moveTo(head());
	}

	public boolean last() {
		return moveTo(tail());
	}

	public boolean next() {
		return moveTo(current == null ? head() : current.next);
	}

	public boolean previous() {
		return moveTo(current == null ? tail() : current.prev);
	}

	/**
	 * Deletes the current item; the cursor moves to the item after it, or home.
	 */
	public void delete() {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		commonDelete();
	}

	public XDataCursor getCopy() {
		return new BasicXDataCursor(current, data, mode);
	}

	public boolean equals(XDataCursor other) {
		return other instanceof BasicCommonCursor && ((BasicCommonCursor) other).data == data
				&& ((BasicCommonCursor) other).current == current;
	}

	BasicXDataEntry head() {
		return data == null ? null : data.first;
	}

	BasicXDataEntry tail() {
		return data == null ? null : data.last;
	}

	boolean moveTo(BasicXDataEntry e) {
		if (e == null)
			return false;
		current = e;
		return true;
	}

	// an item matches a role (0 for any) and a key (null for any)
	static BasicXDataEntry find(BasicXDataEntry e, int role, Object key, boolean forward) {
		for (; e != null; e = forward ? e.next : e.prev)
			if ((role == XData.ANYROLE || e.role() == role) && (key == null || key.equals(e.key)))
				return e;
		return null;
	}

	boolean firstItem(int role, Object key) {
		return moveTo(find(head(), role, key, true));
	}

	boolean lastItem(int role, Object key) {
		return moveTo(find(tail(), role, key, false));
	}

	boolean nextItem(int role, Object key) {
		return moveTo(find(current == null ? head() : current.next, role, key, true));
	}

	boolean prevItem(int role, Object key) {
		return moveTo(find(current == null ? tail() : current.prev, role, key, false));
	}

	/**
	 * Links the item in before the current one (at home: as the first item)
	 * and moves onto it.
	 */
	void commonInsertBefore(BasicXDataEntry e) {
		BasicXDataEntry at = current == null ? data.first : current;
		e.next = at;
		e.prev = at == null ? data.last : at.prev;
		link(e);
	}

	/**
	 * Links the item in after the current one (at home: as the first item)
	 * and moves onto it.
	 */
	void commonInsertAfter(BasicXDataEntry e) {
		e.prev = current;
		e.next = current == null ? data.first : current.next;
		link(e);
	}

	void link(BasicXDataEntry e) {
		if (e.prev == null)
			data.first = e;
		else
			e.prev.next = e;
		if (e.next == null)
			data.last = e;
		else
			e.next.prev = e;
		current = e;
	}

	void insertMetadataAfter(int role, Object key, Object value) {
		commonInsertAfter(new BasicXDataEntry(role, key, value));
	}

	void commonDelete() {
		BasicXDataEntry e = current;
		if (e.prev == null)
			data.first = e.next;
		else
			e.prev.next = e.next;
		if (e.next == null)
			data.last = e.prev;
		else
			e.next.prev = e.prev;
		current = e.next;
		e.prev = e.next = null;
	}
}
