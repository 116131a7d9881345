package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * GetDocAsTable.java
 * Get a Document/Node/IData data structure as table array containing
 * all Document Nodes and attributes along with their hierarchy depth.
 */

public final class GetDocAsTable implements ValuesCodable
{

	@SuppressWarnings("unused")
	public static final int CORSVC0007 = 7 ;


	Node root;
	Vector list;
	String[][] table;
	Values nsdeclList;
	int index;
	Hashtable uriList ;

	/**
	 * String codes identifying the node types in the table.
	 */

	/**
	 * <code>DOCUMENTNODE</code> represents a document node
	 */
	public static final String DOCUMENTNODE = "1";
	
	/**
	 * <code>ELEMENTNODE</code> represents a node that contains XML elements
	 */
	
	public static final String ELEMENTNODE = "2";
	
	/**
	 * <code>TEXTNODE</code> represents a node that contains a text object
	 */
	
	public static final String TEXTNODE = "3";
	
	/**
	 * <code>CDATANODE</code> represents a node that contains a cdata section
	 */

	public static final String CDATANODE = "4";
	
	/**
	 * <code>PINODE</code> represents a node that contains a processing instruction
	 */

	public static final String PINODE = "5";
	
	/**
	 * <code>COMMENTNODE</code> represents a node that contains a comment
	 */

	public static final String COMMENTNODE = "6";

	public static final String SOURCENODE = "7" ;
	
	/**
	 * <code>COMMENT_NAME</code> is the name used for comment nodes.
	 */

	public static final String COMMENT_NAME = "Comment";


	/**
	 * {@link #ATTRIBUTENODE} represents an attribute
	 */
	
	public static final String ATTRIBUTENODE = "14" ;
	
	/**
	 * <code>PROXYNODE</code> represents a proxy node
	 */
	
	public static final String PROXYNODE = "16" ;


	/**
	 * <code>REGIONNODE</code> represents a region node
	 */

	public static final String REGIONNODE = "32" ;


	/**
	 * Maps the node type codes labeled in the cases to this class's table codes; any other type
	 * gives an empty string and a debug log entry.
	 */
	private String nodeTypeToString(int type)
		{
		String ret;
		switch (type) {
		case 4: // CDATA section
			ret = CDATANODE;
			break;
		case 8: // comment
			ret = COMMENTNODE;
			break;
		case 9: // document
			ret = DOCUMENTNODE;
			break;
		case 1: // element
			ret = ELEMENTNODE;
			break;
		case 7: // processing instruction
			ret = PINODE;
			break;
		case 3: // text
			ret = TEXTNODE;
			break;
		default:
			ret = "";
			JournalLogger.logDebug(7, 62, new Integer(type));
			break;
			}
		return ret;
		}

	/**
	 * Constructor for an IData document. The node list stays empty,
	 * so the resulting table has no rows.
	 */
	public GetDocAsTable(IData root) throws WMDocumentException
		{
		ODPair pair;
		// The list is new and empty, so lSize is 0, the loop never runs and the result is a 0 x 6
		// table; the IData argument is not read.
		list = new Vector();
		int lSize = list.size();
		table = new String[lSize][6];
		for (int i = 0; i < lSize; i++)
			{
			pair = (ODPair) list.elementAt(i);
			Object obj = pair.o;
			if (obj instanceof IData)
				{
				}
			table[i][0] = "key";
			table[i][1] = nodeTypeToString(1); // element
			table[i][2] = Integer.toString(pair.d);
			table[i][3] = "value";
			table[i][4] = pair.position;
			table[i][5] = null;
			}

		// Root and nsdeclList stay null, so getValues returns empty system and public ids and the
		// one-cell namespace table.
		uriList = null;
		}

	public GetDocAsTable(Node el) throws WMDocumentException
		{
		root = el;
		list = new Vector();

		Document doc = el.getDocument();
		nsdeclList = doc.getNamespaces();
		// The prefix-to-URI declarations are inverted so addNodes can find a prefix from a node's
		// namespace URI.
		uriList = makeURIList(nsdeclList);

		addNodes(el, 0);

		ODPair pair;
		int lSize = list.size();
		// Each row holds name, type code, depth, value, position and namespace prefix, in that
		// order.
		table = new String[lSize][6];
		for (int i = 0; i < lSize; i++)
			{
			pair = (ODPair) list.elementAt(i);
			Object obj = pair.o;
			if (obj instanceof Attribute)
				{
				Attribute attribute = (Attribute) obj;
				String prefix = pair.nsprefix;
				if (prefix != null)
					{
					table[i][0] = prefix + ":" + attribute.getLocalNameWm().toString();
					}
				else
					{
					table[i][0] = attribute.getLocalNameWm().toString();
					}
				table[i][1] = ATTRIBUTENODE;
				table[i][2] = Integer.toString(pair.d);
				table[i][3] = attribute.getValue();
				table[i][4] = pair.position;
				table[i][5] = pair.nsprefix;
				}
			else
				{
				Node node = (Node) obj;
				String prefix = pair.nsprefix;
				int type = node.getNodeType();
				// A node with no resolved prefix and no local name, such as a document node, keeps
				// a null name in its row.
				if( type == 8 ) // comment
					{
					table[i][0] = COMMENT_NAME ;
					}
				else if( type == 7 ) // processing instruction
					{
					table[i][0] = node.getPITarget().toString();
					}
				else if (prefix != null)
					{
					table[i][0] = prefix + ":" + node.getLocalNameWm().toString();
					}
				else if (node.getLocalNameWm() != null)
					{
					table[i][0] = node.getLocalNameWm().toString();
					}
				table[i][1] = nodeTypeToString(node.getNodeType());
				table[i][2] = Integer.toString(pair.d);
				try
					{
					int nodeType = node.getNodeType();
					if (nodeType == 7) // processing instruction
						{
						table[i][3] = node.getPIData();
						}
					else if (nodeType == 8) // comment
						{
						table[i][3] = node.getComment();
						}
					else
						{
						table[i][3] = node.getTextOfChildren();
						}
					} 
				catch (WMDocumentException we)
					{
					// Use an empty string when the text cannot be read.
					table[i][3] = "";
					}
				table[i][4] = pair.position;
				table[i][5] = pair.nsprefix;
				}
			}
		}
		
