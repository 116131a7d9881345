/*
 * Base of the HTTP client connection: the constructor reads limits from Config and credentials
 * from the context or the URL's user info, and genQuery fills the request header before sending.
 * The body is buffered in PostOutputStream so a retry can send it again. Cookies are kept as "host
 * name=value" strings, and disconnect decides whether the socket goes back to the pool or is
 * closed. Subclasses supply connect(boolean).
 */
package com.wm.net;

import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.net.socket.pool.SocketWrapper;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.Values;
import com.zallador.net.IPAddressUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

/**
 * The HTTP client engine under NetURLConnection: the request and response
 * headers, the pooled connection and its streams, proxy, cookies and the
 * authentication state. The context may hold proxyAlias, timeout (read
 * timeout, ms), connectTimeout, trustStore/keyStore/alias (SSL stores),
 * authListener (an HttpAuthHandler asked first), and user, pass and authType
 * (Basic, the default, sent at once; Digest or NTLM, sent when challenged).
 */
public abstract class HttpURLConnection extends java.net.HttpURLConnection {

	/** The request body, kept so that it can be sent again. */
	protected static class PostOutputStream extends ByteArrayOutputStream {
		/**
		 * Hands the buffered bytes to writeBody, which sets Content-Length to their count and
		 * sends the header first if it has not gone yet.
		 */
		void writeToStream(HttpOutputStream out) throws IOException {
			out.writeBody(buf, 0, count);
		}
	}

	protected Values context;
	protected String protocol;
	protected int defaultPort;
	protected String host;
	protected int port;
	protected String proxyAlias;
	protected ISProxy proxy;
	protected boolean usingProxy;
	protected boolean proxyConClosed;
	protected HttpHeader requestHeader;
	protected HttpHeader responseHeader;
	protected HttpInputStream inputStream;
	protected HttpOutputStream outputStream;
	protected PostOutputStream postOutput;
	protected boolean outputOpen;
	protected Socket socket;
	protected SocketWrapper socketWrapper;
	protected SocketPoolManager socketPoolMgr = SocketPoolManager.getInstance();
	protected boolean closeSocket;
	protected String certKey;
	protected int gTimeout;
	protected int maxRetries;
	protected int maxRedirects;
	protected int maxKeepAliveConns;
	protected int clientKeepAliveTimeout;
	protected HttpAuthHandler authHandler;
	protected String[] ntlmCredentials;
	protected boolean isDigestAuthentication;
	protected String digestUser;
	protected String digestPassword;
	protected DigestAuthScheme digestScheme;
	protected byte[] entity;
	protected Vector<String> cookies;
	protected URL baseUrl;

	protected HttpURLConnection(URL u, Values context) {
		super(u);
		this.context = context == null ? new Values() : context;
		protocol = u.getProtocol();
		requestHeader = new HttpHeader(HttpHeader.REQUEST, u);
		// Host carries a port only when the URL names one; IPAddressUtil joins the host and port.
		requestHeader.setField("Host", u.getPort() > 0 ? IPAddressUtil.concatHostAndPortString(u.getHost(), u.getPort()) : u.getHost());
		proxyAlias = this.context.getString("proxyAlias");
		gTimeout = this.context.getInt("timeout", Config.timeout());
		maxRetries = Config.getIntProperty(1, "watt.net.retries");
		maxRedirects = Config.maxRedirects;
		maxKeepAliveConns = Config.getIntProperty(5, "watt.net.maxClientKeepaliveConns");
		clientKeepAliveTimeout = Config.getIntProperty(60000, "watt.net.clientKeepaliveTimeout");
		String user = this.context.getString("user");
		String pass = this.context.getString("pass");
		String authType = this.context.getString("authType");
		// When the context gives no user, the URL's user info supplies both: "u:s" splits at the
		// first colon, and info without a colon gives an empty password.
		if (user == null && u.getUserInfo() != null) {
			int colon = u.getUserInfo().indexOf(':');
			user = colon < 0 ? u.getUserInfo() : u.getUserInfo().substring(0, colon);
			pass = colon < 0 ? "" : u.getUserInfo().substring(colon + 1);
		}
		// Digest and NTLM credentials wait for a challenge; any other authType with a user sends
		// Basic at once, a null pass counting as empty.
		if ("Digest".equalsIgnoreCase(authType)) {
			isDigestAuthentication = true;
			digestUser = user;
			digestPassword = pass;
		} else if ("NTLM".equalsIgnoreCase(authType)) {
			ntlmCredentials = new String[] { user, pass };
			authHandler = new NTLMAuthHandler();
		} else if (user != null) {
			requestHeader.setField("Authorization", "Basic " + Base64.encodeUTF8(user + ":" + (pass == null ? "" : pass)));
		}
	}

	protected HttpURLConnection(URL u) {
		this(u, null);
	}

	public abstract void connect(boolean isRetry) throws IOException;

