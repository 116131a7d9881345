package com.wm.data;

/**
 * Unchecked, so cursor methods can throw the subclasses without declaring them. The subclasses
 * carry no message, so the class name alone identifies the error.
 */
public class XDataException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * The data is in an inconsistent state.
	 */
	public static class InconsistentXDataState extends XDataException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * An error in the element hierarchy.
	 */
	public static class HierarchyError extends XDataException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * A repeating value was accessed without an index.
	 */
	public static class RepeatingValueRequiresIndex extends XDataException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * An index into a repeating value is out of range.
	 */
	public static class IndexOutOfRange extends XDataException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * The value is not an XData structure.
	 */
	public static class ValueIsNotXData extends XDataException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * The value is neither a String nor an XData structure.
	 */
	public static class ValueIsNotStringOrXData extends XDataException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * The value is not a String array.
	 */
	public static class ValueIsNotStringArray extends XDataException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * The value is not a String.
	 */
	public static class ValueIsNotString extends XDataException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * The role is not valid.
	 */
	public static class InvalidRole extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * The current item is not an element.
	 */
	public static class CurrentItemIsNotElement extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * The cursor is not positioned on an item.
	 */
	public static class UnpositionedCursor extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Raised when the key is neither a QName nor a String
	 */
	public static class KeyIsNotQNameOrString extends XDataException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Raised when the key is not a String
	 */
	public static class KeyIsNotString extends XDataException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Raised when the key is not a QName
	 */
	public static class KeyIsNotQName extends XDataException {
		private static final long serialVersionUID = 1L;
	}

}
