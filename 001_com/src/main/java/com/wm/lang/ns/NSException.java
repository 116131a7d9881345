/*
 * A namespace failure with either a plain message or a bundle class, key and source id.
 */
package com.wm.lang.ns;

import com.wm.util.LocalizedException;

/**
 * A namespace operation failed.
 */
public class NSException extends LocalizedException
{
	private static final long serialVersionUID = 1L;

	public NSException(String message)
	{
		super(message);
	}

	public NSException(Class bundle, String key, String sourceId)
	{
		super(bundle, key, sourceId);
	}
}
