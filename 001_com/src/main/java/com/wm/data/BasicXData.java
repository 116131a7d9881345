package com.wm.data;

/**
 * An XData kept as a doubly linked list of items. It is also an IData whose
 * keys are the element names ("local" or "local#namespace").
 */
public class BasicXData implements XData, IData {

	BasicXDataEntry first, last;

	// the element item holding this XData and a cursor on it, when attached
	BasicXDataEntry referringEntry;
	BasicCommonCursor parent;
	int parentRole;

	public BasicXData() {
	}

	@Override
	public XData create() {
		return new BasicXData();
	}

	@Override
	public XDataCursor getXDataCursor() {
		return new BasicXDataCursor(null, this);
	}

	@Override
	public IDataCursor getCursor() {
		return new XmlIDataCursor(this);
	}

	@Override
	public boolean isEmpty() {
		return first == null;
	}

	@Override
	public XDataCursor getParentElement() {
		return parent == null ? new BasicXDataCursor(null, null) : parent.getCopy();
	}

	@Override
	public XData getTopDocument() {
		BasicXData top = this;
		while (top.parent != null && top.parent.data != null)
			top = top.parent.data;
		return top.isEmpty() ? null : top;
	}

	@Override
	public void setParentElement(XDataCursor p, int role) {
		if (p == null || p.isHome()) {
			parent = null;
			referringEntry = null;
		}
		else {
			parent = (BasicCommonCursor) p.getCopy();
			referringEntry = parent.current;
		}
		parentRole = role;
	}

	@Override
	public void setParentElement(XDataCursor p) {
		setParentElement(p, ELEMENT);
	}

	// the item holding this XData was replaced by e
	void relink(BasicXDataEntry e) {
		referringEntry = e;
		if (parent != null)
			parent.current = e;
	}
}
