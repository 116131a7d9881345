/*
 * Holds the publishing settings of a document type in a Values map that is never handed out.
 * create copies its input, getValues returns a copy, and clone builds a new description from such
 * a copy. A null input to either create gives null.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * The publishing settings of a publishable document type (storage, lifetime,
 * whether clients validate before publishing).
 */
public class EventDescription implements Cloneable
{
	public static final String KEY_STORAGE_TYPE= "storageType";
	public static final String KEY_TIME_TO_LIVE= "timeToLive";
	public static final String KEY_CLIENT_VALIDATION= "clientValidation";

	Values values;

	EventDescription(Values values)
	{
		this.values= values;
	}

	public static EventDescription create(Values values)
	{
		// The copy keeps later changes to the caller's Values from reaching this description.
		return (values==null)?(null):(new EventDescription(new Values().copyFrom(values)));
	}

	public static EventDescription create(IData values)
	{
		return (values==null)?(null):(create(Values.use(values)));
	}

	public Values getValues()
	{
		return new Values().copyFrom(values);
	}

	public boolean isClientValidation()
	{
		return values.getBoolean(KEY_CLIENT_VALIDATION);
	}

	public Object clone()
	{
		return new EventDescription(getValues());
	}
}
