package com.wm.app.b2b.server.debugger;

/**
 * Stands in for the Integration Server flow debugger's identification of the debugging client.
 */
public class BreakPointClientData {
	private final String client;

	public BreakPointClientData(String client) {
		this.client = client;
	}

	public String toString() {
		return client;
	}
}
