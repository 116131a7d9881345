/*
 * Boxes a short array into a same-length Short array; null input returns null.
 */
package com.zallador.lang;

public class ShortExt
{
	public static Short[] toShortArray(short[] ary)
	{
		if (ary == null)
			return(null);
		
		Short byteAry[] = new Short[ary.length];
		
		for (int ai=0; ai < ary.length; ai++)
			byteAry[ai] = Short.valueOf(ary[ai]);

		return(byteAry);		
	}
}
