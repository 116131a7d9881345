/*
 * Null-tolerant string conversion and equality checks for any object.
 */
package com.zallador.lang;

public class ObjectExt
{
	//+++++++++++++++++++++++++++++++++++++
	// General utility routines for generic objects
	//+++++++++++++++++++++++++++++++++++++
	public static String toString(Object obj)
	{
		if (obj == null)
			return("null");
		
		// Object arrays are listed through ArrayExt instead of the default array toString;
		// primitive arrays fail this test.
		if (obj instanceof Object[])
		{
			return(ArrayExt.toString((Object[])obj));
		}
		
		return(obj.toString());	
	}
	
	public static boolean areEqual(Object a, Object b)
	{
		// Same references, including both null, are equal; if only one side is null the result is
		// false before equals is called.
		return( (a == b) ? true : 
				(a == null) ? false : 
				(b == null) ? false : a.equals(b) );
	}
}
