package com.wm.lang.schema.datatype;

import com.wm.lang.ns.NSException;

/**
 * The first datatype family. Its names map onto the second family
 * (<code>com.wm.lang.schema.datatypev2</code>), which does the work; a type of
 * this family says "dtVersion1" as its version.
 */
public abstract class Datatype extends com.wm.lang.schema.datatypev2.Datatype
{
	public String getVersion()
	{
		return "dtVersion1";
	}

	/**
	 * Creates the built-in datatype of the given name.
	 *
	 * @exception NSException Not a built-in datatype name.
	 */
	public static com.wm.lang.schema.datatypev2.Datatype create(String type) throws NSException
	{
		return com.wm.lang.schema.datatypev2.Datatype.create(type);
	}
}
