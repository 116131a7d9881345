package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.Namespace;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Values;

import java.util.Locale;

/**
 * Base of the validators: runs over an instance, gathers the errors in its
 * workspace and reports them as an IData result.
 */
public abstract class Validator
{
	public static final String KEY_IS_VALID= "isValid";
	public static final String KEY_ERRORS= "errors";
	public static final String KEY_VERBOSE= "verbose";

	protected ValidationWorkspace _workspace;
	protected Namespace _ns;
	protected Locale _locale;

	public abstract IData validate() throws WMDocumentException;

	protected Locale getLocale()
	{
		return (_locale!=null)?(_locale):(Locale.getDefault());
	}

	public void setLocale(Locale locale)
	{
		_locale= locale;
		if(_workspace!=null) _workspace.setLocale(locale);
	}

	public void setVerbose(boolean verbose)
	{
		_workspace.verbose= verbose;
	}

	/** At most this many errors are reported; ValidationWorkspace.ALL_ERRORS for all. */
	public void setMaximumErrors(int maximumErrors)
	{
		_workspace.maximumErrors= maximumErrors;
	}

	/** The namespace the schemas of the instance's namespaces are looked up in. */
	public void setNamespace(Namespace ns)
	{
		_ns= ns;
	}

	/**
	 * The result: isValid ("true"/"false"), errors (pathName, errorCode, errorMessage
	 * each, at most maximumErrors unless that is ALL_ERRORS) and the verbose trace if any.
	 */
	protected IData createResult(boolean valid, Object errors, int maximumErrors, String verbose)
	{
		IData result= IDataFactory.create();
		IDataCursor c= result.getCursor();
		c.insertAfter(KEY_IS_VALID, String.valueOf(valid));
		if(errors instanceof Values[])
		{
			Values[] v= (Values[])errors;
			int n= (maximumErrors==ValidationWorkspace.ALL_ERRORS)?(v.length):(Math.min(v.length, maximumErrors));
			IData[] list= new IData[n];
			System.arraycopy(v, 0, list, 0, n);
			c.insertAfter(KEY_ERRORS, list);
		}
		if(verbose!=null)
			c.insertAfter(KEY_VERBOSE, verbose);
		c.destroy();
		return result;
	}
}
