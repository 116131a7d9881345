package com.zallador.util;

import com.zallador.lang.Closure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A utility class specialized for {@link java.util.List} objects.
 * 
 */
public class ListExt extends CollectionExt {

	/**
	 * @see CollectionExt#collect(Collection, Closure)
	 * 
	 * Example:
	 * 
	 * <pre>
	 * com.wm.util.Pair&lt;String, String&gt; p1 = new Pair&lt;String, String&gt;(&quot;key1&quot;, &quot;val1&quot;);
	 * com.wm.util.Pair&lt;String, String&gt; p2 = new Pair&lt;String, String&gt;(&quot;key2&quot;, &quot;val2&quot;);
	 * List&lt;Pair&lt;String, String&gt;&gt; nameValuePairs = new ArrayList&lt;Pair&lt;String, String&gt;&gt;();
	 * nameValuePairs.add(p1);
	 * nameValuePairs.add(p2);
	 * 
	 * Closure&lt;Pair&lt;String, String&gt;, String&gt; getKeys = new Closure&lt;Pair&lt;String, String&gt;, String&gt;() {
	 * public String invoke(Pair&lt;String, String&gt; a) {
	 * 		return a.getFirst();
	 * }
	 * };
	 * 
	 * List&lt;String&gt; keys = ListExt.collect(nameValuePairs, getKeys);
	 * 
	 * // Will be the list of keys from the list of pairs.
	 * System.out.println(keys);
	 * </pre>
	 */
	public static <InCollType, RetCollType> List<RetCollType> collect(
			Collection<InCollType> coll, Closure<InCollType, RetCollType> closure) {
		// This behaves like CollectionExt.collect but is typed as List. As a static method it
		// hides that method rather than overriding it, so the static type chosen decides which one
		// runs.
		List<RetCollType> collected = new ArrayList<RetCollType>();
		for (InCollType x : coll) {
			RetCollType result = closure.invoke(x);
			collected.add(result);
		}
		return collected;
	}

	/**
	 * Add the given elements to the given list.
	 */
	public static <T> List<T> add(List<T> list, T... a) {
		// Elements are appended in argument order, and the same list is returned for chaining. The
		// list must support add, so for example an Arrays.asList list throws
		// UnsupportedOperationException.
		for (T el : a) {
			list.add(el);
		}
		return list;
	}

}
