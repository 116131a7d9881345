package com.wm.distman.install;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Utility class for access servers defined as install vars
 *
 */
public class InstallerServers
{

	/**
	 * Every lookup builds its install var path under this root, so setRoot redirects all later
	 * reads; loadServerInfo switches it once new server properties have been stored.
	 */
	private static String root 						= "distman/install/servers";		/** Root of where the server properties lie in the install variables	*/
	private static ResourceBundle keyResource 		= null;
	private static Hashtable pingTimesHash 			= null;
	private static HashSet pingThreadsSet 			= null;
	private static String[] families 				= null;
	private static String[] familyDisplays 			= null;
		
	public static void setRoot(String aRoot)
	{
		root = aRoot;	
	}
	
	public static String getRoot()
	{
		return root;
	}
		
	public static String[] getServerSuiteVersions()
	{
		// The "versions" var holds the list of server suite ids; every method that walks versions
		// starts here.
		return DistManUtils.scalarToArray((String)(DistMan.installerAccess.getInstallVar(root + "/" + "versions")));
	}
	
	public static String[] getServerSuiteVersions(String family)
	{
		return getServerSuiteVersions(family, false);
	}

	public static String[] getServerSuiteDisplayVersions()
	{
		Vector v = new Vector();
		String server;
		String key;
		// One display entry is added per version, in the same order, so callers can index this
		// result in step with getServerSuiteVersions().
		String[] serverSuiteVersions = getServerSuiteVersions();		/** Look at the key versions	*/
		
		if (serverSuiteVersions == null)
		{
			return null;
		}
		for (int i=0;i<serverSuiteVersions.length;i++)
		{
			server = getServer(serverSuiteVersions[i]);
			// The key comes from the first listed server of the version; with no key, a client
			// bundle message named after the version id is used.
			key = getProperty(serverSuiteVersions[i], server, "key");
			if (key == null)
			{
				v.add(DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "InstallerServers.displayVersion." + serverSuiteVersions[i]));
			}
			else
			{
				setupKeyResource();
				v.add(DistManUtils.msg( keyResource, key ));
			}

		}
		return DistManUtils.vectorToArray(v);
	}
	
	public static String[] getServerSuiteDisplayVersions(String family)
	{
		return getServerSuiteVersions(family, true);
	}

	/**
	 *  Given a family, get an array of server suite version strings associated with the given
	 *  family.  Pass in display to indicate whether the user wants a raw straight list of supported 
	 *  server ids.  If display is false, return the internal base identifier version strings.
	 *  If display is true, take every member of the return value and map it to a unique
	 *  global string that will then resolve to the server identifying version that is expected
	 *  to be on a product page.  do not just do the family string on the product page because
	 *  a family is not a unique product identifier
	 */
	private static String[] getServerSuiteVersions(String family, boolean display)
	{
		List retList = new ArrayList();
		List retDisplayList = new ArrayList();
		// Captures the leading run of non-digits as the family, for example "AB9.5" gives "AB". An
		// id that starts with a digit does not match.
		Pattern p = Pattern.compile("^([^0-9]+).*");
		String[] serverSuiteVersions = getServerSuiteVersions();
		// Relies on this array being index-aligned with serverSuiteVersions; entry i of each
		// belongs to the same version.
		String[] serverSuiteDisplayVersions = getServerSuiteDisplayVersions();
		if (serverSuiteVersions == null || serverSuiteDisplayVersions == null)
		{
			return new String[0];
		}
		String thisFamily;
		String serverIdent;
		String serverDisplay;
		Matcher m;
		
		for (int i=0;i<serverSuiteVersions.length;i++)
		{
			serverIdent = serverSuiteVersions[i];
			serverDisplay = serverSuiteDisplayVersions[i];
			m = p.matcher(serverIdent);					// does the serverIdent include a family?
			
			// An id that starts with a digit has no family prefix and is counted only under the
			// default family name tested below.
			if (Character.isDigit(serverIdent.charAt(0)))		// no family, okay.  the assumption is the first character of the
			{													// serverIdent is a digit
				if ("webMethods".equals(family))
				{
					retList.add(serverIdent);
					retDisplayList.add(serverDisplay);
				}
			}												// first digit is a digit
			else if (m.matches())
			{
				thisFamily = m.group(1);
				ClientLog.println(new String[] { "Check ", thisFamily, " versus ", family });
				if (thisFamily.equals(family))
				{
					retList.add(serverIdent);
					retDisplayList.add(serverDisplay);
				}
			}	// serverIdent matches
			else
			{
				ClientLog.warning("IS> warning, ignoring incorrect matching serverIndent ", serverIdent );
			}
		}	// for
		
		// Both lists were filled in step, so the display list holds the same versions in the same
		// order as the id list.
		if (!display)
		{
			return (String[]) retList.toArray(new String[0]);
		}
		else
		{
			return (String[]) retDisplayList.toArray(new String[0]);
		}
	}
	
	/**
		* Return an array of all of the product suite families supported
		*/
	public static String[] getFamilies()
	{
		String serverIdent;
		String serverDisplay;
		int digitCharIndex;
		String family;
		String familyDisplay;
		Set doneMap = new HashSet();
		List retList = new ArrayList();
		Map familyToDisplayMap = new HashMap();
		String[] serverSuiteVersions = getServerSuiteVersions();
		String[] serverSuiteDisplayVersions = getServerSuiteDisplayVersions();
		
		setupKeyResource();
		// Families come out in the order of first appearance among the versions; duplicates are
		// folded by doneMap.
		for (int i=0;i<serverSuiteVersions.length;i++)
		{
			serverIdent = serverSuiteVersions[i];
			serverDisplay = serverSuiteDisplayVersions[i];
			family = "webMethods";
			
			ClientLog.println(new String[] { "IS> process serverIndent ", serverIdent });
			
			// Family is everything before the first digit, for example "AB12" gives "AB". An id
			// with no digits is taken whole as the family.
			digitCharIndex = 0;
			while (digitCharIndex < serverIdent.length() && !Character.isDigit(serverIdent.charAt(digitCharIndex)))
			{
				digitCharIndex++;
			}
			// An index of 0 means the id starts with a digit, so the default family set above is
			// kept.
			if (digitCharIndex > 0)
			{
				family = serverIdent.substring(0, digitCharIndex);
			}
			
			StringBuilder sb = new StringBuilder("InstallerServers.Products.");
			sb.append(family);
			// The display text is looked up under "InstallerServers.Products.<family>" in the key
			// resource bundle.
			familyDisplay = DistManUtils.msg( keyResource, sb.toString());
			
			if (!doneMap.contains(family))
			{
				doneMap.add(family);
				retList.add(family);
				ClientLog.println(new String[] { "IS> getFamiliesAndDisplayStrings, add family ", family, " displayString ", familyDisplay });
				familyToDisplayMap.put(family, familyDisplay);
			}
		}
		
		/**
			successful run means we found the familys and the displays, map them appropriately
		 */
		List displayList = new ArrayList();
		Iterator it = retList.iterator();
		while (it.hasNext())
		{
			displayList.add(familyToDisplayMap.get(it.next()));
		}
		// These two static arrays are cached in parallel: familyDisplays[i] is the display text
		// for families[i].
		families = (String[]) retList.toArray(new String[0]);
		familyDisplays = (String[]) displayList.toArray(new String[0]);
		return families;
	}
	
	public static String familyDisplayStringToFamily(String familyDisplay)
	{
		// Fills both cached arrays on first use; later calls reuse them until getFamilies() runs
		// again.
		if (families == null)
		{
			getFamilies();
		}
		for (int i=0;i<familyDisplays.length;i++)
		{
			if (familyDisplays[i].equals(familyDisplay))
			{
				return families[i];
			}
		}
		return null;
	}
	
	public static String[] getFamilyDisplayStrings()
	{
		if (families == null)
		{
			getFamilies();
		}
		return familyDisplays;
	}

	/**
	 *  Return the server urls, restrict to unique hosts if requested
	 */
	public static String[] getServerURLS(boolean uniqueHosts)
	{
		if (!uniqueHosts)
		{
			return getServerURLs();
		}
		
		String[] servers;
		String serverSuiteVersion;
		String urlString;
		String[] serverSuiteVersions = getServerSuiteVersions();
		if (serverSuiteVersions == null)
		{
			return null;
		}

		// Hosts are compared by host name only, so the first URL seen for a host wins, whatever
		// its protocol or port.
		HashSet hostSet = new HashSet();
		String host;
		URL url;
		Vector urlVec = new Vector();
		for (int i=0;i<serverSuiteVersions.length;i++)
		{
			serverSuiteVersion = serverSuiteVersions[i];
			servers = getServers(serverSuiteVersion);
			if (servers == null)
			{
				ClientLog.println("IS> no servers for version " + serverSuiteVersion + ", ignoring");
				continue;
			}
			for (int j=0;j<servers.length;j++)
			{
				urlString = getServerURL(serverSuiteVersion, servers[j]);
				url = DistManUtils.buildURL(urlString, "getServerURLs");
				// URLs that fail to build are skipped rather than returned.
				if (url != null)
				{
					host = url.getHost();
					if (!hostSet.contains(host))
					{
						hostSet.add(host);
						ClientLog.println("IS> add urlstring " + urlString );
						urlVec.add(urlString);
					}
				}
			}
		}
		return DistManUtils.vectorToArray(urlVec);
	}
	
	public static String[] getServerURLs()
	{
		Vector v = new Vector();
		String url;
		String[] serverSuiteVersions = getServerSuiteVersions();
		
		if (serverSuiteVersions == null)
		{
			return null;
		}
		for (int i=0;i<serverSuiteVersions.length;i++)
		{
			url = getServerURL(serverSuiteVersions[i]);
			v.add(url);
		}
		return DistManUtils.vectorToArray(v);
	}
	
	public static String[] getServers(String version)
	{
		return DistManUtils.scalarToArray((String)(DistMan.installerAccess.getInstallVar(root + "/" + version + "/servers")));
	}
	
	public static String getServer(String version)
	{
		String[] servers = getServers(version);
		if (servers == null)
		{
			return null;
		}
		// The first listed server is treated as the version's default server.
		return servers[0];
	}
	
	public static String getServerURL(String version)
	{
		return getProperty(version, getServer(version), "url");
	}
	
	public static String getServerURL(String version, String server)
	{
		return getProperty(version, server, "url");
	}
	
	public static String getProperty(String serverSuiteVersion, String server, String prop)
	{
		// Property path is root/version/server/prop.
		return (String) DistMan.installerAccess.getInstallVar(root + "/" + serverSuiteVersion + "/" + server + "/" + prop);
	}
	
	/**
	 *  return true if the flag exactly matches one of the trimmed "flags" tokens
	 */
	public static boolean checkFlags(String serverSuiteVersion, 
									  String server, 
									  String flag )
	{
		String flags = getProperty(serverSuiteVersion, server, "flags");
		if (flags == null)
		{
			return false;
		}
		
		String[] flagArray = DistManUtils.scalarToArray(flags);
		String flagVal;
		for (int i=0;i<flagArray.length;i++)
		{
			// Tokens are trimmed before the comparison, and the comparison is case-sensitive.
			flagVal = flagArray[i].trim();
			if (flagVal.equals(flag))
			{
				return true;
			}
		}
		return false;
	}
		
	/**
	 *  return true if we find the intranet flag
	 */
	public static boolean isIntranetServer(String serverSuiteVersion, 
											 String server )
	{
		return checkFlags( serverSuiteVersion, server, "intranet" );
	}
		
	/**
	 * Loads the bundle only once. If the var is unset, keyResource stays null and the load is
	 * retried on the next call.
	 */
	private static synchronized void setupKeyResource()
	{
		// If the bundle is already loaded, it is kept.
		if (keyResource != null)
		{
			return;
		}
		String rbVal = (String)DistMan.installerAccess.getInstallVar(root + "/keyResource");
		ClientLog.println("IS> setupKeyResource, bundle is " + rbVal);
		if (rbVal == null)
		{
			return;
		}
		keyResource = DistMan.installerAccess.getResourceBundle(rbVal);
	}
	
	/**
	 *  Ping the servers of all unique hosts and return the ping times.
	 *  If update is set, cached ping times of hosts that are no longer
	 *  listed are pruned afterwards.
	 */
	public static synchronized long[] pingServers(NetworkProxy proxy, boolean update)
	{
		/**
		 *  pingTimesHash maps ping strings (protocol:host) to Long ping times
		 */
		if (pingTimesHash == null)
		{
			pingTimesHash = new Hashtable();
		}
		
		ClientLog.println ("IS> pingServers, update? " + update);

		if (!update)
		{
			String[] urlStrings = getServerURLS(true);
			if (urlStrings == null)
			{
				ClientLog.println("IS> problem: we have no urls to ping");
				/**
				 *  problem
				 */
				return new long[] { -1 };
			}
			return pingServers( proxy, urlStrings );
		}
		
		/**
		 *  updating: collect the ping strings of the hosts to be pinged, and
		 *  afterwards prune every cached ping time whose key is not among them
		 */
		String[] urlStrings = getServerURLS(true);
		if (urlStrings == null)
		{
			ClientLog.println("IS> problem (update): we have no urls to ping");
			/**
			 *  problem
			 */
			return new long[] { -1 };
		}
		HashSet hostPingSet = new HashSet();		// list of ping strings we should check
		URL url;
		Vector newURLStringVec= new Vector();
		ClientLog.println("IS> we have " + urlStrings.length + " urls to look at" );
		for (int i=0;i<urlStrings.length;i++)
		{
			// Cache keys must be built from the SSL-adjusted URL, the same way pingServers(proxy,
			// urlStrings) looks them up, or the pruning below would drop live entries.
			url = DistManUtils.buildURL( urlStrings[i], "pingServers1" );
			try
			{
				url = CommonConnect.adjustURL(url, CommonConnect.getSSLPref());
			}
			catch (MalformedURLException murlex) {}
			Long pingTime = (Long)pingTimesHash.get(makePingString(url));
			hostPingSet.add(makePingString(url));
			ClientLog.println("IS> pingServers: add " + makePingString(url) + " to the ping set");
			newURLStringVec.add(urlStrings[i]);
		}
		
		// -1 is returned when no URL was collected.
		long[] retVal = new long[] { -1 };
		if (newURLStringVec.size() > 0)
		{
			retVal = pingServers( proxy, DistManUtils.vectorToArray(newURLStringVec));
		}
			
		/**
		 *  now that we've pinged new stuff (if any), loop thru all pings we're 
		 *  storing and prune the list of any hosts we don't see any longer
		 */
		String pingString;
		String host;
		// Runs after pinging so that entries just stored for current hosts are kept; only keys
		// outside hostPingSet are removed.
		Enumeration e = pingTimesHash.keys();
		while (e.hasMoreElements())
		{
			pingString = (String)e.nextElement();
			host = pingStringHost(pingString);
			if (!hostPingSet.contains(pingString))
			{
				ClientLog.println("IS> pingServers: host " + host + " no longer is available, remove it from the list of hosts we can use key is: " + pingString);
				pingTimesHash.remove(pingString);
			}
		}
		
		/**
		 *  return
		 */
		return retVal;
	}	

	
	/**
	 *  Ping a server and return the round trip time
	 */
	public static long pingServer(NetworkProxy proxy, 
								   String urlString)
	{
		// Returns the cached time if a non-negative one exists; otherwise the measured time, or -1
		// if the ping did not finish in time.
		return pingServers( proxy, new String[] { urlString } )[0];
	}
	
	/**
	 *  Ping each server and return the round trip times
	 */
	public static long[] pingServers(NetworkProxy proxy, 
											   String[] urlStrings)
	{
		if (pingTimesHash == null)
		{
			pingTimesHash = new Hashtable();
		}
		
		if (urlStrings == null)
		{
			return null;
		}
		Long pingTime;
		
		/**
		 *  build the urls
		 */
		URL[] urls = buildURLArray(urlStrings, "pingServers2");
		/**
		 *  start threads
		 */
		ServersQueryThread[] sqts = new ServersQueryThread[urls.length];
		/**
		 *  return values
		 */
		long[] retVal = new long[urls.length];
		
		for (int i=0;i<urls.length;i++)
		{      
			try
			{
				urls[i] = CommonConnect.adjustURL(urls[i], CommonConnect.getSSLPref());
			}
			catch (MalformedURLException murlex) {}
			
			// A cached non-negative time is reused and no thread is started, so sqts[i] stays null
			// for that index and retVal keeps the cached value.
			pingTime = (Long)pingTimesHash.get(makePingString(urls[i]));
			if (pingTime != null && pingTime >= 0)
			{
				ClientLog.println(new String[] { "IS> already pinged ", urls[i].toExternalForm(), " with ping time of ", Long.toString(pingTime.longValue()) });
				retVal[i] = pingTime.longValue();
				continue;
			}

			ClientLog.println("IS> create a ServersQueryThread thread for pinging server " + urls[i].getHost() + " with proxy " + proxy );
			sqts[i] = new ServersQueryThread(proxy, urls[i], true);
			addPingThread(sqts[i]);		// register this thread 
			sqts[i].start();
		}
		
		/**
		 *  wait for all, or one to have ping time of not -1
		 */
		boolean allDone;
		// Polls every 250 ms for at most 10000 ms (40 rounds). It stops early once every thread is
		// done, or once any thread has finished with a time of 0 or more.
		int msec = 0;
		do
		{
			allDone = true;
			for (int i=0;i<sqts.length;i++)
			{
				if (sqts[i] == null)
				{
					continue;
				}
				if (!sqts[i].isDone())
				{
					allDone = false;
				}
			}
			if (allDone)
			{
				ClientLog.println("IS> all ping threads finished");
				break;
			}
			
			// The second pass turns allDone into "some thread already has a usable time".
			allDone = false;
			for (int i=0;i<sqts.length;i++)
			{
				if (sqts[i] == null)
				{
					continue;
				}
				if (sqts[i].isDone() && sqts[i].getMillis() >= 0 )
				{
					urls[i] = sqts[i].getServerURL();
					ClientLog.println("IS> got a >= 0 ping of " + sqts[i].getMillis() + " to host " + urls[i].getHost() + " with protocol " + urls[i].getProtocol() );
					allDone = true;				// end 
					break;
				}
			}

			if (allDone)
			{
				break;
			}
			try
			{
				Thread.sleep(250);
			}
			catch (InterruptedException ie) {}
			msec += 250;
		}
		while (msec < 10000);
		
		/**
		 *  all threads have either finished or we have gotten at least one
		 *  positive value
		 */
		for (int i=0;i<sqts.length;i++)
		{
			if (sqts[i] == null)
			{
				continue;
			}
			
			// Threads still running at this point are interrupted and reported as -1, even if they
			// would have succeeded later.
			if (!sqts[i].isDone())
			{
				sqts[i].interrupt();
				retVal[i] = -1;
			}
			else
			{
				retVal[i] = sqts[i].getMillis();
			}
			removePingThread(sqts[i]);					// deregister the thread, it's done

			/**
			 *  add it to the ping times hash table
			 */
			if (pingTimesHash == null)
			{
				pingTimesHash = new Hashtable();
			}
			// The result is stored under the URL the thread reports back, which is not necessarily
			// the one passed in.
			urls[i] = sqts[i].getServerURL();
			Long existingPing =  (Long)pingTimesHash.get(makePingString(urls[i]));
			/**
			 *  don't obliterate a prior good ping
			 */
			if (existingPing == null || existingPing < 0 || retVal[i] != -1)
			{
				ClientLog.println("IS> add ping time of " + retVal[i] + " to " + makePingString(urls[i]) );
				ClientLog.println(new String[] { "IS> put ", makePingString(urls[i]), " == ", Long.toString(retVal[i]) });
				/**
					as a safety check, don't allow -1 to be pushed who already has a positive
					ping value
				 */
				pingTimesHash.put(makePingString(urls[i]), retVal[i]);
			}
		}
		return retVal;
	}
	
	/**
	 *  Loads up the server information from the serverURL indicate in install vars.
	 */
	public static boolean loadServerInfo(NetworkProxy proxy)
	{
		String serverURLString 	= null;
		String serversRoot 		= null;
		long   lowestPingTime 	= -1;
		String lowestPingHost 	= null;
		long   pingTime;

		serverURLString = (String)DistMan.installerAccess.getInstallVar("distman/install/serversURL");
		serversRoot = (String) DistMan.installerAccess.getInstallVar("distman/install/serversRoot");
		ClientLog.println("IS> download ServerInfo from " + serverURLString);
		
		URL url = DistManUtils.buildURL(serverURLString, "loadServerInfo");
		if (url == null)
		{
			ClientLog.println("IS> loadServerInfo: URL is null!");
			return false;
		}

		/**
		 *  see who we can hit
		 */
		if (pingTimesHash == null || pingTimesHash.size() == 0) {
			ClientLog.println("IS> loadServerInfo: nothing has been pinged, abort");
			return false;
		}
		
			/**
			 *  find the host with the lowest ping time
			 */
		Enumeration e = pingTimesHash.keys();
		String key;
		while (e.hasMoreElements()) {
			key = (String)e.nextElement();
			pingTime = ((Long) pingTimesHash.get(key)).longValue();

			// While the lowest time is still -1, each key replaces it. The result is the smallest
			// non-negative time, or -1 if every ping failed.
			if (lowestPingTime == -1) {
				lowestPingHost = pingStringHost(key);
				lowestPingTime = pingTime;
				continue;
			}
			if ( (pingTime  != -1) && (pingTime < lowestPingTime) ) {
				lowestPingTime = pingTime;
				lowestPingHost = pingStringHost(key);
			}
		}

		if (lowestPingTime != -1) {
			ClientLog.println("IS> using host " + lowestPingHost + " to retrieve ServerInfo jar file");
			// switch the jar download to the fastest server available

			URL newURL = url;
			try {
				// Only the host is swapped; protocol, port and file path stay those of the
				// serversURL install var.
				newURL = new URL(url.getProtocol(), lowestPingHost, url.getPort(), url.getFile());
				url=newURL;

			}
			catch (MalformedURLException murle) {
				ClientLog.println("IS> failed in trying to create the new URL: " + murle.toString());
			}
		} else {
			ClientLog.println("IS> loadServerInfo: can't reach any servers, abort");
			return false;
		}

		ClientLog.println ("IS> url for ServerInfo jar is " + url.toExternalForm());
		/**
		 *  download the jar in a thread, waiting up to 10 seconds for it
		 */
		ServersQueryThread sqt = new ServersQueryThread(proxy, url, false);
		sqt.start();
		int msec = 0;
		// Polls every 500 ms for up to 10000 ms, then falls through to the problem check whether
		// or not the thread is done.
		while (true)
		{
			if (sqt.isDone())
			{
				break;
			}
				
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException ie) {}
			msec += 500;
			if (msec >= 10000)
			{
				break;
			}
		}
		
		/**
		 *  give up if the download had a problem
		 */
		if (sqt.isProblem())
		{
			return false;
		}

		/**
		 *  got the jar, unpack relevant parts
		 */
		File jarFile =  sqt.getJarFile();
		InstallerClassLoader iCL = null;
		String propertiesString = null;
		InputStream is = null;
		Properties props = new Properties();
		try
		{
			iCL = DistMan.installerAccess.getInstallerClassLoader();
			// The jar has to be on the installer class loader before the properties resource can
			// be found through it.
			iCL.addJar2(jarFile, "InstallerMasterServer-ALL-Any", 0, true);
			jarFile.deleteOnExit();
			/**
			 *  also register the jar with the installer's file cleanup
			 */
			DistMan.installerAccess.registerDeleteFile(jarFile);
			
			
			/**
			 *  the resource name of the properties inside the jar comes from
			 *  distman/install/serversProperties
			 */
			propertiesString = (String)DistMan.installerAccess.getInstallVar("distman/install/serversProperties");
			is = iCL.getResourceAsStream(propertiesString);
			// A missing properties resource returns false before any install var or the root is
			// changed.
			if (is == null)
			{
				return false;
			}
			props.load(is);
			is.close();
		}
		catch (IOException io)
		{
			DebugLog.debug(DebugLog.SEVERITY_ERROR, "UPWP> error trying to setup servers: " + io);
			if (!jarFile.delete())
			{
				DebugLog.debug("UPWP> failed to delete jar file: " + jarFile.getName());
			}
			return false;
		}

		/**
		 *  set each property in install properties
		 */
		Enumeration e1 = props.propertyNames();
		String var;
		String val;
		while (e1.hasMoreElements())
		{
			var = (String)e1.nextElement();
			val = props.getProperty(var);
			ClientLog.println("IS> set " + var + " = " + val);
			// Every property in the downloaded file becomes an install var. This happens before
			// setRoot so that the new root already has its values.
			DistMan.installerAccess.setInstallVar(var, val);
		}
		ClientLog.println("IS> setRoot to: " + serversRoot);
		setRoot(serversRoot);

		return true;
	}

	/**
	 *  Based upon the cached ping times, pick the fastest server to work with.
	 */
	public static String getFastestURLString(String version)
	{
		ClientLog.println("IS> get fastest URLString for " + version);
		// Defaults to the first listed server. Servers with no cached time, or a cached -1, never
		// replace it.
		String[] servers = DistManUtils.scalarToArray((String)DistMan.installerAccess.getInstallVar(root + "/" + version + "/servers"));
		if (servers == null)
		{
			return null;
		}
		String lowestPingServer = null;
		long lowestPingTime = -1;
		Long hostPing;
		String server;
		long pingTime;
		String urlString;
		String hostname;
		URL url;
		for (int i=0;i<servers.length;i++)
		{
			server = servers[i];
			if (lowestPingServer == null)
			{
				lowestPingServer = servers[i];
			}
			urlString = getProperty(version, server, "url");
			url = DistManUtils.buildURL(urlString, "getFastestURLString");
			if (url != null)
			{
				try
				{
					url = CommonConnect.adjustURL(url, CommonConnect.getSSLPref());
				}
				catch (MalformedURLException murlex) {}

				hostname = url.getHost();
				pingTime = -1;
				
				/**
				 *  get ping cache data (if any)
				 */
				if (pingTimesHash != null)
				{
					// The key comes from the SSL-adjusted URL so that it matches the keys written
					// by the ping methods.
					hostPing = (Long)pingTimesHash.get(makePingString(url));
					if (hostPing != null)
					{
						pingTime = hostPing;
					}
					ClientLog.println(new String[] { "IS> examine ping times to machine ", hostname, " pingString: ", makePingString(url), " : ", hostPing == null ? "null" : Long.toString(hostPing) });
				}
				
				if (pingTime != -1)
				{
					if (pingTime < lowestPingTime || lowestPingTime == -1)
					{
						ClientLog.println("IS> pick server " + hostname + " because the ping to it is " + pingTime + " ms");
						lowestPingTime = pingTime;
						lowestPingServer = servers[i];
					}
				}
			}	// url was valid
		}	// for each sever
		return getProperty(version, lowestPingServer, "url");
	}
	
	/**
	 *  build a url array from a set of urlStrings, may return null
	 */
	private static URL[] buildURLArray(String[] urlStrings, String debugHint)
	{
		if (urlStrings == null)
		{
			ClientLog.println("IS> buildURLArray: given a null array of urlStrings (" + debugHint + ")");
			return null;
		}
		URL[] urls = new URL[urlStrings.length];
		for (int i=0;i<urlStrings.length;i++)
		{
			urls[i] = DistManUtils.buildURL(urlStrings[i], debugHint);
		}
		return urls;
	}
	
	/**
	 *  clear all cached ping times
	 */
	public static void resetPingTimes()
	{
	 	if (pingTimesHash != null)
	 	{
	 		pingTimesHash.clear();
	 	}
	}	

	public static void interruptPings()
	{
		// Works on a snapshot copy, so removing threads from the set does not disturb this
		// iteration.
		Vector threadsVec = getPingThreads();
		Enumeration e = threadsVec.elements();
		ServersQueryThread sqt;
		URL url;
		while (e.hasMoreElements())
		{
			sqt = (ServersQueryThread)e.nextElement();
			url = sqt.getServerURL();
			if (url == null)
			{
				ClientLog.println("IS> interrupting ping to null");
			}
			else
			{
				ClientLog.println("IS> interrupting ping to " + url.toExternalForm());
			}
			sqt.interrupt();
			removePingThread(sqt);
		}
	}
	
	/**
	 *  synchronized access to the set of running ping threads
	 */
	private static synchronized void addPingThread(ServersQueryThread sqt)
	{
		if (pingThreadsSet == null)
		{
			pingThreadsSet = new HashSet();
		}
		pingThreadsSet.add(sqt);
	}

	private static synchronized void removePingThread(ServersQueryThread sqt)
	{
		if (pingThreadsSet == null)
		{
			pingThreadsSet = new HashSet();
		}
		pingThreadsSet.remove(sqt);
	}
	
	private static synchronized Vector getPingThreads()
	{
		Vector retVec = new Vector();
		if (pingThreadsSet == null)
		{
			pingThreadsSet = new HashSet();
		}
		Iterator i = pingThreadsSet.iterator();
		while (i.hasNext())
		{
			retVec.add(i.next());
		}
		return retVec;
	}
	
	/**
	 *  helper functions to help anyone who could store ping results to 
	 *  the pingTimesHash, a common hash table of ping millisecond times
	 */
	private static String makePingString(URL url)
	{
		// The key is "protocol:host" with no port, so one host reached on different ports shares a
		// single cache entry.
		StringBuffer sb = new StringBuffer();
		sb.append(url.getProtocol()).append(":");
		sb.append(url.getHost());
		return sb.toString();
	}

	private static String pingStringProtocol(String pingString)
	{
		String[] parts = pingString.split(":");
		return parts[0];
	}

	private static String pingStringHost(String pingString)
	{
		// Assumes a key made by makePingString, whose host is the text after the first ':'.
		String[] parts = pingString.split(":");
		return parts[1];
	}
	
	private static void dumpHash(Hashtable hash)
	{
		ClientLog.println("IS> dumpHash");
		Enumeration e = pingTimesHash.keys();
		String pingString;
		Long pingTime;
		while (e.hasMoreElements())
		{
			pingString = (String)e.nextElement();
			pingTime = (Long)pingTimesHash.get(pingString);
			ClientLog.println(new String[] { "IS> hash: ", pingString, "=", Long.toString(pingTime) });
		}
	}
}
