package com.wm.util;

/**
 * The Java classes an Object field can be constrained to, indexed by their
 * wrapper type code.
 */
public class JavaWrapperType {

	static final String[] NAMES = { "UNKNOWN", "java.lang.Boolean", "java.lang.Byte", "java.lang.Character",
			"java.lang.Double", "java.lang.Float", "java.lang.Integer", "java.lang.Long", "java.lang.Short",
			"java.util.Date", "byte []", "java.math.BigDecimal", "java.math.BigInteger", "com.wm.util.XOPObject" };

	public static String[] getNames() {
		return NAMES.clone();
	}
}
