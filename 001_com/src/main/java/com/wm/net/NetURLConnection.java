/*
 * Opens HTTP and HTTPS client connections on top of the superclass's state, and turns one request
 * into a final response stream. connect picks a route: an explicit proxy alias, proxies from
 * ISProxySelector with optional fallback to a direct socket, or a direct socket. It gets a socket
 * from the pool through getSocket and, for https, checks the peer's hostname and key purpose.
 * getInputStream drives _getInputStream, which writes the request, reads the header and loops on
 * auth challenges and redirects, reconnecting each time. The methods share the socket,
 * socketWrapper, the two streams, both headers and the connected and outputOpen flags, so a
 * connection must exist before the streams are used.
 */
package com.wm.net;

import com.zallador.net.IPAddressUtil;
import com.wm.ext.iaik.IaikSecureSocket;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.net.resources.ServerListenerExceptionBundle;
import com.wm.net.resources.ServerListenerExceptionBundle_en;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.net.socket.pool.StaleSocketException;
import com.wm.security.TrustManager;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.ISProxyManager;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.lifecycle.LifecycleListener;
import com.wm.util.lifecycle.LifecycleManager;

import iaik.security.ssl.KeyAndCert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.security.cert.X509Certificate;

/*
 * A URLConnection holds all information about
 * the HTTP connection with an URL.
 */

public class NetURLConnection extends HttpURLConnection {

	/**
	 * Message numbers passed as the second argument to the JournalLogger debug calls in this
	 * class, for example NETSVC0029 when a proxy connection fails.
	 */
	public static final int NETSVC0012 = 12;
	public static final int NETSVC0013 = 13;
	public static final int NETSVC0014 = 14;
	public static final int NETSVC0015 = 15;
	public static final int NETSVC0016 = 16;
	public static final int NETSVC0017 = 17;
	public static final int NETSVC0018 = 18;
	public static final int NETSVC0020 = 20;
	public static final int NETSVC0021 = 21;
	public static final int NETSVC0029 = 29;

	/**
	 * Cleared on each new connection in _getInputStream and set once a valid response header is
	 * read. getInputStream retries an IOException only while it is false, so a failure after the
	 * server has answered is not resent.
	 */
	private boolean responseHeaderRead = false;


	/**
	 * setPersonality reads protocol, so initialize must run after the superclass constructor.
	 */
	public NetURLConnection(URL u, Values context)
	{
		super(u, context);
		initialize(u);
	}

	public NetURLConnection(URL u)
	{
		super(u);
		initialize(u);
	}

	private void initialize(URL u)
	{
		setPersonality();
	}

	public static void init()
	{
	}


	/**
	 * Picks the port used whenever the URL has none (getPort() < 0) and whenever getValidPort
	 * cannot parse a port: 443 for https, 80 for anything else. It runs again when a redirect
	 * changes the protocol.
	 */
	private void setPersonality()
	{
		/*
		 * setting client personality
		 */
		if(protocol.equalsIgnoreCase("https")) {
			defaultPort = 443;
		} else {
			defaultPort = 80;
		}
	}

	/**
	 * Scans fields from index i onward and returns the value of the first one named exactly
	 * "WWW-Authenticate", or "" if none follows. For example, with fields [WWW-Authenticate: NTLM,
	 * WWW-Authenticate: Basic realm=x] and i = 1, it returns "Basic realm=x".
	 */
	private String findNextOccurence(HttpHeader responseHeader, int i)
	{
		String retValue = "";
		for (; i < responseHeader.getNumFields(); i++) {
			if(responseHeader.getFieldAttribute(i).equals("WWW-Authenticate")) {
				return responseHeader.getFieldValue(i);
			}
		}
		return retValue;
	}

	/**
	 * Adds Basic proxy credentials as Base64 of "user:password" in UTF-8. Nothing is added when
	 * there is no proxy or the username is null or empty. For example, user "u" and password "p"
	 * give "Basic dTpw".
	 */
	private void setProxyAuthorizationHeader()
	{
		if(proxy != null
		&& proxy.getUsername() != null
		&& proxy.getUsername().length() > 0) {
			requestHeader.addField("Proxy-Authorization", Strings.cat("Basic ", Base64.encodeUTF8(Strings.cat(proxy.getUsername(), ":", proxy.getPassword()))));
		}
	}


	/**
	 * Makes a connection to a URL. A connection is not established
	 * unless this method is explicitly called.
	 */
	@Override
	public synchronized void connect() throws IOException
	{
		// A plain connect is a first attempt, so the pool is told this is not a retry.
		connect(false);
	}

