/*
 * Downloads a proxy auto-config script over a direct connection, evaluates its FindProxyForURL
 * with the server URL and host through the given JavaScriptUtils, and stores the parsed proxy
 * list. It runs as a daemon thread, and callers poll isDone and then read getProxies. Both
 * accessors are synchronized, so values written by the worker thread are visible to the poller. A
 * non-200 answer, an I/O error or a script error is logged and leaves proxies null. done is set in
 * the finally block, so a poller stops waiting on failure too.
 */
package com.wm.distman.install;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches one proxy auto-config file (wpad.dat), runs its FindProxyForURL
 * for the server URL and turns the answer into a list of NetworkProxy.
 */
public class AutoDetectQueryThread extends Thread
{
  /**
   * Connect and read timeouts in milliseconds, so an unreachable host holds the thread for at most
   * about eight seconds per phase.
   */
  private static final int TIMEOUT = 8000;

  private URL wpadURL;
  private URL serverURL;
  private JavaScriptUtils jsu;
  private boolean done;
  private List proxies;

  public AutoDetectQueryThread(URL wpadURL, URL serverURL, JavaScriptUtils jsu)
  {
    this.wpadURL = wpadURL;
    this.serverURL = serverURL;
    this.jsu = jsu;
    setDaemon(true);
  }

  public void run()
  {
    try
    {
      ClientLog.println("ADQT> query " + wpadURL);
      // The script is fetched without any proxy, because its answer is what picks the proxy.
      HttpURLConnection conn = (HttpURLConnection) wpadURL.openConnection(Proxy.NO_PROXY);
      conn.setConnectTimeout(TIMEOUT);
      conn.setReadTimeout(TIMEOUT);
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
      {
        ClientLog.println("ADQT> " + wpadURL + " answered " + conn.getResponseCode());
        return;
      }
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      InputStream is = conn.getInputStream();
      try
      {
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) != -1)
          bos.write(buf, 0, n);
      }
      finally
      {
        is.close();
      }

      // ISO-8859-1 maps every byte to one char, so decoding cannot fail on any script content.
      jsu.createJavaScriptEngine(bos.toString("ISO-8859-1"));
      Object result = jsu.invokeJavaScriptFunction("FindProxyForURL",
        new Object[] { serverURL.toExternalForm(), serverURL.getHost() });
      ClientLog.println("ADQT> FindProxyForURL returned " + result);
      if (result != null)
        setProxies(parseProxies(result.toString()));
    }
    catch (Exception e)
    {
      ClientLog.println("ADQT> no proxy information from " + wpadURL + ": " + e);
    }
    finally
    {
      setDone(true);
    }
  }

  /** Turns "PROXY h:p; SOCKS h:p; DIRECT" into proxies, in the given order. */
  static List parseProxies(String pac)
  {
    List list = new ArrayList();
    // Example: "PROXY gw:3128; DIRECT" splits into "PROXY gw:3128" and " DIRECT", which become an
    // HTTP proxy gw port 3128 followed by a direct NetworkProxy. An entry with only a keyword
    // other than DIRECT is skipped.
    String[] entries = pac.split(";");
    for (int i = 0; i < entries.length; i++)
    {
      String[] parts = entries[i].trim().split("\\s+");
      String kind = parts[0].toUpperCase();
      if (kind.equals("DIRECT"))
      {
        list.add(new NetworkProxy());
        continue;
      }
      if (parts.length < 2)
        continue;
      // lastIndexOf keeps earlier colons in the host. Without a colon, the port is
      // DEFAULT_HTTP_PORT, for SOCKS entries too.
      int colon = parts[1].lastIndexOf(':');
      String host = colon < 0 ? parts[1] : parts[1].substring(0, colon);
      String port = colon < 0 ? NetworkProxy.DEFAULT_HTTP_PORT : parts[1].substring(colon + 1);
      if (kind.startsWith("SOCKS"))
        list.add(new NetworkProxy(NetworkProxy.TYPE_SOCKS, host, port));
      else if (kind.equals("PROXY") || kind.startsWith("HTTP"))
        list.add(new NetworkProxy(NetworkProxy.TYPE_HTTP, host, port));
    }
    // An empty result becomes null, so getProxies returns null both on failure and when no entry
    // was usable.
    return list.isEmpty() ? null : list;
  }

  private synchronized void setProxies(List proxies)
  {
    this.proxies = proxies;
  }

  public synchronized List getProxies()
  {
    return proxies;
  }

  private synchronized void setDone(boolean done)
  {
    this.done = done;
  }

  public synchronized boolean isDone()
  {
    return done;
  }
}
