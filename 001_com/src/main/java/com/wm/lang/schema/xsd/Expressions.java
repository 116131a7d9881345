/*
 * Expressions hands each XSD element to the Expression object registered for its namespace and
 * local name, and nested classes hold the translation of each kind of schema component. Every pass
 * method looks the node up with get and delegates to what it finds; a node without an entry goes
 * to IGNORE. During translate, each construct translates its element children into a fresh local
 * Space and then folds the models, elements, attributes and type found there into the parent Space
 * or into the workspace's compiled schema. The XSDWorkspace carries the shared state: symbolize
 * fills types, groups and attrGroups, which translate reads; redefine fills renames, which rename
 * turns into renamedNodes. globalName reads renamedNodes, so rename must run on a document before
 * symbolize for renamed components to be recorded under their new names.
 */
package com.wm.lang.schema.xsd;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.DatatypeFactory;
import com.wm.lang.schema.Empty;
import com.wm.lang.schema.Mixed;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmAttributeRef;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.InterDatatype;
import com.wm.lang.schema.datatypev2.WmList;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.lc.ElementDeclExp;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Hands each XSD element to the expression of its kind, by the schema
 * namespace it is in: the recommendation (2001) or the candidate
 * recommendation (2000/10), which differ in how restrictions carry facets.
 * Elements of other namespaces (annotation content) are passed over.
 */
public class Expressions extends Expression
{
	/**
	 * Keeps every default of Expression: symbolize, prepare, redefine and rename do nothing, and
	 * translate still passes the node's element children on through XSDCompiler.SLAVE. Because get
	 * falls back to this object, no caller ever receives null.
	 */
	static final Expression IGNORE= new Expression() { };

	/**
	 * Keyed first by schema namespace URI, then by element local name. Only create fills it, so an
	 * Expressions made with new sends every node to IGNORE.
	 */
	Hashtable<String, Hashtable<String, Expression>> _dialects= new Hashtable<String, Hashtable<String, Expression>>();

	public static Expressions create()
	{
		Expressions e= new Expressions();
		// The two dialects differ only in their restriction expression, taken from the rec and cr
		// packages. Each dialect receives its own ElementExp and its own fresh table from dialect,
		// so neither namespace shares an expression object with the other.
		e._dialects.put(BuiltIns.XSD, dialect(new com.wm.lang.schema.xsd.rec.RestrictionExp(), new ElementExp()));
		e._dialects.put(BuiltIns.NAMESPACES[1], dialect(new com.wm.lang.schema.xsd.cr.RestrictionExp(), new ElementExp()));
		return e;
	}

	/**
	 * list and union share ListExp, which tells them apart by local name. complexContent and
	 * simpleContent share ContentExp, and any and anyAttribute share AnyExp.
	 */
	static Hashtable<String, Expression> dialect(Expression restriction, Expression element)
	{
		Hashtable<String, Expression> t= new Hashtable<String, Expression>();
		t.put("schema", new SchemaExp());
		t.put("element", element);
		t.put("complexType", new ComplexTypeExp());
		t.put("simpleType", new SimpleTypeExp());
		t.put("restriction", restriction);
		t.put("extension", new ExtensionExp());
		t.put("list", new ListExp());
		t.put("union", new ListExp());
		t.put("redefine", new RedefineExp());
		t.put("complexContent", new ContentExp());
		t.put("simpleContent", new ContentExp());
		t.put("sequence", new GroupExp(Model.SEQUENCE));
		t.put("choice", new GroupExp(Model.CHOICE));
		t.put("all", new GroupExp(Model.ALL));
		t.put("group", new GroupDefExp());
		t.put("attribute", new AttributeExp());
		t.put("attributeGroup", new AttributeGroupExp());
		t.put("any", new AnyExp());
		t.put("anyAttribute", new AnyExp());
		// Each facet name gets a FacetExp of its own. Hashtable.put replaces, so a facet name
		// equal to one of the keys above would take over that entry.
		for(String f : com.wm.lang.schema.datatypev2.Datatype2Keys.FACET_NAMES) t.put(f, new FacetExp());
		return t;
	}

	Expression get(ElementNode node)
	{
		// String.valueOf turns a null namespace into the text "null", because Hashtable.get throws
		// NullPointerException on a null key. Such a node finds a dialect only if one is keyed by
		// that text.
		Hashtable<String, Expression> t= _dialects.get(String.valueOf(node.getNamespaceUri()));
		Expression e= (t==null)?(null):(t.get(node.getLocalName()));
		return (e==null)?(IGNORE):(e);
	}