	/**
	 * Makes a connection to a URL. A connection is not established
	 * unless this method is explicitly called.
	 */
	@Override
	public synchronized void connect(boolean isRetry) throws IOException
	{
		// Does nothing when already connected. connected is set only at the end, so any exception
		// thrown below leaves it false and the next call starts over.
		if(!connected) {

			URI uri = null;

			try {
				// The proxy selector takes a URI. A malformed URL surfaces as an IOException that
				// carries only the message.
				uri = url.toURI();
			} catch (URISyntaxException ex) {
				throw new IOException(ex.getMessage());
			}

			//Check if the alias has been set, if so, we won't override the proxy with the settings in Configuration
			if(proxyAlias == null || proxyAlias.length() == 0) {
				/*
				* Loading proxy information from the configuration file
				* as necessary.
				*/
				ISProxySelector proxyselector = ISProxySelector.getDefault();
				// Tries the selector's proxies in order. A NO_PROXY entry opens a direct socket.
				// The first proxy that opens ends the loop. A failing proxy is logged and reported
				// through connectFailed, and the next one is tried. After the last one fails, the
				// code falls back to a direct socket or rethrows.
				Iterator<Proxy> iter = proxyselector.select(uri).iterator();

				// The direct fallback is on unless this property is set to false.
				boolean fallbackToDirect = (Config.getBooleanProperty(true, "watt.net.proxy.fallbackToDirectConnection"));
				while (iter.hasNext()) {
					Proxy proxyObj = iter.next();
					if (proxyObj == Proxy.NO_PROXY) {
						usingProxy = false;
						proxy = null;
						openDirectConnection(isRetry);
						break;
					} else {
						try {
							usingProxy = true;
							// Every entry other than NO_PROXY must be an ISProxy. A failed cast is
							// not caught by the IOException handler.
							proxy = (ISProxy)proxyObj;
							// For http the request goes through the proxy as is. Any other
							// protocol is tunnelled with CONNECT inside openProxyConnection.
							if (protocol.equalsIgnoreCase("http")) {
								openProxyConnection(true, isRetry);
								break;
							} else {
								openProxyConnection(false, isRetry);
								break;
							}
						} catch(IOException ioe) {
							if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0029, 64)) {
								Object[] args = { IPAddressUtil.concatHostAndPortString(proxy.getHostName(), proxy.getPort()), ioe };
								JournalLogger.logDebugPlus(5, NETSVC0029, 64, args);
							}
							proxyselector.connectFailed(uri, proxy.address(), ioe);
							if (!iter.hasNext()) {
								//if none of the available proxies work, try a direct connection if fallbackToDirectConnection is specified.
								if (fallbackToDirect) {
									usingProxy = false;
									proxy = null;
									openDirectConnection(isRetry);
								} else {
									throw ioe;
								}
							}
						}
					}
				}
			} else {
				// With an alias, only the host bypass list can force a direct socket. An
				// IOException from setupProxyAlias or from the alias's proxy propagates with no
				// fallback.
				if(ISProxySelector.bypassProxy(url.getHost())) {
					usingProxy = false;
					proxy = null;
					openDirectConnection(isRetry);
				} else {
					usingProxy = true;
					setupProxyAlias();
					if (protocol.equalsIgnoreCase("http")) {
						openProxyConnection(true, isRetry);
					} else {
						openProxyConnection(false, isRetry);
					}
				}
			}

			// Both streams are built on whichever socket the route produced. For https through an
			// HTTP proxy, these replace the streams that openProxyConnection created for the
			// CONNECT exchange.
			inputStream = new HttpInputStream(socket.getInputStream(), responseHeader, this);
			outputStream = new HttpOutputStream(socket.getOutputStream(), requestHeader);

			if("https".equalsIgnoreCase(protocol)) {
				// a handshake that fails ends the connection here, with its own message
				if (socket instanceof iaik.security.ssl.SSLSocket)
					((iaik.security.ssl.SSLSocket) socket).startHandshake();
				// "true" rejects a hostname mismatch, "log" only logs it, and any other value
				// skips the check. The default is "true".
				String checkHostName = Config.getProperty("true", "watt.net.ssl.client.hostnameverification");
				if ("true".equals(checkHostName) || "log".equals(checkHostName)) {
					// A JDK SSLSocket is checked with the session. On a mismatch, the logged name
					// is the subject DN from index 3 to the first comma. For example,
					// "CN=host.example, O=X" gives "host.example"; with no comma it runs to the
					// end.
					if (socket instanceof SSLSocket) {
						SSLSocket sslsock = (SSLSocket) socket;
						SSLSession sslsession = sslsock.getSession();
						if (!IaikSecureSocket.getIaikHostnameVerifier().verify(url.getHost(), sslsession)) {
							X509Certificate[] certs = sslsession.getPeerCertificateChain();
							String subjectDN = certs[0].getSubjectDN().toString();
							int commaIndex = subjectDN.indexOf(",");
							Object[] args = { subjectDN.substring(3, commaIndex < 0 ? subjectDN.length() : commaIndex), url.getHost() };
							JournalLogger.logDebugPlus(1, 22, 47, args);
							if ("true".equals(checkHostName)) {
								NetException ae = new NetException(ServerListenerExceptionBundle_en.class, ServerListenerExceptionBundle.HOSTNAME_VERIFICATION_FAILED, null, args);
								throw new IOException(ae.getMessage());
							}
						}
					} else if (IaikSecureSocket.verifyHostName(url.getHost(), (iaik.security.ssl.SSLSocket) socket, checkHostName) == false) {
						// Socket is an IAIK socket implementation here.
						Object[] args = { getPeerCertificateCN(), url.getHost() };
						// For the iaik socket, the logged peer name comes from
						// getPeerCertificateCN instead of slicing the DN string.
						JournalLogger.logDebugPlus(1, 22, 47, args);
						if ("true".equals(checkHostName)) {
							NetException ae = new NetException(ServerListenerExceptionBundle_en.class, ServerListenerExceptionBundle.HOSTNAME_VERIFICATION_FAILED, null, args);
							throw new IOException(ae.getMessage());
						}
					}
				}
				// Uses the same true/log convention as hostname verification, but is off by
				// default. The peer chain comes from whichever socket type is in use.
				String checkExtendedKeyPurpose = Config.getProperty("false", "watt.security.ssl.keypurposeverification");
				if ("true".equals(checkExtendedKeyPurpose) || "log".equals(checkExtendedKeyPurpose)) {
					Certificate[] certs = null;
					if (socket instanceof SSLSocket) {
						SSLSocket sslsock = (SSLSocket) socket;
						certs = sslsock.getSession().getPeerCertificates();
					} else {
						// Socket is an IAIK socket implementation here.
						certs = ((iaik.security.ssl.SSLSocket) socket).getSession().getPeerCertificateChain();
					}
					// Logs the target host on failure, and throws only when the property is
					// "true".
					if (IaikSecureSocket.verifyExtendedKeyPurpose(certs, checkExtendedKeyPurpose) == false) {
						JournalLogger.logDebugPlus(1, 23, 47, host);
						if ("true".equals(checkExtendedKeyPurpose)) {
							NetException ae = new NetException(ServerListenerExceptionBundle_en.class, ServerListenerExceptionBundle.PURPOSE_VERIFICATION_FAILED, null);
							throw new IOException(ae.getMessage());
						}
					}
				}
			}

