package com.wm.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The Config class provides global configuration services for the entire product.
 * Configuration parameters are held in the system properties and may be loaded
 * from a properties file named on the command line.
 *
 * <p>Parameters may be also set/get/deleted programmatically as the server is running.
 **/

public class Config
{
  private static int timeout                         = 0;
  private static int retries                         = 0;
  private static final String defaultUserAgent       = "Mozilla/4.0 [en] (WinNT; I)";
  public  static boolean useCookies                  = true;
  public  static int maxRedirects                    = 5; // maximum number of redirects for an HttpRequest to follow
  /**
   * Read once when the class is initialised.
   */
  public  static String eol = System.getProperty("line.separator"); // default system line separator
  private static String encoding;
  private static InetAddress localhost = null;
  private static String rootProp                     = "watt.";                 // Property prefix.


  /**
   * The name of the default charset of a writer on System.out. ISO8859_1 is used only if that
   * lookup throws.
   */
  static
  {
    try
    {
      encoding = new OutputStreamWriter(System.out).getEncoding();
    }
    catch (Exception e)
    {
      System.err.println("Unable to obtain encoding from System. Using ISO8859_1.");
      encoding = "ISO8859_1";
    }
  }

  /**
   * Filled only by setupReAuthAgentList, which appends, so each extra call adds duplicate entries.
   */
  static private ArrayList userAgentList = new ArrayList();

  /**
   * Processes properties.
   **/
  public static void processProperties()
  {
    // Reads current properties and writes each back through its setter, so the field and the
    // stored text agree, e.g. " 3 " for retries is stored as "3".
    setLocalHost (getProperty("watt.net.localhost"));
    setUserAgent (getProperty(defaultUserAgent, "watt.net.userAgent"));
    setRetries   (getIntProperty(retries,  "watt.net.retries"));
    setTimeout   (getIntProperty(timeout,  "watt.net.timeout"));
    setMaxRedirects(getIntProperty(maxRedirects, "watt.net.maxRedirects"));
    // The default is never null, so the check always passes. Any value other than "true" in any
    // case turns cookies off.
    String val = getProperty(new Boolean(useCookies).toString(), "watt.net.useCookies");
    if (val != null)
      setUseCookies(new Boolean(val));
  }

  /**
   * Processes the command line args after items have been set to Java System Properties. All
   * Java System Properties as well as "-config" flagged properties are loaded. Other flags are
   * processed and removed from the argument list.
   *
   * @param args Command line from main.
   *
   * @return Filtered and adjusted command line.
   **/
  public static String[] processCmdLine (String[] args)
  {
    // Null input returns null. Flags match in any case. A flag that lacks its value at the end of
    // args is kept in the result.
    if (args == null)
       return null;
    
    System.getProperties();
    
    Vector v = new Vector();
    for (int i = 0; i < args.length; i++)
    {
      if (args[i].equalsIgnoreCase("-config") && args.length > i+1)
      {
        try
        {
          // A missing or unreadable file is skipped. Each loaded file reruns processProperties, so
          // later files and flags override earlier ones.
          loadProperties(new FileInputStream(args[i+1]));
        }
        catch (IOException e)
        {
        }
        i++;
      }
      else if (args[i].equalsIgnoreCase("-quiesce"))
      {
        // Only an explicit "false" keeps quiesce mode off. Any other existing value is replaced by
        // "true".
        String quiesceWattProperty = Config.getProperty("watt.server.quiesce.mode");
        if(!"false".equals(quiesceWattProperty))
          Config.setProperty("watt.server.quiesce.mode", "true"); // Only set this property if it is not explicitly "false"
      }
      else if (args[i].equalsIgnoreCase("-proxy") && args.length > i+1 )
      {
        ProxySettings.setProxy (args[i+1]);
        i++;
      }
      else if (args[i].equalsIgnoreCase("-port") && args.length > i+1)
      {
        // The port text is stored as given, without validation.
        setPort (args[i+1], false);
        i++;
      }
      else if (args[i].equalsIgnoreCase("-secureport") && args.length > i+1)
      {
        setPort (args[i+1], true);
        i++;
      }
      else if (args[i].equalsIgnoreCase("-httpauth") && args.length > i+2 )
      {
        setHttpAuth (args[i+1], args[i+2]);
        i+=2;
      }
      else if (args[i].equalsIgnoreCase( "-proxyauth" ) && args.length > i+2 )
      {
        ProxySettings.setProxyAuth (args[i+1], args[i+2]);
        i+=2;
      }
      else
      {
        v.addElement(args[i]);
      }
    }
    String res[] = new String[v.size()];

    v.copyInto(res);

    return(res);
  }

