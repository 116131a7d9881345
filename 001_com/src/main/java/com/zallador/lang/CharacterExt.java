/*
 * Boxes a char array into a same-length Character array; null input returns null.
 */
package com.zallador.lang;

public class CharacterExt
{
	public static Character[] toCharacterArray(char[] ary)
	{
		if (ary == null)
			return(null);
		
		Character byteAry[] = new Character[ary.length];
		
		for (int ai=0; ai < ary.length; ai++)
			byteAry[ai] = Character.valueOf(ary[ai]);

		return(byteAry);		
	}
}
