/*
 * Boxes a boolean array element by element into a same-length Boolean array; null input returns
 * null.
 */
package com.zallador.lang;

public class BooleanExt 
{
	public static Boolean[] toBooleanArray(boolean[] ary)
	{
		if (ary == null)
			return(null);
		
		Boolean booleanAry[] = new Boolean[ary.length];
		
		for (int ai=0; ai < ary.length; ai++)
			booleanAry[ai] = Boolean.valueOf(ary[ai]);

		return(booleanAry);		
	}
}
