/*
 * Boxes a byte array into a same-length Byte array; null input returns null.
 */
package com.zallador.lang;

public class ByteExt
{
	public static Byte[] toByteArray(byte[] ary)
	{
		if (ary == null)
			return(null);
		
		Byte byteAry[] = new Byte[ary.length];
		
		for (int ai=0; ai < ary.length; ai++)
			byteAry[ai] = Byte.valueOf(ary[ai]);

		return(byteAry);		
	}
}
