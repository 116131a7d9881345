package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * A namespace declaration (xmlns or xmlns:prefix). The declarations made on
 * one element, or carried by one schema component, form a chain.
 */
public class NamespaceDecl
{
	Name _prefix;
	Name _namespace;
	NamespaceDecl _next;

	/**
	 * @param prefix the declared prefix, null for the default namespace
	 * @param namespace the namespace name; empty undeclares the default namespace
	 */
	public NamespaceDecl(Name prefix, Name namespace)
	{
		_prefix = prefix;
		_namespace = namespace;
	}

	public Name getPrefix()
	{
		return _prefix;
	}

	public Name getNamespace()
	{
		return _namespace;
	}

	public NamespaceDecl getNext()
	{
		return _next;
	}

	/**
	 * Appends a chain of declarations at the end of this one.
	 */
	public void attachNamespaceDecl(NamespaceDecl decl)
	{
		NamespaceDecl last = this;
		while (last._next != null)
		{
			if (last == decl)
				return;
			last = last._next;
		}
		if (last != decl)
			last._next = decl;
	}

	public String toString()
	{
		return (_prefix == null ? "xmlns" : "xmlns:" + _prefix) + "=\"" + _namespace + "\"";
	}
}
