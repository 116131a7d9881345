package com.wm.lang.schema.xsd;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * The state of one compile: the options, the parsed documents, the names
 * found in the first pass, the schemas made (one per target namespace), the
 * facets met in a restriction, the errors and warnings.
 */
public class XSDWorkspace
{
	public Namespace ns;
	public NSPackage pkg;
	public NSName b2bQName;
	public boolean createTransientSchemas;
	public boolean verbose;
	public boolean returnSchemas;
	public Locale locale;
	public String schemaDomain;
	public boolean isXml;
	public boolean failedFolderReuse;
	public SchemaInfoset[] siss;
	/** Target namespace ("$$NULL" for none) to its schema. */
	public Hashtable uriSchemaPairs= new Hashtable();
	/** Name (QName) to AttributeGroup. */
	public Hashtable attrGroups= new Hashtable();
	/** Name (QName) to global element node. */
	public Hashtable elementDecls= new Hashtable();
	/** Name (QName) to Type. */
	public Hashtable types= new Hashtable();
	/** Name (QName) to model group definition node. */
	public Hashtable groups= new Hashtable();
	public Facets facets= new Facets();
	/** The schema of the current target namespace. */
	public NSSchema cSchema;
	NSSchema[] schemaArray;
	Hashtable<String, ElementNode> nsDecls= new Hashtable<String, ElementNode>();
	Vector<Object> current= new Vector<Object>();
	Vector<Values> errors= new Vector<Values>();
	Vector<Values> warnings= new Vector<Values>();
	/** A component a redefine replaces (QName) to the new name of the definition it replaces. */
	Hashtable<QName, String> renames= new Hashtable<QName, String>();
	/** The definitions a redefine replaces to their new names. */
	Hashtable<ElementNode, String> renamedNodes= new Hashtable<ElementNode, String>();
	QName currentRedefineName;
	boolean baseSpecified;
	ArrayList renameFileList;
	HashMap fileIndex;

	public void pushCurrent(SchemaInfoset sis)
	{
		current.addElement(sis);
	}

	public void pushCurrent(ElementNode node)
	{
		current.addElement(node);
	}

	public void popCurrent()
	{
		if(!current.isEmpty()) current.removeElementAt(current.size()-1);
	}

	/** The document being compiled: the one of the innermost node pushed. */
	SchemaInfoset currentInfoset()
	{
		for(int i= current.size()-1; i>=0; i--)
		{
			Object o= current.elementAt(i);
			if(o instanceof SchemaInfoset) return (SchemaInfoset)o;
			Node root= (Node)o;
			while(root.getParent()!=null && root.getParent().getNodeType()==1) root= root.getParent();
			for(int j= 0; siss!=null && j<siss.length; j++)
				if(siss[j].getSchema()==root) return siss[j];
		}
		return null;
	}

	public String getCurrentTargetNamespace()
	{
		SchemaInfoset sis= currentInfoset();
		return (sis==null)?(null):(sis.getTargetNamespace());
	}

	public boolean getCurrentElementFormDefaultQualified()
	{
		SchemaInfoset sis= currentInfoset();
		return sis!=null && sis.isElementFormDefaultQualified();
	}

	/** The kind of the innermost type or group being translated. */
	String creating()
	{
		for(int i= current.size()-1; i>=0; i--)
		{
			Object o= current.elementAt(i);
			String name= (o instanceof ElementNode)?(((ElementNode)o).getLocalName()):(null);
			if("complexType".equals(name) || "simpleType".equals(name) || "attributeGroup".equals(name)) return name;
			if("sequence".equals(name) || "choice".equals(name) || "all".equals(name) || "group".equals(name)) return "group";
		}
		return null;
	}

	public boolean isCreatingComplexType()
	{
		return "complexType".equals(creating());
	}

	public boolean isCreatingModelGroup()
	{
		return "group".equals(creating());
	}

	public boolean isXml()
	{
		return isXml;
	}

	public Locale getLocale()
	{
		return (locale!=null)?(locale):(Locale.getDefault());
	}

	/** Makes the schema of the target namespace current, creating it the first time. */
	public void setupSchema(String tns, String domain)
	{
		String key= (tns==null)?("$$NULL"):(tns);
		cSchema= (NSSchema)uriSchemaPairs.get(key);
		if(cSchema!=null) return;
		String clean= (tns==null)?("noNamespace"):(tns.replaceAll("[^A-Za-z0-9_]", "_"));
		String folder= (b2bQName==null)?("schemas"):(b2bQName.getFullName());
		NSName name= isXml?(NSName.create(folder+"."+clean, "schema")):(NSName.create(folder, clean));
		cSchema= new NSSchema(ns, pkg, name, tns, domain);
		uriSchemaPairs.put(key, cSchema);
	}

	/** Keeps the schema element whose namespace declarations QName values of the namespace are read with. */
	public void registerNSDecl(String tns, ElementNode schema)
	{
		nsDecls.put((tns==null)?("$$NULL"):(tns), schema);
	}

	/** Leaves out the schemas that hold nothing. */
	public void cleanupURISchemaPairs()
	{
		for(Enumeration e= uriSchemaPairs.keys(); e.hasMoreElements(); )
		{
			Object key= e.nextElement();
			NSSchema s= (NSSchema)uriSchemaPairs.get(key);
			if(!s.elements().hasMoreElements() && !s.types().hasMoreElements() && !s.attributes().hasMoreElements())
				uriSchemaPairs.remove(key);
		}
	}