	/**
	 * Fills in the request header for the method (a HttpHeader request type).
	 */
	protected void genQuery(int method) {
		requestHeader.setRequestType(method);
		requestHeader.setRequestUrl(url);
		// The absolute URL is written as the target only for an HTTP proxy carrying plain http;
		// https through a proxy keeps the path form.
		requestHeader.setUsingProxy(usingProxy && proxy != null && proxy.type() == Proxy.Type.HTTP && "http".equalsIgnoreCase(protocol));
		if (requestHeader.getFieldValue("User-Agent") == null) {
			requestHeader.setField("User-Agent", Config.getProperty("Mozilla/4.0 [en] (WinNT; I)", "watt.net.userAgent"));
		}
		if (requestHeader.getFieldValue("Accept") == null) {
			requestHeader.setField("Accept", "*/*");
		}
		if (requestHeader.getFieldValue("Connection") == null) {
			requestHeader.setField("Connection", "Keep-Alive");
		}
		if (Config.useCookies && cookies != null && requestHeader.getFieldValue("Cookie") == null) {
			StringBuilder sb = new StringBuilder();
			for (String c : cookies) {
				// Only entries stored for this exact host are joined with their prefix stripped,
				// so "h a=1" and "h b=2" give "a=1; b=2"; when none match, the null value clears
				// the field.
				if (c.startsWith(url.getHost() + " ")) {
					sb.append(sb.length() > 0 ? "; " : "").append(c.substring(url.getHost().length() + 1));
				}
			}
			requestHeader.setField("Cookie", sb.length() > 0 ? sb.toString() : null);
		}
		// entity keeps a snapshot of the body written so far; Content-Length is set here only for
		// PUT (1) and POST (2).
		entity = postOutput == null ? null : postOutput.toByteArray();
		if (postOutput != null && (method == 1 || method == 2)) {
			requestHeader.setField("Content-Length", String.valueOf(postOutput.size()));
		}
	}

	public synchronized OutputStream getOutputStream() throws IOException {
		// Writing a body turns a GET into a POST; the first call connects and builds the header,
		// and later calls return the same buffer.
		if ("GET".equals(method)) {
			method = "POST";
		}
		if (!outputOpen) {
			connect();
			postOutput = new PostOutputStream();
			genQuery(HttpHeader.getMethodValue(method));
			outputOpen = true;
		}
		return postOutput;
	}

	protected HttpAuthHandler getAuthListener() {
		Object l = context.get("authListener");
		return l instanceof HttpAuthHandler ? (HttpAuthHandler) l : null;
	}

	protected void setCookies(Vector<String> cookies) {
		this.cookies = cookies;
	}

	/**
	 * Keeps the cookies (name=value) the host set, replacing those of the same
	 * name.
	 */
	protected void updateCookieList(Vector<String> list, Vector<String> set, String host) {
		for (String c : set) {
			int eq = c.indexOf('=');
			// The prefix ends after the '=' so that a=1 replaces a=0 but not ab=0, while a cookie
			// without '=' matches by its whole text; with host h and "h a=0" in the list, setting
			// a=1 leaves "h a=1".
			String prefix = host + " " + (eq < 0 ? c : c.substring(0, eq + 1));
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).startsWith(prefix)) {
					list.remove(i);
				}
			}
			list.add(host + " " + c);
		}
	}

	protected void removeCookie(URL u) {
		for (int i = cookies == null ? -1 : cookies.size() - 1; i >= 0; i--) {
			if (cookies.get(i).startsWith(u.getHost() + " ")) {
				cookies.remove(i);
			}
		}
	}

	public int getResponseCode() throws IOException {
		if (responseHeader == null) {
			getInputStream();
		}
		return responseHeader.getResponseCode();
	}

	public String getResponseMessage() throws IOException {
		return responseHeader == null ? null : responseHeader.getResponseMessage();
	}

	public String getHeaderField(String name) {
		return responseHeader == null ? null : responseHeader.getFieldValue(name);
	}

	public String getHeaderFieldKey(int n) {
		// Key n maps to field n-1 because index 0 is the status line, which has no key.
		return responseHeader == null || n < 1 || n > responseHeader.getNumFields() ? null : responseHeader.getFieldAttribute(n - 1);
	}

	public String getHeaderField(int n) {
		if (responseHeader == null || n > responseHeader.getNumFields()) {
			return null;
		}
		// Index 0 rebuilds the status line, for example HTTP/1.1 200 OK.
		return n == 0 ? responseHeader.getVersion() + " " + responseHeader.getResponseCode() + " " + responseHeader.getResponseMessage()
				: responseHeader.getFieldValue(n - 1);
	}

	public void setRequestProperty(String key, String value) {
		requestHeader.setField(key, value);
	}

	public void addRequestProperty(String key, String value) {
		requestHeader.addField(key, value);
	}

	public String getRequestProperty(String key) {
		return requestHeader.getFieldValue(key);
	}

	/**
	 * Ends the exchange: a connection whose response was read to its end and
	 * that the server keeps open goes back to the pool; others are closed.
	 */
	public void disconnect() {
		if (socketWrapper != null) {
			String c = responseHeader == null ? null : responseHeader.getFieldValue("Connection");
			// Without a Connection field, an HTTP/1.1 response counts as keep-alive and any other
			// version does not; with the field, only Keep-Alive keeps the socket.
			boolean keep = responseHeader != null && (c == null ? "HTTP/1.1".equals(responseHeader.getVersion()) : c.equalsIgnoreCase("Keep-Alive"));
			// Pooling also needs the body read to its end, so that the next response on the socket
			// does not begin among this one's leftover bytes; maxKeepAliveConns is passed as the
			// pool's limit.
			if (keep && !closeSocket && !proxyConClosed && inputStream != null && inputStream.atEnd()) {
				socketPoolMgr.release(socketWrapper, maxKeepAliveConns);
			} else {
				socketWrapper.close();
			}
			socketWrapper = null;
		}
		connected = false;
	}

	/** Closes the connection without pooling it. */
	protected void close() {
		if (socketWrapper != null) {
			socketWrapper.close();
			socketWrapper = null;
		}
		connected = false;
	}

	/** Closes the connection and the idle ones to the same host, for a fresh start. */
	protected void flushPool() {
		close();
		// Also drops the idle pooled sockets to the same host and port, and clears outputOpen so
		// the next getOutputStream builds the request again.
		socketPoolMgr.flush(host, port);
		outputOpen = false;
	}
}
