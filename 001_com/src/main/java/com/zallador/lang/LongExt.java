/*
 * Boxes a long array into a same-length Long array; null input returns null.
 */
package com.zallador.lang;

public class LongExt
{
	public static Long[] toLongArray(long[] ary)
	{
		if (ary == null)
			return(null);
		
		Long byteAry[] = new Long[ary.length];
		
		for (int ai=0; ai < ary.length; ai++)
			byteAry[ai] = Long.valueOf(ary[ai]);

		return(byteAry);		
	}
}
