// Stand-in for iSaSiLk's SSLSocket: a socket that carries plain data until its handshake and TLS after it,
// through a JSSE socket (from its SSLContext's SSLSocketFactory) layered over the same connection. With
// auto handshake on (the default) the first read or write starts the handshake.
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.SSLSession;

public class SSLSocket extends Socket
{
	private final Socket plain;
	private final SSLContext context;
	private final String host;
	private final int port;
	private boolean clientMode;
	private boolean autoHandshake = true;
	private volatile javax.net.ssl.SSLSocket ssl;
	private final InputStream in = new In();
	private final OutputStream out = new Out();

	/** Connects to host:port. */
	public SSLSocket(String host, int port, SSLContext context) throws IOException {
		this(new Socket(host, port), context, host, port);
	}

	/** Runs over a connected socket; host and port name the peer (host may be null). */
	public SSLSocket(Socket socket, SSLContext context, String host, int port) {
		this.plain = socket;
		this.context = context;
		this.host = host != null ? host : socket.getInetAddress().getHostAddress();
		this.port = port;
		this.clientMode = !(context instanceof SSLServerContext);
	}

	public void setUseClientMode(boolean client) {
		clientMode = client;
	}

	public void setAutoHandshake(boolean auto) {
		autoHandshake = auto;
	}

	/** Runs the handshake; once done, later calls do nothing. */
	public synchronized void startHandshake() throws IOException {
		if (ssl != null)
			return;
		javax.net.ssl.SSLSocket s = (javax.net.ssl.SSLSocket) context.getSocketFactory().createSocket(plain, host, port, true);
		s.setUseClientMode(clientMode);
		s.startHandshake();
		ssl = s;
		SSLSession session = s.getSession();
		context.debug("SSL handshake with " + host + ":" + port + " done: " + session.getProtocol() + ", "
				+ session.getCipherSuite());
	}

	/** The session, after running the handshake if it has not run; null if it fails. */
	public Session getSession() {
		try {
			startHandshake();
		} catch (IOException e) {
			context.debug("SSL handshake with " + host + ":" + port + " failed: " + e.getMessage());
			return null;
		}
		return new Session(ssl.getSession());
	}

	private synchronized Socket current() throws IOException {
		if (ssl == null && autoHandshake)
			startHandshake();
		return ssl != null ? ssl : plain;
	}

	private Socket now() {
		Socket s = ssl;
		return s != null ? s : plain;
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public void close() throws IOException {
		now().close();
	}

	public boolean isClosed() { return plain.isClosed(); }
	public InetAddress getLocalAddress() { return plain.getLocalAddress(); }
	public void setSoTimeout(int timeout) throws SocketException { plain.setSoTimeout(timeout); }
	public String toString() { return "SSLSocket[" + plain + (ssl != null ? ", TLS]" : "]"); }

	private final class In extends InputStream
	{
		public int read() throws IOException {
			return current().getInputStream().read();
		}

		public int read(byte[] b, int off, int len) throws IOException {
			return current().getInputStream().read(b, off, len);
		}

		public int available() throws IOException {
			return now().getInputStream().available();
		}

		public void close() throws IOException {
			SSLSocket.this.close();
		}
	}

	private final class Out extends OutputStream
	{
		public void write(int b) throws IOException {
			current().getOutputStream().write(b);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			current().getOutputStream().write(b, off, len);
		}

		public void flush() throws IOException {
			now().getOutputStream().flush();
		}

		public void close() throws IOException {
			SSLSocket.this.close();
		}
	}
}
