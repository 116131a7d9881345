package com.wm.app.b2b.client;

import com.wm.driver.comm.b2b.WmConnection;

import java.util.Map;

/**
 * Stands in for the Integration Server client context: a session with a server,
 * here a connection to the local namespace of {@link WmConnection}. Pipelines are
 * passed as maps of their top-level keys.
 */
public class Context {
	private WmConnection conn;

	/** Opens the session; only a server on this machine can be reached. */
	public void connect(String server, String user, String pass) throws ServiceException {
		conn = WmConnection.open(server);
	}

	public boolean isConnected() {
		return conn != null;
	}

	public void disconnect() {
		conn = null;
	}

	public Map<String, Object> invoke(String ifc, String svc, Map<String, Object> input) throws ServiceException {
		if (conn == null) {
			throw new ServiceException("Not connected");
		}
		return conn.invoke(ifc, svc, input);
	}
}
