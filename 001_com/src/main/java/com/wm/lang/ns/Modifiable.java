package com.wm.lang.ns;

/**
 * A node that may be locked against editing.
 */
public interface Modifiable
{
	boolean isModifiable();

	void setModifiable(boolean modifiable);
}
