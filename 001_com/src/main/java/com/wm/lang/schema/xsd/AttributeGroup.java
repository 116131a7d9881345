package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

import java.util.Vector;

/**
 * A named attribute group: its attribute declarations, those of the groups it
 * refers to included, translated once when first asked for.
 */
public class AttributeGroup
{
	QName _name;
	ElementNode _definition;
	XSDWorkspace _workspace;
	Vector _attributes;

	public AttributeGroup(QName name, ElementNode definition, XSDWorkspace workspace)
	{
		_name= name;
		_definition= definition;
		_workspace= workspace;
	}

	public QName getName()
	{
		return _name;
	}

	/** The attribute declarations; empty while being translated, so a group that refers to itself ends. */
	public Vector getAttributes() throws WMDocumentException
	{
		if(_attributes==null)
		{
			_attributes= new Vector();
			Space space= new Space();
			_workspace.pushCurrent(_definition);
			XSDCompiler.SLAVE.translateChildren(_definition, _workspace, space, "/attributeGroup[@name='"+_name.getNCName()+"']");
			_workspace.popCurrent();
			_attributes= space.attributes;
		}
		return _attributes;
	}

	/** Translates the group, resolving the groups it refers to. */
	public void resolveReferences() throws WMDocumentException
	{
		getAttributes();
	}
}
