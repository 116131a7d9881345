package com.wm.net;

import com.wm.util.lifecycle.LifecycleListener;

import java.io.IOException;
import java.net.Socket;

/**
 * Closes the socket of a request in progress when the server shuts down.
 */
public class NetURLConnectionLifecycleListener implements LifecycleListener {

	private final Socket socket;

	public NetURLConnectionLifecycleListener(Socket socket) {
		this.socket = socket;
	}

	public void shutdown() {
		try {
			socket.close();
		} catch (IOException e) {
			// shutting down anyway
		}
	}
}
