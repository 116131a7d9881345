package com.wm.lang.schema;

import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;

/**
 * A wildcard: any element (or attribute) whose namespace the qualifier allows:
 * any namespace (0), none of the URIs (1, ##other) or one of the URIs (2).
 * Matched items are processed strictly (0), skipped (1) or laxly (2).
 */
public class Any extends Model.Base
{
	public static final int QUALIFIER_ANY= 0;
	public static final int QUALIFIER_OTHER= 1;
	public static final int QUALIFIER_LIST= 2;
	public static final int PROCESS_STRICT= 0;
	public static final int PROCESS_SKIP= 1;
	public static final int PROCESS_LAX= 2;

	int _qualifier;
	int _processContents;
	HashSet _uris;

	public static Any createAny(int min, int max)
	{
		Any a= new Any();
		a._min= min;
		a._max= max;
		return a;
	}

	public int getType()
	{
		return ANY;
	}

	public int getQualifier()
	{
		return _qualifier;
	}

	public void setQualifier(int qualifier)
	{
		_qualifier= qualifier;
	}

	public int getProcessContents()
	{
		return _processContents;
	}

	public void setProcessContents(int processContents)
	{
		_processContents= processContents;
	}

	/** The namespace URIs of the qualifier; "" stands for no namespace. */
	public HashSet getURIs()
	{
		return _uris;
	}

	public void setURIs(HashSet uris)
	{
		_uris= uris;
	}

	/** Whether the wildcard allows a name of this namespace. */
	public boolean allows(String uri)
	{
		boolean listed= _uris!=null && _uris.contains((uri==null)?(""):(uri));
		return (_qualifier==QUALIFIER_ANY) || ((_qualifier==QUALIFIER_LIST)==listed);
	}

	int matchOnce(QName[] names, int pos, int[] far)
	{
		if(names[pos]==QName.END || !allows(names[pos].getNamespace())) return -1;
		if(names[pos] instanceof QNamePacket)
			((QNamePacket)names[pos]).setMatchedByAny(_processContents);
		far[0]= Math.max(far[0], pos+1);
		return pos+1;
	}
}
