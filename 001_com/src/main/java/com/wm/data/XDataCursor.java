package com.wm.data;

import javax.xml.namespace.QName;

/**
 * A complete XML data tree, element node, or text node can be stored in an XData. This interface provides a way to
 * store and retrieve the nodes of the tree.
 * <p>
 * Each node in the tree has a role; the roles are the constants defined in {@link XData}.
 */
public interface XDataCursor {

	/**
	 * Gets the document this XDataCursor currently references.
	 * 
	 * @return the XData document.
	 */
	XData getDocument();

	/**
	 * Gets the number of items at this XDataCursor's location.
	 * 
	 * @return the number of items at this location in the tree.
	 */
	int count();

	/**
	 * Gets the current key.
	 * 
	 * @return key name (or null). 
	 * @see XDataCursor#getKeyAsQName() 
	 * @see XDataCursor#getKeyAsString() 
	 */
	Object getKey();

	/**
	 * Determines whether this item's role is the same as the indicated role. Valid roles are: <code>
	 *      XData.ANYROLE
	 *      XData.ELEMENT
	 *      XData.TEXT
	 *      XData.PI
	 *      XData.COMMENT
	 *      XData.ATTRIBUTE
	 *      XData.NSDECLARATION
	 *      XData.XSIDIRECTIVE
	 *      XData.XMLDECLARARION
	 *              </code>
	 * 
	 * @return true if this item has the given role.
	 */
	boolean hasRole(int role);

	/**
	 * Returns the role of the current item.
	 * 
	 * @return one of the role constants defined in XData.
	 */
	int role();

	/**
	 * Gets the current key as a QName.
	 * 
	 * @return null or a holder of the formatting.
	 * @see XDataCursor#getKey()
	 * @see XDataCursor#getKeyAsString()
	 */
	QName getKeyAsQName();

	/**
	 * Gets the current key as a String.
	 * 
	 * @return null or the key formatted as a string.
	 * @see XDataCursor#getKey()
	 * @see XDataCursor#getKeyAsQName()
	 */
	String getKeyAsString();

	/**
	 * Rename as a QName.
	 * <p>
	 * The namespace along with the local name is used to rename a key. Absent a namespace, the key becomes the local
	 * name.
	 * 
	 * @param name is the name for the key.
	 * @see rename(String)
	 */
	void rename(QName name);

	/**
	 * Rename as a String.
	 *
	 * @param name is the name for the key.
	 * @see rename(QName)
	 */
	void rename(String name);

	/**
	 * Sets the value of the current item.
	 * 
	 * @param o is the object data item to set.
	 * @param i indices if the item is repeating.
	 */
	void setValue(Object o, int... i);

	/**
	 * Gets the current value.
	 * 
	 * @param i indices if the item is repeating.
	 * @return value of the item.
	 */
	Object getValue(int... i);

	/**
	 * Adds a value in a repeating item.
	 * 
	 * @param o is the object data item to add.
	 */
	void appendValue(Object o);

	/**
	 * Replace the value of the current item in a repeating item.
	 * 
	 * @param o is the object data item to set.
	 * @param i indices if the item is repeating.
	 */
	void replaceValue(Object o, int...i);

	/**
	 * Test to see if the cursor's current location is a repeating item.
	 * 
	 * @return true if the current item is repeating.
	 */
	boolean isRepeating();

	/**
	 * Gets an XML Attribute cursor. This can be used to step through all the name/value pairs for an element.
	 * 
	 * @return an attribute cursor for the current element.
	 */
	XmlAttributeCursor getXmlAttributeCursor(int... i);

	/**
	 * Gets the value of a given attribute.
	 * 
	 * @param key name of the attribute.
	 * @return attribute's value as a string.
	 * @see XDataCursor#removeAttribute(Object, int...)
	 * @see XDataCursor#setAttributeValue(Object, String, int...)
	 */
	String getAttributeValue(Object key, int... i);

