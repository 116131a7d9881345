package com.wm.net;

import com.wm.util.LocalizedMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * An I/O failure of a network client, its message taken from a resource
 * bundle. An HTTP error may carry the stream of the response body.
 */
public class NetException extends IOException {
	private static final long serialVersionUID = 1L;

	private final LocalizedMessage msg;
	private transient InputStream errorStream;

	public NetException(Class bundle, String key, String sourceId) {
		this(bundle, key, sourceId, (Object[]) null);
	}

	public NetException(Class bundle, String key, String sourceId, String param) {
		this(bundle, key, sourceId, new Object[] { param });
	}

	public NetException(Class bundle, String key, String sourceId, Object[] params) {
		msg = new LocalizedMessage(bundle, key, sourceId, params);
	}

	public NetException(Class bundle, String key, String sourceId, String param, InputStream errorStream) {
		this(bundle, key, sourceId, param);
		this.errorStream = errorStream;
	}

	/** The body of the HTTP response that failed, or null. */
	public InputStream getErrorStream() {
		return errorStream;
	}

	public String getMessage() {
		return getLocalizedMessage();
	}

	public String getLocalizedMessage() {
		return msg.getLocalizedMessage((Locale) null);
	}
}
