package com.wm.distman.install;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkProxy {
  
  /**
   * setType accepts only these three codes; the constructors accept any int.
   */
  public static final int  TYPE_DIRECT = 0;
  public static final int  TYPE_SOCKS  = 1;
  public static final int  TYPE_HTTP   = 2;
  
  public static final String DEFAULT_HTTP_PORT = "80";
  
  /**
   * One shared object is returned by fromSystemProperties, fromEnv and fromURL, so a setter called
   * on it changes it for every holder.
   */
  public static final NetworkProxy DIRECT = new NetworkProxy();
  
  protected static NetworkProxy active = null;

  private String host;
  private String port;
  private String user;
  private String pass;
  private int    type;
  
  private static Pattern pFull   = Pattern.compile("^http://([^:]+):([^@]*)@([^:]+):([0-9]{1,5})");
  private static Pattern pNopw   = Pattern.compile("^http://([^@]+)@([^:]+):([0-9]{1,5})");
  private static Pattern pMini   = Pattern.compile("^http://([^:]+):([0-9]{1,5})");
  
  private static String  SocksHostProperty = "socksProxyHost";
  private static String  SocksPortProperty = "socksProxyPort";
  private static String  HttpHostProperty  = "http.proxyHost";
  private static String  HttpPortProperty  = "http.proxyPort";
  
  /**
   * These static initialisers run at class load and rely on DIRECT and the patterns above being
   * declared first; if they were moved above them, they would see null.
   */
  static         NetworkProxy DefHTTP  = fromSystemProperties(TYPE_HTTP);
  static         NetworkProxy DefSocks = fromSystemProperties(TYPE_SOCKS);
  static         NetworkProxy EnvHTTP = fromEnv("http_proxy");

  public NetworkProxy (int type, String host, String port, String user, String pass) {
    this.type = type;
    this.host = host;
    this.port = port;
    this.user = user;
    this.pass = pass;
    // Only the length of the password is logged, never its value.
    DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "NwP> new NetworkProxy: type " + type + " " + user + "@" + host + ":" + port + "; pass len: " + (pass != null ? Integer.toString(pass.length()) : "none"));
  }
  
  public NetworkProxy (int type, String host, String port) {
    this(type, host, port, null, null);
  }
  
  public NetworkProxy () {
    this(TYPE_DIRECT, null, null, null, null);
  }
  
  public NetworkProxy (URL url, String user, String pass) {
    this(NetworkProxy.TYPE_HTTP, url.getHost(), String.valueOf(url.getPort() == -1 ? url.getDefaultPort() : url.getPort()), user, pass);
  }
  
  public String getHost () {
    return this.host;
  }
  
  public void setHost (String host) {
    this.host = host;
    if ((host != null) && isActive()) toSystemProperties();
  }
  
  public String getPort () {
    // The "80" fallback applies only to what is returned; the field stays empty, so infoComplete,
    // which reads the field, still treats such a proxy as incomplete.
    if (this.type == NetworkProxy.TYPE_HTTP && (this.port == null || this.port.equals(""))) {
      return NetworkProxy.DEFAULT_HTTP_PORT;
    } else {
      return this.port;
    }
  }
  
  public void setPort (int port) throws IllegalArgumentException {
    // Values outside 0..65535 are rejected before anything changes; the properties are rewritten
    // only while this instance is active.
    if (port < 0 || port > 65535) throw new IllegalArgumentException("port must be between 0 and 65535");
    this.port = Integer.toString(port);
    if ((this.port != null) && isActive()) toSystemProperties();
  }
  
  public void setPort (String port) throws NumberFormatException,
                                            IllegalArgumentException {
    // A non-numeric string throws NumberFormatException from parseInt before the range check.
    setPort(Integer.parseInt(port));
  }
  
  public String getUser () {
    return this.user;
  }
  
  public void setUser (String user) {
    // Unlike host, port and type, changing the user or password does not rewrite the system
    // properties, even while this instance is active.
    this.user = user;
  }
  
  public String getPass () {
    return this.pass;
  }
  
  public void setPass (String pass) {
    this.pass = pass;
  }
  
  public int getType () {
    return this.type;
  }
  
  public void setType (int type) throws IllegalArgumentException {
    if (type != TYPE_HTTP && type != TYPE_DIRECT && type != TYPE_SOCKS) 
      throw new IllegalArgumentException("unsupported proxy type");
    this.type = type;
    if (isActive()) toSystemProperties();
  }
  
  public synchronized void setAsActive() throws SecurityException {
    // active is assigned before the properties are written, so a SecurityException from
    // toSystemProperties still leaves this instance active.
    NetworkProxy.active = this;
    toSystemProperties();
  }
  
  public synchronized boolean isActive() {
    // equals is not overridden in this class, so this is an identity test, and a copy with equal
    // values is not active.
    if (this.equals(NetworkProxy.active)) return true;
    return false;
  }
  
  public static synchronized NetworkProxy getActive() {
    return NetworkProxy.active;
  }
  
  /**
   * Direct proxies are always complete. The others need a non-empty host and a port that parses
   * within 0..65535, e.g. "99999" fails; an HTTP proxy with a password also needs a user.
   */
  public boolean infoComplete() {
    if (this.type==TYPE_DIRECT) return true;
    if (this.host == null || this.host.equals("")) {
      DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "NwP> proxy information is incomplete: host is '" + this.host + "'");
      return false;
    }
    if (this.port == null || this.port.equals("")) {
      DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "NwP> proxy information is incomplete: port is '" + this.port + "'");
      return false;
    }
    {
      int pnum = -1;
      try {
        pnum = Integer.parseInt(this.port);
      } catch (NumberFormatException nfe) {
        DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "NwP> proxy information is incomplete: port cannot be parsed: " + nfe.getMessage());
        return false;
      }
      if (pnum < 0 || pnum > 65535) {
        DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "NwP> proxy information is incomplete: port must be between 0 and 65535, but is " + this.port);
        return false;
      }
    }
    if (this.type == NetworkProxy.TYPE_HTTP) {
      if (this.pass != null && !this.pass.equals("") && (this.user == null || this.user.equals(""))) {
        DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "NwP> http proxy information is incomplete: pass is not null and not empty but user is null or empty!");
        return false;
      }
    }
    return true;
  }
  
  /**
   * HTTP writes up to four properties and SOCKS two, and neither clears the other's. Direct sets
   * both host/port pairs to empty strings but leaves the proxyUser and proxyPassword properties in
   * place.
   */
  public void toSystemProperties () throws SecurityException {
    if (this.type == TYPE_HTTP) {
      if (this.host != null) System.setProperty(HttpHostProperty, this.host);
      if (this.port != null) System.setProperty(HttpPortProperty, this.port);
      if (this.user != null) System.setProperty("http.proxyUser", this.user);
      if (this.pass != null) System.setProperty("http.proxyPassword", this.pass);
    } else if (this.type == TYPE_SOCKS) {
      if (this.host != null) System.setProperty(SocksHostProperty, this.host);
      if (this.port != null) System.setProperty(SocksPortProperty, this.port);
    } else {
      System.setProperty(HttpHostProperty, ""); 
      System.setProperty(HttpPortProperty, ""); 
      System.setProperty(SocksHostProperty, "");
      System.setProperty(SocksPortProperty, "");
    }
  }
  
  static NetworkProxy fromSystemProperties (int type) {
    String host = null;
    String port = null;
    String hprop = null;
    String pprop = null;
    if (type == TYPE_HTTP) {
      hprop = HttpHostProperty;
      pprop = HttpPortProperty;
    } else if (type == TYPE_SOCKS) {
      hprop = SocksHostProperty; 
      pprop = SocksPortProperty;
    } else return null;
    try {
      host = System.getProperty(hprop);
      port = System.getProperty(pprop);
    } catch (SecurityException se) {
      DebugLog.debug(DebugLog.SEVERITY_NOTICE, "NwP> security exception while instantiating from system properties: " + se.getMessage());
    }
    // A SecurityException leaves host or port null, so this falls through to DIRECT, as does an
    // empty property.
    if (host != null && !host.equals("") && port != null && !port.equals("")) {
      return new NetworkProxy(type, host, port);
    }
    return DIRECT;
  }
  
  static NetworkProxy fromEnv (String envName) {
    String url = null;
    if (envName == null || envName.equals("")) {
      return DIRECT;
    }
    try {
      url = System.getenv(envName);
    } catch (SecurityException se) {
      DebugLog.debug(DebugLog.SEVERITY_NOTICE, "NwP> security exception while instantiating from operating environment: " + se.getMessage());
    }
    if (url == null) return DIRECT;
    // The value is trimmed so surrounding whitespace does not stop the patterns from matching at
    // the start.
    url = url.trim();
    // the password part of the URL is masked before logging
    DebugLog.debug("NwP> URL from environment: " + url.replaceAll(":[^:@/]*@", ":<SECRET>@"));
    return fromURL(url);

  }
  
  public static NetworkProxy fromURL (String url) {
    Matcher mFull = pFull.matcher(url);
    if (mFull.lookingAt()) {
      return new NetworkProxy(TYPE_HTTP, mFull.group(3), mFull.group(4), mFull.group(1), mFull.group(2));
    }
    Matcher mNopw = pNopw.matcher(url);
    if (mNopw.lookingAt()) {
      return new NetworkProxy(TYPE_HTTP, mNopw.group(2), mNopw.group(3), mNopw.group(1), null);
    }
    Matcher mMini = pMini.matcher(url);
    if (mMini.lookingAt()) {
      return new NetworkProxy(TYPE_HTTP, mMini.group(1), mMini.group(2));
    }
    return DIRECT;
  }
  
  public void applyAuthorization (URLConnection c) {
    // Applies only to HTTP proxies with a non-empty user and a non-null password; getBytes uses
    // the platform default charset to build the Basic token.
    if (this.type == TYPE_HTTP && this.user != null && !this.user.equals("") && this.pass != null){
      String authReq = this.user + ":" + this.pass;

      Base64.Encoder B64Encoder = Base64.getEncoder();

      String encodedAuthReq = B64Encoder.encodeToString(authReq.getBytes());
      c.setRequestProperty("Proxy-Authorization", "Basic " + encodedAuthReq);
      final String serverHost = c.getURL().getHost();
      // Authenticator.setDefault replaces the handler for the whole JVM, not just for this
      // connection.
      Authenticator.setDefault(new Authenticator() {
        protected PasswordAuthentication getPasswordAuthentication() {
          // For proxy challenges, https reads the http property names. http and ftp read
          // "<prot>.proxyHost" and the related properties, with port "80" and this object's user
          // and password as defaults; other protocols read "<prot>ProxyHost", port "1080" and the
          // socks username/password properties. Credentials are returned only when the challenging
          // host and port equal the configured proxy.
          if (getRequestorType() == RequestorType.PROXY) {
            String prot = getRequestingProtocol().toLowerCase();
            String proxyHost = "";
            String proxyPort = "";
            String proxyUser = "";
            String proxyPassword = "";
            String currentProt = prot;
            if (currentProt.equals("https")) {// lets assume that https piggybacks http
              currentProt = "http";
            }
            
            if(currentProt.equals("http") || currentProt.equals("ftp")) {
              proxyHost = System.getProperty(currentProt + ".proxyHost", "");
              proxyPort = System.getProperty(currentProt + ".proxyPort", DEFAULT_HTTP_PORT);
              proxyUser = System.getProperty(currentProt + ".proxyUser", user);
              proxyPassword = System.getProperty(currentProt + ".proxyPassword", pass);
            } else {
              proxyHost = System.getProperty(prot + "ProxyHost", "");
              proxyPort = System.getProperty(prot + "ProxyPort", "1080");
              proxyUser = System.getProperty("java.net.socks.username", user);
              proxyPassword = System.getProperty("java.net.socks.password", pass);
            }

            if (getRequestingHost().equalsIgnoreCase(proxyHost)) {
              if (Integer.parseInt(proxyPort) == getRequestingPort()) {
                return new PasswordAuthentication(proxyUser, proxyPassword.toCharArray());
              }
            }
            return null;
          }
          // Server challenges are answered only for the host of the connection this Authenticator
          // was built for, using DSConnect's credentials; an IllegalAccessException there gives no
          // credentials.
          if (serverHost == null || !serverHost.equalsIgnoreCase(getRequestingHost())) {
            return null;
          }
          try {
            return new PasswordAuthentication(DSConnect.getAuthUser(), DSConnect.getAuthPass().toCharArray());
          } catch (IllegalAccessException e) {
          }
          return null;
        }
      });
      DebugLog.debug(DebugLog.SEVERITY_INFO, "NWP> Applied Proxy-Authorization: Basic  (" + this.user + ":["+this.pass.length()+" chars]) to " + c.getURL().toString());
    }
  }
  
  public String toString () {
    StringBuffer sb = new StringBuffer();
    if (this.type == TYPE_HTTP) sb.append("http://");
    else if (this.type == NetworkProxy.TYPE_DIRECT) sb.append("(");
    if (this.user != null && !this.user.equals("")) {
      if (this.type == TYPE_SOCKS) sb.append("(");
      sb.append(this.user);
      if (this.pass != null && !this.pass.equals("")) sb.append(":").append("<SECRET>");
      sb.append("@");
      if (this.type == TYPE_SOCKS) sb.append(")");
    }
    if (this.host!=null) sb.append(this.host);
    if (this.port!=null && !this.port.equals("")) sb.append(":").append(this.port);
    if (this.type == NetworkProxy.TYPE_DIRECT) sb.append(")");
    return sb.toString();
  }
  
  public static boolean isSame(NetworkProxy proxy1, NetworkProxy proxy2) {
    
    int nullCount = DistManUtils.nullCount(proxy1, proxy2);
    if(nullCount == 2) return true;
    // A null argument counts as the same as a direct proxy, so null and DIRECT are equal but null
    // and any HTTP proxy are not.
    if(nullCount == 1) {
      if(    (proxy1 == null && proxy2.getType() == NetworkProxy.TYPE_DIRECT)
          || (proxy2 == null && proxy1.getType() == NetworkProxy.TYPE_DIRECT) ) return true;
      return false;
    }
    
    if(proxy1.getType() != proxy2.getType()) return false;
    
    if(proxy1.getType() == NetworkProxy.TYPE_DIRECT) return true;
    
    if( proxy1.getType() == NetworkProxy.TYPE_SOCKS || proxy1.getType() == NetworkProxy.TYPE_HTTP) {
      if(!DistManUtils.safeEquals(proxy1.getHost(), proxy2.getHost())) return false;
      // The ports are compared through getPort, so an HTTP proxy with an empty port equals one
      // with port "80".
      if(!DistManUtils.safeEquals(proxy1.getPort(), proxy2.getPort())) return false;
    }
    
    if(proxy1.getType() == NetworkProxy.TYPE_HTTP) {
      if(!DistManUtils.safeEquals(proxy1.getUser(), proxy2.getUser())) return false;
      if(!DistManUtils.safeEquals(proxy1.getPass(), proxy2.getPass())) return false;
    }

    return true;
  }

}