  /**
   * Set default number of retries.
   *
   * @param retryVal Value to set to.
   **/

  public static void setRetries(int retryVal)
  {
    // Each setter updates both the field and the system property, so later reads of the property
    // see the same value.
    retries = retryVal;
    setProperty("watt.net.retries", Integer.toString(retryVal));
  }

  /**
   * Set the maximum number of redirects that are allowed for an
   * HttpRequest.
   * @param maxRedir the maximum number of redirects that are allowed
   */
  public static void setMaxRedirects(int maxRedir)
  {
    maxRedirects = maxRedir;
    setProperty("watt.net.maxRedirects", Integer.toString(maxRedir));
  }

  /**
   * Set default number of timeout.
   *
   * @param timeoutVal Value to set to.
   **/
  public static void setTimeout(int timeoutVal)
  {
    timeout = timeoutVal;
    setProperty("watt.net.timeout", Integer.toString(timeoutVal));
  }

  public static void setUseCookies(boolean acceptCookies)
  {
    useCookies = acceptCookies;
    setProperty("watt.net.useCookies", new Boolean(acceptCookies).toString());
  }

  /**
   * Set default user agent.
   *
   * @param newAgent Value to set to.
   **/
  public static void setUserAgent(String newAgent)
  {
    // A null agent leaves the current property unchanged.
    if(newAgent != null)
      setProperty("watt.net.userAgent", newAgent);
  }

  private static void setHttpAuth(String user, String password)
  {
    setProperty("watt.net.httpUser", user);
    setProperty("watt.net.httpPass", password);
  }

  private static void setPort(String port, boolean secure)
  {
    if (secure)
      setProperty("watt.server.securePort", port);
    else
      setProperty("watt.server.port", port);
  }

  /**
   * Gets the Character encoding.
   *
   * @return Character encoding.
   **/
  public static String getEncoding()
  {
    return encoding;
  }

  /**
   * Get the local host address.
   *
   * @return InetAddress Local host address.
   **/
  public static InetAddress getLocalHost() throws UnknownHostException
  {
    // Resolved lazily once and cached. The second lookup builds the cached address from its
    // numeric text form.
    if (localhost == null) {
      localhost = InetAddress.getLocalHost();
      localhost = InetAddress.getByName(localhost.getHostAddress());
    }
    return localhost;
  }

  public static void setLocalHost(String hostname)
  {
    // Null or empty input keeps the current value. If the first lookup fails nothing changes; if
    // the second fails, the first result is kept. Failures are only logged.
    if (hostname == null || hostname.length() == 0)
      return;

    try
    {
      localhost = InetAddress.getByName(hostname);
      localhost = InetAddress.getByName(localhost.getHostAddress());
    }
    catch (Exception e)
    {
      String[] parms = {e.toString() };
      JournalLogger.log( 1, 77, 1, parms );
    }
  }

  /**
   * Gets the current working directory.
   *
   * @return String Current working directory
   **/
  public static String getUserDir()
  {
    return System.getProperty("user.dir");
  }

  /**
   * Gets the system file separator.
   *
   * @return System file separator.
   **/
  public static String getFileSeparator()
  {
    return System.getProperty("file.separator");
  }

   /**
   * Gets the current default socket timeout value.
   */
  public static int timeout()
  {
    return timeout;
  }

  /**
   * Gets the default number of retries.
   *
   * @return Retry value.
   **/
  public static int retries()
  {
    return retries;
  }

