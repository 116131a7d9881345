package com.zallador.util;

import com.zallador.lang.Closure;
import com.zallador.lang.ObjectExt;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A utility class providing additional functions to manage {@link java.util.Collection} objects.
 * 
 */
public class CollectionExt {

	/**
	 * <p>
	 * Get a string representation of the specified collection.
	 * </p>
	 * 
	 * <p>
	 * The format of the string is:
	 * </p>
	 * 
	 * <pre>
	 * [element1, element2, ...]
	 * </pre>
	 * 
	 * <p>Each element is converted to a string using <code>ObjectExt.toString(Object)</code>.</p>
	 * 
	 * @param <CollType>
	 *            The type of the collection's elements.
	 * @param coll
	 *            The collection to convert to a string.
	 * @return The string representation of the collection.
	 */
	public static <CollType> String toString(Collection<CollType> coll) {
		// An empty collection gives "[]". A null collection throws NullPointerException, because
		// join iterates it.
		String joined = join(", ", coll);
		StringBuilder sb = new StringBuilder("[");
		sb.append(joined).append(']');
		return sb.toString();
	}

	/**
	 * <p>
	 * Join elements of a collection together to create a single string.
	 * </p>
	 * 
	 * @param str
	 *            A string to inter each element.
	 * @param coll
	 *            The collection of elements to join.
	 * @return The joined string.
	 */
	public static <CollType> String join(String str,
			Collection<CollType> coll) {
		// The separator goes only between elements, never before the first or after the last. For
		// example, join("-", [a, b, c]) gives "a-b-c", and an empty collection gives "".
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		for (CollType obj : coll) {
			if (isFirst) {
				isFirst = false;
			} else {
				sb.append(str);
			}
			// ObjectExt.toString converts each element, so null elements are handled there and not
			// here.
			sb.append(ObjectExt.toString(obj));
		}
		return sb.toString();
	}

	/**
	 * <p>
	 * Collect (map) the given collection of objects to objects of another type.
	 * </p>
	 * 
	 * <p>
	 * Parameter <b>coll</b> is a collection of objects of type <b>InCollType</b>.<br/>
	 * Return value is a collection of objects of type <b>RetCollType</b>.
	 * </p>
	 * 
	 * <p>
	 * Parameter <b>closure</b> is a Closure that maps an object of type <b>InCollType</b> to an object of type
	 * <b>RetCollType</b>.
	 * </p>
	 * 
	 * <p>
	 * Example:
	 * </p>
	 * 
	 * <pre>
	 * com.wm.util.Pair&lt;String, String&gt; p1 = new Pair&lt;String, String&gt;(&quot;key1&quot;, &quot;val1&quot;);
	 * com.wm.util.Pair&lt;String, String&gt; p2 = new Pair&lt;String, String&gt;(&quot;key2&quot;, &quot;val2&quot;);
	 * List&lt;Pair&lt;String, String&gt;&gt; nameValuePairs = new ArrayList&lt;Pair&lt;String, String&gt;&gt;();
	 * nameValuePairs.add(p1);
	 * nameValuePairs.add(p2);
	 * 
	 * Closure&lt;Pair&lt;String, String&gt;, String&gt; getKeys = new Closure&lt;Pair&lt;String, String&gt;, String&gt;() {
	 * 	public String invoke(Pair&lt;String, String&gt; a) {
	 * 		return a.getFirst();
	 *  }
	 * };
	 * 
	 * Collection&lt;String&gt; keys = CollectionExt.collect(nameValuePairs, getKeys);
	 * 
	 * // Will be the list of keys from the list of pairs.
	 * System.out.println(keys); 
	 * </pre>
	 * 
	 * @param <InCollType>
	 *            The type of objects that are in the input collection.
	 * @param <RetCollType>
	 *            The type of objects that are in the returned collection.
	 * @param coll
	 *            The collection whose elements are mapped.
	 * @param closure
	 *            The closure that is invoked with each element of the given collection.
	 * @return The collection of results returned by the closure.
	 */
	public static <InCollType, RetCollType> Collection<RetCollType> collect(
			Collection<InCollType> coll, Closure<InCollType, RetCollType> closure) {
		// The result always has one entry per input element, in the input's iteration order. Null
		// results from the closure are kept.
		Collection<RetCollType> collected = new ArrayList<RetCollType>();
		for (InCollType x : coll) {
			RetCollType result = closure.invoke(x);
			collected.add(result);
		}
		return collected;
	}