	/**
	 * The pass methods only dispatch; the pass's work is done by the expression that get picks for
	 * the node.
	 */
	public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
	{
		get(node).symbolize(node, workspace, baseIdentifier);
	}

	public void prepare(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
	{
		get(node).prepare(node, workspace, parentSpace, baseIdentifier);
	}

	public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
	{
		get(node).translate(node, workspace, parentSpace, baseIdentifier);
	}

	public void redefine(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
	{
		get(node).redefine(node, workspace, baseIdentifier);
	}

	public void rename(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
	{
		get(node).rename(node, workspace, baseIdentifier);
	}

	static String attr(ElementNode node, String name)
	{
		return node.getAttributeValue((String)null, name);
	}

	/** The name of a global component: the one it is renamed to when a redefine replaces it. */
	static QName globalName(ElementNode node, XSDWorkspace workspace)
	{
		// renamedNodes is keyed by the node itself, so only the exact nodes marked by
		// SchemaExp.rename take the new name. For example, a complexType named Addr that is marked
		// Addr_redefined yields the current target namespace with the local name Addr_redefined.
		String renamed= workspace.renamedNodes.get(node);
		return QName.create(workspace.getCurrentTargetNamespace(), (renamed!=null)?(renamed):(attr(node, NAME)));
	}

	/** The definition a reference means: inside a redefine, its own name means the definition it replaces. */
	static QName original(QName name, XSDWorkspace workspace)
	{
		// When calcTypeRename gives a name, the reference keeps its namespace and takes that local
		// name; a null result leaves the reference unchanged.
		String renamed= workspace.calcTypeRename(name.getNCName());
		return (renamed==null)?(name):(QName.create(name.getNamespace(), renamed));
	}

	static void error(XSDWorkspace workspace, String baseIdentifier, String source, String code, String key, Object... args)
	{
		// Every message gets an empty default text, so call sites pass only the code, the bundle
		// key and the arguments for the message.
		workspace.addError(baseIdentifier, source, code, new LocalizedMessage(XSDCompilerMessageBundle.class, key, "", args));
	}

	/** The schema element: each pass runs over the global components. */
	static class SchemaExp extends Expression
	{
		/**
		 * Symbolize gets no Space, since global components only record their names. Each child
		 * gets its own baseIdentifier built by id instead of the one passed in.
		 */
		public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
		{
			for(Node n= node.getFirstChildWm(); n!=null; n= n.getNextSiblingWm())
				if(n.getNodeType()==1) XSDCompiler.SLAVE.symbolize((ElementNode)n, workspace, id((ElementNode)n));
		}

		public void prepare(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
		{
			// Each global component gets a fresh Space, so nothing one component leaves in its
			// space reaches the next.
			for(Node n= node.getFirstChildWm(); n!=null; n= n.getNextSiblingWm())
				if(n.getNodeType()==1) XSDCompiler.SLAVE.prepare((ElementNode)n, workspace, new Space(), id((ElementNode)n));
		}

		public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
		{
			// A new Space per child here too, so every global component translates in isolation.
			for(Node n= node.getFirstChildWm(); n!=null; n= n.getNextSiblingWm())
				if(n.getNodeType()==1) XSDCompiler.SLAVE.translate((ElementNode)n, workspace, new Space(), id((ElementNode)n));
		}

		public void redefine(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
		{
			for(Node n= node.getFirstChildWm(); n!=null; n= n.getNextSiblingWm())
				if(n.getNodeType()==1) XSDCompiler.SLAVE.redefine((ElementNode)n, workspace, id((ElementNode)n));
		}

		/** In a document a redefine names, the components it replaces take their new names. */
		public void rename(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
		{
			for(Node n= node.getFirstChildWm(); n!=null; n= n.getNextSiblingWm())
			{
				// renames is keyed by the component's QName in the current target namespace.
				// Non-element children yield null and are passed over; the nodes themselves stay
				// unchanged.
				String renamed= (n.getNodeType()==1)?(workspace.renames.get(globalName((ElementNode)n, workspace))):(null);
				if(renamed!=null) workspace.renamedNodes.put((ElementNode)n, renamed);
			}
		}

		String id(ElementNode n)
		{
			// An element child with name="order" gives /element[@name='order']; one with neither
			// name nor ref gives just /element.
			return "/"+composeRelativeIdentifierUsingName(n);
		}
	}

	/**
	 * A redefine: its components replace those of the same name in the
	 * document it names, which keep their definitions under new names for the
	 * components that derive from them.
	 */
	static class RedefineExp extends SchemaExp
	{
		/**
		 * Finds the loaded infoset that schemaLocation names, matching either its usage text or
		 * the URL resolved against the current document. For every named child it records a rename
		 * that adds _redefined to the name.
		 */
		public void redefine(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
		{
			String location= attr(node, "schemaLocation");
			// Without schemaLocation, url stays null. The loop tests location first, so url is
			// never dereferenced, target stays null, and a missing reference is reported.
			String url= (location==null)?(null):(resolve(location, workspace));
			SchemaInfoset target= null;
			// When several infosets match, the last one in workspace.siss is kept.
			for(SchemaInfoset sis : workspace.siss)
				if(location!=null && (location.equals(sis.getSource().getUsage()) || url.equals(sis.getSource().getURL()))) target= sis;
			if(target==null)
			{
				error(workspace, baseIdentifier, getSource(node), "XSDC-012", XSDCompilerMessageBundle.MESSAGE_MISSING_REFERENCE, location);
				return;
			}
			target.setRedefineTarget(true);
			// Children without a name get no rename. For example, a redefined simpleType named
			// size maps the target namespace's size to size_redefined.
			for(Node n= node.getFirstChildWm(); n!=null; n= n.getNextSiblingWm())
				if(n.getNodeType()==1 && attr((ElementNode)n, NAME)!=null)
					workspace.renames.put(globalName((ElementNode)n, workspace), attr((ElementNode)n, NAME)+"_redefined");
		}

		/**
		 * MalformedURLException is an IOException, so a base or location that does not form a URL
		 * falls back to the location as written.
		 */
		static String resolve(String location, XSDWorkspace workspace)
		{
			try
			{
				return new java.net.URL(new java.net.URL(workspace.currentInfoset().getSource().getURL()), location).toExternalForm();
			}
			catch(java.io.IOException e)
			{
				return location;
			}
		}

		/**
		 * Overrides SchemaExp.translate. While each child is translated, the workspace holds that
		 * child's global name as the current redefine name; the name is cleared once every child
		 * is done, so components translated afterwards are not taken as redefined.
		 */
		public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
		{
			for(Node n= node.getFirstChildWm(); n!=null; n= n.getNextSiblingWm())
			{
				if(n.getNodeType()!=1) continue;
				workspace.setCurrentRedefineName(globalName((ElementNode)n, workspace));
				XSDCompiler.SLAVE.translate((ElementNode)n, workspace, new Space(), id((ElementNode)n));
			}
			workspace.setCurrentRedefineName(null);
		}
	}

	/** The recommendation's element: substitutionGroup and nillable; a ref names a global element. */
	static class ElementExp extends ElementDeclExp
	{
		/**
		 * Only global declarations enter the symbol tables; local ones are left out.
		 */
		public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
		{
			if(isGlobal(node)) super.symbolize(node, workspace, baseIdentifier);
		}

		public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
		{
			// Only references are handled here; a declaration goes to ElementDeclExp.
			String ref= attr(node, REF);
			if(ref==null)
			{
				super.translate(node, workspace, parentSpace, baseIdentifier);
				return;
			}
			QName target= computeQName(ref, node, workspace, baseIdentifier);
			// References into the XSD namespaces need no declaration. Any other target missing
			// from elementDecls is reported, yet the particle is still built so that translation
			// goes on.
			if(workspace.elementDecls.get(target)==null && !XSD_NS.contains(target.getNamespace()))
				error(workspace, baseIdentifier, getSource(node), "XSDC-012", XSDCompilerMessageBundle.MESSAGE_MISSING_REFERENCE, ref);
			// The reference adds both a particle to the parent's models and a WmElementRef to its
			// elements, or neither of them when maxOccurs is 0.
			Model model= Model.create(target);
			applyOccurrence(model, node, workspace, baseIdentifier);
			if(!isProhibited(model))
			{
				parentSpace.models.addElement(model);
				parentSpace.elements.addElement(new WmElementRef(target));
			}
		}

		protected String getSubstitutionGroup(ElementNode node)
		{
			// Read as written, with no default; null when the attribute is absent.
			return attr(node, "substitutionGroup");
		}

		protected String getNillable(ElementNode node)
		{
			return attr(node, "nillable");
		}
	}

	/** A complex type: attributes and a content model, or simple content. */
	static class ComplexTypeExp extends Expression
	{
		public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
		{
			symbolizeType(this, node, workspace, baseIdentifier);
		}

		public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
		{
			spitOut(node, workspace);
			// Children write into this local space. pushCurrent and popCurrent bracket them so the
			// workspace's current node is this type while they are translated.
			Space local= new Space();
			workspace.pushCurrent(node);
			translateChildren(node, workspace, local, baseIdentifier);
			workspace.popCurrent();
			boolean global= isGlobal(node);
			WmComplexType ct= new WmComplexType(global?(globalName(node, workspace)):(null));
			Model model= new Empty();
			// With no particle the content is Empty, and with one it is that particle. Two or
			// more, say a sequence and then a choice, are wrapped in a new sequence holding both
			// in child order.
			if(local.models.size()==1) model= (Model)local.models.elementAt(0);
			else if(local.models.size()>1)
			{
				ComplexModel seq= new ComplexModel(Model.SEQUENCE);
				for(Object m : local.models) seq.addModel((Model)m);
				model= seq;
			}
			// Mixed wraps the finished model, whether mixed is set on the type or on its
			// complexContent.
			if(isMixed(node)) model= new Mixed(model);
			ct.setContentModel(model);
			for(Object e : local.elements) ct.addElement((WmElement)e);
			for(Object a : local.attributes) ct.addAttribute((WmAttribute)a);
			// Simple content leaves a SimpleType in the space, and the complex type keeps it
			// alongside its model.
			if(local.getType() instanceof SimpleType) ct.setSimpleType((SimpleType)local.getType());
			ct.setTypeHeirarchy(local.typeHeirarchy);
			// A global type goes straight into the compiled schema under its possibly renamed
			// name. An anonymous one, named null, is handed to the enclosing space.
			if(global) workspace.cSchema.put(ct);
			else parentSpace.put(ct);
		}

		static boolean isMixed(ElementNode node) throws WMDocumentException
		{
			// The comparison is on the exact text true, both on the type and on each
			// complexContent child.
			if("true".equals(attr(node, MIXED))) return true;
			for(Node n= node.getFirstChildWm(); n!=null; n= n.getNextSiblingWm())
				if(n.getNodeType()==1 && "complexContent".equals(n.getLocalName()) && "true".equals(attr((ElementNode)n, MIXED))) return true;
			return false;
		}

		protected String composeRelativeIdentifier(ElementNode node)
		{
			return composeRelativeIdentifierUsingName(node);
		}
	}

	/**
	 * Local types are skipped. A second global type with the same name replaces the first in
	 * workspace.types and is reported as a duplicate.
	 */
	static void symbolizeType(Expression e, ElementNode node, XSDWorkspace workspace, String baseIdentifier)
	{
		if(!isGlobal(node)) return;
		QName name= globalName(node, workspace);
		if(workspace.types.put(name, Type.create(name, node))!=null)
			error(workspace, baseIdentifier, e.getSource(node), "XSDC-002", XSDCompilerMessageBundle.MESSAGE_DUPLICATE_DEF_FOUND_IN_THIS_SCHEMA);
	}

	/** A simple type: a restriction of another simple type, a list or a union. */
	static class SimpleTypeExp extends Expression
	{
		public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
		{
			symbolizeType(this, node, workspace, baseIdentifier);
		}

		public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
		{
			spitOut(node, workspace);
			Space local= new Space();
			workspace.pushCurrent(node);
			translateChildren(node, workspace, local, baseIdentifier);
			workspace.popCurrent();
			// A child that produces no SimpleType, or no child at all, leaves st null.
			SimpleType st= (local.getType() instanceof SimpleType)?((SimpleType)local.getType()):(null);
			if(st instanceof Datatype) ((Datatype)st).setTypeHeirarchy(local.typeHeirarchy);
			// A global type is named and added to the schema only when it is a Datatype. A local
			// one goes to the parent space as it is, together with its type hierarchy.
			if(isGlobal(node))
			{
				if(st instanceof Datatype)
				{
					((Datatype)st).setName(globalName(node, workspace).getNCName());
					workspace.cSchema.put(st);
				}
			}
			else
			{
				copy(local.typeHeirarchy, parentSpace.typeHeirarchy);
				parentSpace.put(st);
			}
		}

		protected String composeRelativeIdentifier(ElementNode node)
		{
			return composeRelativeIdentifierUsingName(node);
		}
	}

	/** A list simple type of the item type, or a union of the member types: named, or given as children. */
	static class ListExp extends Expression
	{
		/**
		 * Names are split on whitespace. A list uses only the first itemType name, while a union
		 * takes every memberTypes name.
		 */
		public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
		{
			boolean list= "list".equals(node.getLocalName());
			String named= attr(node, list?("itemType"):("memberTypes"));
			Vector<QName> names= new Vector<QName>();
			for(StringTokenizer t= new StringTokenizer((named==null)?(""):(named)); t.hasMoreTokens(); )
			{
				QName q= computeQName(t.nextToken(), node, workspace, baseIdentifier);
				Type type= (Type)workspace.types.get(q);
				// A name is accepted when workspace.types holds it with abstraction type 1, or
				// when it is a built-in of the current set. A rejected name is reported but still
				// kept.
				if(!(type!=null && type.getAbstractionType()==1 || BuiltIns.current().containsKey(q)))
					error(workspace, baseIdentifier, getSource(node), "XSDC-003", XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION);
				names.addElement(q);
			}
			Vector<Datatype> anonymous= new Vector<Datatype>();
			// Each child translates into its own space so that any anonymous Datatype it produces
			// can be collected; children that produce other types, or none, add nothing.
			for(Node n= node.getFirstChildWm(); n!=null; n= n.getNextSiblingWm())
			{
				Space local= new Space();
				if(n.getNodeType()==1) XSDCompiler.SLAVE.translate((ElementNode)n, workspace, local, baseIdentifier);
				if(local.getType() instanceof Datatype) anonymous.addElement((Datatype)local.getType());
			}
			QName[] a= names.toArray(new QName[names.size()]);
			// memberTypes="a b" with one simpleType child gives a union of two named members and
			// one anonymous type. A list without itemType gets a WmList with no named item.
			InterDatatype type= list?((a.length>0)?(new WmList(a[0])):(new WmList())):(new WmUnion(a));
			type.setAnonymousTypes(anonymous.toArray(new Datatype[anonymous.size()]));
			type.setNamespace(workspace.ns);
			type.setOwner(workspace.cSchema);
			parentSpace.put(type);
		}
	}

	/** complexContent and simpleContent: their restriction or extension works on the type's space. */
	static class ContentExp extends Expression
	{
	}

	/** An extension: the base type's attributes and model, then its own. */
	static class ExtensionExp extends com.wm.lang.schema.xsd.rec.RestrictionExp
	{
		/**
		 * Inherits processBaseDefinition from the rec RestrictionExp, which fills baseSpace from
		 * the base type. The base is processed before the extension's own children.
		 */
		public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
		{
			String base= attr(node, BASE);
			Space baseSpace= new Space();
			Space local= new Space();
			if(base!=null) processBaseDefinition(base, node, workspace, baseSpace, baseIdentifier);
			translateChildren(node, workspace, local, baseIdentifier);
			// When both base and extension have particles, for example base sequence (a, b) and
			// extension sequence (c), they go into one outer sequence with the base first, giving
			// a, b, c. When only one side has particles, its models are copied unchanged.
			if(baseSpace.models.size()>0 && local.models.size()>0)
			{
				ComplexModel seq= new ComplexModel(Model.SEQUENCE);
				for(Object m : baseSpace.models) seq.addModel((Model)m);
				for(Object m : local.models) seq.addModel((Model)m);
				parentSpace.models.addElement(seq);
			}
			else
			{
				copy(baseSpace.models, parentSpace.models);
				copy(local.models, parentSpace.models);
			}
			copy(baseSpace.elements, parentSpace.elements);
			copy(local.elements, parentSpace.elements);
			// Base attributes come first, then the extension's own; duplicates are not merged
			// here.
			copy(baseSpace.attributes, parentSpace.attributes);
			copy(local.attributes, parentSpace.attributes);
			copy(baseSpace.typeHeirarchy, parentSpace.typeHeirarchy);
			// The result's type is the base's type; the extension's own children contribute none.
			parentSpace.put(baseSpace.getType());
		}
	}

	/** A sequence, choice or all group. */
	static class GroupExp extends Expression
	{
		/**
		 * One of the Model group kinds passed by dialect: sequence, choice or all.
		 */
		int _type;

		GroupExp(int type)
		{
			_type= type;
		}

		public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
		{
			Space local= new Space();
			workspace.pushCurrent(node);
			translateChildren(node, workspace, local, baseIdentifier);
			workspace.popCurrent();
			// The group's bounds come from its own minOccurs and maxOccurs. maxOccurs="0" drops
			// the group, but its element declarations still reach the parent.
			ComplexModel model= new ComplexModel(_type);
			for(Object m : local.models) model.addModel((Model)m);
			applyOccurrence(model, node, workspace, baseIdentifier);
			if(!isProhibited(model)) parentSpace.models.addElement(model);
			copy(local.elements, parentSpace.elements);
		}
	}

	/** A named model group, or a reference to one: its particles take the reference's place. */
	static class GroupDefExp extends Expression
	{
		public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
		{
			// Stores the definition node itself. Its particles are translated afresh at each
			// reference, so a group used twice yields two separate models.
			if(isGlobal(node)) workspace.groups.put(globalName(node, workspace), node);
		}

		public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
		{
			String ref= attr(node, REF);
			// A definition does nothing when translated; its content appears only through
			// references.
			if(ref==null) return;
			ElementNode def= (ElementNode)workspace.groups.get(original(computeQName(ref, node, workspace, baseIdentifier), workspace));
			if(def==null)
			{
				error(workspace, baseIdentifier, getSource(node), "XSDC-012", XSDCompilerMessageBundle.MESSAGE_MISSING_REFERENCE, ref);
				return;
			}
			Space local= new Space();
			workspace.pushCurrent(def);
			// The definition's children are translated with this reference's baseIdentifier and
			// into this reference's space.
			translateChildren(def, workspace, local, baseIdentifier);
			workspace.popCurrent();
			// The particles are wrapped in a sequence that takes its bounds from the reference;
			// maxOccurs="unbounded" on the ref gives maxOccurs -1.
			ComplexModel model= new ComplexModel(Model.SEQUENCE);
			for(Object m : local.models) model.addModel((Model)m);
			applyOccurrence(model, node, workspace, baseIdentifier);
			if(!isProhibited(model)) parentSpace.models.addElement(model);
			copy(local.elements, parentSpace.elements);
		}
	}

	/** An attribute declaration or reference; use="prohibited" names an attribute a restriction removes. */
	static class AttributeExp extends Expression
	{
		public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
		{
			String ref= attr(node, REF);
			String use= attr(node, USE);
			boolean global= isGlobal(node);
			WmAttribute a;
			// A reference keeps only the resolved name, so type, form and namespace are not read
			// from the ref element.
			if(ref!=null)
				a= new WmAttributeRef(computeQName(ref, node, workspace, baseIdentifier));
			else
			{
				a= new WmAttribute(attr(node, NAME));
				String type= attr(node, TYPE);
				Space local= new Space();
				translateChildren(node, workspace, local, baseIdentifier);
				// A named type must be a known type of abstraction type 1 or a built-in; otherwise
				// an error is added and the attribute has no type. Without a type attribute, the
				// anonymous child's type is used if there is one.
				if(type!=null)
				{
					QName q= computeQName(type, node, workspace, baseIdentifier);
					Type t= (Type)workspace.types.get(q);
					if(t!=null && t.getAbstractionType()==1 || BuiltIns.current().containsKey(q))
						a.setType(DatatypeFactory.createReference(node.getNamespaceUri(), q));
					else
						error(workspace, baseIdentifier, getSource(node), "XSDC-003", XSDCompilerMessageBundle.MESSAGE_MISSING_DEFINITION);
				}
				else if(local.getType()!=null)
					a.setType(local.getType());
				// Global attributes always take the target namespace. Local ones take it when form
				// is qualified, or when form is absent and the schema's attributeFormDefault is
				// qualified.
				if(global || "qualified".equals(attr(node, FORM))
					|| (attr(node, FORM)==null && "qualified".equals(attr(workspace.currentInfoset().getSchema(), "attributeFormDefault"))))
					a.setNamespaceURI(workspace.getCurrentTargetNamespace());
			}
			// Any use other than required, including optional and prohibited, makes the attribute
			// not required. Without use, its own default stays.
			if(use!=null) a.setRequired("required".equals(use));
			a.setDefaultValue(attr(node, DEFAULT));
			a.setFixedValue(attr(node, FIXED));
			// A local use="prohibited" records only the name for a restriction to remove, and
			// never joins the attributes.
			if(global)
				workspace.cSchema.put(a);
			else if("prohibited".equals(use))
				parentSpace.prohibited.addElement(a.getQName());
			else
				parentSpace.attributes.addElement(a);
		}

		protected String composeRelativeIdentifier(ElementNode node)
		{
			return composeRelativeIdentifierUsingName(node);
		}
	}

	/** An attribute group definition, or a reference that adds the group's attributes. */
	static class AttributeGroupExp extends Expression
	{
		public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier) throws WMDocumentException
		{
			// Unlike symbolizeType, a second global group with the same name replaces the first
			// without an error.
			if(isGlobal(node))
			{
				QName name= globalName(node, workspace);
				workspace.attrGroups.put(name, new AttributeGroup(name, node, workspace));
			}
		}

		public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
		{
			String ref= attr(node, REF);
			// A definition adds nothing when translated; only references copy attributes into the
			// parent space.
			if(ref==null) return;
			// original sends a reference inside a redefine to the renamed definition it replaces.
			// A missing group is reported and adds nothing.
			AttributeGroup g= (AttributeGroup)workspace.attrGroups.get(original(computeQName(ref, node, workspace, baseIdentifier), workspace));
			if(g==null)
				error(workspace, baseIdentifier, getSource(node), "XSDC-012", XSDCompilerMessageBundle.MESSAGE_MISSING_REFERENCE, ref);
			else
				copy(g.getAttributes(), parentSpace.attributes);
		}
	}

	/** A wildcard: any (a particle) or anyAttribute. */
	static class AnyExp extends Expression
	{
		public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
		{
			// Starts at bounds 1..1. An absent namespace or ##any leaves the qualifier unset and
			// the URI set empty.
			Any any= Any.createAny(1, 1);
			String ns= attr(node, "namespace");
			String tns= workspace.getCurrentTargetNamespace();
			HashSet uris= new HashSet();
			// ##other stores the target namespace, or empty text when there is none, under the
			// other qualifier.
			if("##other".equals(ns))
			{
				any.setQualifier(Any.QUALIFIER_OTHER);
				uris.add((tns==null)?(""):(tns));
			}
			else if(ns!=null && !"##any".equals(ns))
			{
				any.setQualifier(Any.QUALIFIER_LIST);
				// namespace="##targetNamespace ##local urn:x" with target namespace urn:t gives
				// urn:t, empty text and urn:x.
				for(StringTokenizer t= new StringTokenizer(ns); t.hasMoreTokens(); )
				{
					String u= t.nextToken();
					uris.add("##targetNamespace".equals(u)?((tns==null)?(""):(tns)):("##local".equals(u)?(""):(u)));
				}
			}
			any.setURIs(uris);
			String pc= attr(node, "processContents");
			// Only skip and lax are recognised; an absent or any other value gives strict.
			any.setProcessContents("skip".equals(pc)?(Any.PROCESS_SKIP):("lax".equals(pc)?(Any.PROCESS_LAX):(Any.PROCESS_STRICT)));
			// anyAttribute takes no occurrence attributes, so its bounds stay 1..1.
			if("anyAttribute".equals(node.getLocalName()))
			{
				AnyAttribute a= new AnyAttribute();
				a.setModel(any);
				parentSpace.attributes.addElement(a);
				return;
			}
			applyOccurrence(any, node, workspace, baseIdentifier);
			// An any particle with maxOccurs 0 is left out.
			if(!isProhibited(any)) parentSpace.models.addElement(any);
		}
	}

	/** A constraining facet of the restriction being translated. */
	static class FacetExp extends Expression
	{
		public void translate(ElementNode node, XSDWorkspace workspace, Space parentSpace, String baseIdentifier) throws WMDocumentException
		{
			// Facets collect in the workspace, not in the space passed in, which goes unused. Each
			// is recorded by facet name with its value text and whether fixed is exactly true.
			workspace.facets.add(node.getLocalName(), attr(node, VALUE), "true".equals(attr(node, FIXED)));
		}
	}
}
