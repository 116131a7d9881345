package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A service node: something that can be invoked with a pipeline.
 */
public abstract class NSService extends NSNode
{
	public static final String TYPE_KEY= "service";
	public static final NSType TYPE= NSType.create(TYPE_KEY);

	protected NSService(Namespace ns, NSPackage pkg, NSName name, NSServiceType type)
	{
		super(ns, pkg, name, type);
	}

	public abstract IData invoke(IData pipeline) throws Exception;

	public Values invoke(Values input) throws Exception
	{
		return Values.use(invoke((IData)input));
	}
}
