package com.wm.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message kept as a resource bundle key and its arguments, formatted in the
 * locale asked for when it is read.
 */
public class LocalizedMessage {

	String bundleName;
	String key;
	String sourceId;
	Object[] args;
	ClassLoader loader;

	public LocalizedMessage(Class bundle, String key, String sourceId, Object... args) {
		this(bundle.getName(), key, args, bundle.getClassLoader());
		this.sourceId = sourceId;
	}

	public LocalizedMessage(String bundleName, String key, ClassLoader loader) {
		this(bundleName, key, (Object[]) null, loader);
	}

	public LocalizedMessage(String bundleName, String key, String arg, ClassLoader loader) {
		this(bundleName, key, new Object[] { arg }, loader);
	}

	public LocalizedMessage(String bundleName, String key, Object[] args, ClassLoader loader) {
		this.bundleName = bundleName;
		this.key = key;
		this.args = args;
		this.loader = loader;
	}

	public String getLocalizedMessage() {
		return getLocalizedMessage(null);
	}

	/**
	 * Looks the key up in the bundle for the locale (the default locale when
	 * null) and fills in the arguments. Without a bundle or key, the key and
	 * the arguments are given as they are.
	 */
	public String getLocalizedMessage(Locale locale) {
		return format(bundleName, key, args, loader, locale);
	}

	static String format(String bundleName, String key, Object[] args, ClassLoader loader, Locale locale) {
		String text = lookup(bundleName, key, loader, locale);
		if (text == null) {
			StringBuilder sb = new StringBuilder(String.valueOf(key));
			for (int i = 0; args != null && i < args.length; i++) {
				sb.append(i == 0 ? ": " : ", ").append(args[i]);
			}
			return sb.toString();
		}
		return fill(text, args, locale);
	}

	static String lookup(String bundleName, String key, ClassLoader loader, Locale locale) {
		if (bundleName == null || key == null) {
			return null;
		}
		Locale l = locale == null ? Locale.getDefault() : locale;
		try {
			return (loader == null ? ResourceBundle.getBundle(bundleName, l) : ResourceBundle.getBundle(bundleName, l, loader)).getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	static String fill(String text, Object[] args, Locale locale) {
		return args == null || args.length == 0 ? text : new MessageFormat(text, locale == null ? Locale.getDefault() : locale).format(args);
	}

	public String toString() {
		return getLocalizedMessage();
	}
}
