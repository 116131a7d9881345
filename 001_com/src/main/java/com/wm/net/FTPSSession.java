package com.wm.net;

import com.wm.ext.iaik.IaikSecureSocket;
import com.wm.ext.iaik.SecureRandomProvider;
import com.wm.net.resources.FtpExceptionBundle;
import com.wm.security.wmTrustDecider;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.text.Strings;

import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * An FTP client session that secures the control channel and,
 * optionally, the data channel with SSL/TLS.
 */

public final class FTPSSession extends FTPSession {

	// constants for the AUTH command
    public static final String AUTH_SSL  = "SSL";
    public static final String AUTH_TLS  = "TLS";
    public static final String AUTH_TLSP = "TLS-P";

	boolean controlSecured = false; // has performed SSL auth?
	boolean secureDataChannel = false; // set to true if data should be transmitted over a secure channel
	boolean dataSecured = false; // has negotiated secure data channel?
	boolean sentProtCmdOnce = false; // has successfully sent the PROT cmd once?

	String authMechanism = AUTH_SSL;

	// IAIK specific...
	SSLServerContext context = null;
	wmTrustDecider trustDecider = null;
	// Secure socket provider using the IAIK SSL implementation.
	IaikSecureSocket clientSockProv = null;
	
	/**
	 * member variable for storing keystore information
	 */
	private String keystoreAlias;
	
	
	/**
	 * alias of the key to use from the keystore
	 */
	private String keyAlias;
	
	

	private String truststoreAlias;
	
	  static boolean sslDebug = false;
	  static {
	    sslDebug = Boolean.getBoolean("watt.ssl.iaik.debug");
	  }