  /**
   * Set a System property.
   *
   * @param key Property key.
   * @param value Property value.
   **/
  public static void setProperty(String key, Object value)
  {
    // A null value removes the key. A non-String value is stored but System.getProperty returns
    // null for it.
    if (value == null)
      System.getProperties().remove(key);
    else
      System.getProperties().put(key, value);
  }

  static String getProperty (int defVal, String key)
  {
    return getProperty(Integer.toString(defVal),key);
  }

  /**
   * Get a property that may have a default value.  If the property is not set in Java, use the specified default value instead.
   * @param defVal Default value.
   * @param key Property key.
   */
  public static String getProperty (String defVal, String key)
  {
    String v = getProperty(key);
    return (v != null) ? v : defVal;
  }

  /**
   * Get a property.
   *
   * @param key Property key.
   **/
  public static String getProperty(String key)
  {
    return System.getProperty(key);
  }

  /**
   * Get a property that may have the value of an integer.
   * If there is no value set, or if the int value cannot be parsed,
   * use the specified default value instead.
   * @param defaultValue Default value.
   * @param key Property key.
   */
  public static int getIntProperty( int defaultValue, String key )
  {
    // A whitespace-only value trims to "", fails to parse and falls back with a logged error. " 30
    // " gives 30, "abc" gives the default.
    String v = getProperty( key );
    if ( v != null && v.length() >= 1 )
    {
      v = v.trim();
      int value;
      try
      {
        value = Integer.parseInt( v );
      }
      catch ( NumberFormatException nfe )
      {
        value = defaultValue;
        String[] parms = {key, v, String.valueOf(defaultValue)};
        JournalLogger.logError( 6, 77, parms );
      }
      return value;
    }
    else
    {
      return defaultValue;
    }
  }

  /**
   * Get a property that may have the value of a positive integer.
   * If there is no value set, or if the int value cannot be parsed,
   * or it is less than 0 use the specified default value instead.
   * @param defaultValue Default value.
   * @param key Property key.
   */
  public static int getPositiveIntProperty( int defaultValue, String key )
  {
    String v = getProperty( key );
    if ( v != null && v.length() >= 1 )
    {
      v = v.trim();
      int value;
      try
      {
        value = Integer.parseInt( v );
        // Zero is accepted; only negative values are replaced by the default.
        if ( value < 0 )
        {
          value = defaultValue;
          String[] parms = {key, v, String.valueOf(defaultValue)};
          JournalLogger.logError( 6, 77, parms );
        }
      }
      catch ( NumberFormatException nfe )
      {
        value = defaultValue;
         String[] parms = {key, v, String.valueOf(defaultValue)};
        JournalLogger.logError( 6, 77, parms );
      }
      return value;
    }
    else
    {
      return defaultValue;
    }
  }

  /**
   * Get a property that may have the value of a boolean.
   * If there is no value set, or if the boolean value cannot be parsed,
   * use the specified default value instead.
   * @param defaultValue Default value.
   * @param key Property key.
   */
  public static boolean getBooleanProperty( boolean defaultValue, String key )
  {
    String v = getProperty( key );
    if ( v != null && v.length() >= 1 )
    {
      v = v.trim();
      boolean value;
      // Only "true" or "false" in any case are accepted. Anything else, such as "yes", gives the
      // default and is logged.
      if ( v.equalsIgnoreCase("true") )
      {
        value = true;
      }
      else if ( v.equalsIgnoreCase("false") )
      {
        value = false;
      }
      else
      {
        value = defaultValue;
        String[] parms = {key, v, String.valueOf(defaultValue)};
        JournalLogger.logError( 6, 77, parms );
      }
      return value;
    }
    else
    {
      return defaultValue;
    }
  }


  /**
   * Getter for all properties.
   *
   * @return java.util.Properties   Properties set.
   **/
  public static java.util.Properties getProperties()
  {
    return System.getProperties();
  }

  // Load properties (from input stream).
  public static void loadProperties(InputStream inputStream)
  {
    try
    {
      // Loaded keys override existing system properties. A read error is ignored and
      // processProperties still runs on whatever was loaded.
      System.getProperties().load(inputStream);
    }
    catch (IOException e)
    {
    }
    processProperties();
  }

