/*
 * Boxes a float array into a same-length Float array; null input returns null.
 */
package com.zallador.lang;

public class FloatExt
{
	public static Float[] toFloatArray(float[] ary)
	{
		if (ary == null)
			return(null);
		
		Float byteAry[] = new Float[ary.length];
		
		for (int ai=0; ai < ary.length; ai++)
			byteAry[ai] = Float.valueOf(ary[ai]);

		return(byteAry);		
	}
}