	/**
	 * Sets the contents of an attribute -- this replaces any existing value if an identical key exists.
	 * 
	 * @param key of the attribute.
	 * @param value of the attribute.
	 * @see XDataCursor#getAttributeValue(Object key, int...)
	 */
	void setAttributeValue(Object key, String value, int... i);

	/**
	 * Removes an attribute.
	 * 
	 * @param key is a String or QName describing the attribute.
	 * @return true if an attribute was removed.
	 * @see XDataCursor#getAttributeValue(Object, int...)
	 */
	boolean removeAttribute(Object key, int... i);

	/**
	 * Sets a namespace declaration.
	 * 
	 * @param prefixArg the namespace prefix.
	 * @param uriArg is the namespace url.
	 */
	void setNsDeclaration(String prefixArg, String uriArg, int... i);

	/**
	 * Gets a namespace declaration.
	 * 
	 * @param prefix of the namespace.
	 * @return namespace declaration value as a string or null if the prefix is not declared.
	 */
	String getNsDeclaration(String prefix, int... i);
	
	/**
	 * Removes a namespace declaration.
	 * 
	 * @param prefix of the namespace.
	 * @return true if successfully removed.
	 */
	boolean removeNsDeclaration(String prefix, int... i);

	/**
	 * Sets an XMLSchema directive.
	 * 
	 * @param key is the key.
	 * @param value as a string.
	 */
	void setXsiValue(String key, String value, int... i);

	/**
	 * Gets the value for an XMLSchema directive.
	 * 
	 * @param key is the directive key.
	 * @return an XSI value if one exists.
	 */
	String getXsiValue(String key, int... i);

	/**
	 * Removes the directive.
	 * 
	 * @param key is the directive key.
	 * @return true if there was an entry removed.
	 */
	boolean removeXsi(String key, int... i);

	/**
	 * Indicates if the current item has attributes.
	 * 
	 * @return true if the item has attributes.
	 */
	boolean hasAttributes(int... i);

	/**
	 * Gets the current value as a String.
	 * 
	 * @return the value's String representation or null.
	 */
	String getValueAsString(int... i);

	/**
	 * Gets the current value as an XData.
	 * 
	 * @return the node's XData.
	 */
	XData getValueAsXData(int... i);

	/**
	 * Inserts an element before the current node entry.
	 * 
	 * @param elemName element name.
	 * @param content the content of the new element.
	 */
	void insertElementBefore(Object elemName, Object content);
	/**
	 * Counterpart of insertElementBefore. It inserts the new element after the current node entry.
	 */
	void insertElementAfter(Object elemName, Object content);
	
	/**
	 * Inserts an item of the given role before the current node entry.
	 * 
	 * @param role is the role - one of the defined constants in XData.
	 * @param elemName is the item name.
	 * @param content object to be inserted.
	 */
	void insertItemBefore(int role, Object elemName, Object content);
	/**
	 * Counterpart of insertItemBefore. It inserts after the current node entry, and role must be
	 * one of the XData constants.
	 */
	void insertItemAfter(int role, Object elemName, Object content);

	/**
	 * Removes the current item.
	 * 
	 * @param i indices if the array requires explicit address.
	 */
	void delete(int... i);

	/**
	 * Moves to the first item.
	 * 
	 * @return true if there is a first item.
	 * @see next()
	 * @see last()
	 * @see previous()
	 */
	boolean first();

	/**
	 * Moves to the first item with the given role.
	 * 
	 * @param role is the role - one of the defined constants in XData.
	 * @return true if such an item was found.
	 */
	boolean first(int role);

	/**
	 * Moves to the first element item. Returns true if one was found.
	 */
	boolean firstElement();
	/**
	 * Like firstElement(), but only an element whose key matches elemName, given as a String or a
	 * QName.
	 */
	boolean firstElement(Object elemName);

