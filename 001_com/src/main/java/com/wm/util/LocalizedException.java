/*
 * Holds a LocalizedMessage that is formatted only when the message is read. Both getMessage and
 * getLocalizedMessage() use the default locale. Constructors that take no bundle leave msg null,
 * and then the plain Throwable message is used.
 */
package com.wm.util;

import java.util.Locale;

/**
 * An exception whose message is a resource bundle key and arguments,
 * formatted in the locale asked for.
 */
public class LocalizedException extends Exception {
	private static final long serialVersionUID = 1L;

	LocalizedMessage msg;

	public LocalizedException() {
	}

	public LocalizedException(String message) {
		super(message);
	}

	public LocalizedException(Throwable deepest) {
		// Copies the cause's message so getMessage has text even though msg stays null.
		super(deepest == null ? null : deepest.getMessage(), deepest);
	}

	public LocalizedException(Class bundle, String key, String sourceId) {
		// The cast picks the Object[] constructor, so the message gets no arguments.
		this(bundle, key, sourceId, (Object[]) null);
	}

	public LocalizedException(Class bundle, String key, String sourceId, String parameter) {
		this(bundle, key, sourceId, new Object[] { parameter });
	}

	public LocalizedException(Class bundle, String key, String sourceId, Object[] params) {
		// The params array is passed on as the varargs array itself, not wrapped in another array.
		msg = new LocalizedMessage(bundle, key, sourceId, params);
	}

	public LocalizedException(Class bundle, String key, String sourceId, Throwable deepest, Object[] params) {
		super(deepest);
		msg = new LocalizedMessage(bundle, key, sourceId, params);
	}

	public LocalizedException(String bundleName, String key, Object[] params, ClassLoader loader) {
		msg = new LocalizedMessage(bundleName, key, params, loader);
	}

	public LocalizedException(String bundleName, String key, ClassLoader loader) {
		this(bundleName, key, null, loader);
	}

	public String getMessage() {
		return getLocalizedMessage(null);
	}

	public String getLocalizedMessage() {
		return getLocalizedMessage(null);
	}

	public String getLocalizedMessage(Locale locale) {
		// With no bundle lookup possible, LocalizedMessage.format returns the key followed by its
		// arguments.
		return msg == null ? super.getMessage() : msg.getLocalizedMessage(locale);
	}
}
