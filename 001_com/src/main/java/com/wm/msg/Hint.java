/*
 * A closed set of hints: the names come from Filter constants, the private constructor allows no
 * other instances, and OTHERS, having no name, prints as {hint:other}.
 */
package com.wm.msg;

/**
 * A delivery hint attached to a filter as "{hint:Name=true}".
 */
public final class Hint {
	public static final Hint DeadLetterQueue_TRUE = new Hint(Filter.DEAD_LETTER_QUEUE);
	public static final Hint LocalOnly_TRUE = new Hint(Filter.LOCAL_ONLY);
	public static final Hint IncludeDeliver_TRUE = new Hint(Filter.INCLUDE_DELIVER);
	public static final Hint OTHERS = new Hint(null);

	private final String name;

	private Hint(String name) {
		this.name = name;
	}

	public String toString() {
		return name == null ? "{hint:other}" : "{hint:" + name + "=true}";
	}
}
