package com.zallador.lang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringExt 
{
	public static boolean isEmpty(String str)
	{
		return((str == null) || (str.length() == 0));
	}

	public static boolean areEqual(String a, String b)
	{
		return( (a == b) ? true :
				(a == null) ? false :
				(b == null) ? false : a.equals(b) );
	}
	public static String concat(String ... strs)
	{
		StringBuilder sb = new StringBuilder();
		
		for (String str : strs)
		{
			sb.append(str);
		}
		return(sb.toString());
	}

	//---------------------------------------------------------------------------
	// Converts a string to a list, splitting on runs of any of the characters
	// in the given delimiter string
	//---------------------------------------------------------------------------
	public static List<String> toList(String str, String delim, 
			                          boolean trimWhitespace)
	{
		// Null input gives an empty, modifiable list.
		if (str == null)
			return(new ArrayList<String>());
		
		String splitStr = str;
		StringBuffer sb = new StringBuffer();
		
		// delim goes inside a regex character class: with ",;" the pattern is [,;]+, and "a,,b;c"
		// gives [a, b, c].
		sb.append('[').append(delim).append("]+");

		if (trimWhitespace)
		{
			// Remove whitespace from the beginning and end of this string
			// and separate tokens based on a series of delimiters plus whitespace
			splitStr = str.trim();
			// \s* on both sides absorbs spaces around delimiters: " a , b " with "," gives [a, b].
			sb.insert(0, "\\s*");
			sb.append("\\s*");
		}

		String pattern = sb.toString();
		String strs[] = splitStr.split(pattern);
		// The list is fixed-size and backed by the split array, so add and remove throw.
		return(Arrays.asList(strs));
	}
	

}
