/*
 * Holds an ordered list of Pair objects and derives views from it: a map from each pair's first to
 * its second, and separate lists of all firsts and all seconds, each built in list order in new
 * collections.
 */
package com.zallador.util;

import com.talrero.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Wrapper class for a list of {@link Pair} objects.
 */
public class PairList<FirstType, SecondType> extends
		ArrayList<Pair<FirstType, SecondType>> {

	public PairList(int initialCapacity) {
		super(initialCapacity);
	}

	public PairList() {
		super();
	}

	public PairList(Collection<? extends Pair<FirstType, SecondType>> c) {
		super(c);
	}

	/**
	 * A TreeMap sorts by the firsts' natural order, so they must be mutually Comparable; when
	 * firsts repeat, the later pair's second wins.
	 */
	public Map<FirstType, SecondType> asMap() {
		return asMap(new TreeMap<FirstType, SecondType>());
	}

	public Map<FirstType, SecondType> asMap(Map<FirstType, SecondType> map) {
		for (Pair<FirstType, SecondType> pair : this) {
			map.put(pair.getFirst(), pair.getSecond());
		}
		return map;
	}

	/**
	 * Get list of firsts.
	 * 
	 * @return ArrayList&lt;FirstType&gt;
	 */
	public List<FirstType> getFirsts() {
		List<FirstType> firsts = new ArrayList<FirstType>();
		for (Pair<FirstType, SecondType> pair : this) {
			firsts.add(pair.getFirst());
		}
		return firsts;
	}

	/**
	 * Get list of seconds.
	 * 
	 * @return ArrayList&lt;SecondType&gt;
	 */
	public List<SecondType> getSeconds() {
		List<SecondType> seconds = new ArrayList<SecondType>();
		for (Pair<FirstType, SecondType> pair : this) {
			seconds.add(pair.getSecond());
		}
		return seconds;
	}

}
