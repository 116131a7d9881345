package com.wm.net;

/**
 * A gateway timeout (HTTP 504) answered by a server or proxy.
 */
public class Net504Exception extends NetException {
	private static final long serialVersionUID = 1L;

	public Net504Exception(Class bundle, String key, String sourceId, String param) {
		super(bundle, key, sourceId, param);
	}
}