  // Save properties.
  public static void saveProperties(FileOutputStream outputStream, String label)
  {
    System.getProperties().save(outputStream, label);
  }

  public static void setProtocolPath()
  {
  }
  //
  // Set up System properties contained in the property watt.config.systemProperties,
  // in the format
  // watt.config.systemProperties=key1=val1,key2=val2,key3=val3(...)
  //
  public static void setupSystemProperties()
  {
    String pstring = getProperty("watt.config.systemProperties");
    String[] list = Strings.parseCSL(pstring);
    if(list == null) return;
    for(int i=0; i<list.length; i++)
    {
      // Split at the first '=', so "b=x=y" sets b to "x=y". The key is trimmed, the value is not,
      // and entries without '=' are skipped.
      int idx = list[i].indexOf('=');
      if(idx == -1) continue;
      String key = list[i].substring(0, idx);
      String val = list[i].substring(idx + 1);
      System.setProperty(key.trim(), val);
    }
  }
 /**
  * Setup specific User-Agent list that needs re-authentication
  */
  public static void setupReAuthAgentList()
  {
    String reauth_agents = Config.getProperty("watt.server.http.reauth.user-agent.list");
    if(reauth_agents != null)
    {
      StringTokenizer sTknzr = null;
      // Split on ';' without trimming. Entries are stored lowercase.
      sTknzr = new StringTokenizer(reauth_agents, ";");
      while(sTknzr.hasMoreTokens())
      {
        userAgentList.add(sTknzr.nextToken().toLowerCase());
      }
    }
  }

 /**
  * Return user agent specific list
  */
  public static ArrayList getReAuthAgentList()
  {
    return userAgentList;
  }

 /**
  * Return the configured HTTP security realm, or the default realm
  */
  public static String getHttpSecurityRealm()
  {
    final String realm = System.getProperty("watt.server.http.securityRealm");
    // A blank or whitespace-only realm falls back to the default. A non-blank value is returned
    // untrimmed.
    return (realm != null && realm.trim().length() != 0) ? realm : "Integration Server";
  }

 /**
  * Return the configured HTTP authorization encoding, or UTF-8
  */
  public static String getHttpAuthEncoding()
  {
    final String authEnc = System.getProperty("watt.server.http.authorizationEncoding");
    return (authEnc != null && authEnc.trim().length() != 0) ? authEnc : "UTF-8";
  }

  /**
   * Tells whether the SSL toolkit is on the class path.
   */
  public static boolean isSSLPresent()
  {
    try
    {
      // Class.forName also initialises the class when it is found.
      Class.forName("iaik.security.ssl.SSLSocket");
      return true;
    }
    catch (ClassNotFoundException e)
    {
      return false;
    }
  }

  /**
   * Register a callback for all properties whose names match the pattern
   * @param pattern the name of a property or a pattern of property names 
   * Patterns can be like "*foo*", "*foo", "foo*", "foo". 
   * Note that the "*" can be present only in the first and last characters.
   * @param callback the event that is called when a property 
   * whose name matches the pattern is modified. 
   * @return a handle to identify this registration.
   */
  public static ServerPropertyCallbackHandle registerPropertyChangeCallback(String pattern, ServerPropertyChangeEvent callback)
  {
    Properties props = System.getProperties();
    // Callbacks work only when the system properties object is a ServerProperties. Otherwise
    // registering returns null and unregistering does nothing.
    if (props instanceof ServerProperties)
    {
      return ((ServerProperties)props).registerCallBack(pattern, callback);
    }
    return null;
  }
  
  /**
   * Unregister a property change callback
   * @param handle the handle obtained when the property change call back was 
   * registered
   */
  public static void unregisterPropertyChangeCallback(ServerPropertyCallbackHandle handle) 
  {
    Properties props = System.getProperties();
    if (props instanceof ServerProperties)
    {
      ((ServerProperties)props).unregisterCallBack(handle);
    }
  }
}
