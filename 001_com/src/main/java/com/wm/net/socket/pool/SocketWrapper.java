package com.wm.net.socket.pool;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * A client socket as the pool hands it out: new, or taken from the pool.
 */
public class SocketWrapper {

	final Socket socket;
	final String key;
	boolean isNew = true;
	long lastUsed;

	SocketWrapper(Socket socket, String key) {
		this.socket = socket;
		this.key = key;
	}

	public Socket getSocket() {
		return socket;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setSoTimeout(int timeout) throws SocketException {
		socket.setSoTimeout(timeout);
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}
}
