/*
 * Base of the namespace nodes: it holds the namespace, package, name, type, comment and hints.
 * getValues and getAsData both build the same Values from the KEY_NSN_ keys, and setValues and
 * setFromData both read those keys back through readBase. clone copies only the fields, while
 * deepClone also copies the hints.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.sort.Sortable;

/**
 * A node of the namespace: a named element (record, field, service, folder, ...)
 * that belongs to a package. Its data form carries the keys below; the node kinds
 * add their own.
 */
public class NSNode implements Sortable, Cloneable
{
	public static final String KEY_NSN_NSNAME= "node_nsName";
	public static final String KEY_NSN_PACKAGE= "node_pkg";
	public static final String KEY_NSN_TYPE= "node_type";
	public static final String KEY_NSN_COMMENT= "node_comment";
	public static final String KEY_NSN_HINTS= "node_hints";

	protected Namespace ns;
	protected NSPackage pkg;
	protected NSName name;
	protected NSType ntype;
	protected String comment;
	/**
	 * readBase may set this to a view of the IData read from the data form instead of a copy.
	 */
	Values hints;
	/** The lock state the server reports for the node. */
	public int gLockState;

	protected NSNode(Namespace ns, NSPackage pkg, NSName name, NSType ntype)
	{
		this.ns= ns;
		this.pkg= pkg;
		this.name= name;
		this.ntype= ntype;
	}

	protected NSNode(Namespace ns, IData values)
	{
		// ns must be set before setFromData, because readBase resolves a package name through it.
		this.ns= ns;
		setFromData(values);
	}

	protected NSNode(Namespace ns, Values values)
	{
		this.ns= ns;
		setValues(values);
	}

	public Namespace getNamespace()
	{
		return ns;
	}

	public NSName getNSName()
	{
		return name;
	}

	public void setNSName(NSName name)
	{
		this.name= name;
	}

	public NSPackage getPackage()
	{
		return pkg;
	}

	public void setPackage(NSPackage pkg)
	{
		this.pkg= pkg;
	}

	public NSType getNodeTypeObj()
	{
		return ntype;
	}

	public Values getHints()
	{
		return hints;
	}

	public void setHints(Values hints)
	{
		this.hints= hints;
	}

	public Values getValues()
	{
		return baseData();
	}

	public void setValues(Values val)
	{
		readBase(val);
	}

	public IData getAsData()
	{
		return baseData();
	}

	public void setFromData(IData val)
	{
		readBase(val);
	}

	private Values baseData()
	{
		// A null name, package or type is written as a null entry under its key.
		Object o[][]=
		{
			{KEY_NSN_NSNAME, (name!=null)?(name.toString()):(null)},
			{KEY_NSN_PACKAGE, (pkg!=null)?(pkg.getName()):(null)},
			{KEY_NSN_TYPE, (ntype!=null)?(ntype.getType()):(null)},
			{KEY_NSN_COMMENT, comment},
			{KEY_NSN_HINTS, hints}
		};
		return new Values(o);
	}

	private void readBase(IData val)
	{
		IDataCursor ic= val.getCursor();
		Object n= IDataUtil.get(ic, KEY_NSN_NSNAME);
		// Takes either an NSName object or its string form. A missing or empty name becomes null
		// through NSName.create.
		name= (n instanceof NSName)?((NSName)n):(NSName.create((n==null)?(null):(n.toString())));
		Object p= IDataUtil.get(ic, KEY_NSN_PACKAGE);
		// When there is no namespace to resolve a package name in, the package keeps its former
		// value.
		if(p instanceof NSPackage) pkg= (NSPackage)p;
		else if(p!=null && ns!=null) pkg= ns.getPackage(p.toString());
		Object t= IDataUtil.get(ic, KEY_NSN_TYPE);
		// A type already set is never replaced by the one in the data.
		if(ntype==null && t!=null) ntype= (t instanceof NSType)?((NSType)t):(NSType.create(t.toString()));
		comment= IDataUtil.getString(ic, KEY_NSN_COMMENT);
		Object h= IDataUtil.get(ic, KEY_NSN_HINTS);
		// A hints entry that is not IData, or a missing one, sets the hints to null.
		hints= (h instanceof IData)?(Values.use((IData)h)):(null);
		ic.destroy();
	}

	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}

	/** A copy that does not share its hints with this node. */
	public Object deepClone()
	{
		NSNode clone= (NSNode)clone();
		// Without this copy, the clone and the original would share one hints map.
		if(hints!=null) clone.hints= new Values().copyFrom(hints);
		return clone;
	}

	public int compare(Sortable other, boolean reverse, int column)
	{
		NSName o= ((NSNode)other).name;
		// Compares full names without regard to case, and the column is ignored. String.valueOf
		// turns a null name into "null" so it still compares; for example, "a:B" sorts before
		// "a:c".
		int c= String.valueOf(name).compareToIgnoreCase(String.valueOf(o));
		return reverse?(-c):(c);
	}

	public String toString()
	{
		return String.valueOf(name);
	}
}
