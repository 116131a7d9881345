package com.wm.net;

import com.wm.util.LocalizedException;

/**
 * An FTP protocol error: the server refused a command, or the control
 * connection failed.
 */
public class ftpCException extends LocalizedException {
	private static final long serialVersionUID = 1L;

	public ftpCException(Class bundle, String key, String sourceId, String param) {
		super(bundle, key, sourceId, param);
	}
}
