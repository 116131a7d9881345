/*
 * Boxes a double array into a same-length Double array; null input returns null.
 */
package com.zallador.lang;

public class DoubleExt
{
	public static Double[] toDoubleArray(double[] ary)
	{
		if (ary == null)
			return(null);
		
		Double byteAry[] = new Double[ary.length];
		
		for (int ai=0; ai < ary.length; ai++)
			byteAry[ai] = Double.valueOf(ary[ai]);

		return(byteAry);		
	}
}
