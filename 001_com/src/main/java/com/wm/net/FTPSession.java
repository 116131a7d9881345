package com.wm.net;

import com.wm.net.resources.FtpExceptionBundle;
import com.wm.util.ISProxyManager;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * An FTP client session: connects and logs in when made, then lists, gets and
 * puts files (binary) over passive or active data connections. A proxy alias
 * of a SOCKS proxy carries the connections. The timeout is in seconds.
 */
public class FTPSession {

	protected String hostName;
	protected int port;
	protected boolean usingProxy;
	protected int rc;
	Socket sock;
	ServerSocket ssock;
	Socket sk;

	private String username, passwd, acct, encoding, svrEnc, proxyAlias;
	private int dport, timeout;
	private boolean active;
	private Proxy proxy;
	private String reply;
	private String id;
	private long idleTimeout;
	/**
	 * Starts at creation, so a session never used is idle from when it was made.
	 */
	private long last = System.currentTimeMillis();
	private boolean busy;

	protected FTPSession() {
	}

	public FTPSession(String serverhost, int serverport, String username, String passwd, String acct, int dport,
			boolean active, int timeout, String encoding, String svrEnc, String proxyAlias) throws ftpCException, IOException {
		init(serverhost, serverport, username, passwd, acct, dport, active, timeout, encoding, svrEnc, proxyAlias);
	}

