package com.wm.util;

import java.util.Vector;

/**
 * A growable list of objects, accessed like a Vector.
 */
public class List extends Vector<Object> {
	private static final long serialVersionUID = 1L;
}