	public void createSchemaArray()
	{
		schemaArray= new NSSchema[uriSchemaPairs.size()];
		int i= 0;
		for(Enumeration e= uriSchemaPairs.elements(); e.hasMoreElements(); )
			schemaArray[i++]= (NSSchema)e.nextElement();
	}

	public void addError(String baseIdentifier, String source, String errorCode, LocalizedMessage message)
	{
		errors.addElement(entry(baseIdentifier, source, errorCode, message));
	}

	public void addWarning(String baseIdentifier, String source, String errorCode, LocalizedMessage message)
	{
		warnings.addElement(entry(baseIdentifier, source, errorCode, message));
	}

	Values entry(String baseIdentifier, String source, String errorCode, LocalizedMessage message)
	{
		SchemaInfoset sis= currentInfoset();
		Values v= new Values();
		if(sis!=null) v.put("url", sis.getSource().getURL());
		v.put("identifier", (baseIdentifier==null)?(""):(baseIdentifier));
		v.put("source", source);
		v.put("errorCode", errorCode);
		v.put("errorMessage", message.getLocalizedMessage(getLocale()));
		return v;
	}

	/** The errors so far, or null when there are none. */
	public Values[] getErrors()
	{
		return errors.isEmpty()?(null):(errors.toArray(new Values[errors.size()]));
	}

	/** The result of the compile: isSuccessful, errors, warnings and, if asked for, schemaArray. */
	public Values packageResults()
	{
		Values v= new Values();
		v.put("isSuccessful", Boolean.valueOf(errors.isEmpty()));
		if(!errors.isEmpty()) v.put("errors", getErrors());
		if(!warnings.isEmpty()) v.put("warnings", warnings.toArray(new Values[warnings.size()]));
		if(returnSchemas && schemaArray!=null) v.put("schemaArray", schemaArray);
		return v;
	}

	public boolean redefinesPresent()
	{
		return !renames.isEmpty();
	}

	/**
	 * Within a redefine, the new name of the definition that the redefined
	 * component named <code>ncName</code> replaces; else null.
	 */
	public String calcTypeRename(String ncName)
	{
		return inRedefine(false)?(renames.get(QName.create(getCurrentTargetNamespace(), ncName))):(null);
	}

	/** Whether the innermost node being translated is one that a redefine holds. */
	public boolean isProcessingRedefine()
	{
		return inRedefine(true);
	}

	/** Whether the innermost node pushed is a child of a redefine or, not only directly, within one. */
	boolean inRedefine(boolean directly)
	{
		for(int i= current.size()-1; i>=0; i--)
			if(current.elementAt(i) instanceof ElementNode)
			{
				for(Node p= ((ElementNode)current.elementAt(i)).getParent(); p!=null && p.getNodeType()==1; p= directly?(null):(p.getParent()))
					if("redefine".equals(p.getLocalName())) return true;
				return false;
			}
		return false;
	}

	public QName getCurrentRedefineName()
	{
		return currentRedefineName;
	}

	public void setCurrentRedefineName(QName name)
	{
		currentRedefineName= name;
	}

	public void setBaseSpecified(boolean specified)
	{
		baseSpecified= specified;
	}

	public void setRenameFileList(ArrayList list)
	{
		renameFileList= list;
	}

	public void setFileIndex(HashMap index)
	{
		fileIndex= index;
	}

	/**
	 * The facets of the restriction being translated: name, value and fixed, in
	 * the order met.
	 */
	public static class Facets
	{
		Vector<String[]> entries= new Vector<String[]>();

		public void add(String facet, String value, boolean fixed)
		{
			entries.addElement(new String[] {facet, value, String.valueOf(fixed)});
		}

		public int size()
		{
			return entries.size();
		}

		public void clear()
		{
			entries.removeAllElements();
		}

		/** Facet name to value; enumeration and pattern give all their values. */
		public Values compose()
		{
			Values v= new Values();
			for(String[] e : entries)
			{
				if("enumeration".equals(e[0]) || "pattern".equals(e[0]))
				{
					String[] old= (String[])v.get(e[0]);
					String[] a= (old==null)?(new String[1]):(java.util.Arrays.copyOf(old, old.length+1));
					a[a.length-1]= e[1];
					v.put(e[0], a);
				}
				else
					v.put(e[0], e[1]);
			}
			return v;
		}

		/** The facets as constraints, one per facet; null when there are none. */
		public Constraint[] composeConstraint(ElementNode node)
		{
			if(entries.isEmpty()) return null;
			Values v= compose();
			Vector<Constraint> c= new Vector<Constraint>();
			for(String facet : v.getValueKeys())
			{
				Object o= v.get(facet);
				String[] values= (o instanceof String[])?((String[])o):(new String[] {(String)o});
				boolean fixed= false;
				for(String[] e : entries) fixed|= e[0].equals(facet) && "true".equals(e[2]);
				c.addElement(Constraint.create(BuiltIns.facetNumber(facet), values, fixed, node));
			}
			return c.toArray(new Constraint[c.size()]);
		}
	}
}