	/**
	 * Construct, establish, and log in a new FTPSession.
	 *
	 * @param		serverhost		ip address or hostname of server
	 * @param		serverport		port to connect to
	 * @param		username		username for login
	 * @param		passwd			password for login
	 * @param		dport			port to make data connection on
	 * @param		active			is the connection active or passive
	 * @param		timeout			time allowed to establish connection
	 * @param		secureDataChannel programatically decide whether or not the data should be transmitted over a secure channel	
	 * @exception ftpCException		FTP protocol error exceptions
	 * @exception		java.io.IOException	Error connecting or logging in
	 *                  to FTPServer
	 */
	public FTPSSession (String serverhost,
					    int serverport,
						String username,
						String passwd,
						int dport,
						boolean active,
						int timeout,
						boolean secureDataChannel)
	throws ftpCException,
				java.io.IOException {
		this(serverhost,
			 serverport,
			 username,
			 passwd,
			 null,
			 dport,
			 active,
			 timeout,
			 null,
			 null,
			 secureDataChannel,
			 FTPSSession.AUTH_TLS,null ,null, null);
	}
	/**
	 * Construct, establish, and log in a new FTPSession.
	 *
	 * @param		serverhost		ip address or hostname of server
	 * @param		serverport		port to connect to
	 * @param		username		username for login
	 * @param		passwd			password for login
	 * @param		dport			port to make data connection on
	 * @param		active			is the connection active or passive
	 * @param		timeout			time allowed to establish connection
	 * @param		enc				default character encoding scheme for
	 *				ASCII transfer mode
	 * @param		secureDataChannel programatically decide whether or not the data should be transmitted over a secure channel	
	 * @exception ftpCException		FTP protocol error exceptions
	 * @exception		java.io.IOException	Error connecting or logging in
	 *                  to FTPServer
	 */
	public FTPSSession (String serverhost,
					    int serverport,
						String username,
						String passwd,
						int dport,
						boolean active,
						int timeout,
						String enc,
						boolean secureDataChannel)
	throws ftpCException,
		   java.io.IOException {
		this(serverhost,
			 serverport,
			 username,
			 passwd,
			 null,
			 dport,
			 active,
			 timeout,
			 enc,
			 null,
			 secureDataChannel,
			 FTPSSession.AUTH_TLS,null, null ,null);
	}
	/**
	 * Construct, establish, and log in a new FTPSession.
	 *
	 * @param		serverhost		ip address or hostname of server
	 * @param		serverport		port to connect to
	 * @param		username		username for login
	 * @param		passwd			password for login
	 * @param		acct			accounting information to send to server
	 * @param		dport			port to make data connection on
	 * @param		active			is the connection active or passive
	 * @param		timeout			time allowed to establish connection
	 * @param		enc				default character encoding scheme for
	 *				ASCII transfer mode
	 * @param		secureDataChannel programatically decide whether or not the data should be transmitted over a secure channel	
	 * @exception ftpCException		FTP protocol error exceptions
	 * @exception		java.io.IOException	Error connecting or logging in
	 *                  to FTPServer
	 */
	public FTPSSession (String serverhost,
					    int serverport,
						String username,
						String passwd,
						String acct,
						int dport,
						boolean active,
						int timeout,
						String enc,
						boolean secureDataChannel)
	throws ftpCException,
		   java.io.IOException {
		this(serverhost,
			 serverport,
			 username,
			 passwd,
			 acct,
			 dport,
			 active,
			 timeout,
			 enc,
			 null,
			 secureDataChannel,
			 FTPSSession.AUTH_TLS,null ,null, null);
	}
	/**
	 * Construct, establish, and log in a new FTPSession.
	 *
	 * @param		serverhost		ip address or hostname of server
	 * @param		serverport		port to connect to
	 * @param		username		username for login
	 * @param		passwd			password for login
	 * @param		acct			accounting information to send to server
	 * @param		dport			port to make data connection on
	 * @param		active			is the connection active or passive
	 * @param		timeout			time allowed to establish connection
	 * @param		enc				default character encoding scheme for
	 *				ASCII transfer mode
	 * @param		svrEnc			character encoding for interacting with
	 *								FTP server
	 * @param		secureDataChannel programatically decide whether or not the data should be transmitted over a secure channel		
	 * @param		authMechanism	one of AUTH_SSL, AUTH_TLS, AUTH_TLSP
	 * @param		keystoreAlias	alias of the keystore to be used
	 * @param		keyAlias	    alias of the key to be used
	 * @param		truststoreAlias	alias of the truststore to be used
	 *
	 * @exception ftpCException		FTP protocol error exceptions
	 * @exception java.io.IOException	Error connecting or logging in
	 *                  to FTPServer
	 */
	public FTPSSession (String serverhost,
					    int serverport,
						String username,
						String passwd,
						String acct,
						int dport,
						boolean active,
						int timeout,
						String enc,
						String svrEnc,
						boolean secureDataChannel,
						String authMechanism,
						String keystoreAlias, 
						String keyAlias,
						String truststoreAlias)
	throws ftpCException,
		   java.io.IOException {

		this.authMechanism = authMechanism;
		
		// TLS-P always protects the data channel, overriding the secureDataChannel argument.
		if (AUTH_TLSP.equals(authMechanism)) {
		    this.secureDataChannel = true;	
		}
		else
		    this.secureDataChannel = secureDataChannel;

		// Initialize our SSL context for this FTPS client connection
		setupSSL();
		// The aliases must be set before init(), because createSocket reads them while connecting.
		this.keystoreAlias = keystoreAlias;
		this.keyAlias = keyAlias;
		this.truststoreAlias = truststoreAlias;
		init (serverhost, serverport, username, passwd, acct, dport, active, timeout, enc, svrEnc, null);
	}
	/**
	 * Connect to the specified server.
	 * (protected method to be used by this and
	 * derived classes.)
	 */
	protected void connect ()
	throws ftpCException {
		try {
			// Proxies are never used for FTPS sessions.
			usingProxy = false; // No proxy support.
			connect (hostName, port);
		}
		catch (Exception e) {
			rc = -1;
			throw new ftpCException (FtpExceptionBundle.class,
									 FtpExceptionBundle.FTP_CONNECT_ERROR,
									 "",
									 e.toString());
		}
	}
	/**
	 * Utility method for creating a socket.
	 *
	 * @param		server	IP address of host
	 * @param		port	port to use for host
 	 */
	Socket createSocket(String server, int port) throws IOException {
		// use the configured stores only when all aliases are set.
		if (Strings.isEmpty(keystoreAlias) || Strings.isEmpty(truststoreAlias) || Strings.isEmpty(keyAlias)) {
			return clientSockProv.newSocket(server, port);
		} else {
			Values context = new Values();
			context.put("keyStore" , keystoreAlias);
			context.put("trustStore" ,  truststoreAlias);
			context.put("alias", keyAlias);
			return clientSockProv.createSocket(server, port,context);
		}
	}
	/**
	 * Utility method for creating a server socket.
	 *
	 * @param		port	port to use
 	 */
	ServerSocket createServerSocket (int port) throws IOException {
		// Without negotiated protection the data listener is a plain socket from the superclass.
		if (! dataSecured)
			return super.createServerSocket(port);
		
		ServerSocket s = clientSockProv.newServerSocket(port);

		return s;
	}
	/**
	 * Utility method for creating a client socket.
	 *
	 * @param		host IP address of host
	 * @param		port port to use
 	 */
	Socket createClientSocket    (String host, int port) throws IOException {
          try {
		// Plain data sockets when PROT P has not been accepted.
		if (! dataSecured)
			return super.createClientSocket(host, port);

		SSLSocket sslsock = (SSLSocket) clientSockProv.newSocket(host, port);
			// The client side of the data connection always acts as the SSL client.
			sslsock.setUseClientMode(true);
			sslsock.setAutoHandshake(true);

		return sslsock;
          }catch (IOException ioe){
          	JournalLogger.logDebugPlus(5,
          							   9998,
          							   64,
          							   ioe);
    		throw ioe;
          }
      }
	/**
	 * Create and populate an SSLServerContext in this class.
	 */
	private void setupSSL() {
		// construct the socket provider object.
		clientSockProv = new IaikSecureSocket();
		clientSockProv.setup();
		// Handshakes are started explicitly instead, as in secureControlChannel after the server
		// accepts AUTH and in acceptDataConnection.
		clientSockProv.setAutoHandshake(false);
		
		context = new SSLServerContext(SecureRandomProvider.getSecureRandom());

		// Controlled by the watt.ssl.iaik.debug system property, read once when the class loads.
		if (sslDebug)
		  context.setDebugStream(System.out);
	}
	/**
	 * Setup the Control Channel to be secure.
	 */
	public void secureControlChannel() throws ftpCException {
		try {
			// The handshake runs only after the server replies 234 or 200; any other reply fails
			// with the code, and the channel stays unsecured.
			int returnCode = ftpCmd("AUTH " + authMechanism);
			
			// 234 or 200 means the server accepted the AUTH command
			if( returnCode == 234 || returnCode == 200 ){
				// Pump the SSL transaction
				((SSLSocket) sock).startHandshake();
			}else{
				throw new ftpCException (FtpExceptionBundle.class,
										 FtpExceptionBundle.FTP_AUTH_CMD_ERR,
										 "",
										 Integer.toString(returnCode));
			}
		}
		catch (IOException e) {
			throw new ftpCException (FtpExceptionBundle.class,
									 FtpExceptionBundle.FTP_SSL_SETUP_ERR,
									 "",
									 (" : " + e.getMessage()));
		}
		// Reached only when the AUTH exchange and handshake succeeded without exception.
		controlSecured = true;
	}
	/**
	 * Setup the Data Channel connection for desired behavior.
	 */
	public void secureDataChannel() throws ftpCException {
	   	// Nothing to send when the channel already matches the wanted protection and PROT has been
	   	// accepted once.
	   	if (dataSecured == secureDataChannel && sentProtCmdOnce)
    		return; // no need to do anything.
        
    	String protCmd = "PROT P";
    	if (!secureDataChannel) protCmd = "PROT C";
        
    	try {
		    int returnCode;
		    
		    // PBSZ 0 is a required command in FTPS.
		    if ((returnCode=ftpCmd("PBSZ 0"))>=300) {
				throw new ftpCException (FtpExceptionBundle.class,
										 FtpExceptionBundle.FTP_PBSZ_CMD_ERROR,
										 "",
										 Integer.toString(returnCode));
			}
    		if ((returnCode=ftpCmd(protCmd))>=300) {
				throw new ftpCException (FtpExceptionBundle.class,
										 FtpExceptionBundle.FTP_PROT_CMD_ERROR,
										 "",
										 Integer.toString(returnCode));
			}
			// Only flag it is desired if it was accepted
    		dataSecured = secureDataChannel;
    		sentProtCmdOnce = true;
    	}
    	catch (IOException e) {
			throw new ftpCException (FtpExceptionBundle.class,
									 FtpExceptionBundle.FTP_LOGIN_FAILED,
									 "",
									 "[PROT] " + e.getMessage());
    	}
    }
	/**
	 * Closes the current FTP session.
	 *
	 * @exception    java.io.IOException  error during disconnect
	 */
	public void disconnect () throws java.io.IOException {
		// Perform super class behavior
		super.disconnect();

		// The session cannot carry data or control commands after disconnect, so both secure flags
		// are reset.
		dataSecured = false; // no data op's, protocol is invalid for data now.
		controlSecured = false; // no control op's, can not re-log-in.
	}
	/**
	 * Overriden from super class to add subclass specific pre-login behavior.
	 */
	protected void preLogin() throws ftpCException {
		// Setup the control channel to be secure.
		secureControlChannel();
	}
	/**
	 * Overriden from super class to handle secure data connections.
	 */
   protected void acceptDataConnection() throws IOException {
   	// For active connections, depending on the setting
   	// we may need to turn around and negotiate an SSL
   	// channel with the FTP server. This is a byproduct
   	// of the SSL negotiations on the reverse connect.
		try{
			int tmout = 30000; // default to 30 seconds
			try {
				// A missing or unparsable setting falls back to 30000 ms.
				tmout = java.lang.Long.valueOf(Config.getProperty("30000", "watt.net.ftpClientDataConnTimeout")).intValue() ;
			}
			catch( Exception e) {
				tmout = 30000; // default to 30 seconds
			}
			ssock.setSoTimeout(tmout);
			// The accepted socket is an SSL socket when dataSecured, yet the client still acts as
			// SSL client and must start the handshake itself.
			sk = ssock.accept ();
			if (dataSecured) {
				((SSLSocket) sk).setUseClientMode(true);
				((SSLSocket) sk).setAutoHandshake(true);
				((SSLSocket) sk).startHandshake(); // FTP server waits for us to do this if SSL
			}
		}catch(IOException ioe){
			JournalLogger.logDebugPlus(5,
									   9998,
									   64,
									   ioe);
			throw ioe;
		}
	}
	/**
	 * Overriden from super class to add subclass specific pre-data behavior.
	 */
	protected void preDataChannelSetup() throws ftpCException {
		// Determine if we need to test the Data Channel
		// against authentication tests.
		secureDataChannel();
	}
	/**
	 * forceDisconnect
	 */
	protected void forceDisconnect(){
		super.forceDisconnect();
		// Same reset as disconnect(), so a forced close also leaves the session unsecured.
		controlSecured = false;
		dataSecured = false;
	}
}