	/**
	 * Connects, reads the greeting and logs in (USER, PASS, ACCT as asked).
	 */
	protected void init(String serverhost, int serverport, String username, String passwd, String acct, int dport,
			boolean active, int timeout, String encoding, String svrEnc, String proxyAlias) throws ftpCException, IOException {
		this.hostName = serverhost;
		this.port = serverport;
		this.username = username;
		this.passwd = passwd;
		this.acct = acct;
		this.dport = dport;
		this.active = active;
		this.timeout = timeout;
		// Names in listings default to UTF-8; commands and replies default to ISO-8859-1.
		this.encoding = encoding == null ? "UTF-8" : encoding;
		this.svrEnc = svrEnc == null ? "ISO-8859-1" : svrEnc;
		this.proxyAlias = proxyAlias;
		// Until ok is set, any exception, checked or not, closes every socket in the finally.
		boolean ok = false;
		try {
			connect();
			// 220 is the server's ready greeting.
			if (readReply() != 220) {
				forceDisconnect();
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_CONNECT_ERROR, "", reply);
			}
			preLogin();
			int code = ftpCmd("USER " + username);
			// 331 asks for a password and 332 for an account, which can follow PASS; 230 and 202
			// mean logged in.
			if (code == 331) {
				code = ftpCmd("PASS " + passwd);
			}
			if (code == 332) {
				code = ftpCmd("ACCT " + acct);
			}
			if (code != 230 && code != 202) {
				forceDisconnect();
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_LOGIN_FAILED, "", reply);
			}
			// All transfers are binary; a refused TYPE ends the session.
			check(ftpCmd("TYPE I"));
			ok = true;
		} finally {
			if (!ok) {
				forceDisconnect();
			}
		}
	}

	protected void connect() throws ftpCException {
		try {
			Values p = proxyAlias == null ? null : ISProxyManager.getProxyDetails(proxyAlias);
			// Only a proxy of protocol "socks" is used; any other alias gives a direct connection.
			usingProxy = p != null && "socks".equalsIgnoreCase(p.getString("protocol"));
			if (usingProxy) {
				// The proxy's host is left unresolved here, and its port defaults to 1080.
				proxy = new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved(p.getString("host"), p.getInt("port", 1080)));
			}
			connect(hostName, port);
		} catch (Exception e) {
			// rc of -1 marks a failed connect.
			rc = -1;
			throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_CONNECT_ERROR, "", e.toString());
		}
	}

	/** Opens the control connection. */
	protected void connect(String host, int port) throws IOException {
		sock = createSocket(host, port);
		// The timeout is in seconds; 0 waits without limit.
		sock.setSoTimeout(timeout * 1000);
	}

	Socket createSocket(String server, int port) throws IOException {
		Socket s = proxy == null ? new Socket() : new Socket(proxy);
		s.connect(new InetSocketAddress(server, port), timeout * 1000);
		return s;
	}

	ServerSocket createServerSocket(int port) throws IOException {
		return new ServerSocket(port);
	}

	Socket createClientSocket(String host, int port) throws IOException {
		return createSocket(host, port);
	}

	/** Called before logging in. */
	protected void preLogin() throws ftpCException {
	}

	/** Called before each data connection. */
	protected void preDataChannelSetup() throws ftpCException {
	}

	/** Takes the server's data connection in active mode. */
	protected void acceptDataConnection() throws IOException {
		// The server gets at most 30 seconds to connect, whatever the session timeout.
		ssock.setSoTimeout(30000);
		sk = ssock.accept();
	}

	/**
	 * Sends a command and reads its reply.
	 *
	 * @return the reply code
	 */
	public int ftpCmd(String cmd) throws IOException {
		OutputStream out = sock.getOutputStream();
		// Commands are encoded in svrEnc and each ends with CR LF.
		out.write((cmd + "\r\n").getBytes(svrEnc));
		out.flush();
		return readReply();
	}

	/** Reads a reply, of one line or of lines up to "ddd text" with the code of the first. */
	private int readReply() throws IOException {
		InputStream in = sock.getInputStream();
		StringBuilder text = new StringBuilder();
		String first = null, line;
		do {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int c;
			// One byte at a time, so nothing past the reply is taken from the stream; CR is
			// dropped and LF ends the line.
			while ((c = in.read()) >= 0 && c != '\n') {
				if (c != '\r') {
					b.write(c);
				}
			}
			// A line cut short by end of stream is still kept.
			if (c < 0 && b.size() == 0) {
				throw new IOException("FTP control connection closed");
			}
			line = b.toString(svrEnc);
			// The code is taken from the first line only.
			first = first == null ? line.substring(0, Math.min(3, line.length())) : first;
			text.append(text.length() > 0 ? "\n" : "").append(line);
		} while (!line.startsWith(first) || line.length() < 3 || (line.length() > 3 && line.charAt(3) != ' '));
		reply = text.toString();
		try {
			// A reply whose first three characters are not a number is an IOException.
			rc = Integer.parseInt(first);
		} catch (NumberFormatException e) {
			throw new IOException("Malformed FTP reply: " + reply);
		}
		return rc;
	}

	private void check(int code) throws ftpCException {
		// Only 4xx and 5xx replies fail; 1xx to 3xx pass.
		if (code >= 400) {
			throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_CMD_ERROR, "", reply);
		}
	}

	/** Opens the data connection for a transfer command and sends it. */
	private Socket openData(String cmd) throws ftpCException, IOException {
		preDataChannelSetup();
		if (active) {
			ssock = createServerSocket(dport);
			try {
				// PORT gives four bytes of the control connection's local address, then the port
				// as high and low byte: 50000 is 195,80.
				byte[] a = sock.getLocalAddress().getAddress();
				int p = ssock.getLocalPort();
				check(ftpCmd("PORT " + (a[0] & 0xff) + "," + (a[1] & 0xff) + "," + (a[2] & 0xff) + "," + (a[3] & 0xff) + "," + (p >> 8) + "," + (p & 0xff)));
				// The command goes before accept, as the server connects only after receiving it.
				check(ftpCmd(cmd));
				acceptDataConnection();
			} finally {
				// The listening socket closes whether or not a connection came; sk stays open.
				ssock.close();
			}
		} else {
			check(ftpCmd("PASV"));
			// The reply holds "(h1,h2,h3,h4,p1,p2)"; the port is p1 * 256 + p2.
			String[] n = reply.substring(reply.indexOf('(') + 1, reply.indexOf(')')).split(",");
			String host = n[0].trim() + "." + n[1].trim() + "." + n[2].trim() + "." + n[3].trim();
			if (InetAddress.getByName(host).isAnyLocalAddress()) {
				host = hostName;
			}
			sk = createClientSocket(host, Integer.parseInt(n[4].trim()) * 256 + Integer.parseInt(n[5].trim()));
			int code = ftpCmd(cmd);
			// On refusal the data socket is closed before the exception.
			if (code >= 400) {
				sk.close();
				check(code);
			}
		}
		// Reads on the data connection share the session timeout.
		sk.setSoTimeout(timeout * 1000);
		return sk;
	}

	private void closeData() throws ftpCException, IOException {
		sk.close();
		sk = null;
		// Closing the data connection ends the transfer; the server's final reply is read after
		// it, and an error reply throws.
		check(readReply());
	}

	private void begin() {
		busy = true;
	}

	private void end() {
		// Runs after every transfer, failed or not.
		busy = false;
		last = System.currentTimeMillis();
	}

	/** The names in a directory (NLST); the current one for null. */
	public String[] list(String path) throws ftpCException, IOException {
		// busy is set for the transfer and cleared in the finally, even on failure.
		begin();
		try {
			InputStream in = openData(path == null ? "NLST" : "NLST " + path).getInputStream();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// The whole listing is read before decoding; lines split on LF or CR LF and empty ones
			// are dropped.
			for (int c; (c = in.read()) >= 0;) {
				b.write(c);
			}
			closeData();
			ArrayList<String> names = new ArrayList<String>();
			for (String s : b.toString(encoding).split("\r?\n")) {
				if (s.length() > 0) {
					names.add(s);
				}
			}
			return names.toArray(new String[names.size()]);
		} finally {
			end();
		}
	}

	/** Reads a remote file into the stream (RETR). */
	public void get(String remoteFile, OutputStream out) throws ftpCException, IOException {
		begin();
		try {
			InputStream in = openData("RETR " + remoteFile).getInputStream();
			byte[] buf = new byte[8192];
			// The loop ends at end of stream, when read gives -1.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			closeData();
		} finally {
			end();
		}
	}

	/** Writes the stream to a remote file (STOR). */
	public void put(InputStream in, String remoteFile) throws ftpCException, IOException {
		begin();
		try {
			OutputStream out = openData("STOR " + remoteFile).getOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			// Flushed so every byte is sent before the data connection is closed.
			out.flush();
			closeData();
		} finally {
			end();
		}
	}

	/**
	 * Ends the session: QUIT, then the connections are closed.
	 */
	public void disconnect() throws IOException {
		try {
			// QUIT goes only over an open control connection; the sockets close even if it fails.
			if (sock != null && !sock.isClosed()) {
				ftpCmd("QUIT");
			}
		} finally {
			forceDisconnect();
		}
	}

	/** Closes the connections without a word to the server. */
	protected void forceDisconnect() {
		// Data sockets close before the control one; a failure in one close does not stop the
		// others.
		for (java.io.Closeable c : new java.io.Closeable[] { sk, ssock, sock }) {
			try {
				if (c != null) {
					c.close();
				}
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	/** The idle time (ms) after which the session may be ended; 0 for never. */
	public void setIdleTimeout(long idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	public long getIdleTimeout() {
		return idleTimeout;
	}

	/** When the session was last used (ms). */
	public long getLast() {
		return last;
	}

	public boolean isBusy() {
		return busy;
	}
}
