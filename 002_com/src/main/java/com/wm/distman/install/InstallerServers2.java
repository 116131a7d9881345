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
 * InstallerServers2
 * The install variable com.wm.distman.install.InstallerServers2.defaultRoot holds the default root.
 * If this variable has been set, we use it as our root.
 * Otherwise, we use the built-in default.
 *
 * layout below the root:
 * keyResource                                          <-- OPTIONAL
 * versions                 <comma separated list>
 * version
 *   -key                                               <-- OPTIONAL
 *   -servers               <comma separated list>
 *   server
 *        flags                           <list of flags> (i.e. HiddenType)
 *        url
 *
 */
public class InstallerServers2
{
  /*************************** Class Variables ************************************/
  private String root="distman/install/servers";
  private String rootVar = "com.wm.distman.install.InstallerServers2.defaultRoot";

  private ResourceBundle keyResource;

  private Hashtable pingTimesHash;

  private HashSet pingThreadsSet;

  private String[] families;
  private String[] familyDisplays;

  private boolean filterHidden = true;

  /*************************** Public Methods *****************************/

    /**
     * InstallerServers2
     *<p>
     * @param filterHidden: if true, then hidden servers will be filtered out
     * of calls to getXXX
     */
  public InstallerServers2(boolean filterHidden)
  {
    this.filterHidden = filterHidden;

    // An install variable, when set, overrides the built-in root.
    String defaultRoot = (String) DistMan.installerAccess.getInstallVar (rootVar);

    if (defaultRoot != null)
      root = defaultRoot;
  }

  public void setRoot(String root)
  {
    this.root = root;
    DistMan.installerAccess.setInstallVar (rootVar, root);
  }

  public String getRoot()
  {
    return root;
  }

  /**
   * getServerSuiteVersion
   *<p>
   * @return server suite versions (i.e. internal version strings)
   */
  public String[] getServerSuiteVersions()
  {
    // With filtering on, a version is kept only if at least one of its servers is not flagged
    // HiddenType. Kept versions are comma-joined and split again, so the original order is
    // preserved.
    String[] suiteVersions = DistManUtils.scalarToArray (getInstallVar (root, "versions"));

    if (suiteVersions == null || !filterHidden)
      return suiteVersions;

    // we get here if filtering is "on"

    StringBuilder versionsSB = new StringBuilder ();

    for (int i=0;i<suiteVersions.length;i++)
    {
      String version = suiteVersions[i];

      String [] servers = getServers (version, true);

      if (servers == null)
      {
        ClientLog.println (new String[] {"IS2> no servers for version ", version});
      }
      else
      {
        if (versionsSB.length() > 0)
          versionsSB.append (",");

        versionsSB.append (suiteVersions[i]);
      }
    }

    return DistManUtils.scalarToArray (versionsSB.toString());
  }

  public String[] getServerSuiteVersions (String family)
  {
    return getServerSuiteVersions (family, false);
  }

  /**
   * getServerSuiteDisplayVersion
   * @return display versions, looked up via the version's key in the key resource,
   * or in the client resource bundle if the version has no key
   */
  public String[] getServerSuiteDisplayVersions()
  {
    Vector v = new Vector();
    
    String[] serverSuiteVersions = getServerSuiteVersions();

    if (serverSuiteVersions == null)
      return null;

    for (int i=0;i<serverSuiteVersions.length;i++)
    {
      // The display key is read from the version's first server, after hidden-server filtering, so
      // only that server's "key" counts.
      String server = getServer (serverSuiteVersions[i]);

      String key = getInstallVar (root, serverSuiteVersions[i], server, "key");
      if (key == null)
        v.add (DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle(),
                               "InstallerServers.displayVersion."+serverSuiteVersions[i]));
      else
      {
        setupKeyResource();
        v.add (DistManUtils.msg (keyResource, key));
      }
    }