	/**
	 * Moves to the last item.
	 * @return true if there is a last item.
	 */
	boolean last();
	/**
	 * Moves to the last item with the given role. Returns true if one was found.
	 */
	boolean last(int role);
	
	/**
	 * Moves to the last element item. Returns true if one was found.
	 */
	boolean lastElement();
	/**
	 * Like lastElement(), but only an element whose key matches elemName (String or QName).
	 */
	boolean lastElement(Object elemName);

	/**
	 * Goes to the next item.
	 * @return true if the move was successful.
	 */
	boolean next();
	/**
	 * Moves forward to the next item with the given role. Returns false when there is none.
	 */
	boolean next(int role);
	
	/**
	 * Moves forward to the next element item. Returns false when there is none.
	 */
	boolean nextElement();
	/**
	 * Like nextElement(), restricted to elements whose key matches elemName (String or QName).
	 */
	boolean nextElement(Object elemName);

	/**
	 * Goes to the previous item.
	 * 
	 * @return true if the move was successful.
	 */
	boolean previous();
	/**
	 * Moves back to the previous item with the given role. Returns false when there is none.
	 */
	boolean previous(int role);
	
	/**
	 * Moves back to the previous element item. Returns false when there is none.
	 */
	boolean previousElement();
	/**
	 * Like previousElement(), restricted to elements whose key matches elemName (String or QName).
	 */
	boolean previousElement(Object elemName);

	/**
	 * Gets the values of the current repeating item.
	 * 
	 * @return Object[] of values found at this location.
	 */
	Object[] getRepeatingValues();

	/**
	 * Gets a copy of this cursor at the same position.
	 * 
	 * @return the copy.
	 */
	XDataCursor getCopy();

	/**
	 * Compares two cursors.
	 * 
	 * @return true if the cursors are at the same position.
	 */
	boolean equals(XDataCursor other);

	/**
	 * Moves the cursor to its home position, before the first item.
	 */
	void home();

	/**
	 * States whether the cursor is at its home position.
	 * 
	 * @return true if the cursor is home.
	 * @see home()
	 */
	boolean isHome();

	/**
	 * Inserts an item of role XData.XMLDECLARARION before the current item.
	 */
	void insertXmlDeclarationBefore(String targetDecl);

	/**
	 * Inserts a comment item named key, holding commentValue, before the current item.
	 */
	void insertCommentBefore(String key, String commentValue);

	/**
	 * Inserts a comment item named key, holding commentValue, after the current item.
	 */
	void insertCommentAfter(String key, String commentValue);

	/**
	 * Inserts a text item named key, holding textValue, before the current item.
	 */
	void insertTextBefore(String key, String textValue);

	/**
	 * Inserts a text item named key, holding textValue, after the current item.
	 */
	void insertTextAfter(String key, String textValue);

	/**
	 * Inserts a processing instruction named key before the current item. Its value is the String
	 * array values.
	 */
	void insertPIBefore(String key, String[] values);

	/**
	 * Inserts a processing instruction named key, with String array values, after the current
	 * item.
	 */
	void insertPIAfter(String key, String[] values);

	/**
	 * Inserts a value with the given role before the current item.
	 * 
	 * @param role 
	 *          @see XData
	 * @see XDataCursor#insertValueAfter(Object, int)
	 */
	void insertValueBefore(Object state, int role);

	/**
	 * Inserts a value with the given role after the current item.
	 * 
	 * @param role 
	 *          @see XData
	 * @see XDataCursor#insertValueBefore(Object, int)
	 */
	void insertValueAfter(Object state, int role);

	/**
	 * Inserts a new element named elemName before the current item. Returns the XData that holds
	 * the element's content, so children can be added to it.
	 */
	XData insertNewDataElementBefore(Object elemName);
	/**
	 * Counterpart of insertNewDataElementBefore. It inserts after the current item.
	 */
	XData insertNewDataElementAfter(Object elemName);
	 
}
