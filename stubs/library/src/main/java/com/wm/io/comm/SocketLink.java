// Stand-in for the Integration Server socket comm link: serialized messages over a TCP socket.
package com.wm.io.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Properties;

/**
 * Stands in for the Integration Server's socket comm link: messages go over a TCP socket as
 * serialized objects, so their data must be serializable. A failed send is also told to the link
 * listener; the reader of the link reports failed receives.
 */
public class SocketLink implements ILink, ILinkParameters {
	private final Socket socket;
	private final ObjectOutputStream out;
	private ObjectInputStream in;
	private ILinkListener listener;

	public SocketLink(Socket socket) throws CommException {
		this.socket = socket;
		try {
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
		} catch (IOException e) {
			throw new CommException(e.toString());
		}
	}

	public void send(String uuid, String cmd, Properties prop, Object data) throws CommException {
		synchronized (out) {
			try {
				out.writeObject(new Message(uuid, cmd, prop, data));
				out.flush();
				out.reset();
			} catch (IOException e) {
				CommException err = new CommException(e.toString());
				if (listener != null) {
					listener.linkError(err);
				}
				throw err;
			}
		}
	}

	public synchronized IMessage receive(boolean poll) throws CommException {
		try {
			InputStream raw = socket.getInputStream();
			if (poll && (in == null || in.available() == 0) && raw.available() == 0) {
				return null;
			}
			if (in == null) {
				in = new ObjectInputStream(raw);
			}
			return (IMessage) in.readObject();
		} catch (IOException e) {
			throw new CommException(socket.isClosed() ? "BAC.0006.0023" : e.toString());
		} catch (ClassNotFoundException e) {
			throw new CommException(e.toString());
		}
	}

	public void setLinkListener(ILinkListener listener) {
		this.listener = listener;
	}

	public ILinkParameters getLinkInfo() {
		return this;
	}

	public String getHost() {
		return socket.getInetAddress().getHostAddress();
	}

	public int getPort() {
		return socket.getPort();
	}

	public void disconnect() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	public String toString() {
		return "SocketLink " + getHost() + ":" + getPort();
	}

	static final class Message implements IMessage, Serializable {
		private static final long serialVersionUID = 1L;
		private final String uuid, cmd;
		private final Properties prop;
		private final Object data;

		Message(String uuid, String cmd, Properties prop, Object data) {
			this.uuid = uuid;
			this.cmd = cmd;
			this.prop = prop;
			this.data = data;
		}

		public String getUUID() {
			return uuid;
		}

		public String getCommand() {
			return cmd;
		}

		@SuppressWarnings("unchecked")
		public <T> T getData() {
			return (T) data;
		}

		public CommException getError() {
			return null;
		}
	}
}