    // The result runs parallel to getServerSuiteVersions(): index i is the display string of
    // version i. getServerSuiteVersions(family, display) and getFamilies rely on this.
    return DistManUtils.vectorToArray (v);
  }

  public String[] getServerSuiteDisplayVersions (String family)
  {
    return getServerSuiteVersions (family, true);
  }

  private String[] getServerSuiteVersions(String family, boolean display) 
  {
    List<String> retList = new ArrayList<String>();

    List<String>   retDisplayList = new ArrayList<String>();

    Pattern p = Pattern.compile ("^([^0-9]+).*");

    String[] serverSuiteVersions        = getServerSuiteVersions();
    String[] serverSuiteDisplayVersions = getServerSuiteDisplayVersions();

    if (serverSuiteVersions == null || serverSuiteDisplayVersions == null)
      return new String[0];

    for (int i=0;i<serverSuiteVersions.length;i++)
    {
      String serverIdent = serverSuiteVersions[i];
      String serverDisplay = serverSuiteDisplayVersions[i];

      Matcher m = p.matcher (serverIdent);

      // A version that starts with a digit belongs to the default family "webMethods". Otherwise
      // the family is the run of non-digits before the first digit. For example, "AB10" is family
      // "AB" and "10" is "webMethods".
      if ( Character.isDigit (serverIdent.charAt (0)) )
      {
        if ("webMethods".equals (family))
        {
          retList.add (serverIdent);
          retDisplayList.add (serverDisplay);
        }
      }
      else if (m.matches())
      {
        String thisFamily = m.group (1);
        if (thisFamily.equals (family))
        {
          retList.add (serverIdent);
          retDisplayList.add (serverDisplay);
        }
      }
      else
      {
        ClientLog.warning ("IS2> warning, ignoring incorrect matching serverIndent ", serverIdent);
      }
    }

    if (!display)
    {
      return retList.toArray (new String[0]);
    }
    else
    {
      return retDisplayList.toArray (new String[0]);
    }
  }


  public String[] getFamilies()
  {
    Set <String> doneMap = new HashSet<String>();

    List <String> retList = new ArrayList<String>();

    Map <String,String> familyToDisplayMap = new HashMap <String,String>();

    String[] serverSuiteVersions        = getServerSuiteVersions();
    String[] serverSuiteDisplayVersions = getServerSuiteDisplayVersions();

    setupKeyResource();

    for (int i=0;i<serverSuiteVersions.length;i++)
    {
      String serverIdent = serverSuiteVersions[i];
      String serverDisplay = serverSuiteDisplayVersions[i];

      String family = "webMethods";

      ClientLog.println (new String[] {"IS2> process serverIndent ", serverIdent});

      // the family is the prefix before the first digit
      int digitCharIndex=0;
      // Same prefix rule as getServerSuiteVersions(family, display). For example, "AB10" gives
      // "AB", and the message key becomes "InstallerServers.Products.AB".
      while (digitCharIndex<serverIdent.length() && !Character.isDigit (serverIdent.charAt (digitCharIndex)))
        digitCharIndex++;

      if (digitCharIndex>0)
        family = serverIdent.substring (0, digitCharIndex);

      StringBuilder sb = new StringBuilder ("InstallerServers.Products.");
      sb.append (family);
      String familyDisplay = DistManUtils.msg (keyResource, sb.toString());


      // A family is listed once, in order of first appearance, so the list does not follow the
      // version order.
      if (! doneMap.contains (family))
      {
        doneMap.add (family);
        retList.add (family);

        ClientLog.println (new String[] {"IS2> getFamiliesAndDisplayStrings, add family ", family, " displayString ", familyDisplay});

        familyToDisplayMap.put (family, familyDisplay);
      }
    }

    List<String>displayList = new ArrayList<String> ();
    for (Iterator i=retList.iterator();i.hasNext();)
    {
      String family = (String) i.next();
      displayList.add (familyToDisplayMap.get (family));
    }

    // Caches families and familyDisplays as parallel arrays, index for index.
    // familyDisplayStringToFamily and getFamilyDisplayStrings use them and call this method only
    // when nothing is cached yet.
    families        = retList.toArray (new String[0]);
    familyDisplays  = displayList.toArray (new String[0]);

    return families;
  }

  public String familyDisplayStringToFamily (String familyDisplay)
  {
    if (families == null)
      getFamilies();

    for (int i=0;i<familyDisplays.length;i++)
    {
      // Exact, case-sensitive match on the display string. The first family with that display
      // string wins.
      if (familyDisplays[i].equals (familyDisplay))
        return families[i];
    }

    return null;
  }

  public String[] getFamilyDisplayStrings()
  {
    if (families == null)
      getFamilies();

    return familyDisplays;
  }


  /**
   * getServerURLS
   * @param uniqueHosts: if true, then we will only return one URL for each (distinct) host;
   * this does NOT behave in a predictable way, but this is what we need.
   * some examples: given
   * ME1>                      hostA:80 (A)
   * ME2>                      hostA:8092 (B)
   * ME3>                      hostB:80 (C)
   *
   * uniqueHosts = true
   *   getURLStrings returns: (or maybe (A,C), (B,C))
   *   urlString A
   *   urlString C
   *   sounds good
   * uniqueHosts = false
   *   just return everything
   *
   * TODO: find out if this method actually needs the "uniqueHosts" feature, and if so, if
   * it needs to behave differently
   */
  public String[] getServerURLS (boolean uniqueHosts)
  {
    if (!uniqueHosts)
      return getServerURLs();

    String[] serverSuiteVersions = getServerSuiteVersions();

    if (serverSuiteVersions == null)
      return null;

    // Keeps the first URL met for each host, in version then server order. For example, hostA:80
    // and hostA:8092 give only the one listed first. URLs that cannot be parsed are skipped.
    HashSet hostSet= new HashSet();

    Vector urlVec = new Vector();

    for (int i=0;i<serverSuiteVersions.length;i++)
    {
      String version = serverSuiteVersions[i];

      String[] servers = getServers (version);

      if (servers == null)
        ClientLog.println ("IS2> no servers for version "+version+", ignoring");
      else
      {
        for (int j=0;j<servers.length;j++)
        {
          String urlString = getServerURL (version, servers[j]);
          URL url = DistManUtils.buildURL (urlString, "getServerURLs");
          if (url != null)
          {
            String host = url.getHost();
            if (!hostSet.contains (host))
            {
              hostSet.add (host);
              ClientLog.println ("IS2> add urlstring "+urlString);
              urlVec.add (urlString);
            }
          }
        }
      }
    }

    return DistManUtils.vectorToArray (urlVec);
  }

  /**
   * getServerURLs
   * @return server URLs for server suite versions
   */
  public String[] getServerURLs()
  {
    Vector v = new Vector();
    String[] serverSuiteVersions = getServerSuiteVersions();

    if (serverSuiteVersions == null)
      return null;

    for (int i=0;i<serverSuiteVersions.length;i++)
    {
      String url = getServerURL(serverSuiteVersions[i]);
      v.add(url);
    }

    return DistManUtils.vectorToArray (v);
  }

  /**
   * getServers
   * @param version
   * @return server name(s) for the given server suite version
   */
  public String[] getServers(String version)
  {
    return getServers(version, filterHidden);
  }

  public String[] getServers
    (
      String version,
      boolean filterHidden
    )
  {
    String[] servers = DistManUtils.scalarToArray (getInstallVar (root, version, "servers"));

    if (servers == null)
      return null;

    StringBuilder serversSB = new StringBuilder ();

    for (int i=0;i<servers.length;i++)
    {
      // Hidden servers are skipped only when the filterHidden argument is true, not according to
      // the field of the same name.
      if (checkFlags (version, servers[i], "HiddenType") && filterHidden)
      {
        ClientLog.println (new String[] {"IS2> filter server ", version, "/", servers[i], " due to HiddenType flag"});
        continue;
      }

      if (serversSB.length () > 0)
        serversSB.append (",");

      serversSB.append (servers[i]);
    }

    // Returns null rather than an empty result when no server is left.
    if (serversSB.length() == 0)
      return null;

    return DistManUtils.scalarToArray (serversSB.toString());
  }

  /**
   * getServer
   * @param version
   * @return the first server for the given install version. This only really makes sense if there is only one server per server suite version.
   */
  public String getServer(String version)
  {
    String[] servers = getServers (version);

    if (servers == null)
      return null;
    return servers[0];
  }

  public String getServerURL(String version)
  {    
    return getInstallVar(root, version, getServer(version), "url");
  }

  /**
   * getServerURL
   * @param version
   * @param server: name of server
   * @return url associated with this server
   */
  public String getServerURL(String version, String server)
  {    
    return getInstallVar(root, version, server, "url");
  }

  /**
   * checkFlags
   * @param serverSuiteVersion
   * @param server
   * @param flag
   * @return true if the given flag is set for the given server
   */
  public boolean checkFlags (String serverSuiteVersion,
                             String server,
                             String flag)
  {
    String flags = getInstallVar (root,serverSuiteVersion, server, "flags");

    // Flags are a comma list compared after trimming and case-sensitively. For example,
    // "HiddenType, intranet" matches both "HiddenType" and "intranet".
    if (flags == null || "".equals (flags))
      return false;

    String[] flagArray = DistManUtils.scalarToArray (flags);

    if (flagArray==null)
      return false;

    for (int i=0;i<flagArray.length;i++)
    {
      String flagVal = flagArray[i].trim();
      if (flagVal.equals (flag))
        return true;
    }

    return false;
  }

  public boolean isIntranetServer (String serverSuiteVersion, String server)
  {
    return checkFlags (serverSuiteVersion, server, "intranet");
  }


  /********************************* Private Methods ***********************************************/

  private synchronized void setupKeyResource()
  {
    // Loads the bundle once. If no keyResource variable is set, it stays null and the lookup is
    // repeated on the next call.
    if (keyResource != null)
      return;

    String rbVal = getInstallVar (root, "keyResource");

    ClientLog.println (new String[] {"IS2> setupKeyResource, bundle is ", rbVal, " from root ", root});

    if (rbVal == null)
      return;

    keyResource = DistMan.installerAccess.getResourceBundle (rbVal);
  }

