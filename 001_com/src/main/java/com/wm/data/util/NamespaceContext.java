package com.wm.data.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

/**
 * Internal utility for namespace management, backed by
 * a StackedHashMap.
 *
 */
class NamespaceContext {

	StackedHashMap	map = new StackedHashMap ();
	
	/**
	 * Take namespace definitions from the given <code>declarations<code>
	 * and add them to the current context, tagging them
	 * with the given <code>context</code>.
	 * 
	 * All namespace declartions have the form:
	 * prefix => uri
	 * 
	 * @param declarations	The given declarations
	 * @param context		The context tag to apply to them
	 */
	void push (IData declarations, int context) {
		// A null set of declarations adds nothing.
		if (declarations == null) return;
		IDataCursor idc = declarations.getCursor();
		while (idc.next()) {
			// Each value is cast to String, so a declaration with a non-String value throws
			// ClassCastException.
			map.put(idc.getKey(), (String)idc.getValue(), context);
		}	
	}

	/**
	 * Pops the values existing with the given <code>context,
	 * potentially restoring hidden values.
	 * @param context
	 */
	void pop (int context) {
		map.pop(context);
	}
	
	/**
	 * Return the prefix associated with the given <code>ns</code>,
	 * if such a declaration currently exists in the context.
	 * @param ns	the namespace URI in question
	 * @return the prefix declared for the namespace.
	 *
	 */
	String getPrefixForNS (String ns, boolean includeDefault) {
		// Element names may resolve to the default namespace, but attribute names may not. Callers
		// therefore pass true for elements and false for attributes.
		return map.getKeyForValue(ns, includeDefault);
	}
	
	String getNSForPrefix (String prefix) {
		return map.get(prefix);
	}
}
