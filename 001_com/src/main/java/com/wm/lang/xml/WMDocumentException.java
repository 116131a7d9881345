/*
 * Carries a message key from a resource bundle class, the source id and, in one constructor, a
 * single parameter, all passed straight on to LocalizedException.
 */
package com.wm.lang.xml;

import com.wm.util.LocalizedException;

/**
 * Parsing, compiling or validating an XML document failed.
 */
public class WMDocumentException extends LocalizedException
{
	private static final long serialVersionUID = 1L;

	public WMDocumentException(Class bundle, String key, String sourceId)
	{
		super(bundle, key, sourceId);
	}

	public WMDocumentException(Class bundle, String key, String sourceId, String parameter)
	{
		super(bundle, key, sourceId, parameter);
	}
}
