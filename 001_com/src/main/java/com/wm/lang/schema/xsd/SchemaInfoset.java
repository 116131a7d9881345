/*
 * Wraps one parsed XSD document for the compiler. The constructor takes the document's first
 * element, rejects it unless its local name is schema, and reads targetNamespace once.
 * setTargetNamespace can later replace that value, and the redefine flag is set from outside,
 * while the elementFormDefault and redefine checks read the schema element each time they are
 * called.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

import java.io.IOException;

/**
 * A parsed XSD document: its source, its schema element and its target
 * namespace, and whether it redefines or is redefined.
 */
public class SchemaInfoset
{
	XSDSource _source;
	ElementNode _schema;
	String _targetNamespace;
	boolean _redefineTarget;
	boolean _processed;

	public SchemaInfoset(XSDSource source) throws WMDocumentException, IOException
	{
		_source= source;
		_schema= source.getDocument().getFirstElement();
		// Only the local name is checked, so a schema element in any namespace passes; the source
		// URL fills the message.
		if(_schema==null || !"schema".equals(_schema.getLocalName()))
			throw new WMDocumentException(com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle.class,
				com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle.MESSAGE_NOT_A_SCHEMA, source.getURL());
		_targetNamespace= _schema.getAttributeValue((String)null, "targetNamespace");
	}

	public XSDSource getSource()
	{
		return _source;
	}

	/** The schema element of the document. */
	public ElementNode getSchema()
	{
		return _schema;
	}

	public String getTargetNamespace()
	{
		return _targetNamespace;
	}

	public void setTargetNamespace(String targetNamespace)
	{
		_targetNamespace= targetNamespace;
	}

	/** Whether local elements are qualified by default (elementFormDefault). */
	public boolean isElementFormDefaultQualified()
	{
		return "qualified".equals(_schema.getAttributeValue((String)null, "elementFormDefault"));
	}

	public boolean containsRedefine() throws WMDocumentException
	{
		for(Node n= _schema.getFirstChildWm(); n!=null; n= n.getNextSiblingWm())
			if(n.getNodeType()==1 && "redefine".equals(n.getLocalName())) return true;
		return false;
	}

	public boolean isRedefineTarget()
	{
		return _redefineTarget;
	}

	public void setRedefineTarget(boolean redefineTarget)
	{
		_redefineTarget= redefineTarget;
	}

	public void markProcessed()
	{
		_processed= true;
	}
}
