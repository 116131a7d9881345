package com.wm.lang.schema;

/**
 * A schema component that can describe itself as indented text.
 */
public interface WmFormattable
{
	String toFormattedString();

	/** The description, indented by <code>offset</code> levels of <code>WmTag.formatWidth</code>. */
	String toFormattedString(int offset);
}
