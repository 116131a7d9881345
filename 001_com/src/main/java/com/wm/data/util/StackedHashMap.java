package com.wm.data.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Internal utility for namespace context management: a map from keys
 * (prefixes) to stacks of values, each value tagged with the context that
 * put it. A value hides the earlier values of its key until its context is
 * popped.
 */
class StackedHashMap {

	LinkedHashMap<String, ArrayList<Entry>> map = new LinkedHashMap<String, ArrayList<Entry>>();

	void put(String key, String value, int context) {
		ArrayList<Entry> stack = map.get(key);
		if (stack == null)
			map.put(key, stack = new ArrayList<Entry>());
		stack.add(new Entry(value, context));
	}

	/**
	 * Removes the values put with the given context.
	 */
	void pop(int context) {
		for (Iterator<ArrayList<Entry>> it = map.values().iterator(); it.hasNext();) {
			ArrayList<Entry> stack = it.next();
			for (int i = stack.size() - 1; i >= 0; i--)
				if (stack.get(i).context() == context)
					stack.remove(i);
			if (stack.isEmpty())
				it.remove();
		}
	}

	String get(String key) {
		ArrayList<Entry> stack = map.get(key);
		return stack == null ? null : stack.get(stack.size() - 1).value();
	}

	/**
	 * Returns the key whose visible value is the given one, the most recently
	 * put if several are; the empty key (default namespace) only if
	 * <code>includeDefault</code>.
	 */
	String getKeyForValue(String value, boolean includeDefault) {
		String key = null;
		int context = Integer.MIN_VALUE;
		for (Map.Entry<String, ArrayList<Entry>> me : map.entrySet()) {
			if (!includeDefault && me.getKey().isEmpty())
				continue;
			Entry top = me.getValue().get(me.getValue().size() - 1);
			if (value.equals(top.value()) && top.context() >= context) {
				key = me.getKey();
				context = top.context();
			}
		}
		return key;
	}
}
