package com.wm.lang.schema;

import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.QName;

/**
 * A complex type: the attributes and content an element may have.
 */
public interface ComplexType extends TypeDef
{
	/** Checks the element against the type; the errors go into the workspace. */
	void validate(ElementNodeBase node, NodeWorkspace workspace, String location);

	/** The type of the content model: see <code>Model</code>. */
	int getContentModelType();

	/** The declaration of the content model's element named <code>name</code>, or null. */
	WmElement getElement(QName name);
}
