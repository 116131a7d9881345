package com.wm.lang.schema;

import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.QName;

import java.util.Locale;

/**
 * The workspace of a validation over XML nodes: the element being checked, the
 * names of its children and attributes and its text nodes, and the verbose trace.
 */
public class NodeWorkspace extends ValidationWorkspace
{
	ElementNodeBase root;
	ElementNodeBase currentNode;
	/** Names of the child elements of the current node, ended by QName.END. */
	QName[] childNames;
	QName[] attrNames;
	/** The text nodes of the current node. */
	Object[] tNodes;
	boolean ignoreNilValue;
	StringBuffer sb= new StringBuffer();

	public NodeWorkspace(ElementNodeBase node, Locale locale)
	{
		_workspaceType= NODE_WORKSPACE;
		root= node;
		currentNode= node;
		setLocale(locale);
	}

	public ElementNodeBase getCurrentNode()
	{
		return currentNode;
	}

	public void setCurrentNode(ElementNodeBase node)
	{
		currentNode= node;
	}
}
