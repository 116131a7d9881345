/*
 * Builds its message lazily in getMessage through text, which BasisRuntimeException shares. Text
 * found in the bundle wins; otherwise the default text; otherwise the plain Throwable message when
 * there is no id; otherwise the id followed by its parameters.
 */
package com.wm.util;

/**
 * An exception identified by a message id (such as "BAC.0008.0030") looked
 * up in a resource bundle (the i18n area), with parameters and a default text
 * for when the bundle does not hold the id.
 */
public class BasisException extends Exception {
	private static final long serialVersionUID = 1L;

	String msgId;
	String i18nArea;
	String[] parms;
	String dflt;

	public BasisException() {
	}

	public BasisException(String msgId, String i18nArea) {
		this(msgId, i18nArea, null, (String) null);
	}

	public BasisException(String msgId, String i18nArea, String[] parms) {
		this(msgId, i18nArea, parms, (String) null);
	}

	public BasisException(String msgId, String i18nArea, String dflt) {
		this(msgId, i18nArea, null, dflt);
	}

	public BasisException(String msgId, String i18nArea, String[] parms, String dflt) {
		this.msgId = msgId;
		this.i18nArea = i18nArea;
		this.parms = parms;
		this.dflt = dflt;
	}

	public BasisException(Throwable thr) {
		super(thr);
	}

	public BasisException(String dfltMsg, Throwable thr) {
		super(thr);
		this.dflt = dfltMsg;
	}

	public BasisException(String msgId, String i18nArea, Throwable thr) {
		this(msgId, i18nArea, null, thr);
	}

	public BasisException(String msgId, String i18nArea, String[] parms, Throwable thr) {
		super(thr);
		this.msgId = msgId;
		this.i18nArea = i18nArea;
		this.parms = parms;
	}

	public String getMessage() {
		// For the constructors that take a cause, super.getMessage() is the cause's toString(), as
		// Throwable sets it; otherwise it is null.
		return text(msgId, i18nArea, parms, dflt, super.getMessage());
	}

	static String text(String msgId, String area, String[] parms, String dflt, String other) {
		// Uses the default locale; a null area or id makes lookup return null.
		String t = LocalizedMessage.lookup(area, msgId, BasisException.class.getClassLoader(), null);
		if (t != null) {
			// The id is prefixed even when the bundle text needs no parameters, for example
			// "[BAC.0008.0030] text".
			return "[" + msgId + "] " + LocalizedMessage.fill(t, parms, null);
		}
		if (dflt != null || msgId == null) {
			// A default text wins over the fallback; only with no id and no default is the
			// Throwable message used.
			return dflt != null ? dflt : other;
		}
		// The null bundle name forces the fallback form: id "X" with parms {"a","b"} gives "X: a,
		// b".
		return LocalizedMessage.format(null, msgId, parms, null, null);
	}
}
