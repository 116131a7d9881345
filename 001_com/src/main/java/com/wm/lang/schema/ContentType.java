package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * The content allowed for a field: a simple type (1) that checks text values,
 * or a complex type (2).
 */
public interface ContentType
{
	int getType();

	/**
	 * Checks the value; the errors found go into the workspace, a
	 * ValidationWorkspace.
	 */
	boolean validate(String value, Object workspace);

	Values getValues();

	IData getAsData();

	void setFromData(IData data);
}
