package com.wm.net.socket.pool;

import com.wm.ext.iaik.IaikSecureSocket;
import com.wm.util.Debug;
import com.wm.util.Values;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keeps idle keep-alive client connections, by protocol, host and port (and,
 * for SSL, the client certificate and trust store), for reuse. The context
 * gives connectTimeout (ms), maxKeepAliveConns (per key), clientKeepAliveTimeout
 * (ms idle), and for a tunnel through a proxy isProxy, host and port of the
 * target; a SOCKS proxy under "proxy" is connected through.
 */
public class SocketPoolManager {

	public static final boolean DEBUG = Boolean.getBoolean("watt.net.socketPool.debug");

	private static final SocketPoolManager instance = new SocketPoolManager();

	private final Map<String, LinkedList<SocketWrapper>> pools = new HashMap<String, LinkedList<SocketWrapper>>();

	public static SocketPoolManager getInstance() {
		return instance;
	}

	public static void log(String msg) {
		Debug.log(0, msg);
	}

	/**
	 * Whether the exception says the connection was lost (reset, closed or
	 * ended early) rather than that the request failed.
	 */
	public static boolean isSocketFailure(IOException e, boolean reading) {
		if (e instanceof StaleSocketException || (reading && e instanceof EOFException)) {
			return true;
		}
		String m = e.getMessage() == null ? "" : e.getMessage().toLowerCase();
		return e instanceof SocketException && (m.contains("reset") || m.contains("broken pipe") || m.contains("closed")
				|| m.contains("abort"));
	}

	public SocketWrapper getSocketWrapper(String host, int port, String protocol, boolean handshake, Values context)
			throws IOException {
		return getSocketWrapper(host, port, protocol, handshake, null, context);
	}

	public SocketWrapper getSocketWrapper(String host, int port, String protocol, boolean handshake, String certKey,
			Values context) throws IOException {
		String key = protocol.toLowerCase() + "://" + host + ":" + port;
		if (context.getBoolean("isProxy")) {
			key += ">" + context.getString("host") + ":" + context.getString("port");
		}
		if (certKey != null || context.get("trustStore") != null) {
			key += "#" + certKey + "#" + context.getString("trustStore");
		}
		long idle = context.getInt("clientKeepAliveTimeout", 60000);
		synchronized (this) {
			LinkedList<SocketWrapper> pool = pools.get(key);
			while (pool != null && !pool.isEmpty()) {
				SocketWrapper w = pool.removeFirst();
				if (!w.socket.isClosed() && System.currentTimeMillis() - w.lastUsed < idle) {
					w.isNew = false;
					return w;
				}
				w.close();
			}
		}
		int timeout = context.getInt("connectTimeout", 0);
		Object proxy = context.get("proxy");
		Socket s;
		if ("https".equalsIgnoreCase(protocol)) {
			IaikSecureSocket sp = new IaikSecureSocket();
			sp.setup();
			sp.setAutoHandshake(handshake);
			s = sp.createSocket(host, port, context);
		} else {
			s = proxy instanceof Proxy && ((Proxy) proxy).type() == Proxy.Type.SOCKS ? new Socket((Proxy) proxy) : new Socket();
			s.connect(new InetSocketAddress(host, port), timeout);
		}
		return new SocketWrapper(s, key);
	}

	/**
	 * Takes a connection back for reuse, or closes it when its pool is full.
	 */
	public synchronized void release(SocketWrapper w, int maxKeepAliveConns) {
		LinkedList<SocketWrapper> pool = pools.get(w.key);
		if (pool == null) {
			pools.put(w.key, pool = new LinkedList<SocketWrapper>());
		}
		if (pool.size() >= maxKeepAliveConns || w.socket.isClosed()) {
			w.close();
			return;
		}
		w.lastUsed = System.currentTimeMillis();
		pool.addLast(w);
	}

	/**
	 * Closes the idle connections kept for the host and port.
	 */
	public synchronized void flush(String host, int port) {
		for (Iterator<LinkedList<SocketWrapper>> i = pools.values().iterator(); i.hasNext();) {
			LinkedList<SocketWrapper> pool = i.next();
			if (!pool.isEmpty() && pool.getFirst().key.contains("://" + host + ":" + port)) {
				for (SocketWrapper w : pool) {
					w.close();
				}
				i.remove();
			}
		}
	}
}
