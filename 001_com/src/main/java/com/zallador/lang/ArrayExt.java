/*
 * Static helpers that give arrays the collection operations of CollectionExt: most wrap the array
 * as a fixed-size list view with Arrays.asList and delegate to it, while join copies its varargs
 * into an ArrayList first.
 */
package com.zallador.lang;

import com.zallador.util.CollectionExt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ArrayExt 
{
//+++++++++++++++++++++++++++++++++++++
// General routines for arrays
//+++++++++++++++++++++++++++++++++++++
	public static String toString(Object[] ary)
	{
		return(CollectionExt.toString(Arrays.asList(ary)));
	}
	
	public static <T> String join(String str, T... values)
	{
		// Copies the varargs one by one into a growable list; a null values array would throw
		// NullPointerException in the loop.
		Collection<T> coll = new ArrayList<T>();
		
		for (T val : values)
		{
			coll.add(val);
		}

		return(CollectionExt.join(str, coll));
	}

	public static <InCollType,RetCollType> 	Collection<RetCollType> collect(
			InCollType[] ary, Closure<InCollType, RetCollType> closure)
	{
		return(CollectionExt.collect(Arrays.asList(ary), closure));
	}
	
	public static <CollType> CollType find(CollType[] ary, Closure<CollType,Boolean> closure)
	{
		return(CollectionExt.find(Arrays.asList(ary), closure));
	}
	
	public static <CollType> Collection<CollType> findAll(
			CollType[] ary, Closure<CollType,Boolean> closure)
	{
		return(CollectionExt.findAll(Arrays.asList(ary), closure));
	}
	
	public static boolean isEmpty(Object ary[])
	{
		// A null reference and a zero-length array both count as empty, so callers need no
		// separate null check.
		return ( (ary == null) || (ary.length==0) );
	}
	
	public static <T> boolean contains(T ary[], T element)
	{
		// Guards Arrays.asList, which throws on a null array; an empty array also returns false
		// without building a list.
		if (isEmpty(ary))
			return(false);
		
		List<T> list = Arrays.asList(ary);
		// List.contains compares with equals, so a null element matches a null entry.
		return(list.contains(element));
	}
}
