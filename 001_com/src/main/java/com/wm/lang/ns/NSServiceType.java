/*
 * Adds a service's implementation kind and subtype to the shared "service" node type. One factory
 * takes both strings directly; the other reads them from the svc_type and svc_subtype entries of a
 * Values map. The is-methods test only the kind.
 */
package com.wm.lang.ns;

import com.wm.util.Values;

/**
 * The node type of a service, with its implementation kind
 * ("flow", "java", "spec", ...) and subtype.
 */
public class NSServiceType extends NSType
{
	public static final String KEY_SVC_TYPE= "svc_type";
	public static final String KEY_SVC_SUBTYPE= "svc_subtype";

	String svcType;
	String svcSubtype;

	protected NSServiceType(String svcType, String svcSubtype)
	{
		// The base key is always the service key, and NSType equality uses only that key, so a
		// flow and a java service type compare equal.
		super(NSService.TYPE_KEY);
		this.svcType= svcType;
		this.svcSubtype= svcSubtype;
	}

	public static NSServiceType create(String svcType, String svcSubtype)
	{
		return new NSServiceType(svcType, svcSubtype);
	}

	public static NSServiceType create(Values values)
	{
		return new NSServiceType(values.getString(KEY_SVC_TYPE), values.getString(KEY_SVC_SUBTYPE));
	}

	public boolean isFlowService()
	{
		return "flow".equals(svcType);
	}

	public boolean isJavaService()
	{
		return "java".equals(svcType);
	}

	public boolean isSpecService()
	{
		return "spec".equals(svcType);
	}
}
