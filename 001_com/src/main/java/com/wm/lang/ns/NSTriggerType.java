/*
 * Adds a trigger kind to the shared trigger node type, read either from a string or from the
 * trigger_type entry of a Values map.
 */
package com.wm.lang.ns;

import com.wm.util.Values;

/**
 * The node type of a trigger, with its kind ("broker-trigger", "jms-trigger").
 */
public class NSTriggerType extends NSType
{
	public static final String KEY_TRIGGER_TYPE= "trigger_type";
	public static final String JMS_TRIGGER= "jms-trigger";

	String triggerType;

	protected NSTriggerType(String triggerType)
	{
		super(NSTrigger.TYPE_KEY);
		this.triggerType= triggerType;
	}

	public static NSTriggerType create(String triggerType)
	{
		return new NSTriggerType(triggerType);
	}

	public static NSTriggerType create(Values values)
	{
		return new NSTriggerType(values.getString(KEY_TRIGGER_TYPE));
	}

	public boolean isJMSTrigger()
	{
		return JMS_TRIGGER.equals(triggerType);
	}

	/**
	 * Prints the kind rather than the trigger type key, and gives null when the type was made
	 * without a kind.
	 */
	public String toString()
	{
		return triggerType;
	}
}