/**************** used to ping sites ****************************************************/

  /***********************************************************************
   * pingServers
   *<p>
   * Ping the server URLs (one per distinct host) and return an array of ping times.
   * When update is true, hosts that are no longer in the server list are
   * removed from the ping time hash.
   * NOTE: the ping times are NOT in a predictable order
   * *********************************************************************/
  public long[] pingServers
    (
      NetworkProxy proxy,
      boolean update
    )
  {
    if (pingTimesHash == null)
      pingTimesHash = new Hashtable();

    ClientLog.println ("IS2> pingServers, update? "+update);

    if (update == false) //initial setup
    {
      String[] urlStrings = getServerURLS (true);

      if (urlStrings == null)
      {
        ClientLog.println ("IS2> problem: we have no urls to ping");
        return new long[] { -1l } ;
      }

      // generate a set of URL strings that are basically the same as the urlStrings
      // except that we have removed "dataserve" from the hostname
      String[]  pingUrlStrings = new String [urlStrings.length];
      for (int i=0;i<urlStrings.length;i++)
      {
        int index = urlStrings[i].indexOf ("dataserve");
        if (index>0)
          pingUrlStrings[i] =   urlStrings[i].substring(0,index)
                              + urlStrings[i].substring (index+"dataserve".length());
        else
          pingUrlStrings[i] = urlStrings[i];
      }

      // go through the non-dataserve urls, and if we can ping one
      // in that set, then we'll use that set
      long [] pingTimes = pingServers (proxy, pingUrlStrings);
      // Only a strictly positive time counts as reachable here. If none is positive, the original
      // URLs are pinged instead.
      for (int i=0;i<pingTimes.length;i++)
      {
        if (pingTimes[i] > 0l)
          return pingTimes;
      }

      // we could not ping, so just use the "true" urlStrings
      // which include dataserve
      return pingServers (proxy, urlStrings);
    }


    String[] urlStrings = getServerURLS (true);
    if (urlStrings == null)
    {
      ClientLog.println ("IS2> problem (update): we have no urls to ping");
      return new long[] {-1l};
    }

    HashSet hostPingSet = new HashSet();
    Vector newURLStringVec = new Vector();

    ClientLog.println ("IS2> we have "+urlStrings.length+" urls to look at");
    for (int i=0;i<urlStrings.length;i++)
    {
      URL url = DistManUtils.buildURL (urlStrings[i], "pingServers1");

      try
      {
        // Adjusted the same way as in the ping itself, so the entries in hostPingSet match the
        // cache keys.
        url = CommonConnect.adjustURL (url, CommonConnect.getSSLPref());
      }
      catch (MalformedURLException murlex)
      {
      }
      
      Long pingTime = (Long) pingTimesHash.get (makePingString (url));

      hostPingSet.add (makePingString (url));
      ClientLog.println ("IS2> pingServers: add "+makePingString (url)+" to the ping set");

      newURLStringVec.add (urlStrings[i]);
    }

    long[] retVal = {-1l};

    if (newURLStringVec.size () > 0)
    {
      // generate a set of URL strings that are basically the same as the urlStrings
      // except that we have removed "dataserve" from the hostname
      String[] newURLStrings = DistManUtils.vectorToArray (newURLStringVec);
      String[] pingUrlStrings = new String [newURLStrings.length];
      for (int i=0;i<newURLStrings.length;i++)
      {
        int index = newURLStrings[i].indexOf ("dataserve");
        if (index>0)
          pingUrlStrings[i] =   newURLStrings[i].substring(0,index)
                              + newURLStrings[i].substring (index+"dataserve".length());
        else
          pingUrlStrings[i] = newURLStrings[i];

      }
      // go through the non-dataserve urls, and if we can ping one
      // in that set, then we'll use that set
      retVal = pingServers (proxy, pingUrlStrings);
      for (int i=0;i<retVal.length;i++)
      {
        if (retVal[i] > 0l)
          return retVal;
      }

      // we could not ping, so just use the "true" urlStrings
      // which include dataserve
      retVal = pingServers (proxy, DistManUtils.vectorToArray (newURLStringVec));
    }

    // now let's go through the pingTimesHash, and remove
    // any accumulated keys for hosts that are no longer on our list

    for (Enumeration e = pingTimesHash.keys();e.hasMoreElements();)
    {
      String pingString = (String) e.nextElement();
      String host       = pingStringHost (pingString);

      // Drops cached times for any protocol:host that is no longer in the current URL list. This
      // stops a stale fast host from being chosen by loadServerInfo or getFastestURLString.
      if (!hostPingSet.contains (pingString))
      {
        ClientLog.println ("IS2> pingServers: host "+host+" no longer is available, remove it from the list of hosts we can use key is: "+pingString);
        pingTimesHash.remove (pingString);
      }
    }

    return retVal;
  }


  /**************************************************************************
   * pingServer
   *<p>
   * try to do a ping of an individual URLString, first without "dataserve"
   * in the url, then with the original url
   **************************************************************************/
  public long pingServer
    (
      NetworkProxy proxy,
      String urlString
    )
  {
    // create a version with Dataserve taken out
    String pingUrlString = urlString;
    int index = urlString.indexOf ("dataserve");
    if (index > 0)
      pingUrlString = urlString.substring (0, index) + urlString.substring (index + "dataserve".length());

    long pingTime;

    // Tries the URL without "dataserve" first (removed only when it is not at index 0). If that
    // gives no positive time, it pings the original URL.
    pingTime = pingServers (proxy, new String [] {pingUrlString})[0];

    if (pingTime > 0l)
      return pingTime;

    // we coud not ping, so just go with the original urlString
    // which contains dataserve in the url
    pingTime = pingServers (proxy, new String [] {urlString}) [0];
    return pingTime;
  }

  /**
   * pingServers
   *<p>
   * Ping the given URLs in parallel threads; a URL that already has a
   * ping time keeps it and is not pinged again.
   */
  public long []pingServers
    (
      NetworkProxy proxy,
      String[] urlStrings
    )
  {
    if (pingTimesHash == null)
      pingTimesHash = new Hashtable();

    if (urlStrings == null)
      return null;

    URL [] urls = buildURLArray (urlStrings, "pingServers2");

    ServersQueryThread sqts [] = new ServersQueryThread[urls.length];
    long retVal[];

    retVal = new long [urls.length];

    for (int i=0;i<urls.length;i++)
    {
      try
      {
        // URLs are adjusted for the SSL preference before the cache lookup. This keeps the keys
        // the same as those built in pingServers(proxy, update) and getFastestURLString, which
        // adjust the same way.
        urls[i] = CommonConnect.adjustURL (urls[i], CommonConnect.getSSLPref());
      }
      catch (MalformedURLException murlex)
      {
      }

      Long pingTime = (Long) pingTimesHash.get (makePingString (urls[i]));

      // A cached time of 0 or more is reused with no new thread, so its sqts slot stays null and
      // the loops below skip it. A cached negative time is pinged again.
      if ((pingTime != null) && (pingTime >= 0))
      {
        ClientLog.println (new String []
                                  {"IS2> already pinged ",
                                   urls[i].toExternalForm(),
                                   " with ping time of ",
                                   Long.toString ((long)pingTime)
                                  }
                          );
        retVal[i] = (long)pingTime;
        continue;
      }

      ClientLog.println ("IS2> create a ServersQueryThread thread for pinging server "+urls[i].getHost()+" with proxy "+proxy);

      sqts[i] = new ServersQueryThread (proxy, urls[i], true);

      addPingThread (sqts[i]);

      sqts[i].start();
    }

    // Polls every 250 ms and stops after 10000 ms (40 polls). It also stops as soon as all threads
    // finish or any one finishes with a time of 0 or more. Threads still running after that are
    // interrupted below and get -1.
    int msec=0;
    for (;;)
    {
      boolean allDone=true;

      for (int i=0;i<sqts.length;i++)
      {
        if (sqts[i] == null)
          continue;

        if (sqts[i].isDone()==false)
        {
          allDone = false;
          continue;
        }
      }

      if (allDone)
      {
        ClientLog.println ("IS2> all ping threads finished");
        break;
      }

      // if one of the threads is done and has a pingtime
      // then break out of this loop, but keep going and get
      // all ping times for all threads, or -1

      allDone=false;

      for (int i=0;i<sqts.length;i++)
      {
        if (sqts[i] != null && sqts[i].isDone() && sqts[i].getMillis() >= 0)
        {
          urls[i] = sqts[i].getServerURL();
          ClientLog.println (  "IS2> got a >= 0 ping of "
                             + sqts[i].getMillis() 
                             + " to host "
                             + urls[i].getHost()
                             + " with protocol "
                             + urls[i].getProtocol());
          allDone=true;
          break;
        }
      }

      if (allDone)
        break;
      
      try
      {
        Thread.sleep (250);
      }
      catch (InterruptedException e)
      {
      }

      msec+=250;

      if (msec>=10000)
      {
        break;
      }
    }

    for (int i=0;i<sqts.length;i++)
    {
      if (sqts[i] == null)
        continue;

      if (!sqts[i].isDone())
      {
        sqts[i].interrupt();
        retVal[i]=-1;
      }
      else
        retVal[i]=sqts[i].getMillis();

      removePingThread (sqts[i]);

      if (pingTimesHash == null)
        pingTimesHash = new Hashtable();

      // The cache key comes from the URL the thread reports, not from the adjusted URL built
      // above. This way the key follows whatever URL the thread actually used.
      urls[i] = sqts[i].getServerURL();

      Long existingPing = (Long) pingTimesHash.get (makePingString (urls[i]));

      // A new result is stored unless it is -1 and a usable time is already cached. A failed or
      // timed-out ping never overwrites a good time, but a good time always replaces an older one.
      if (existingPing == null || existingPing < 0 || retVal [i] != -1 )
      {
        ClientLog.println ("IS2> add ping time of "+retVal[i]+" to "+makePingString (urls[i]));
        ClientLog.println (new String[] {"IS2> put ", makePingString (urls[i]), " == ", Long.toString (retVal[i])});

        pingTimesHash.put (makePingString (urls[i]), new Long (retVal[i]));
      }
    }

    return retVal;
  }

  public boolean loadServerInfo (NetworkProxy proxy)
  {
    String serverURLString  =  null;
    String serversRoot      =  null;

    serverURLString = getInstallVar ("distman", "install", "serversURL");
    serversRoot     = getInstallVar ("distman", "install", "serversRoot");

    ClientLog.println ("IS2> download ServerInfo from "+serverURLString);

    URL url = DistManUtils.buildURL (serverURLString, "loadServerInfo");

    if (url == null)
    {
      ClientLog.println ("IS2> loadServerInfo: URL is null!");
      return false;
    }

    // Needs at least one earlier pingServers call, because the download host is chosen only from
    // cached ping times.
    if (pingTimesHash == null || pingTimesHash.size() == 0)
    {
      ClientLog.println ("IS2> loadServerInfo: nothing has been pinged, abort");
      return false;
    }

    long lowestPingTime = -1;
    String lowestPingHost = null;

    for (Enumeration e=pingTimesHash.keys();e.hasMoreElements();)
    {
      String key = (String) e.nextElement();
      long pingTime = ((Long) pingTimesHash.get (key)).longValue();

      // The first entry seeds the minimum even if it is -1. A later -1 entry is never taken. The
      // result stays -1 only when every cached time is -1.
      if (lowestPingTime == -1)
      {
        lowestPingHost = pingStringHost (key);
        lowestPingTime = pingTime;
      }
      else if (pingTime != -1)
      {
        if (pingTime < lowestPingTime)
        {
          lowestPingTime = pingTime;
          lowestPingHost = pingStringHost (key);
        }
      }
    }

    if (lowestPingTime == -1)
    {
      ClientLog.println ("IS2> loadServerInfo: can't reach any servers, abort");
      return false;
    }

    ClientLog.println ("IS2> using host "+lowestPingHost+" to retrieve ServerInfo jar file");

    URL newURL=url;

    try
    {
      // Keeps the protocol, port and file (path plus query) of serversURL and swaps in only the
      // fastest host. If the URL cannot be built, the original serversURL is used.
      newURL = new URL (  url.getProtocol(), 
                          lowestPingHost,
                          url.getPort(),
                          url.getFile()
                       );
      url = newURL;
    }
    catch (MalformedURLException murle)
    {
      ClientLog.println ("IS2> failed in trying to create the new URL: "+murle.toString());
    }

    ClientLog.println ("IS2> url for ServerInfo jar is "+url.toExternalForm());
    ServersQueryThread sqt = new ServersQueryThread (proxy, url, false);

    sqt.start();

    int msec=0;
    // Waits at most 10000 ms, polling every 500 ms. The result is then judged only by isProblem().
    for (;;)
    {
      if (sqt.isDone())
        break;

      try
      {
        Thread.sleep (500);
      }
      catch (InterruptedException e)
      {
      }

      msec+=500;

      if (msec>=10000)
        break;
    }

    if (sqt.isProblem())
    {
      ClientLog.println ("IS2> sqt.isProblem () returned true");
      return false;
    }

    File jarFile = sqt.getJarFile();

    ClientLog.println (new String[] {"IS2> retrieved jar file ", jarFile.getAbsolutePath(),
                                     " which has a size of ", Long.toString (jarFile.length())});

    InstallerClassLoader iCL=null;
    String propertiesString = null;
    InputStream is = null;

    // ok, so now we have the jar file; add it to the installer classloader, and
    //   use that to retrieve the server properties file

    Properties props = new Properties();

    try
    {
      iCL = DistMan.installerAccess.getInstallerClassLoader();
      // The downloaded jar is added to the installer class loader so the properties file named by
      // serversProperties can be read from it as a resource.
      iCL.addJar2 (jarFile, "InstallerMasterServer-ALL-Any", 0, true);

      jarFile.deleteOnExit();

      DistMan.installerAccess.registerDeleteFile (jarFile);

      propertiesString = getInstallVar ("distman", "install", "serversProperties");
      is = iCL.getResourceAsStream (propertiesString);

      if (is == null)
      {
        ClientLog.warning ("IS2> cannot load up server properties from ", propertiesString);
        return false;
      }

      props.load (is);
      is.close();
    }
    catch (IOException io)
    {
      DebugLog.debug (DebugLog.SEVERITY_ERROR, "IS2> error trying to setup servers: "+io);
      
      if (jarFile.delete() == false)
        DebugLog.debug ("IS2> failed to delete jar file: "+jarFile.getName ());

      return false;
    }


    // Every downloaded property becomes an install variable. This is done before setRoot, so
    // lookups under the new root find their values.
    for (Enumeration e=props.propertyNames();e.hasMoreElements();)
    {
      String var = (String) e.nextElement();
      String val = props.getProperty (var);

      ClientLog.println ("IS2> set "+var+" = "+val);

      DistMan.installerAccess.setInstallVar (var, val);
    }

    ClientLog.println ("IS2> setRoot to: "+serversRoot);
    // Also stores the new root in the rootVar install variable, so later instances built with the
    // constructor use it too.
    setRoot (serversRoot);

    return true;
  }

  public String getFastestURLString (String version)
  {
    ClientLog.println ("IS2> get fastest URLString for "+version);

    String[] servers = getServers (version);

    if (servers == null)
      return null;

    String lowestPingServer = null;
    long lowestPingTime=-1;

    for (int i=0;i<servers.length;i++)
    {
      long pingTime;
      String server = servers[i];

      // Falls back to the first server, so a URL is returned even when no server has a usable ping
      // time.
      if (lowestPingServer == null)
        lowestPingServer = servers[i];
      
      String urlString = getInstallVar (root, version, server, "url");

      URL url = DistManUtils.buildURL (urlString, "getFastestURLString");

      if (url == null)
        continue;

      try
      {
        // Adjusted before building the key so the lookup matches the keys stored by pingServers.
        url = CommonConnect.adjustURL (url, CommonConnect.getSSLPref());
      }
      catch (MalformedURLException murlex)
      {
      }

      String hostname = url.getHost();

      pingTime = -1;

      // if we've got a ping time hash, look up the ping time
      if (pingTimesHash != null)
      {
        Long hostPing = (Long) pingTimesHash.get (makePingString (url));

        if (hostPing != null)
          pingTime = hostPing.longValue();

        ClientLog.println (new String[] 
                             {"IS2> examine ping times to machine ",
                              hostname,
                              " pingString: ",
                              makePingString (url),
                              " : ",
                              hostPing == null ? "null" : Long.toString (hostPing.longValue())
                             }
                          );
      }

        // Servers with no cached time, or a time of -1, are never chosen over the fallback.
        // Otherwise the smallest time wins.
        if (pingTime != -1 && (pingTime < lowestPingTime || lowestPingTime == -1))
      {
          ClientLog.println ("IS2> pick server "+hostname+" because the ping to it is "+pingTime+" ms");
          lowestPingTime = pingTime;
        lowestPingServer=servers[i];
      }
    }

    return getInstallVar (root, version, lowestPingServer, "url");
  }


  /*************************** Private Methods ****************************/

  private URL[] buildURLArray (String[] urlStrings, String debugHint)
  {
    if (urlStrings == null)
    {
      ClientLog.println ("IS2> buildURLArray: given a null array of urlStrings ("+debugHint+")");
      return null;
    }

    URL[] urls = new URL[urlStrings.length];

    for (int i=0;i<urlStrings.length;i++)
    {
      urls[i] = DistManUtils.buildURL (urlStrings[i], debugHint);
    }

    return urls; 
  }

  public void resetPingTimes()
  {
    if (pingTimesHash != null)
      pingTimesHash.clear();
  }

  public void interruptPings()
  {
    ServersQueryThread sqt=null;
    // Iterates over a copy of the set, so removePingThread can change the set during the loop.
    Vector threadsVec = getPingThreads();
    URL url;

    for (Enumeration e=threadsVec.elements();e.hasMoreElements();)
    {
      sqt = (ServersQueryThread) e.nextElement();

      url = sqt.getServerURL();

      if (url==null)
        ClientLog.println ("IS2> interrupting ping to null");
      else
        ClientLog.println ("IS2> interrupting ping to "+url.toExternalForm());

      sqt.interrupt();
      removePingThread (sqt);
    }
  }

  /**
   * Synchronized because the ping set is shared between pingServers and interruptPings.
   */
  private synchronized void addPingThread (ServersQueryThread sqt)
  {
    if (pingThreadsSet == null)
      pingThreadsSet = new HashSet();

    pingThreadsSet.add (sqt);
  }

  private synchronized void removePingThread (ServersQueryThread sqt)
  {
    if (pingThreadsSet == null)
      pingThreadsSet = new HashSet();

    pingThreadsSet.remove (sqt);
  }

  private synchronized Vector getPingThreads()
  {
    Vector retVec = new Vector();

    if (pingThreadsSet == null)
      pingThreadsSet = new HashSet();

    for (Iterator i=pingThreadsSet.iterator();i.hasNext();)
    {
      retVec.add(i.next());
    }

    return retVec;
  }

  /**
   * The key is "protocol:host", e.g. "https:hostA". The port is dropped, so hostA:80 and
   * hostA:8092 share one ping entry. pingStringHost and pingStringProtocol split this key back
   * apart on ":".
   */
  private String makePingString (URL url)
  {
    StringBuffer sb = new StringBuffer();

    sb.append (url.getProtocol()).append (":");
    sb.append (url.getHost());

    return sb.toString();
  }
  private String pingStringProtocol (String pingString)
  {
    String[] parts = pingString.split (":");
    return parts[0];
  }

  private String pingStringHost (String pingString)
  {
    String[] parts = pingString.split (":");
    return parts[1];
  }

  private void dumpHash (Hashtable hash)
  {
    ClientLog.println ("IS2> dumpHash");
    for (Enumeration e=pingTimesHash.keys();e.hasMoreElements();)
    {
        String pingString = (String) e.nextElement();
        Long pingTime = (Long) pingTimesHash.get (pingString);
        ClientLog.println (new String[] {"IS2> hash: ", pingString, "=", Long.toString (pingTime.longValue())});
    }
  }

  public String getProperty (String serverSuiteVersion,
                             String server,
                             String prop)
  {
    return getInstallVar (root,serverSuiteVersion, server, prop);
  }

  private String getInstallVar (String... keys)
  {
    if (keys == null)
      return null;

    StringBuilder sb = new StringBuilder();
    sb.append (keys[0]);
    for (int i = 1; i < keys.length; i++) {
      sb.append("/");
      sb.append(keys[i]);
    }

    // Joins the keys with "/" into one install variable name, e.g. ("distman/install/servers",
    // "X1", "srvA", "url") reads "distman/install/servers/X1/srvA/url". A null array gives null
    // without any lookup.
    return (String) DistMan.installerAccess.getInstallVar(sb.toString());
  }
}