			connected = true;
			if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> connected=true (isRetry="+isRetry+")");
		}
	}

	/**
	 * Gets the input stream from server. A request will be initiated if
	 * it is not started yet. A header and an external message will
	 * be extracted from the input stream and stored in responseHeader
	 * and responseMessage fields.
	 * Additionally this provides handling code for stale connections
	 * such as remote server closing a connection and sending a FIN
	 * while the client has this connection in use.
	 * If using a pooled socket the reading thread gets a successful
	 * connect with the stale socket and trys to read from it; end result is
	 * a SocketException (connection reset) while reading the response header.
	 * Now this is the first read operation on this socket, so there is no
	 * way a normal process can have this error. Retry using a fresh connection
	 * in this case.
	 **/
	@Override
	public synchronized InputStream getInputStream() throws IOException
	{
		// The first attempt runs with retryAvailable true. After a qualifying failure, the second
		// attempt runs with retryAvailable false, so _getInputStream itself will not raise
		// StaleSocketException again. maxRetries is only compared with 0 here: zero turns every
		// retry off.
		boolean retriedOnce = false;
		do {
			try {
				// if not the first attempt then wait a bit
				if (retriedOnce) try { Thread.sleep(100); } catch (InterruptedException ex) {}
				return _getInputStream(!retriedOnce);
			} catch (StaleSocketException sse) {
				if (maxRetries == 0) {
					if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn>.getInputStream() not retrying because retry disabled - exception : we found this to be a stale socket while reading response header");
					throw sse;
				}
				if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** RETRY *** because we found this to be a stale socket while reading response header");
				// The pool is flushed before retrying, so the next connect is made after the stale
				// socket was detected.
				flushPool();
				retriedOnce = true;
			} catch (IOException ioe) {
				if (maxRetries == 0) {
					if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn>.getInputStream() not retrying because retry disabled - exception msg : " + ioe.getMessage());
					throw ioe;
				} else {
					// An ordinary IOException is retried only when all of these hold: this is the
					// first attempt, no response header was read, the socket came from the pool
					// and was not new, and SocketPoolManager classifies the exception as a socket
					// failure.
					if (!retriedOnce && !responseHeaderRead && socketWrapper != null && !socketWrapper.isNew()) {
						if (SocketPoolManager.isSocketFailure(ioe, true)) {
							if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** RETRY conn failure for msg(" + ioe.getMessage().toLowerCase() + ")");
							flushPool();
							retriedOnce = true;
						} else {
							if (SocketPoolManager.DEBUG) {
								SocketPoolManager.log("*** <NetURLConn>.getInputStream() not Retrying because it is not connection failure (case-1) - exception msg : " + ioe.getMessage());
								JournalLogger.logError(9998, 64, getStackTrace(ioe));
							}
							// Both branches that give up set closeSocket before rethrowing. The
							// retry branches leave it unchanged.
							closeSocket = true;
							throw ioe;
						}
					} else {
						if (SocketPoolManager.DEBUG) {
							SocketPoolManager.log("*** <NetURLConn>.getInputStream() not retrying (case-2) - " + ioe.getClass().getName() + " exception msg : " + ioe.getMessage());
							JournalLogger.logError(9998, 64, getStackTrace(ioe));
						}
						closeSocket = true;
						throw ioe;
					}
				}
			}
		} while (true);
	}

	/*
	* returns stack trace
	*/
	private String getStackTrace(Throwable t)
	{
		// Renders the full stack trace as text. It is only used for the error log when pool
		// debugging is on.
		Writer      writer  = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);

		t.printStackTrace(printWriter);

		String stackTrace = writer.toString();

		return stackTrace;
	}

	private InputStream _getInputStream(boolean retryAvailable) throws IOException
	{
		// Each pass of the loop connects if needed, sends the request, reads a header and then
		// either returns, throws or loops. Auth challenges and redirects disconnect and loop. The
		// finally block tears down the auth handler and unregisters the lifecycle listener on
		// every exit, including a successful return.
		int redirectCount = 0;
		String redir = null;
		// Guards the disconnect after an auth challenge so it happens only on the first challenge
		// in this call. Later rounds of a multi-step scheme stay on the same connection.
		boolean handshakeInProgress = false;
		LifecycleListener listener = null;
		try {
			while (true) {
				if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> starting request; (retryAvailable="+retryAvailable+") (connected="+connected+") (outputopen="+outputOpen+") (postOutput="+(postOutput==null?"null)":"not-null) (url="+(url!=null?url.toString():"null")+")"));

				if(!connected) {
					// After a redirect or challenge disconnects, this reconnects to the current
					// url and resets responseHeaderRead for the new socket.
					connect(!retryAvailable); // isRetry is the inverse of retryAvailable
					responseHeaderRead = false;  // since this is a new connection
				}

				// Registered once per call with the socket current at that moment. It is not
				// replaced when later passes reconnect.
				if(connected && listener == null) {
					listener = new NetURLConnectionLifecycleListener(socket);
					LifecycleManager.registerLifecycleListener(listener);
				}

				// The request header is regenerated only while output is not open. After a
				// redirect, a method value of 2 is reissued as method 0 so the redirected request
				// carries no body.
				if (!outputOpen) {
					int method = HttpHeader.getMethodValue(getRequestMethod());
					if (redir == null || method != 2) {
						// was not a redirect, or wasn't a POST method.
						genQuery(method);
					} else {
						// was a redirect of a POST; reissue it with method 0.
						genQuery(0);
					}

					// The stream is pointed at the current header before writing, because the
					// header object may have been replaced since the stream was built.
					outputStream.setHeader(requestHeader);
					requestHeader.write (outputStream);
					if (postOutput != null) {
						// post data is only written here when no retry is available
						if (!retryAvailable) {
							if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> calling to writePostoutput-new (outputOpen="+outputOpen+") (retryAvailable="+retryAvailable+") (postOutput!=null="+(postOutput!=null)+")");
							postOutput.writeToStream(outputStream);
						}
					}
				} else {
					// With output already open, only the stored post body is written here.
					if (postOutput != null) {
						outputStream.setHeader(requestHeader);
						postOutput.writeToStream(outputStream);
					}
				}
				// Everything written must reach the server before the response header is read.
				outputStream.flush(true);

				if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> posted request; starting to read response; ISresponseValid=" + inputStream.isResponseValid());

				// read response header
				responseHeader = new HttpHeader(2, url);
				// Each pass parses into a fresh header object bound to the stream, so fields from
				// an earlier response or challenge do not carry over.
				inputStream.setHeader (responseHeader);
				responseHeader.read(inputStream);

				// response sanity checks
				if (maxRetries == 0 && !inputStream.isResponseValid()) {
					if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> Retry disabled; response invalid throwing Connection Closed exception");
					throw new NetException (NetExceptionBundle.class, NetExceptionBundle.CONNECTION_CLOSED, "");
				}
				// An invalid response is classified in order. With retries disabled it is
				// CONNECTION_CLOSED. On a reused pooled socket with a retry still available it is
				// StaleSocketException, which getInputStream retries on a fresh connection. Any
				// other case is CONNECTION_CLOSED.
				if (retryAvailable && socketWrapper != null && !socketWrapper.isNew() && !inputStream.isResponseValid()) {
					if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> failing request; remote server closed connection without sending response");
					throw new StaleSocketException();
				}
				if (!inputStream.isResponseValid()) {
					if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> response invalid throwing Connection Closed exception");
					throw new NetException (NetExceptionBundle.class, NetExceptionBundle.CONNECTION_CLOSED, "");
				}

				// response header successfully read
				responseHeaderRead = true;  // for safety check of retry in getInputStream()

				int code = getResponseCode();
				if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> response code is : " + code);

				// A single 100 Continue is skipped by reading the next header in its place. A
				// second consecutive 100 is handled as a final code.
				if(code == 100) {
					responseHeader = new HttpHeader(2, url);
					inputStream.setHeader (responseHeader);
					responseHeader.read(inputStream);
					code = getResponseCode();
				}

				if (code == 401) {
					/**
					* Authorization Needed, trying to acquire authorization info.
					*/
					if (getAuthListener() == null) {
						// Walks the WWW-Authenticate fields and stops at the first value that the
						// current authHandler can process or that HttpAuthManager has a handler
						// for. s is left holding the last value examined. For NTLM or Negotiate,
						// the following challenge is kept as well; for example, "Negotiate" then
						// "NTLM" gives nextPrefScheme "NTLM".
						String responseChallenge = null;
						String s = null;
						String nextPrefScheme = null;  //for NTLM/Negotiate authentication
						int i = 0;
						while (responseChallenge == null && i < responseHeader.getNumFields()) {
							if (responseHeader.getFieldAttribute(i).equals("WWW-Authenticate")) {
								s = responseHeader.getFieldValue(i);

								// for NTLM/Negotiate authentication
								if(s.equalsIgnoreCase("NTLM") || s.equalsIgnoreCase("Negotiate")) {
									nextPrefScheme = findNextOccurence(responseHeader, i+1);
								}

								//if authHandler present, try using that
								if(authHandler != null && authHandler.canProcess(s)) {
									responseChallenge = s;
								} else if(HttpAuthManager.hasAuthHandler(s)) {
									responseChallenge = s;
								}
							}
							i++;
						}

						// A handler is looked up only when none exists yet. responseChallenge is
						// still null if no challenge matched.
						if(authHandler == null) {
							authHandler = HttpAuthManager.getAuthHandler(responseChallenge);
						}

						// Only TransparentAuthHandler and NTLMAuthHandler produce a header in this
						// branch. A Digest challenge, matched case-insensitively, overrides it
						// when digest authentication is enabled.
						String newAuth = null;
						if(authHandler != null) {
							if(authHandler instanceof TransparentAuthHandler)
								newAuth = ((TransparentAuthHandler)authHandler).getHttpAuth(responseChallenge, nextPrefScheme);  //for NTLM/Negotiate authentication
							else if(authHandler instanceof NTLMAuthHandler)
								newAuth = ((NTLMAuthHandler)authHandler).getHttpAuth(responseChallenge, ntlmCredentials);
						}

						if (s != null && s.toUpperCase().startsWith("DIGEST")  && isDigestAuthentication) {
							digestScheme = new DigestAuthScheme (digestUser, digestPassword, getURL(), getRequestMethod(), getContentType(), entity);
							newAuth = digestScheme.getAuthHeader (s);
						}

						// There are three outcomes. With no Cookie and no new credentials,
						// AUTH_REQUIRED is thrown with the stream attached. With new credentials,
						// they are sent. Otherwise the cookies are cleared and the request is
						// retried without them.
						if (requestHeader.getFieldValue("Cookie") == null
						&& newAuth == null) {
							throw new NetException (NetExceptionBundle.class, NetExceptionBundle.AUTH_REQUIRED, "", getResponseMessage(), inputStream);
						} else if (newAuth != null) {
							requestHeader.setField ("Authorization", newAuth);
						} else {
							// probably session expired or something, assume that this "auth" error is due to cookies.  Clear cookies and try again.
							requestHeader.clearField ("Cookie");
							removeCookie(getURL());
						}

						if(authHandler != null && authHandler.needKeepAlive())
							requestHeader.setField("Connection", "Keep-Alive");
						// Reads and discards the rest of the response one byte at a time until
						// read returns 0 or less, unless the request type is 3.
						while (requestHeader.getRequestType () != 3) {
							if (inputStream.read() <= 0)  break;
						}

						if (!handshakeInProgress) {
							handshakeInProgress = true;
							disconnect();
						}
						continue;
					} else {
						// With an auth listener, the first challenge is handed to it. The pass
						// then falls through to the shared tail below, which drains, disconnects
						// and resends with the new Authorization header.
						String newAuth = getAuthListener().getHttpAuth (responseHeader.getFieldValue("WWW-Authenticate"));
						if (newAuth == null) {
							throw new NetException (NetExceptionBundle.class, NetExceptionBundle.AUTH_REQUIRED, "", getResponseMessage(), inputStream);
						}
						requestHeader.setField ("Authorization", newAuth);
					}
				} else if (code == 407) {
					// Authorization needed for proxy server
					if (getAuthListener() == null) {
						// This is the proxy equivalent of the 401 scan, over Proxy-Authenticate
						// fields. Here any handler type may produce the header through
						// getHttpAuth.
						String responseChallenge = null;
						String s = null;
						for (int i = 0;
							responseChallenge == null
							&& i < responseHeader.getNumFields(); i++) {
							if (responseHeader.getFieldAttribute(i).equals("Proxy-Authenticate")) {
								s = responseHeader.getFieldValue(i);

								//if authHandler present, try using that
								if(authHandler != null && authHandler.canProcess(s)) {
									responseChallenge = s;
								} else if(HttpAuthManager.getAuthHandler(s) != null) {
									responseChallenge = s;
								}
							}
						}

						if(authHandler == null) {
							authHandler = HttpAuthManager.getAuthHandler(responseChallenge);
						}

						String newAuth = null;
						if(authHandler != null) {
							newAuth = authHandler.getHttpAuth(responseChallenge);
						}

						// No credentials means the proxy challenge cannot be answered. The error
						// is logged and thrown without the response stream.
						if (newAuth == null) {
							IOException ioe = new IOException("Proxy Authorization Required: " + getResponseMessage());
							JournalLogger.log(9998, 64, ioe);
							throw ioe;
						} else {
							// authHandler cannot be null here, because a non-null newAuth only
							// comes from it.
							if(authHandler.needKeepAlive()) {
								requestHeader.setField ("Proxy-Connection", "Keep-Alive");
							}

							requestHeader.setField ("Proxy-Authorization", newAuth);
							while (requestHeader.getRequestType () != 3) {
								if (inputStream.read() <= 0)  break;
							}
							if (!handshakeInProgress) {
								handshakeInProgress = true;
								disconnect();
							}
							continue;
						}
					} else {
						// On the listener path, every proxy challenge drains and disconnects, not
						// just the first. outputOpen is cleared so the header is regenerated with
						// the new credentials.
						String newAuth = getAuthListener().getHttpAuth (responseHeader.getFieldValue("Proxy-Authenticate"));
						if (newAuth == null) {
							IOException ioe = new IOException("Proxy Authorization Required: " + getResponseMessage());
							JournalLogger.logCritical(9998, 64, ioe);
							throw ioe;
						} else {
							requestHeader.setField ("Proxy-Authorization", newAuth);
							outputOpen = false;
							while (requestHeader.getRequestType () != 3) {
								if (inputStream.read() <= 0)  break;
							}
							disconnect();
							continue;
						}
					}
				} else if (code == 504) {
					// A 504 gets its own exception type, and codes 501 to 599 get a generic server
					// error that carries the code and the stream. A 500 matches neither branch and
					// continues below like any other response.
					throw new Net504Exception(NetExceptionBundle.class, NetExceptionBundle.SERVER_ERROR, "", getResponseMessage());
				} else if (code >= 501 && code < 600) {
					throw new NetException (NetExceptionBundle.class, NetExceptionBundle.SERVER_ERROR, "", code + " " + getResponseMessage(), inputStream);
				}

				// The cookie list is created on first use. Response cookies are merged under the
				// current host, which may have changed after a redirect.
				if (cookies == null) {
					setCookies(new Vector<>());
				}

				updateCookieList(cookies, responseHeader.getCookies(), getURL().getHost());
				// recompute the base URL from the response
				baseUrl = responseHeader.getBaseURL();

				// Reply must not have a body
				if (code == 204) {
					// With no body to read, the connection is dropped and the caller gets an empty
					// stream that is at end of input at once.
					if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> 204 response code!!!!!!!!!!!!!!!");
					// Close this connection and do not reuse it,
					// there is no response body to read
					disconnect();
					ByteArrayInputStream emptyByte = new ByteArrayInputStream(new byte[0]);
					return emptyByte;
				}
				// Only a 3xx response with a location field is treated as a redirect. Any other
				// code clears redir.
				if (code < 300 || code >= 400) {
					redir = null;
				} else {
					redir = responseHeader.getFieldValue("location");
				}
				if (null != redir) {
					JournalLogger.logDebugPlus(1, NETSVC0013, 64, redir);

					// The count is per call to _getInputStream. With maxRedirects 5, the sixth
					// redirect throws MAX_REDIRECTS.
					redirectCount++;
					if (redirectCount > maxRedirects) {
						throw new NetException (NetExceptionBundle.class, NetExceptionBundle.MAX_REDIRECTS, "", String.valueOf(maxRedirects));
					}
					if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> Redirecting redir=" + redir);
					url = new URL(url, redir);
					responseHeader.setField ("Connection", "close");
					String redirProtocol = url.getProtocol();
					// A protocol change, for example from http to https, drops the proxy alias so
					// the next connect selects a proxy again. defaultPort is then recomputed, here
					// to 443.
					if(!protocol.equalsIgnoreCase(redirProtocol)) {
						protocol = redirProtocol;
						proxyAlias = null;
						setPersonality();
					}
				} else if (code != 401) {
					break;
				}

				// This tail is shared by redirects and listener-handled 401s. Clearing outputOpen
				// makes the next pass regenerate the request line and headers for the current url.
				outputOpen = false;
				if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> - setting outputOpen to false; redirect?");

				requestHeader.setRequestUrl(url);
				String h = url.getHost();
				int p = url.getPort();
				// The port is added to Host only when the URL names one. For example, port 8080
				// gives "h:8080", while an implicit port leaves just "h".
				if (p > 0) h = IPAddressUtil.concatHostAndPortString(h, p);
				requestHeader.setField("Host", h);
				requestHeader.clearField("Cookie");
				requestHeader.clearField("Content-Length"); // headers don't match after redirect

				while (requestHeader.getRequestType () != 3) {
					if (inputStream.read () <= 0)  break;
				}

				// The old connection is dropped so the next pass connects to the host of the new
				// url.
				disconnect();
			} //end while

			// The stream is returned positioned after the final response header.
			return inputStream;
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			// Tearing down on every exit means handler state never carries from one call to the
			// next.
			if(authHandler != null) {
				authHandler.tearDown();
			}

			if(listener != null) {
				LifecycleManager.unregisterLifecycleListener(listener);
			}
		}
	}

	/**
	 * Returns the port in canonical decimal form, or defaultPort when the port is null or is not
	 * an integer. For example, "08080" gives "8080", while " 8080" fails to parse and gives the
	 * default.
	 */
	private String getValidPort(String port)
	{
		String validPort;

		if(port != null) {
			try {
				validPort = (Integer.valueOf(port)).toString(); //Sanity-check the port
			} catch(NumberFormatException e){
				validPort = (Integer.valueOf(defaultPort)).toString();
			}
		} else {
			validPort = (Integer.valueOf(defaultPort)).toString();
		}

		return validPort;
	}

	private void setupProxyAlias() throws IOException
	{
		// Builds the proxy from the named alias. An unknown alias, or a protocol that is neither
		// the URL's nor socks, gives PROXY_INVALID. A status other than "Enabled"
		// (case-insensitive) gives PROXY_DISABLED. The password is fetched through its handle, and
		// ftpType stays null.
		Values proxyDetails = ISProxyManager.getProxyDetails(proxyAlias);

		Object[] errArgs = { proxyAlias };

		if(proxyDetails != null) {
			String proxyProtocol = proxyDetails.getString("protocol");
			String proxyStatus = proxyDetails.getString("status");

			//check if url's protocol matches the one in the proxy alias
			if(!protocol.equalsIgnoreCase(proxyProtocol) && !"socks".equalsIgnoreCase(proxyProtocol)) {
				throw new IOException((new NetException(NetExceptionBundle.class, NetExceptionBundle.PROXY_INVALID, "", errArgs)).getLocalizedMessage());
			}

			if("Enabled".equalsIgnoreCase(proxyStatus)) {
				String proxyHost = proxyDetails.getString("host");
				String proxyPort = getValidPort(proxyDetails.getString("port"));
				String proxyUser = proxyDetails.getString("username");

				String handle = ISProxyManager.getPasswordHandle(proxyAlias);
				String proxyPass = ISProxyManager.getProxyPassword(handle);

				String ftpType = null;
				String socksVersion = null;

				if("socks".equalsIgnoreCase(proxyProtocol)) {
					// getting the socks version
					socksVersion = proxyDetails.getString("socksVersion");
				}

				// The address is left unresolved, so no lookup of the proxy host happens here. A
				// port that getValidPort could not parse has already been replaced with
				// defaultPort.
				InetSocketAddress isa = InetSocketAddress.createUnresolved(proxyHost, new Integer(proxyPort));

				if(proxyProtocol.equalsIgnoreCase("socks")) {
					proxy = new ISProxy(Proxy.Type.SOCKS, isa, proxyProtocol, proxyUser, proxyPass, ftpType, socksVersion, true);
				}
				else {
					proxy = new ISProxy(Proxy.Type.HTTP, isa, proxyProtocol, proxyUser, proxyPass, ftpType, socksVersion, true);
				}
			} else {
				throw new IOException((new NetException(NetExceptionBundle.class, NetExceptionBundle.PROXY_DISABLED, "", errArgs)).getLocalizedMessage());
			}
		} else {
			throw new IOException((new NetException(NetExceptionBundle.class, NetExceptionBundle.PROXY_INVALID, "", errArgs)).getLocalizedMessage());
		}
	}

	/**
	 * Uses a new context rather than this.context, copying only connectTimeout. SOCKS connects to
	 * the target through the proxy and adds no header. An HTTP proxy gets Proxy-Authorization.
	 * Plain http then asks the pool for a socket to the proxy with handshake true. Other protocols
	 * connect without it, so CONNECT can go out in clear before TLS starts.
	 */
	private void openProxyConnection(boolean isHTTP, boolean isRetry) throws IOException
	{
		Object[] args = new Object[2];

		// If using Socks, context should contain the information necessary to tunnel
		// through a Socks proxy except the necessary authorization parameters are
		// not handled yet and hence will not be adjusted.
		Values context = new Values();

		context.put("isProxy", "true");
		context.put("host", url.getHost());
		// A URL without a port passes -1 here. Only the getSocket calls substitute defaultPort.
		context.put("port", url.getPort());
		context.put("connectTimeout", this.context.getString("connectTimeout"));
		context.put("isRetry", Boolean.valueOf(isRetry)); // pooled socket checks differ on a retry
		context.put("proxy", proxy);

		if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0014, 64)) {
			args[0] = url.toString();
			args[1] = IPAddressUtil.concatHostAndPortString(proxy.getHostName(), proxy.getPort());
			JournalLogger.logDebugPlus(5, NETSVC0014, 64, args);
		}

		if (Proxy.Type.SOCKS == proxy.type()) {
			//using Socks tunneling, the header adjustment is skipped
			getSocket(url.getHost(), url.getPort() < 0 ? defaultPort : url.getPort(), context, true);
		} else {
			setProxyAuthorizationHeader();
			if(isHTTP) {
				//is HTTP, just set the proxy
				getSocket(proxy.getHostName(), proxy.getPort(), context, true);
			} else {
				//must do CONNECT through the proxy first
				getSocket(proxy.getHostName(), proxy.getPort(), context, false);
				responseHeader = new HttpHeader(2, url);
				inputStream = new HttpInputStream(socket.getInputStream(), responseHeader, this);
				outputStream = new HttpOutputStream(socket.getOutputStream(), requestHeader);

				int targetPort = url.getPort();
				if(targetPort < 0) {
					targetPort = defaultPort;
				}

				//if connection is new then send CONNECT to check if an https connection to that target can be established
				if(socketWrapper.isNew()) {
					outputOpen = false;
					sendConnectRequest(targetPort);
				}

				((iaik.security.ssl.SSLSocket) socket).setAutoHandshake(true);
				((iaik.security.ssl.SSLSocket) socket).startHandshake();
			}
		}

		if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0021, 64)) {
			args[0] = proxy.getHostName();
			args[1] = Integer.toString(proxy.getPort());
			JournalLogger.logDebugPlus(5, NETSVC0021, 64, args);
		}
	}

	/**
	 * Unlike the proxy path, this writes isRetry into the shared context. The log uses the host
	 * and port that getSocket stored.
	 */
	private void openDirectConnection(boolean isRetry) throws IOException
	{
		if(JournalLogger.isLogEnabledDebugPlus(5, NETSVC0015, 64)) {
			Object[] args = { url.toString() };
			JournalLogger.logDebugPlus(5, NETSVC0015, 64, args);
		}

		context.put("isRetry", Boolean.valueOf(isRetry)); // pooled socket checks differ on a retry
		getSocket(url.getHost(), url.getPort() < 0 ? defaultPort : url.getPort(), context, true);

		if(JournalLogger.isLogEnabledDebugPlus(5, NETSVC0021, 64)) {
			Object[] args = { host, Integer.toString(port) };
			JournalLogger.logDebugPlus(5, NETSVC0021, 64, args);
		}
	}

	/**
	 * Records the target in the host and port fields and adds keep-alive limits to the context.
	 * For https it also computes a client-certificate key, so the pool does not hand out sockets
	 * opened under a different client certificate.
	 */
	private void getSocket(String host, int port, Values context, boolean handshake) throws IOException
	{
		this.host = host;
		this.port = port;
		if (context == null) {
			context = new Values();
		}
		context.put("maxKeepAliveConns", maxKeepAliveConns);
		context.put("clientKeepAliveTimeout", clientKeepAliveTimeout);
		if("https".equalsIgnoreCase(protocol)) {
			certKey  = getCertKey();
		}

		// Loops only while reused pooled sockets fail setSoTimeout. Each one is closed so it is
		// not pooled again, and another is requested. A new socket that fails throws at once.
		for (;;) {
			if("https".equalsIgnoreCase(protocol)) {
				socketWrapper = socketPoolMgr.getSocketWrapper(host, port, protocol, handshake, certKey, context);
			} else {
				socketWrapper = socketPoolMgr.getSocketWrapper(host, port, protocol, handshake, context);
			}

			try {
				socketWrapper.setSoTimeout(gTimeout);
			} catch (SocketException se) {
				if (!socketWrapper.isNew()) {
					// the pooled socket is probably a stale one and needs closure.
					close(); // now the wrapper will not be re-added to the pool
					continue;
				}
				throw se;
			}
			socket = socketWrapper.getSocket();
			if (SocketPoolManager.DEBUG) SocketPoolManager.log("<NetURLConn> received socket " + socket.hashCode());
			return;
		}
	}


	/**
	 * certs[0] is the peer's own certificate. LdapName lists RDNs from the rightmost first, so
	 * "CN=a,O=b" is scanned as O=b then CN=a and gives "a". It returns "" when there is no CN or
	 * the name cannot be parsed.
	 */
	private String getPeerCertificateCN()
	{
		// this is IAIK only code; the socket is cast to an IAIK SSLSocket
		java.security.cert.X509Certificate[] certs = ((iaik.security.ssl.SSLSocket) socket).getSession().getPeerCertificateChain();
		try {
			LdapName ldapDN = new LdapName(certs[0].getSubjectX500Principal().getName());
			for (Rdn rdn : ldapDN.getRdns()) {
				if ("CN".equals(rdn.getType())) {
					return rdn.getValue().toString();
				}
			}
		} catch (InvalidNameException ine) {
			// swallow it
		}
		return "";
	}

	/**
	 * Takes the client key from the thread first and from the system properties second. The key is
	 * the first certificate's subject DN, or its issuer DN, or "*NULL_DN*", followed by "#" and
	 * the serial. For example, "CN=client" with serial 42 gives "CN=client#42". With no KeyAndCert
	 * or an empty chain, the key is null.
	 */
	private String getCertKey() {
		StringBuilder certKey = null;
		// check thread-local first and if it is not there, then get it from system properties
		Object keyAndCert = TrustManager.getKeyAndChain();
		if (keyAndCert == null) {
			keyAndCert = getKeyAndCertFromSysProps();
		}

		if(keyAndCert != null && keyAndCert instanceof KeyAndCert) {
			java.security.cert.X509Certificate[] chain = ((KeyAndCert) keyAndCert).getCertificateChain();
			if (chain != null && chain.length > 0) {
				java.security.cert.X509Certificate cert = chain[0];
				certKey = new StringBuilder();
				if (cert.getSubjectDN() != null) certKey.append(cert.getSubjectDN().toString());
				else if (cert.getIssuerDN() != null) certKey.append(cert.getIssuerDN().toString());
				else certKey.append("*NULL_DN*");
				certKey.append("#").append(cert.getSerialNumber()).toString();
			}
		}
		return (certKey == null) ? null : certKey.toString();
	}


	/**
	 * Shared by all instances and only touched while holding the class lock in
	 * getKeyAndCertFromSysProps.
	 */
	private static Object sysKeyAndCert = null;
	private static String propKeystore = null;
	private static String propAlias = null;

	/**
	 * Gets a KeyAndCert object for the key store alias and key alias
	 * set in system properties.
	 */
	private synchronized Object getKeyAndCertFromSysProps() {
		// The class lock is needed because the cache is static; the instance lock alone would let
		// two connections update it at once.
		synchronized (NetURLConnection.class) {
			String keystore = Config.getProperty("watt.security.ssl.keyStoreAlias");
			String alias = Config.getProperty("watt.security.ssl.keyAlias");
			// If either property is missing, the cached value is cleared and no client certificate
			// is used.
			if (keystore == null || alias == null) {
				sysKeyAndCert = null;
				return null;
			}
			if (keystore.equals(propKeystore) && alias.equals(propAlias)) {
				return sysKeyAndCert;
			}
			sysKeyAndCert = null;
			// Any failure while loading the entry or converting the chain leaves the result null.
			try
			{
				KeyStore.PrivateKeyEntry keyEntry = ISKeyStoreAccessorUtil.getPrivateKeyEntry(keystore,alias);
				sysKeyAndCert = new KeyAndCert(ISKeyStoreAccessorUtil.getIaikCertificates(keyEntry.getCertificateChain()),keyEntry.getPrivateKey());
			} catch (Throwable e) {
			}
			return sysKeyAndCert;
		}
	}

	/**
	 * Sends a CONNECT for targetPort and requires a 200 reply. The original request header is
	 * swapped out for a minimal one and restored afterwards, so the later real request still uses
	 * its own header. A non-200 reply throws its code and message, for example "407 Proxy
	 * Authentication Required". Either way responseHeader is left null.
	 */
	public int sendConnectRequest(int targetPort) throws IOException
	{
		if (!outputOpen) {
			// CONNECT only one line
			HttpHeader orgHdr = requestHeader;
			HttpHeader hdr = new HttpHeader(1, getURL());
			hdr.setField("User-Agent", requestHeader.getFieldValue("User-Agent"));
			hdr.setField("Accept", requestHeader.getFieldValue("Accept"));
			hdr.setField("Host", requestHeader.getFieldValue("Host"));

			// Credentials are copied only when they are present and non-empty, so the CONNECT
			// never carries an empty Authorization field.
			if (requestHeader.getFieldValue("Proxy-Authorization") != null && requestHeader.getFieldValue("Proxy-Authorization").length() > 0) {
				hdr.setField("Proxy-Authorization", requestHeader.getFieldValue("Proxy-Authorization"));
			}

			if (requestHeader.getFieldValue("Authorization") != null && requestHeader.getFieldValue("Authorization").length() > 0) {
				hdr.setField("Authorization",requestHeader.getFieldValue("Authorization"));
			}

			hdr.setField("Content-type", requestHeader.getFieldValue("Content-type"));

			requestHeader = hdr;
			requestHeader.setConnectPort(targetPort);
			requestHeader.setRequestType(4);
			requestHeader.setUsingProxy(usingProxy);
			outputStream.setHeader(requestHeader);
			requestHeader.write(outputStream);
			requestHeader = orgHdr;
		} else {
			postOutput.writeToStream(outputStream);
		}
		outputStream.flush(true);
		responseHeader.read (inputStream);

		if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0017, 64)) {
			JournalLogger.logDebugPlus(5, NETSVC0017, 64, responseHeader.getResponseMessage());
		}

		// The proxy's reply decides whether it will drop the tunnel. HTTP/1.1 with "Connection:
		// close", or HTTP/1.0 without "Keep-Alive", sets proxyConClosed.
		if (responseHeader.getResponseCode() == 200) {
			String version = responseHeader.getVersion();
			String connectionHeader = responseHeader.getFieldValue("Connection");

			if("HTTP/1.1".equalsIgnoreCase(version)) {
				// consider the connection_close header too
				if("close".equalsIgnoreCase(connectionHeader)) {
					if (SocketPoolManager.DEBUG) SocketPoolManager.log("<NetURLConn> Found Close header in HTTP 1.1 proxy response "+ socket.hashCode());
					proxyConClosed = true;
				}
			} else if("HTTP/1.0".equalsIgnoreCase(version)) {
				if(!"Keep-Alive".equalsIgnoreCase(connectionHeader)) {
					if (SocketPoolManager.DEBUG) SocketPoolManager.log("<NetURLConn> Not Found keep-alive header in HTTP 1.0 proxy response "+ socket.hashCode());
					proxyConClosed = true;
				}
			}
			responseHeader = null;
			return 0;
		}

		String error = responseHeader.getResponseCode() + " " + responseHeader.getResponseMessage();
		responseHeader = null;
		throw new IOException (error);
	}

	/**
	 * Reflects the route chosen by the last connect. It is false after a direct fallback.
	 */
	@Override
	public boolean usingProxy() {
		return usingProxy;
	}
}
