package com.wm.data;

public interface XData {
	/**
	 * Role constants are consecutive ints from ANYROLE (0) up to XMLROLELIMIT. They are passed as
	 * the role argument of XDataCursor and setParentElement.
	 */
	public static final int ANYROLE = 0;
	public static final int ELEMENT = 1;
	public static final int TEXT = 2;
	public static final int PI = 3;
	public static final int COMMENT = 4;
	public static final int ATTRIBUTE = 5;
	public static final int NSDECLARATION = 6;
	public static final int XSIDIRECTIVE = 7;
	public static final int XMLDECLARARION = 8;
	
	/**
	 * Highest role value. A role r is in range when 0 <= r <= XMLROLELIMIT.
	 */
	public static final int XMLROLELIMIT=XMLDECLARARION;
	
	/**
	 * Used as the name of ANYROLE in roleName.
	 */
	static final String EMPTY="";
	/**
	 * Local names of XML Schema instance attributes, handled as xsi directives rather than as
	 * ordinary attributes.
	 */
	static final String NIL="nil";
	static final String TYPE="type";
	static final String SCHEMA_LOCATION="schemaLocation";
	static final String NO_NAMESPACE_SCHEMA_LOCATION="noNamespaceSchemaLocation";

	/**
	 * Indexed by role constant. For example, roleName[ATTRIBUTE] is "attribute" and
	 * roleName[ANYROLE] is EMPTY.
	 */
	static final String[] roleName={EMPTY,"element","text","pi","comment","attribute","nsDeclartion","xsiDirective"};

	/**
	 * create a new XData with the same class as the current XData.
	 * 
	 * @return the new XData
	 */
	XData create();

	/**
	 * Compare two XData objects for equality.
	 * 
	 * @param o -- an Object to compare with this XData.
	 * @return returns true if this is equivalent to o
	 */
	boolean equals(Object o);
	
	/**
	 * Gets the parent element in the tree, if any..
	 * <p>
	 * XData instances are interconnected via an XDataCursor. This method returns the cursor at the current position
	 * in this XData's parent.
	 * 
	 * @return the parent element, if an XData has a parent element and home() otherwise.
	 */
	// Note: a change in the parent resets this value to an empty cursor (home).
	XDataCursor getParentElement();

	/**
	 * Gets the top document (if any) that is the root of an XData tree.
	 * <p>
	 * Note: this remains the same root as long as XData does not move in the tree. If an XData is broken out of the
	 * tree, the requirement is that if an XDataCursor is relocated into that XData then it will become the root
	 * document distinct from this XData.
	 * 
	 * @return the root document of this XData or null (if one is undefined because XData is empty).
	 */
	XData getTopDocument();

	/**
	 * Gets a cursor at the XData's top level.
	 * 
	 * @return an XDataCursor.
	 */
	XDataCursor getXDataCursor();

	/**
	 * Sets the parent element in the tree, if any..
	 * <p>
	 * XData instances are interconnected via an XDataCursor. A change in the parent resets this value to an empty
	 * cursor (home).
	 * <p>
	 * If the parent XDataCursor's document is at the root of an XData tree then the XData is considered attached to
	 * a bigger tree as of the call to this method. Likewise, if the parent cursor has no document then XData is
	 * separated as of the call to this method, even if it had an attachment previously.
	 * 
	 * @param parent is the cursor to link to, or an empty XDataCursor (home) to cancel the link.
	 * @param role is the role - one of the defined constants in XData (e.g. XData.ATTRIBUTE)
	 */
	void setParentElement (XDataCursor parent, int role);

	/**
	 * Sets the parent element in the tree, if any..
	 * <p>
	 * This is a short-cut for setParentElement(XDataCursor parent, XData.ELEMENT).
	 * 
	 * @param parent is the attachment handle.
	 * @see {@link #setParentElement(XDataCursor, int)}
	 */
	void setParentElement(XDataCursor parent);
	
	/**
	 * Returns <code>true</code>, if and only if, the pipeline is empty.
	 * @return <code>true</code>, if and only if, the pipeline is empty.
	 */
	boolean isEmpty();

}
