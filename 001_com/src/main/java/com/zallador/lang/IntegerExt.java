/*
 * Boxes an int array into a same-length Integer array; null input returns null.
 */
package com.zallador.lang;

public class IntegerExt
{
	public static Integer[] toIntegerArray(int[] ary)
	{
		if (ary == null)
			return(null);
		
		Integer byteAry[] = new Integer[ary.length];
		
		for (int ai=0; ai < ary.length; ai++)
			byteAry[ai] = Integer.valueOf(ary[ai]);

		return(byteAry);		
	}
}
