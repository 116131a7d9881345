package com.wm.net;

import com.zallador.net.IPAddressUtil;
import com.wm.util.Config;
import com.wm.util.Debug;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

public class FTPSessionManager implements Runnable {
	private static final int minute = 60000;
	private static final int seconds = 1000;

	public static Hashtable sessions;

	static long timeout;

	static boolean running = false;
	
	static boolean quiesced = false;

	private static int oneUpNumber = 0; // concat this to session_ids to
										// ensure uniqueness.

	// client session idle timeout
	private static long idleTimeout;
	
	static boolean debug = false;
	 
	public static final String FTP_CLIENT_DEFAULT_TIMEOUT = "600";
	
	/* 
	 * Name of parameter to indicate the frequency (ms) to test ftp sessions
	 * for timeouts or other problems that need to be handled.
	 */
	public static final String WATT_NET_FTP_SWEEPINTERVAL = "watt.net.ftpSweepInterval";
	

	// Read the client idle timeout (seconds), falling back to the default.
	static{ 
		// Only an all-digit value is used, in seconds; anything else, or any exception, falls back
		// to 600 seconds. Example: "90" gives 90000 ms.
		String timeout = Config.getProperty("watt.net.ftpClientTimeout");
		try {
		if(timeout.matches("[0-9]+"))
		{
		long tmout = java.lang.Long.valueOf(timeout).longValue();
			// This block runs before the sessions table is created further down; that works only
			// because setIdleTimeout touches no other static state.
			setIdleTimeout(tmout);
		} else {				
			setIdleTimeout(java.lang.Long.valueOf(FTP_CLIENT_DEFAULT_TIMEOUT).longValue());	
		}
  			} catch(Exception e) {
		setIdleTimeout(java.lang.Long.valueOf(FTP_CLIENT_DEFAULT_TIMEOUT).longValue());
		}
	}

	public static FTPSession createFTPSession(String serverhost,
			int sport, String username, String password, String acct,
			int dport, boolean active, int timeout, String encoding, String svrEnc,String proxyAlias)
			throws Exception {

		FTPSession session = new FTPSession(serverhost, sport, username,
				password, acct, dport, active, timeout, encoding, svrEnc, proxyAlias);

		if (oneUpNumber == Long.MAX_VALUE) // avoid rollover here
			oneUpNumber = 0;
		// The counter suffix keeps IDs unique when one thread opens several sessions to the same
		// server and user.
		session.setID(getFTPSessionID(serverhost, sport, username) + "_"
				+ oneUpNumber++);
		session.setIdleTimeout(idleTimeout);
		addFTPSession(session.getID(), session);

		return session;
	}

	public static FTPSSession createFTPSSession(String serverhost,
			int sport, String username, String password, String acct,
			int dport, boolean active, int timeout, String enc, 
			String svrEnc, boolean secureDataChannel, String authMechanism, 
			String keystoreAlias, String keyAlias, String truststoreAlias)
			throws Exception {
		
		FTPSSession session = new FTPSSession(serverhost, sport, username,
				password, acct, dport, active, timeout, enc, svrEnc,secureDataChannel, authMechanism,keystoreAlias,keyAlias, truststoreAlias);

		if (oneUpNumber == Long.MAX_VALUE) // avoid rollover here
			oneUpNumber = 0;
		session.setID(getFTPSessionID(serverhost, sport, username) + "_"
				+ oneUpNumber++);
		session.setIdleTimeout(idleTimeout);
		addFTPSession(session.getID(), session);

		return session;
	}

	public static FTPSession getFTPSession(String id) {
		FTPSession session;

		// ensure atomic operation.
		synchronized (sessions) {
			// IDs are trimmed on lookup and insert, so surrounding whitespace does not change the
			// key.
			session = (FTPSession) sessions.get(id.trim());
		}

		return session;
	}

	public static void addFTPSession(String id, FTPSession session) {
		// Add session to the session table.
		// ensure atomic operation.
		synchronized (sessions) {
			sessions.put(id.trim(), session);
		}
	}

	public static void removeFTPSession(String id) {
		// Remove from the session table.
		// ensure atomic operation.
		synchronized (sessions) {
			sessions.remove(id);
		}
	}