	class ODPair
		{
		Object o;
		int d;
		String nsprefix;
		String position;

		ODPair(Object o, int d, String prefix, int position)
			{
			this.o = o;
			this.d = d;
			this.nsprefix = prefix;
			this.position = Integer.toString(position);
			}
		}

	Node getNode(int idx)
		{
		// Indexes line up with table rows because each node is added before its attributes and
		// children; an index on an attribute row gives null.
		Object o = list.elementAt(idx);
		if (o instanceof Node)
			{
			return (Node) o;
			}
		else
			{
			return null;
			}
		}

	void addNodes(Node el, int depth) 
		throws WMDocumentException
		{
		if (el == null)
			{
			return;
			}

		// text nodes and false nodes are skipped
		if (el.getNodeType() == 3 || el.isFalseNode())
			{
			return;
			}

		String prefixstring = null;
		// The prefix declared in the document for the URI wins; the node's own prefix is used only
		// when the URI has no declared prefix.
		if( el.getNamespaceUri() != null )
			{
			prefixstring = (String)uriList.get(el.getNamespaceUri().toString());
			}
		if( prefixstring == null && el.getNamespacePrefix() != null )
			{
			prefixstring = el.getNamespacePrefix().toString();
			}

		//	Notice the order of the logic.  Add the node before traversing the 
		//	attribute and children nodes.  This lets a Node be found via an index
		//	into the List.
		int position = el.getPosition();
		list.addElement(new ODPair(el, depth, prefixstring, position));

		Attribute attr = el.getFirstAttribute();
		String prefstring;
		while (attr != null)
			{
			prefstring = null;
			if( attr.getNamespaceUri() != null )
				{
				prefstring = (String)uriList.get(attr.getNamespaceUri().toString());
				}
			if( prefstring == null && attr.getNamespacePrefix() != null )
				{
				prefstring = attr.getNamespacePrefix().toString();
				}
			// Attributes sit one level deeper than their element and share its position.
			list.addElement(new ODPair(attr, depth +1, prefstring, position));
			attr = attr.getNext();
			}

		Node child = el.getFirstChildWm();
		while (child != null)
			{
			addNodes(child, depth + 1);
			// Depth grows by one per level, so the root is 0, its children 1, and recursion is as
			// deep as the document.
			child = el.getNextSiblingOfChild(child);
			}
		}
		
	@Override
	public Values getValues()
		{
		Values v = new Values();
		String systemID = "";
		String publicID = "";
		if ( root != null )
			{
			try
				{
				systemID = root.getDocument().getSystemId();
				publicID = root.getDocument().getPublicId();
				}
			catch( WMDocumentException e )  {}
			}
		v.put( "systemID", systemID );
		v.put( "publicID",publicID);
		Object nsDecls = getNSDecls();
		v.put("nsDecls",nsDecls);
		v.put("nodes", table);
		return v;
		}
		
	@Override
	public void setValues(Values v) {
		// Not used here
	}


	String[][] getNSDecls()
	{
		// With no declarations the result is a 1 x 1 array holding an empty string, not an empty
		// array.
		String[][] nsstrings = {{""}};
		if (nsdeclList == null || nsdeclList.size() == 0)
		{
			return nsstrings;
		}

		nsstrings = new String[nsdeclList.size()][2];

		Enumeration keys = nsdeclList.keys();
		String nextkey;
		Name value;
		int i = 0;
		while (keys.hasMoreElements() == true)
		{
			nextkey = (String) keys.nextElement();
			value = (Name) nsdeclList.get(nextkey);

			nsstrings[i][0] = nextkey;
			nsstrings[i][1] = value.toString();
			i++;
		}
		return nsstrings;
	}


	private static  Hashtable makeURIList( Values nsdeclList)
	{
		Hashtable uriList = new Hashtable();


		if (nsdeclList == null)
		{
			return uriList;
		}
		String nextkey;
		Name value;
		Enumeration keys = nsdeclList.keys();
		while (keys.hasMoreElements() == true)
		{
			nextkey = (String) keys.nextElement();
			value = (Name) nsdeclList.get(nextkey);
			// If one URI is declared under two prefixes, the prefix enumerated last wins.
			uriList.put(value.toString(), nextkey);
		}
		return uriList;
	}

}