	/**
	 * <p>
	 * Find the first element in a given collection that evaluates to <code>true</code> when invoked in a predicate
	 * closure.
	 * </p>
	 * 
	 * <p>
	 * Example (find the first even number in a sequence of integers):
	 * </p>
	 * 
	 * <pre>
	 * Collection&lt;Integer&gt; ints = Arrays.asList(1, 3, 5, 6, 9, 11);
	 * System.out.println(CollectionExt.find(ints, new Closure&lt;Integer, Boolean&gt;() {
	 * 	public Boolean invoke(Integer a) {
	 * 		return Boolean.valueOf(a.intValue() % 2 == 0);
	 * 	}
	 * }));
	 * </pre>
	 * 
	 * @param <CollType>
	 *            The type of the collection's elements.
	 * @param coll
	 *            The collection to find elements in.
	 * @param closure
	 *            The closure that is invoked and the elements are passed to test.
	 * @return The first element found or <code>null</code> if no object is found.
	 */
	public static <CollType> CollType find(Collection<CollType> coll,
			Closure<CollType, Boolean> closure) {
		// The search stops at the first match. The closure's Boolean is unboxed, so a closure that
		// returns null throws NullPointerException.
		for (CollType x : coll) {
			if (closure.invoke(x).booleanValue()) {
				return x;
			}
		}
		// A null result here cannot be told apart from a matching element that is itself null.
		return null;
	}

	/**
	 * <p>
	 * Find all elements in a given collection that evaluate to <code>true</code> when invoked in a predicate closure.
	 * </p>
	 * 
	 * <p>
	 * Example (find all the even numbers in sequence of integers):
	 * </p>
	 * 
	 * <pre>
	 * Collection&lt;Integer&gt; ints = Arrays.asList(1, 3, 5, 6, 9, 11);
	 * System.out.println(CollectionExt.findAll(ints, new Closure&lt;Integer, Boolean&gt;() {
	 * 	public Boolean invoke(Integer a) {
	 * 		return Boolean.valueOf(a.intValue() % 2 == 0);
	 * 	}
	 * }));
	 * </pre>
	 * 
	 * @param <CollType>
	 *            The type of the collection's elements.
	 * @param coll
	 *            The collection to find elements in.
	 * @param closure
	 *            The closure that is invoked and the elements are passed to test.
	 * @return The collection of the found elements (may be empty). Never <code>null</code>.
	 */
	public static <CollType> Collection<CollType> findAll(
			Collection<CollType> coll, Closure<CollType, Boolean> closure) {
		// The result is a new list. It keeps the input order and any duplicates, and it is empty
		// when nothing matches.
		Collection<CollType> found = new ArrayList<CollType>();
		for (CollType x : coll) {
			if (closure.invoke(x).booleanValue()) {
				found.add(x);
			}
		}
		return found;
	}

	/**
	 * <p>
	 * Check if a given collection is empty or {@code null}.
	 * </p>
	 * 
	 * @param coll
	 *            The collection to check.
	 * @return {@code true} if the given collection is {@code null} or {@link Collection#isEmpty()}; {@code false}
	 *         otherwise.
	 */
	public static <CollType> boolean isEmpty(Collection<CollType> coll) {
		// The null test must come first: the short-circuit keeps isEmpty() from being called on
		// null.
		return coll == null || coll.isEmpty();
	}

}