	/**
	 * Return the key to be used in the dictionary to identify
	 * a session.
	 */
	public static String getFTPSessionID(String serverhost, int sport, String username) {
		String serverKey = null;
		try {
			InetAddress ip = InetAddress.getByName(serverhost);
			serverKey = ip.getHostAddress();
		} catch (UnknownHostException e) {
			serverKey = serverhost.toLowerCase();
		}
			
		// The key includes the current thread's hash code, so the same host, port and user from
		// different threads yields different keys. A hostname that does not resolve is keyed by
		// its lowercase name instead of an address.
		String sessionkey = IPAddressUtil.concatHostAndPortString(serverKey,sport) + ":" + username + ":" + Thread.currentThread().hashCode();

		return sessionkey;
	}

	/**
	 * general method to set the session idle timeout, given in seconds
	 */
	public static void setIdleTimeout(long tm) {
		// Input is in seconds and is stored in milliseconds; 600 becomes 600000.
		idleTimeout = tm * seconds;
	}

	/**
	 * general method to get the timeout value
	 *
	 * @return	long	the session idle timeout in milliseconds
	 */
	public static long getIdleTimeout() {
		return idleTimeout;
	}

	public static void setQuiesced(boolean b) {
		quiesced = b;
	}

	public static boolean isQuiesced() {
		return quiesced;
	}

	/**
	 * Get the number of sessions currently held.
	 *
	 * @return		int		number of sessions
	 */
	public static int getNumContexts() {
		return sessions.size();
	}

	/**
	 * Returns the session with the given ID, or null.
	 *
	 * @return 	FTPSession	  the session, or null if none
	 */
	public static FTPSession getSession(String sid) {
		return sid == null ? (FTPSession) null : (FTPSession) sessions.get(sid);
	}

	/**
	 * Enquire which sessions are currently active.
	 *
	 * @return		Enumeration		enumerated list of all session IDs
	 */
	public static Enumeration getSessionIDs() {
		return sessions.keys();
	}
	/**
	 * main activity of the Sweeper -- get all entries in the
	 * session table, and check their respective last-used
	 * time. Call deleteSession() for each session that
	 * times out during the Sweeper loop
	 */
	public void run() {
		
		debug = Boolean.getBoolean("watt.net.ftpDebug");
		
		if( debug ){
			Debug.log(1, "");
			Debug.log(1, "Running FTPSession Sweeper");
		}
		
		// Hashtable enumerations tolerate removal during iteration, so deleteSession can run
		// inside this loop.
		Enumeration e = sessions.keys();

		while (e.hasMoreElements()) {
			String ssnid = (String) e.nextElement();
			FTPSession next = null;

			next = (FTPSession) sessions.get(ssnid);

			if (next != null) {
				if( debug ){
					Debug.log(1, "   FTP session " + next.getID());
					Debug.log(1, "     last is " + next.getLast());
					Debug.log(1, "     tmout is " + next.getIdleTimeout() + " ms");
					Debug.log(1, "     busy is " + next.isBusy());
				}
				long last = next.getLast();
				long tmout = next.getIdleTimeout();

				// A session is swept only when it has a positive timeout, has been idle at least
				// that long, and is not busy.
				if (tmout > 0
						&& ((System.currentTimeMillis() - last) >= tmout)
						&& !next.isBusy()) {

					if( debug )
						Debug.log(1, "     deleting session");
						
					deleteSession(ssnid);
				}
			}
		}
		
		if( debug )
			Debug.log(1, "Leaving FTPSession Sweeper\n");
	}

	public static void deleteSession(String ssnid) {
		if (ssnid != null) {
			FTPSession session = (FTPSession) sessions.get(ssnid);
			// A session with idle timeout 0 is never deleted here.
			if (session != null && session.getIdleTimeout()==0) {
				return;
			}
			if (session != null) {
				try {
					// Disconnect failures are ignored so the entry is still removed from the
					// table.
					session.disconnect();
				} catch (Exception e) {
				} // ignored - we're deleting

				sessions.remove(ssnid);
			}
		}
	}
	
	static {
		sessions = new Hashtable<String,FTPSession>(10);
		timeout = minute * 10; // ten minutes
	}
}
