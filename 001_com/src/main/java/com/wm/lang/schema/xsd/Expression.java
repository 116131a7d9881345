package com.wm.lang.schema.xsd;

import com.wm.lang.schema.Model;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;

import java.util.Arrays;
import java.util.Set;
import java.util.Vector;

/**
 * The translation of one kind of XSD element. The compiler runs three passes
 * over a schema: symbolize (the global names), prepare (groups) and translate
 * (the schema components). By default a pass does nothing and translate
 * translates the children.
 */
public abstract class Expression
{
	public static final String NAME= "name";
	public static final String TYPE= "type";
	public static final String REF= "ref";
	public static final String ABSTRACT= "abstract";
	public static final String FORM= "form";
	public static final String DEFAULT= "default";
	public static final String FIXED= "fixed";
	public static final String BASE= "base";
	public static final String DERIVED_BY= "derivedBy";
	public static final String EQUIVCLASS= "equivClass";
	public static final String NULLABLE= "nullable";
	public static final String MIN_OCCURS= "minOccurs";
	public static final String MAX_OCCURS= "maxOccurs";
	public static final String USE= "use";
	public static final String VALUE= "value";
	public static final String MIXED= "mixed";
	public static final Name ANY_TYPE= Name.create("anyType");
	public static final Set<String> XSD_NS= new java.util.HashSet<String>(Arrays.asList(BuiltIns.NAMESPACES));
	public static final Set<QName> ANY_TYPE_NAMES= names("anyType");
	public static final Set<QName> ANY_SIMPLE_TYPE_NAMES= names("anySimpleType", "urSimpleType");

	String _baseIdentifier;

	static Set<QName> names(String... local)
	{
		Set<QName> s= new java.util.HashSet<QName>();
		for(String ns : BuiltIns.NAMESPACES)
			for(String l : local) s.add(QName.create(ns, l));
		return s;
	}

	public void setBaseIdentifier(String baseIdentifier)
	{
		_baseIdentifier= baseIdentifier;
	}

	public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
	{
	}

	public void prepare(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
	{
	}

	public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
	{
		translateChildren(node, workspace, parentSpace, baseIdentifier);
	}

	public void redefine(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
	{
	}

	public void rename(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
	{
	}

	/** Translates the element children of the node, each by its own expression. */
	protected final void translateChildren(ElementNode node, XSDWorkspace workspace, Space space, String baseIdentifier) throws WMDocumentException
	{
		for(Node n= node.getFirstChildWm(); n!=null; n= n.getNextSiblingWm())
			if(n.getNodeType()==1) XSDCompiler.SLAVE.translate((ElementNode)n, workspace, space, baseIdentifier);
	}

	/** Whether the node is a child of the schema element, or of a redefine. */
	protected static boolean isGlobal(ElementNode node)
	{
		Node p= node.getParent();
		return p!=null && p.getNodeType()==1 && ("schema".equals(p.getLocalName()) || "redefine".equals(p.getLocalName()));
	}

	/** Prints the node being translated when the compile is verbose. */
	protected void spitOut(ElementNode node, XSDWorkspace workspace)
	{
		if(workspace.verbose) System.out.println("XSDCompiler: "+getSource(node));
	}

	/** Where the node is: its identifier and the line it starts on. */
	protected String getSource(ElementNode node)
	{
		return composeRelativeIdentifier(node)+" (line "+node.getPosition()+")";
	}

	protected String composeRelativeIdentifier(ElementNode node)
	{
		return node.getLocalName();
	}

	protected String composeRelativeIdentifierUsingName(ElementNode node)
	{
		String name= node.getAttributeValue((String)null, NAME);
		if(name==null) name= node.getAttributeValue((String)null, REF);
		return node.getLocalName()+((name==null)?(""):("[@name='"+name+"']"));
	}

	/** Resolves a prefixed name with the namespace declarations in scope at the node. */
	protected QName computeQName(String qname, ElementNode node, XSDWorkspace workspace, String baseIdentifier)
	{
		int colon= qname.indexOf(':');
		String prefix= (colon<0)?(null):(qname.substring(0, colon));
		String uri= node.lookupNamespaceURI(prefix);
		if(prefix!=null && uri==null)
			workspace.addError(baseIdentifier, getSource(node), "XSDC-004",
				new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_UNDECLARED_PREFIX, "", qname));
		return QName.create(uri, qname.substring(colon+1));
	}

	/** The ur-type definition: anyType. */
	protected TypeDef createURTypeDefinition(ElementNode node)
	{
		return new WmComplexTypeRef(null, QName.create(BuiltIns.XSD, "anyType"));
	}

	/** Sets the model's bounds from minOccurs and maxOccurs ("unbounded" is -1). */
	protected void applyOccurrence(Model model, ElementNode node, XSDWorkspace workspace, String baseIdentifier)
	{
		String min= node.getAttributeValue((String)null, MIN_OCCURS);
		String max= node.getAttributeValue((String)null, MAX_OCCURS);
		try
		{
			if(min!=null) model.setMinOccurs(Integer.parseInt(min.trim()));
			if(max!=null) model.setMaxOccurs("unbounded".equals(max.trim())?(Model.UNBOUNDED):(Integer.parseInt(max.trim())));
		}
		catch(NumberFormatException e)
		{
			workspace.addError(baseIdentifier, getSource(node), "XSDC-013",
				new LocalizedMessage(XSDCompilerMessageBundle.class, XSDCompilerMessageBundle.MESSAGE_INVALID_SYNTAX, ""));
		}
	}

	/** A particle that may not occur (maxOccurs 0) is left out. */
	protected boolean isProhibited(Model model)
	{
		return model.getMaxOccurs()==0;
	}

	protected static void copy(Vector from, Vector to)
	{
		for(int i= 0; i<from.size(); i++) to.addElement(from.elementAt(i));
	}

	protected static void copy(HashSet from, HashSet to)
	{
		to.addAll(from);
	}

	/** The index of the attribute named <code>name</code>, or -1. */
	protected static int lookup(Vector attributes, QName name)
	{
		for(int i= 0; i<attributes.size(); i++)
			if(name.equals(((WmAttribute)attributes.elementAt(i)).getQName())) return i;
		return -1;
	}
}
