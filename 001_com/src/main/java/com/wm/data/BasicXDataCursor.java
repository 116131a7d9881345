package com.wm.data;

import java.lang.reflect.Array;

import javax.xml.namespace.QName;

// Implementation of an XData cursor.
// See XDataCursor interface for descriptions of methods.
// Roles used below: 0 any item, 1 element, 2 text, 3 processing instruction,
// 4 comment, 5 attribute, 6 namespace declaration, 7 xsi attribute.
// Cursor mode 1 denotes a cursor over element metadata.

class BasicXDataCursor extends BasicCommonCursor implements XDataCursor {

	BasicXDataCursor(BasicXDataEntry now, BasicXData data, int mode) {
		super(now,data,mode);
	}

	BasicXDataCursor(BasicXDataEntry now, BasicXData data) {
		// Mode 0 is a cursor over ordinary items. Mode 1 is used only for element metadata.
		this(now,data,0);
	}

	/**
	 * Appends an XData value or simple string value as a new occurrence of
	 * the current element, making it a repeating element.
	 *
	 */
	@Override
	public void appendValue(Object value) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		// Passing count() as the index makes insertValueBefore place the value after the last
		// occurrence. A single value becomes a two-element array.
		insertValueBefore(value,count());
	}

	/**
	 * Deletes the current item.
	 *
	 * <P>If the value is repeating and you supply an optional index argument,
	 * this method deletes only the value at the specified index. Otherwise,
	 * this method deletes the whole item.
	 *
	 */
	@Override
	public void delete(int... index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		// With an index, only that occurrence is removed. A two-element value collapses back to a
		// single value.
		if (index.length > 0)
			deleteRecurringValue(index[0]);
		else {
			// Nested XData is unlinked before the entry is removed, so the removed values do not
			// keep pointing at this cursor.
			deLinkParent(current.value);
			commonDelete();
		}
	}

	/**
	 * Moves the cursor to the first item of the specified role.
	 *
	 * <P>The options are ELEMENT, TEXT, COMMENT, PROC_INSTR, or ITEM,
	 * indicating the first element, text item, comment, or processing
	 * instruction, or any item. The method returns <CODE>true</CODE> if
	 * successful, <CODE>false</CODE> if unsuccessful.
	 *
	 */
	@Override
	public boolean first(int role) {
		// Roles 5 to 7 exist only in element metadata, so they are not valid for navigating
		// siblings.
		if (role == 0)
			return first();
		else if (role == 1 || role == 2 || role == 4 || role == 3)
			return firstItem(role, null);
		else
			throw new XDataException.InvalidRole();
	}

	/**
	 * Moves the cursor to the first element.
	 *
	 */
	@Override
	public boolean firstElement() {
		return firstItem(1, null);
	}

	/**
	 * Moves the cursor to the first element that has the specified key.
	 *
	 */
	@Override
	public boolean firstElement(Object key) {
		if (key instanceof String)
			key = new QName((String) key);
		if (key instanceof QName)
			return firstItem(1, key);
		else
			throw new XDataException.KeyIsNotQNameOrString();
	}

	/**
	 * Returns the attribute value as a string or null if the
	 * attribute does not exist.
	 *
	 */
	@Override
	public String getAttributeValue(Object key, int... index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		// With an index, the lookup reads that occurrence's metadata. Without one, a repeating
		// element is rejected because it is unclear which occurrence is meant.
		if (index.length > 0)
			return getRecurringAttributeValue(index[0], key);
		if (isRepeating())
			throw new XDataException.RepeatingValueRequiresIndex();
		// Attribute keys are QNames, so a plain String is turned into a QName with no namespace
		// before the lookup.
		if (key instanceof String)
			key = new QName((String) key);
		else if (!(key instanceof QName))
			throw new XDataException.KeyIsNotQNameOrString();
		BasicCommonCursor ac = getBasicMetadataCursor();
		if (ac == null)
			return null;
		if (ac.firstItem(5, key))
			return (String) ac.getValue();
		return null;
	}

	/**
	 * Returns the XData object to which the cursor is attached.
	 *
	 */
	@Override
	public XData getDocument() {
		return data;
	}

	/**
	 * Returns the element cursor's key as a QName.
	 *
	 */
	@Override
	public QName getKeyAsQName() {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.KeyIsNotQName();
		return (QName) current.key;
	}

	/**
	 * Returns the item's key as a String.
	 *
	 * <P>For an element, the local part of the key is returned if the key has
	 * neither a namespace URI nor a prefix; otherwise an exception is thrown.
	 *
	 */
	@Override
	public String getKeyAsString() {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		// Keys of non-element items are stored as Strings.
		if (current.role() != 1)
			return (String) current.key;
		else {
			QName qn = (QName) current.key;
			// An element key converts to a String only when its namespace URI and prefix are both
			// empty, so no qualification is silently lost.
			if (!qn.getNamespaceURI().isEmpty() || !qn.getPrefix().isEmpty())
				throw new XDataException.KeyIsNotString();
			else
				return qn.getLocalPart();
		}
	}

	/**
	 * Returns the namespace name (i.e., URI) declared on the element for the
	 * specified prefix, or <CODE>null</CODE> if there is no such declaration.
	 *
	 * <P>If the value is repeating and you supply an optional index argument
	 * as the final parameter, this method operates only on the value at the
	 * specified index.
	 *
	 */
	@Override
	public String getNsDeclaration(String prefix, int... index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		if (index.length > 0)
			return getRecurringNsDeclaration(index[0], prefix);
		if (isRepeating())
			throw new XDataException.RepeatingValueRequiresIndex();
		if (prefix == null)
			throw new XDataException.KeyIsNotString();
		BasicCommonCursor ac = getBasicMetadataCursor();
		if (ac == null)
			return null;
		if (ac.firstItem(6, prefix))
			return (String) ac.getValue();
		return null;
	}

	/**
	 * Returns an object array containing all of the values of this element.
	 * A non-repeating element yields an array with its single value.
	 *
	 */
	@Override
	public Object[] getRepeatingValues() {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		// A single value is wrapped in a new one-element array. A repeating value's own array is
		// returned, so writes to it change the element directly.
		if (!current.isRecurring())
			return new Object[] {current.value};
		return (Object[]) current.value;
	}

	/**
	 * Returns the item's value.
	 *
	 * <P>If the value is repeating and you supply an optional index argument
	 * as the final parameter, this method operates only on the value at the
	 * specified index.
	 *
	 */
	@Override
	public Object getValue(int... index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (index.length == 0)
			return super.getValue();
		else
			return getRecurringValue(index[0]);
	}

	/**
	 * Returns the value as a String or throws an XDataException if the value
	 * is not a String.
	 *
	 */
	@Override
	public String getValueAsString(int... index) {
		Object v = getValue(index);
		if (v instanceof String)
			return (String) v;
		else
			throw new XDataException.ValueIsNotString();
	}

	/**
	 * Returns the value as an XData object or throws an XDataException if the
	 * value is not an XData object.
	 *
	 */
	@Override
	public XData getValueAsXData(int... index) {
		Object v = getValue(index);
		if (v instanceof XData)
			return (XData) v;
		else
			throw new XDataException.ValueIsNotXData();
	}

	/**
	 * Returns a cursor to the element's attributes or <CODE>null</CODE> if
	 * the current item is not an element or if there are no attributes. This
	 * method has one optional argument, an int specifying the index of the
	 * desired occurrence of a repeating item.
	 *
	 */
	@Override
	public XmlAttributeCursor getXmlAttributeCursor(int... index) {
		// With an index, the positioning and role checks are done by
		// getRecurringXmlAttributeCursor.
		if (index.length > 0)
			return getRecurringXmlAttributeCursor(index[0]);
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			return null;
		// A repeating element needs an index to say which occurrence's attributes are wanted.
		if (count() > 1)
			throw new XDataException.RepeatingValueRequiresIndex();
		if (current.getMetadataObject() == null)
			return null;
		else
			return new BasicXmlAttributeCursor(null, (BasicXData) current.getMetadata());
	}

	/**
	 * Returns an XML Schema value such as xsi:nil(nil), xsi:type(type), or xsi:schemaLocation(schemaLocation) on an element
	 * item. For example, given the following XML, <CODE>
	 * element.getXsiValue("type")</CODE> returns "foo:custom-type".
	 *
	 * <PRE>
	 * &lt;foo:element-name
	 *   xsi:type="foo:custom-type"&gt;
	 * </PRE>
	 *
	 * To remove any XML Schema value, use <CODE>removeXsi()</CODE>. To set
	 * the XML schema value, use <CODE>setXsiValue()</CODE>.
	 *
	 * <P>If the value is repeating and you supply an optional index argument
	 * as the final parameter, this method operates only on the value at the
	 * specified index.
	 *
	 */
	@Override
	public String getXsiValue(String key, int... index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		if (index.length > 0)
			return getRecurringXsiValue(index[0], key);
		if (isRepeating())
			throw new XDataException.RepeatingValueRequiresIndex();
		if (key == null)
			throw new XDataException.KeyIsNotString();
		BasicCommonCursor ac = getBasicMetadataCursor();
		if (ac == null)
			return null;
		if (ac.firstItem(7, key))
			return (String) ac.getValue();
		return null;
	}

	/**
	 * If the cursor points to an element, this method checks to see if there
	 * are any attributes (regular or metadata) attached to this element. It
	 * returns <CODE>true</CODE> immediately, once an attribute is found.
	 *
	 * <P>This method has an optional argument-an integer that specifies the
	 * occurrence of a repeating item being checked for attributes. For
	 * example, when checking to see if there are any attributes on the third
	 * occurrence of repeating element "e" you would call the method as follows:
	 * <CODE>cursor.hasAttributes(2)</CODE>. If no attributes are found for the
	 * element, the method returns <CODE>false</CODE>.
	 *
	 */
	@Override
	public boolean hasAttributes(int... index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (index.length > 0)
			return hasRecurringAttributes(index[0]);
		if (current.role() != 1)
			return false;
		Object o = current.getMetadataObject();
		if (o == null)
			return false;
		// The metadata object is either one BasicXData, for a single value, or an array with one
		// slot per occurrence. In the array form, slots for occurrences without metadata are null.
		if (o instanceof BasicXData)
			return !((BasicXData) o).isEmpty();
		BasicXData xs[] = (BasicXData[]) o;
		for (BasicXData x: xs)
			if (x != null && !x.isEmpty())
				return true;
		return false;
	}

	/**
	 * Inserts a comment after the current node.
	 *
	 */
	@Override
	public void insertCommentAfter(String key, String value) {
		BasicXDataComment comment = new BasicXDataComment(key, value);
		commonInsertAfter(comment);
	}

	/**
	 * Inserts a comment before the current node.
	 *
	 */
	@Override
	public void insertCommentBefore(String key, String value) {
		BasicXDataComment comment = new BasicXDataComment(key, value);
		commonInsertBefore(comment);
	}

	/**
	 * Inserts an element, which can be a simple string or XData object, after
	 * the current node.
	 *
	 */
	@Override
	public void insertElementAfter(Object key, Object value) {
		QName qn = normalizeKey(key);
		value = normalizeValue(value);
		commonInsertElementAfter(qn, value);

	}

	/**
	 * Inserts an element, which can be a simple string or XData object, before
	 * the current node.
	 *
	 */
	@Override
	public void insertElementBefore(Object key, Object value) {
		QName qn = normalizeKey(key);
		value = normalizeValue(value);
		commonInsertElementBefore(qn, value);
	}

	/**
	 * Inserts a new {@link XData} object as an element after the current node
	 * and returns the newly inserted object for further manipulation.
	 *
	 */
	@Override
	public XData insertNewDataElementAfter(Object key) {
		// The new XData is created by the owning document and linked to this element before it is
		// returned, so the caller can fill it in place.
		XData x = data.create();
		if (key instanceof QName)
			commonInsertElementAfter((QName) key, x);
		else if (key instanceof String)
			commonInsertElementAfter(new QName((String) key), x);
		else
			throw new XDataException.KeyIsNotQNameOrString();
		return x;
	}

	/**
	 * Inserts a new {@link XData} object as an element before the current
	 * node and returns the newly inserted object for further manipulation.
	 *
	 */
	@Override
	public XData insertNewDataElementBefore(Object key) {
		// The new XData is created by the owning document and linked to this element before it is
		// returned.
		XData x = data.create();
		if (key instanceof QName)
			commonInsertElementBefore((QName) key, x);
		else if (key instanceof String)
			commonInsertElementBefore(new QName((String) key), x);
		else
			throw new XDataException.KeyIsNotQNameOrString();
		return x;
	}

	/**
	 * Inserts the specified item after the current cursor's item.
	 *
	 * <P>For roles other than ELEMENT you must specify a String value for the
	 * key parameter.
	 *
	 * <P>The options are ELEMENT, TEXT, COMMENT, or PROC_INSTR, indicating an
	 * element, text item, comment, or processing instruction, respectively.
	 * ITEM (or any other integer value) is not a valid argument value.
	 *
	 */
	@Override
	public void insertItemAfter(int role, Object key, Object value) {
		BasicXDataEntry de = null;
		// Only a cursor in mode 0 may insert. A cursor over element metadata, in mode 1, is
		// rejected.
		if (mode != 0)
			throw new XDataException.InconsistentXDataState();
		// Elements are handled before the String key check, so an element key may also be a QName.
		if (role == 1)
			{insertElementAfter(key, value); return;}
		if (!(key instanceof String))
			throw new XDataException.KeyIsNotString();
		switch (role) {
		case 2:
			if (value instanceof String)
				de = new BasicXDataText(key, value);
			else
				throw new XDataException.ValueIsNotString();
			break;

		case 3:
			if (value instanceof String[])
				de = new BasicXDataPI(key, (String[]) value);
			else
				throw new XDataException.ValueIsNotStringArray();
			break;
		case 4:
			if (value instanceof String)
				de = new BasicXDataComment(key, value);
			else
				throw new XDataException.ValueIsNotString();
			break;
		default:
			throw new XDataException.InvalidRole();
		}
		commonInsertAfter(de);
	}

	/**
	 * Inserts the specified item before the current cursor's item.
	 *
	 * <P>For roles other than ELEMENT you must specify a String value for the
	 * key parameter.
	 *
	 * <P>The options are ELEMENT, TEXT, COMMENT, or PROC_INSTR, indicating an
	 * element, text item, comment, or processing instruction, respectively.
	 * ITEM (or any other integer value) is not allowed.
	 *
	 */
	@Override
	public void insertItemBefore(int role, Object key, Object value) {
		// Only a cursor in mode 0 may insert. A cursor over element metadata is rejected.
		BasicXDataEntry de = null;
		if (mode != 0)
			throw new XDataException.InconsistentXDataState();
		// Elements are handled before the String key check, so an element key may also be a QName.
		if (role == 1)
			{insertElementBefore(key, value); return;}
		if (!(key instanceof String))
			throw new XDataException.KeyIsNotString();
		switch (role) {
		case 2:
			if (value instanceof String) {
				de = new BasicXDataText(key, value);
				commonInsertBefore(de);
				return;
			}
			else
				throw new XDataException.ValueIsNotString();

		case 3:
			if (value instanceof String[]) {
				de = new BasicXDataPI(key, (String[]) value);
				commonInsertBefore(de);
				return;
			}
			else
				throw new XDataException.ValueIsNotStringArray();
		case 4:
			if (value instanceof String) {
				de = new BasicXDataComment(key, value);
				commonInsertBefore(de);
				return;
			}
			else
				throw new XDataException.ValueIsNotString();

		default:
			throw new XDataException.InvalidRole();
		}
	}

	/**
	 * Inserts an XML processing instruction after the current node.
	 * The key String represents an XML notation (or XML target). The key must follow XML naming conventions.
	 *
	 */
	@Override
	public void insertPIAfter(String key, String[] value) {
		BasicXDataPI pi = new BasicXDataPI(key, value);
		commonInsertAfter(pi);
	}

	/**
	 * Inserts an XML processing instruction before the current node. The key
	 * String represents an XML notation (or XML target). The key must follow
	 * XML naming conventions. The optional String array represents the
	 * processing instruction's data.
	 *
	 */
	@Override
	public void insertPIBefore(String key, String[] value) {
		BasicXDataPI pi = new BasicXDataPI(key, value);
		commonInsertBefore(pi);
	}

	/**
	 * Inserts a text item after the current node.
	 *
	 */
	@Override
	public void insertTextAfter(String key, String value) {
		BasicXDataText text = new BasicXDataText(key, value);
		commonInsertAfter(text);
	}

	/**
	 * Inserts a text item before the current node.
	 *
	 */
	@Override
	public void insertTextBefore(String key, String value) {
		BasicXDataText text = new BasicXDataText(key, value);
		commonInsertBefore(text);
	}

	/**
	 * Inserts the specified value after the specified index value. This method inserts a second value occurrence while leaving the original
	 * occurrence's value unchanged.
	 *
	 */
	@Override
	public void insertValueAfter(Object value, int index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		// Index must name an existing occurrence, from 0 to count()-1. Inserting after the last
		// occurrence is therefore allowed, and it appends.
		if (index < 0 || index > count()-1)
			throw new XDataException.IndexOutOfRange();
		if (!(value instanceof String) && !(value instanceof XData))
			throw new XDataException.ValueIsNotStringOrXData();
		// Every occurrence shifts up by one from index+1. Example: four values and index 1 keep
		// arr[0..1], move arr[2..3] to grown[3..4] and put the new value in grown[2]. Metadata is
		// shifted the same way so it stays aligned.
		if (current.value instanceof Object[]) {
			if (index >= count() || index < 0)
				throw new XDataException.IndexOutOfRange();
			Object[] arr = (Object[]) current.value;
			int len = arr.length;
			BasicXData[] meta = (BasicXData[]) current.getMetadataAsArray();
			Object[] grown = growObjectArray(arr);
			XData[] grownMeta = null;
			if (meta != null)
				grownMeta = (XData[]) growTypedArray(meta);
			System.arraycopy(arr, 0, grown, 0, index + 1);
			System.arraycopy(arr, index + 1, grown, index + 2, len - index - 1);
			if (meta != null) {
				System.arraycopy(meta, 0, grownMeta, 0, index + 1);
				System.arraycopy(meta, index + 1, grownMeta, index + 2, len - index - 1);
			}
			grown[index + 1] = value;
			current.value = grown;
			linkParent(grown);
			if (grownMeta != null)
				current.setMetadataObject(grownMeta);
		}
		else {
			Object[] arr = null;
			arr = new Object[2];
			XData meta = current.getMetadata();
			XData[] newMeta = null;
			if (meta != null)
				newMeta = new BasicXData[2];
			// The existing value stays first and the new value follows it, and the existing
			// metadata stays in slot 0.
			if (index == 0) {
				arr[0] = current.value;
				arr[1] = value;
				if (newMeta != null)
					newMeta[0] = meta;
			}
			else {
				arr[0] = value;
				arr[1] = current.value;
				if (newMeta != null)
					newMeta[1] = meta;
			}
			current.value = arr;
			linkParent(arr);
			if (newMeta != null)
				current.setMetadataObject(newMeta);
		}
	}

	/**
	 * Inserts the specified value before the specified index value. This method inserts a second value occurrence while leaving the original
	 * occurrence's value unchanged.
	 *
	 */
	@Override
	public void insertValueBefore(Object value, int index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		// Unlike insertValueAfter, index may equal count(). That case appends after the last
		// occurrence.
		if (index < 0 || index > count())
			throw new XDataException.IndexOutOfRange();
		if (!(value instanceof String) && !(value instanceof XData))
			throw new XDataException.ValueIsNotStringOrXData();
		// The value and its metadata, if any, grow in step so slot i of each still describes the
		// same occurrence. Example: three values and index 3, as used by appendValue, copy all
		// three and leave a zero-length second copy, so grown[3] receives the new value.
		if (current.value instanceof Object[]) {
			if (index > count() || index < 0)
				throw new XDataException.IndexOutOfRange();
			Object[] arr = (Object[]) current.value;
			XData[] meta = current.getMetadataAsArray();
			Object[] grown = growObjectArray(arr);
			XData[] grownMeta = null;
			if (meta != null)
				grownMeta = (XData[]) growTypedArray(meta);
			if (index == -1)
				index = arr.length;
			System.arraycopy(arr, 0, grown, 0, index);
			System.arraycopy(arr, index, grown, index + 1, arr.length - index);
			grown[index] = value;
			if (meta != null) {
				System.arraycopy(meta, 0, grownMeta, 0, index);
				System.arraycopy(meta, index, grownMeta, index + 1, meta.length - index);
			}
			current.value = grown;
			linkParent(grown);
			current.setMetadataObject(grownMeta);
		}
		else {
			Object[] arr = null;
			arr = new Object[2];
			XData meta = current.getMetadata();
			XData[] newMeta = null;
			if (meta != null)
				newMeta = new BasicXData[2];
			// A single value becomes a two-element array, and the existing metadata follows the
			// original value into its new slot. The new occurrence's slot stays null. With index 0
			// the new value goes first, so the old metadata moves to slot 1.
			if (index == 0) {
				arr[0] = value;
				arr[1] = current.value;
				if (meta != null)
					newMeta[1] = meta;
			}
			else {
				arr[0] = current.value;
				arr[1] = value;
				if (meta != null)
					newMeta[0] = meta;
			}
			current.value = arr;
			linkParent(arr);
			if (newMeta != null)
				current.setMetadataObject(newMeta);
		}
	}

	/**
	 * Inserts an XML declaration before the current node.
	 *
	 */
	@Override
	public void insertXmlDeclarationBefore(String value) {
		// An XML declaration may go before an element or be inserted when the cursor is
		// unpositioned. Any other current item is rejected.
		if (current != null && current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		// An XML declaration takes an empty key.
		BasicXDataXmlDeclaration declaration = new BasicXDataXmlDeclaration("", value);
		commonInsertBefore(declaration);
	}

	/**
	 * Returns <code>true</code> if the cursor points to a repeating item,
	 * otherwise returns <code>false</code>.
	 *
	 */
	@Override
	public boolean isRepeating() {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		return current.isRecurring();
	}

	/**
	 * Moves the cursor to the last item of the specified role.
	 *
	 * <P>The options are ELEMENT, TEXT, COMMENT, PROC_INSTR, or ITEM,
	 * indicating the last element, text item, comment, or processing
	 * instruction, or any item. The method returns <CODE>true</CODE> if
	 * successful, <CODE>false</CODE> if unsuccessful.
	 *
	 */
	@Override
	public boolean last(int role) {
		if (role == 0)
			return last();
		else if (role == 1 || role == 2 || role == 4 || role == 3)
			return lastItem(role, null);
		else
			throw new XDataException.InvalidRole();
	}

	/**
	 * Moves the cursor to the last element.
	 *
	 */
	@Override
	public boolean lastElement() {
		return lastItem(1, null);
	}

	/**
	 * Moves the cursor to the last element that has the specified key.
	 *
	 */
	@Override
	public boolean lastElement(Object key) {
		if (key instanceof String)
			key = new QName((String) key);
		if (key instanceof QName)
			return lastItem(1, key);
		else
			throw new XDataException.KeyIsNotQNameOrString();
	}

	/**
	 * Moves the cursor to the next sibling of the specified role (element, text, comment, processing instruction, or any).
	 *
	 */
	@Override
	public boolean next(int role) {
		if (role == 0)
			return next();
		else if (role == 1 || role == 2 || role == 4 || role == 3)
			if (current == null)
				return firstItem(role, null);
			else
				return nextItem(role, null);
		else
			throw new XDataException.InvalidRole();
	}

	/**
	 * Moves the cursor to the next element.
	 *
	 */
	@Override
	public boolean nextElement() {
		return nextItem(1, null);
	}

	/**
	 * Moves the cursor to the next element that has the specified key.
	 *
	 */
	@Override
	public boolean nextElement(Object key) {
		if (key instanceof String)
			key = new QName((String) key);
		if (key instanceof QName)
			return nextItem(1, key);
		else
			throw new XDataException.KeyIsNotQNameOrString();
	}

	/**
	 * Moves the cursor to the previous sibling of the specified role (element, text, comment, processing instruction, or any).
	 *
	 */
	@Override
	public boolean previous(int role) {
		if (role == 0)
			return previous();
		else if (role == 1 || role == 2 || role == 4 || role == 3) {
			// An unpositioned cursor starts at the last item of the role.
			if (current == null)
				return lastItem(role, null);
			else
				return prevItem(role, null);
		}
		else
			throw new XDataException.InvalidRole();
	}

	/**
	 * Moves the cursor to the previous element.
	 *
	 */
	@Override
	public boolean previousElement() {
		return prevItem(1, null);
	}

	/**
	 * Moves the cursor to the previous element that has the specified key.
	 *
	 */
	@Override
	public boolean previousElement(Object key) {
		if (key instanceof String)
			key = new QName((String) key);
		if (key instanceof QName)
			return prevItem(1, key);
		else
			throw new XDataException.KeyIsNotQNameOrString();
	}

	/**
	 * Removes the specified attribute from the element.
	 *
	 * <P>If the value is repeating and you supply an optional index argument
	 * as the final parameter, this method operates only on the value at the
	 * specified index.
	 *
	 */
	@Override
	public boolean removeAttribute(Object key, int... index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		if (index.length > 0)
			return removeRecurringAttribute(index[0], key);
		BasicCommonCursor ac = getBasicMetadataCursor();
		if (ac == null)
			return false;
		// The attribute cursor is obtained before the key check, so an element without metadata
		// returns false for any key.
		if (key instanceof String)
			key = new QName((String) key);
		if (ac.firstItem(5, key)) {
			ac.delete();
			return true;
		}
		else
			return false;
	}

	/**
	 * Removes the XML namespace declaration for the specified prefix from the element.
	 *
	 * <P>If the value is repeating and you supply an optional index argument
	 * as the final parameter, this method operates only on the value at the
	 * specified index.
	 *
	 */
	@Override
	public boolean removeNsDeclaration(String key, int... index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		if (index.length > 0)
			return removeRecurringNsDeclaration(index[0], key);
		BasicCommonCursor ac = getBasicMetadataCursor();
		if (ac == null)
			return false;
		if (ac.firstItem(6, key)) {
			ac.delete();
			return true;
		}
		else
			return false;
	}

	/**
	 * Removes an XML Schema value from the element.
	 *
	 * <P>If the value is repeating and you supply an optional index argument
	 * as the final parameter, this method operates only on the value at the
	 * specified index.
	 *
	 */
	@Override
	public boolean removeXsi(String key, int... index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		if (index.length > 0)
			return removeRecurringXsi(index[0], key);
		BasicCommonCursor ac = getBasicMetadataCursor();
		if (ac == null)
			return false;
		if (ac.firstItem(7, key)) {
			ac.delete();
			return true;
		}
		else
			return false;
	}

	/**
	 * Sets the element's key to the specified QName.
	 *
	 */
	@Override
	public void rename(QName key) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (key == null)
			throw new XDataException.KeyIsNotQNameOrString();
		if (current.role() != 1)
			throw new XDataException.KeyIsNotQName();
		current.key = key;
	}

	/**
	 * Sets the item's key. For an element the key is stored as a QName without
	 * a namespace; for other items it is stored as the given string.
	 *
	 */
	@Override
	public void rename(String key) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (key == null)
			throw new XDataException.KeyIsNotQNameOrString();
		// An element key is always stored as a QName, so a String becomes an unqualified QName.
		if (current.role() != 1)
			current.key = key;
		else
			current.key = new QName(key);
	}

	/**
	 * Replaces an element's value with the specified value. This method
	 * replaces all values of a repeating element.
	 *
	 * <P>An optional final argument is an integer specifying the index of the
	 * occurrence of a repeating item being replaced.
	 *
	 */
	@Override
	public void replaceValue(Object value, int... index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		if (index.length > 0) {
			replaceRepeatingValue(index[0], value);
			return;
		}
		// This uses the same copy into Object[] as setValue. Unlike setValue, replaceValue leaves
		// the element's metadata as it is.
		if (value instanceof String[] || value instanceof XData[]) {
			int len = ((Object[]) value).length;
			Object[] newValue = new Object[len];
			System.arraycopy((Object[])value, 0, newValue, 0, len);
			value = newValue;
		}
		if (value instanceof Object[]) {
			for (Object o:((Object[]) value))
				if (!(o instanceof XData) && !(o instanceof String))
					throw new XDataException.ValueIsNotStringOrXData();
		}
		deLinkParent(current.value);
		current.value = value;
		linkParent(value);
	}

	/**
	 * Sets the value of the attribute with the specified key, adding the
	 * attribute if it does not exist yet. Attributes are metadata items
	 * attached to elements. Attribute values must be a String.
	 *
	 * <P>If the value is repeating and you supply an optional index argument
	 * as the final parameter, this method operates only on the value at the
	 * specified index.
	 *
	 */
	@Override
	public void setAttributeValue(Object key, String value, int... index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		if (index.length > 0) {
			setRecurringAttributeValue(index[0], key, value);
			return;
		}
		BasicCommonCursor ac = getUpdateableBasicMetadataCursor();
		if (key instanceof String)
			key = new QName((String) key);
		else if (!(key instanceof QName))
			throw new XDataException.KeyIsNotQNameOrString();
		if (!(value instanceof String))
			throw new XDataException.ValueIsNotString();
		// An attribute with an equal QName key is updated in place instead of being duplicated.
		if (ac.firstItem(5, key))
			ac.setValue(value);
		else {
			// A new attribute goes after all existing metadata items, so the existing order is
			// kept.
			ac.last();
			ac.insertMetadataAfter(5, key, value);
		}
	}

	/**
	 * Creates or updates an XML namespace declaration as a special attribute on the current element. For example,
	 * setNsDeclaration("pfx", uri) generates xmlns:pfx="uri" on this cursor's element.
	 *
	 * To remove the namespace declaration, use {@link XDataCursor#removeNsDeclaration(String, int...)}. To get an XML namespace declaration,
	 * use {@link XDataCursor#getNsDeclaration(String, int...)}.
	 *
	 * If the value is repeating and you supply an optional index argument as the final parameter, this method operates on the metadata of the occurrence at the specified index.
	 *
	 */
	@Override
	public void setNsDeclaration(String prefix, String uri, int... index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		if (index.length > 0) {
			setRecurringNsDeclaration(index[0], prefix, uri);
			return;
		}
		// A null uri fails this check, so a namespace declaration always holds a String.
		if (!(uri instanceof String))
			throw new XDataException.ValueIsNotString();
		BasicCommonCursor ac = getUpdateableBasicMetadataCursor();
		if (ac.firstItem(6, prefix))
			ac.setValue(uri);
		else {
			// A new namespace declaration goes after all existing metadata items, so their order
			// is kept.
			ac.last();
			ac.insertMetadataAfter(6, prefix, uri);
		}
	}

	/**
	 * Sets a value associated with the item.
	 *
	 * <P>You may supply an optional final argument, an int, which specifies the index of the occurrence of a repeating item being updated.
	 *
	 */
	@Override
	public void setValue(Object value, int... index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (index.length > 0) {
			setRecurringValue(index[0], value);
			return;
		}
		if (current.role() == 1) {
			if (!(value instanceof String) && !(value instanceof XData) && !(value instanceof String[])
					&& !(value instanceof XData[]) && !(value instanceof Object[]))
				throw new XDataException.ValueIsNotStringOrXData();
			// Assigning a new whole value to an element drops all of its attributes, namespace
			// declarations and xsi values.
			current.setMetadataObject(null);
			// Every entry must be a String or XData. An array holding anything else is rejected
			// before it is stored.
			if (value instanceof Object[]) {
				for (Object o:((Object[]) value))
					if (!(o instanceof String) && !(o instanceof XData))
						throw new XDataException.ValueIsNotStringOrXData();
			}
			// String[] and XData[] are copied into a plain Object[]. This lets later inserts store
			// either type in the same array without ArrayStoreException, and the caller's array is
			// not kept.
			if (value instanceof String[] || value instanceof XData[]) {
				int len = ((Object[]) value).length;
				Object[] newValue = new Object[len];
				System.arraycopy((Object[])value, 0, newValue, 0, len);
				value = newValue;
			}
		}
		else if (current.role() == 3) {
			if (!(value instanceof String[]))
				throw new XDataException.ValueIsNotStringArray();
		}
		else
			if (!(value instanceof String))
				throw new XDataException.ValueIsNotString();
		// The old value's parent links are cleared before the new value is linked, so XData that
		// is no longer held here does not point back to this cursor.
		deLinkParent(current.value);
		current.value = value;
		linkParent(value);
	}

	/**
	 * Sets an XML Schema value on an element item. For example,
	 * <CODE>setXsiValue("type", "foo:custom-type")</CODE> generates the following XML:
	 *
	 * <PRE>
	 * xsi:type="foo:custom-type"
	 * </PRE>
	 *
	 * To get the value for type, use {@link XDataCursor#getXsiValue(String, int...)}. To remove the value, use {@link XDataCursor#removeXsi(String, int...)}.
	 *
	 * <P>If the value is repeating and you supply an optional final argument as an integer, this method uses that integer as an index to the occurrence of
	 * a repeating value you want to operate on. E.g., if you want to insert an nil value into the third
	 * occurrence of repeating element "e" you would call the method as follows: <CODE> cursor.setXsiValue("nil","true", 2)</CODE>.
	 *
	 */
	@Override
	public void setXsiValue(String name, String value, int... index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		if (index.length > 0) {
			setRecurringXsi(index[0], name, value);
			return;
		}
		if (!(value instanceof String))
			throw new XDataException.ValueIsNotString();
		BasicCommonCursor ac = getUpdateableBasicMetadataCursor();
		if (ac.firstItem(7, name))
			ac.setValue(value);
		else {
			// A new xsi value goes after all existing metadata items, so their order is kept.
			ac.last();
			ac.insertMetadataAfter(7, name, value);
		}

	}

	void commonInsertElementBefore(QName key, Object value) {
		BasicXDataElement element = new BasicXDataElement(key, value);
		commonInsertBefore(element);
		// The parent link is set only after the entry is in the list, so a failed insertion leaves
		// the value unlinked.
		linkParent(value);
	}

	void commonInsertElementAfter(QName key, Object value) {
		BasicXDataElement element = new BasicXDataElement(key, value);
		commonInsertAfter(element);
		// The parent link is set only after the entry is in the list, so a failed insertion leaves
		// the value unlinked.
		linkParent(value);
	}

	void deleteRecurringValue(int index) {
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		if (index < 0 || index >= count())
			throw new XDataException.IndexOutOfRange();
		Object value = current.value;
		if (value instanceof Object[]) {
			Object[] arr = (Object[]) current.value;
			if (index >= arr.length)
				throw new XDataException.IndexOutOfRange();
			// The code treats a one-element array as an invalid state, because a lone occurrence
			// is always stored unwrapped.
			if (arr.length == 1)
				throw new XDataException.InconsistentXDataState();
			XData[] meta = null;
			Object o = current.getMetadataObject();
			if (o != null)
				meta = (XData[]) o;
			// Removing one of two occurrences turns the element back into a single value. The
			// remaining value and its metadata slot are stored unwrapped, not as one-element
			// arrays.
			if (arr.length == 2) {
				Object newVal = null;
				Object newMeta = null;
				if (index == 0) {
					deLinkParent(arr[0]);
					newVal = arr[1];
					if (meta != null)
						newMeta = meta[1];
				}
				else {
					deLinkParent(arr[1]);
					newVal = arr[0];
					if (meta != null)
						newMeta = meta[0];
				}
				current.value = newVal;
				if (meta != null)
					current.setMetadataObject(newMeta);
			}
			else {
				// The removed occurrence is unlinked before the arrays are rebuilt. Example: five
				// values and index 2 copy arr[0..1] and arr[3..4] into a four-element array, and
				// the metadata is compacted the same way.
				deLinkParent(arr[index]);
				Object[] shrunk = shrinkObjectArray(arr);
				XData[] newMeta = null;
				if (meta != null)
					newMeta  = (XData[]) shrinkTypedArray(meta);
				if (index == 0) {
					System.arraycopy(arr, 1, shrunk, 0, arr.length - 1);
					if (meta != null)
						System.arraycopy(meta, 1, newMeta, 0, meta.length - 1);
				}
				else if (index == arr.length - 1) {
					System.arraycopy(arr, 0, shrunk, 0, arr.length - 1);
					if (meta != null)
						System.arraycopy(meta, 0, newMeta, 0, meta.length - 1);
				}
				else {
					System.arraycopy(arr, 0, shrunk, 0, index);
					System.arraycopy(arr, index + 1, shrunk, index, arr.length - index - 1);
					if (meta != null) {
						System.arraycopy(meta, 0, newMeta, 0, index);
						System.arraycopy(meta, index + 1, newMeta, index, meta.length - index - 1);
					}
				}
				current.value = shrunk;
				current.setMetadataObject(newMeta);
			}
		}
		else
			{if (index > 0) throw new XDataException.IndexOutOfRange(); else delete();}
	}

	/**
	 * This clears the parent reference of XData values, including those inside a repeating value's
	 * array. String entries are skipped.
	 */
	void deLinkParent(Object o) {
		if (o instanceof XData)
			((XData) o).setParentElement(null);
		else if (o instanceof Object[])
			for (Object x:(Object[]) o)
				if (x instanceof XData)
					deLinkParent(x);
	}

	BasicCommonCursor getBasicMetadataCursor() {
		return getBasicMetadataCursor(0);
	}

	/**
	 * This opens a mode 1 cursor over the metadata of the given occurrence. It returns null when
	 * that occurrence has no metadata, so the read and remove methods treat null as "not present".
	 */
	BasicCommonCursor getBasicMetadataCursor(int index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		BasicXData meta = (BasicXData) current.getMetadata(index);
		if (meta == null)
			return null;
		else
			return new BasicCommonCursor(null, meta, 1);
	}

	String getRecurringAttributeValue(int index, Object key) {
		if (index < 0 || index >= count())
			throw new XDataException.IndexOutOfRange();
		if (key instanceof String)
			key = new QName((String) key);
		else if (!(key instanceof QName))
			throw new XDataException.KeyIsNotQNameOrString();
		BasicCommonCursor ac = getBasicMetadataCursor(index);
		if (ac == null)
			return null;
		if (ac.firstItem(5, key))
			return (String) ac.getValue();
		return null;
	}

	String getRecurringNsDeclaration(int index, String pfx) {
		if (index < 0 || index >= count())
			throw new XDataException.IndexOutOfRange();
		if (pfx == null)
			throw new XDataException.KeyIsNotString();
		BasicCommonCursor ac = getBasicMetadataCursor(index);
		if (ac == null)
			return null;
		if (ac.firstItem(6, pfx))
			return (String) ac.getValue();
		return null;
	}

	XmlAttributeCursor getRecurringXmlAttributeCursor(int index) {
		if (current == null)
			throw new XDataException.UnpositionedCursor();
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		if (index < 0 || index >= count())
			throw new XDataException.IndexOutOfRange();
		if (current.getMetadata(index) == null)
			return null;
		else
			return new BasicXmlAttributeCursor(null, (BasicXData)current.getMetadata(index));
	}

	String getRecurringXsiValue(int index, String nam) {
		if (index < 0 || index >= count())
			throw new XDataException.IndexOutOfRange();
		if (nam == null)
			throw new XDataException.KeyIsNotString();
		BasicCommonCursor ac = getBasicMetadataCursor(index);
		if (ac == null)
			return null;
		if (ac.firstItem(7, nam))
			return (String) ac.getValue();
		return null;
	}

	Object getRecurringValue(int index) {
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		if (index < 0 || index >= count())
			throw new XDataException.IndexOutOfRange();
		// A single value answers index 0, since the range check above limits index to the
		// occurrence count.
		if (current.value instanceof Object[]) {
			Object[] v = (Object[]) current.value;
			return v[index];
		}
		else
			return current.value;
	}

	BasicCommonCursor getUpdateableBasicMetadataCursor() {
		return getUpdateableBasicMetadataCursor(0);
	}

	BasicCommonCursor getUpdateableBasicMetadataCursor(int index) {
		// The count is read before the element may be replaced, so the new metadata array has one
		// slot per occurrence. For example, three occurrences and index 2 give an array of 3 with
		// only slot 2 set.
		int max = count();
		BasicXData meta = (BasicXData) current.getMetadata(index);
		if (meta == null) {
			replaceElementWithExtended(index, max);
			meta = (BasicXData) current.getMetadata(index);
		}
		// Callers reach this through setAttributeValue, setNsDeclaration, setXsiValue and their
		// indexed forms. Those callers rely on the returned cursor never being null, which holds
		// because a missing metadata object is created above.
		return new BasicXmlAttributeCursor(null, meta);
	}

	Object[] growObjectArray(Object[] in) {
		int len = in.length;
		return new Object[len + 1];
	}

	/**
	 * The new array keeps the component type of the input, so casting the result to XData[]
	 * succeeds. A plain Object[] would make that cast throw ClassCastException.
	 */
	Object[] growTypedArray(Object[] in) {
		int len = in.length;
		Class<?> c = in.getClass().getComponentType();
		return (Object[]) Array.newInstance(c, len + 1);
	}

	boolean hasRecurringAttributes(int index) {
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		if (index < 0 || index >= count())
			throw new XDataException.IndexOutOfRange();
		BasicCommonCursor ac = getBasicMetadataCursor(index);
		if (ac == null)
			return false;
		return !ac.isEmpty();
	}

	/**
	 * For an array, each XData is told its position i, so a nested document knows which occurrence
	 * of the element it belongs to. A single XData is linked without an index.
	 */
	void linkParent(Object o) {
		if (o instanceof Object[]) {
			int i = 0;
			for (Object x:(Object[]) o) {
				if (x instanceof XData)
					((XData)x).setParentElement(this, i);
				i++;
			}
		}
		else
			if (o instanceof XData)
				((XData) o).setParentElement(this);

	}

	/**
	 * Callers have already checked that the value is a String or XData, so anything that is not a
	 * String is cast to XData here.
	 */
	void linkParent(Object o, int index) {
		if (o instanceof String)
			return;
		((XData) o).setParentElement(this, index);
	}

	/**
	 * A String key becomes a QName with an empty namespace URI and prefix.
	 */
	QName normalizeKey(Object key) {
		QName qn = null;
		if (key instanceof String)
			qn = new QName((String) key);
		else if (key instanceof QName)
			qn = (QName) key;
		else
			throw new XDataException.KeyIsNotQNameOrString();
		return qn;
	}

	/**
	 * String[] and XData[] become Object[] copies so the stored array can later hold either type.
	 * Any other Object[] is kept only if every entry is a String or XData.
	 */
	Object normalizeValue(Object value) {
		if (value instanceof String[]) {
			int len = ((String[]) value).length;
			Object[] oa = new Object[len];
			System.arraycopy(value, 0, oa, 0, len);
			value = oa;
		}
		else if (value instanceof XData[]) {
			int len = ((XData[]) value).length;
			Object[] oa = new Object[len];
			System.arraycopy(value, 0, oa, 0, len);
			value = oa;
		}

		else if (value instanceof Object[]) {
			for (Object o:((Object[]) value))
				if (!(o instanceof String) && !(o instanceof XData))
					throw new XDataException.ValueIsNotStringOrXData();
		}

		else
			if (!(value instanceof String) && !(value instanceof XData))
				throw new XDataException.ValueIsNotStringOrXData();
		return value;
	}

	boolean removeRecurringAttribute(int index, Object key) {
		if (index < 0 || index >= count())
			throw new XDataException.IndexOutOfRange();
		BasicCommonCursor ac = getBasicMetadataCursor(index);
		if (ac == null)
			return false;
		// A String key becomes an unqualified QName to match how attributes are stored.
		if (key instanceof String)
			key = new QName((String) key);
		if (ac.firstItem(5, key)) {
			ac.delete();
			// An occurrence whose last attribute is removed has its metadata slot reset to null,
			// so later lookups see no metadata rather than an empty document.
			if (ac.isEmpty())
				setMetadata(index, null);
			return true;
		}
		else
			return false;
	}

	boolean removeRecurringNsDeclaration(int index, String pfx) {
		if (index >= count())
			throw new XDataException.IndexOutOfRange();
		BasicCommonCursor ac = getBasicMetadataCursor(index);
		if (ac == null)
			return false;
		if (ac.firstItem(6, pfx)) {
			ac.delete();
			return true;
		}
		return false;
	}

	public boolean removeRecurringXsi(int index, String nam) {
		if (index < 0 || index >= count())
			throw new XDataException.IndexOutOfRange();
		BasicCommonCursor ac = getBasicMetadataCursor(index);
		if (ac == null)
			return false;
		if (ac.firstItem(7, nam)) {
			ac.delete();
			return true;
		}
		else
			return false;
	}

	/**
	 * Gives the current element a metadata slot by swapping in a BasicXDataElementExtended at the
	 * same place in the sibling list. The neighbours' links and the document's first and last
	 * pointers are rewired, then current is repointed. After this call the cursor refers to the
	 * new entry, not the one it held before.
	 */
	void replaceElementWithExtended(int index, int max) {
		Object aux = current.getMetadataObject();
		if (aux == null) {
			BasicXDataElementExtended xe = new BasicXDataElementExtended(this);
			BasicXData d = this.data;
			BasicXDataEntry prev = current.prev, next = current.next;
			if (prev == null)
				d.first = xe;
			else
				prev.next = xe;
			xe.prev = prev;
			if (next == null)
				d.last = xe;
			else
				next.prev = xe;
			xe.next = next;
			current = xe;
			// A single element at index 0 gets one BasicXData. A repeating element gets an array
			// sized to max, where only the requested occurrence is filled and the other slots stay
			// null until they are written.
			if (index == 0 && !isRepeating()) {
				xe.metadata = new BasicXData();
			}
			else {
				xe.metadata = new BasicXData[max];
				((BasicXData[]) xe.metadata)[index] = new BasicXData();
			}
		}
		else {
			// Metadata already exists here, so only the slot for this occurrence is filled. This
			// branch casts current to the extended element type, because only that type carries a
			// metadata object.
			XData[] data = null;
			data = current.getMetadataAsArray();
			data[index] = new BasicXData();
			((BasicXDataElementExtended) this.current).metadata = data;
		}
	}

	void replaceRepeatingValue(int index, Object value) {
		if (index < 0 || index >= count())
			throw new XDataException.IndexOutOfRange();
		if (!(value instanceof XData) && !(value instanceof String))
			throw new XDataException.ValueIsNotStringOrXData();
		Object cvalue = current.value;
		if (cvalue instanceof Object[]) {
			Object[] arr = (Object []) cvalue;
			deLinkParent(arr[index]);
			// The replaced occurrence keeps its metadata slot. Only the value and its parent link
			// change.
			arr[index] = value;
			linkParent(value, index);
		}
		else {
			if (index > 0)
				throw new XDataException.IndexOutOfRange();
			deLinkParent(cvalue);
			setValue(value);
			linkParent(value);
		}
	}

	void setMetadata(int index, Object item) {
		Object[] o = (Object[]) current.getMetadataAsArray();
		o[index] = item;
	}

	void setRecurringAttributeValue(int index, Object key, String value) {
		if (index < 0 || index >= count())
			throw new XDataException.IndexOutOfRange();
		if (!(value instanceof String))
			throw  new XDataException.ValueIsNotString();
		BasicCommonCursor ac = getUpdateableBasicMetadataCursor(index);
		if (key instanceof String)
			key = new QName((String) key);
		else if (!(key instanceof QName))
			throw new XDataException.KeyIsNotQNameOrString();
		if (ac.firstItem(5, key))
			ac.setValue(value);
		else {
			ac.last();
			ac.insertMetadataAfter(5, key, value);
		}
	}

	void setRecurringNsDeclaration(int index, String pfx, String uri) {
		if (index < 0 || index >= count())
			throw new XDataException.IndexOutOfRange();
		if (!(uri instanceof String))
			throw  new XDataException.ValueIsNotString();
		BasicCommonCursor ac = getUpdateableBasicMetadataCursor(index);
		if (ac.firstItem(6, pfx))
			ac.setValue(uri);
		else {
			ac.last();
			ac.insertMetadataAfter(6, pfx, uri);
		}

	}

	void setRecurringValue(int index, Object value) {
		if (current.role() != 1)
			throw new XDataException.CurrentItemIsNotElement();
		if (index < 0 || index >= count())
			throw new XDataException.IndexOutOfRange();
		if (!(value instanceof XData) && !(value instanceof String))
			throw new XDataException.ValueIsNotStringOrXData();
		Object cvalue = current.value;
		if (cvalue instanceof Object[]) {
			Object[] arr = (Object []) cvalue;
			deLinkParent(arr[index]);
			arr[index] = value;
			linkParent(arr[index], index);
			// A new occurrence value discards that occurrence's metadata. The metadata of the
			// other occurrences is left as it is.
			if (current.getMetadata(index) != null)
				((XData[]) current.getMetadataAsArray())[index] = null;
		}
		else {
			if (index > 0)
				throw new XDataException.IndexOutOfRange();
			deLinkParent(cvalue);
			setValue(value);
			linkParent(value);
			// On the single-value path setValue has already cleared the metadata, so this check
			// only repeats that effect.
			if (current.getMetadataObject() != null)
				current.setMetadataObject(null);
		}

	}

	void setRecurringXsi(int index, String nam, String value) {
		if (index < 0 || index >= count())
			throw new XDataException.IndexOutOfRange();
		if (!(value instanceof String))
			throw  new XDataException.ValueIsNotString();
		BasicCommonCursor ac = getUpdateableBasicMetadataCursor(index);
		if (ac.firstItem(7, nam))
			ac.setValue(value);
		else {
			ac.last();
			ac.insertMetadataAfter(7, nam, value);
		}
	}

	/**
	 * This keeps the component type of the input for the same reason as growTypedArray, so the
	 * XData[] cast in deleteRecurringValue holds.
	 */
	Object[] shrinkTypedArray(Object[] in) {
		int len = in.length;
		return (Object[]) Array.newInstance(in.getClass().getComponentType(), len - 1);
	}

	Object[] shrinkObjectArray(Object[] in) {
		int len = in.length;
		return new Object[len - 1];
	}

}
