package com.wm.net.socket.pool;

import java.io.IOException;

/**
 * A pooled connection turned out to be closed by the remote side.
 */
public class StaleSocketException extends IOException {
	private static final long serialVersionUID = 1L;

	public StaleSocketException() {
		super("Stale pooled connection");
	}
}
