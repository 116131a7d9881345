package com.wm.lang.schema;

import com.wm.lang.xml.ElementNodeBase;

/**
 * A complex type: the attributes and content an element may have.
 */
public interface ComplexType extends TypeDef
{
	/** Checks the element against the type; the errors go into the workspace. */
	void validate(ElementNodeBase node, NodeWorkspace workspace, String location);
}
