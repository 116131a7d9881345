/*
 * Wraps one HttpURLConnection to the installer server. The constructor rewrites the URL protocol
 * to match the static SSL preference and opens the connection. It makes the given proxy, or DIRECT
 * when none is given, the active NetworkProxy, applies that proxy's authorization, and installs
 * the installer trust manager's socket factory on HTTPS. Callers then set headers, choose doPOST
 * or doGET, read through getInputStream, which turns I/O failures into DSConnectException with a
 * localized message, and close. Each failure seen along the way replaces lastException.
 */
package com.wm.distman.install;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/**
 * HTTP(S) connection to the installer server.  The URL's protocol follows the SSL
 * preference (setSSLPref), the given proxy is made the active one, headers are set
 * before the request is sent by doPOST, doGET or connect.
 */
public class CommonConnect implements Closeable
{
    // SSL preference used when new connections are made
    private static boolean sslPref = false;

    private HttpURLConnection huc;
    private URL url;
    private boolean ssl;
    /**
     * Set only by getInputStream; close() closes this stream and nothing else.
     */
    private InputStream inputStream;
    /**
     * Most recent failure from the constructor, post, connect or getInputStream; each new failure
     * overwrites it.
     */
    private Exception lastException;

    public CommonConnect(String urlString, NetworkProxy np) throws MalformedURLException, IOException
    {
        this(new URL(urlString), np);
    }

    public CommonConnect(URL url, NetworkProxy np) throws IOException
    {
        // Copied once, so a later setSSLPref call does not change this connection's protocol or
        // its error messages.
        ssl = sslPref;
        this.url = adjustURL(url, ssl);
        huc = (HttpURLConnection) this.url.openConnection();
        // When np is DIRECT, this step already activates it and the DIRECT step below does
        // nothing. With a null np, only DIRECT is activated.
        if (np != null && !np.isActive())
            np.setAsActive();
        if (np != null)
            np.applyAuthorization(huc);
        if ((np == null || np.equals(NetworkProxy.DIRECT)) && !NetworkProxy.DIRECT.isActive())
            NetworkProxy.DIRECT.setAsActive();
        if (huc instanceof HttpsURLConnection) {
            try {
                // A failure to install the socket factory is not thrown. It is kept in
                // lastException, and the connection keeps its default factory.
                InstallerTrustManager.getInstance().setSSLSocketFactory((HttpsURLConnection) huc);
            } catch (Exception e) {
                lastException = e;
            }
        }
    }

    public static boolean getSSLPref() { return sslPref; }

    public static void setSSLPref(boolean ssl)
    {
        // Applies only to CommonConnect instances created after this call.
        DebugLog.println("CC> SSL preference: " + ssl);
        sslPref = ssl;
    }

    /** the URL with the protocol https when ssl is true, http when false; other protocols stay */
    public static URL adjustURL(URL url, boolean ssl) throws MalformedURLException
    {
        String protocol = url.getProtocol();
        if (!protocol.equals("http") && !protocol.equals("https"))
            return url;
        String wanted = ssl ? "https" : "http";
        if (protocol.equals(wanted))
            return url;
        return new URL(wanted, url.getHost(), url.getPort(), url.getFile());
    }

    /** a production server is addressed by a full host name, not a local name or an IP address */
    public static boolean isProductionServer(String urlString)
    {
        if (urlString == null)
            return false;
        String host;
        try {
            host = new URL(urlString).getHost().toLowerCase();
        } catch (MalformedURLException murle) {
            return false;
        }
        return host.indexOf('.') > 0 && !host.equals("localhost") && !host.endsWith(".localdomain")
            && !host.matches("[0-9.]+") && host.indexOf(':') < 0 && !host.startsWith("[");
    }

    /** reads and drops what the server sent on the error stream, then disconnects unless keepConnection */
    public static void readErrorStreamAndDisconnect(URLConnection connection, boolean logContent, boolean keepConnection)
    {
        if (!(connection instanceof HttpURLConnection))
            return;
        HttpURLConnection hc = (HttpURLConnection) connection;
        // Null when the server sent no error body; then only the disconnect step runs.
        InputStream es = hc.getErrorStream();
        if (es != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                DistManUtils.copyStreamToStream(es, bos);
            } catch (IOException ioe) {
                DebugLog.println("CC> reading the error stream: " + ioe);
            } finally {
                // Closed even if copying failed; whatever was copied before the failure is still
                // logged.
                DistManUtils.safeClose(es);
            }
            if (logContent)
                DebugLog.println("CC> error stream of " + hc.getURL() + ": " + bos.toString());
        }
        // keepConnection skips disconnect(), which may close the underlying socket, so the
        // connection can be reused.
        if (!keepConnection)
            hc.disconnect();
    }

    public void setHeader(String name, String value)
    {
        huc.setRequestProperty(name, value);
    }

    /** POST the data URL encoded as a whole */
    public void doPOST(String data) throws IOException
    {
        doPOST(data, true);
    }

    /** POST the data, URL encoded as a whole (text/plain) or as a form as it is */
    public void doPOST(String data, boolean urlEncode) throws IOException
    {
        // Example: "a=b c" becomes "a%3Db+c", because the whole string is encoded, separators
        // included. With urlEncode false the data must already be a valid form body.
        if (urlEncode)
            post(URLEncoder.encode(data, "UTF-8"), "text/plain");
        else
            post(data, "application/x-www-form-urlencoded");
    }

    public void doPOST(String data, String contentType) throws IOException
    {
        post(data, contentType);
    }

    private void post(String data, String contentType) throws IOException
    {
        // The length counts UTF-8 bytes, not chars; "é" counts two.
        byte[] bytes = data.getBytes("UTF-8");
        // These settings must come before getOutputStream, which opens the connection, after which
        // request properties can no longer be changed.
        huc.setDoInput(true);
        huc.setDoOutput(true);
        huc.setRequestMethod("POST");
        huc.setRequestProperty("Content-type", contentType);
        huc.setRequestProperty("Content-length", Integer.toString(bytes.length));
        // try-with-resources closes the request body stream; a write failure is stored before it
        // is rethrown.
        try (OutputStream os = huc.getOutputStream()) {
            os.write(bytes);
        } catch (IOException ioe) {
            lastException = ioe;
            throw ioe;
        }
    }

    /**
     * Only sets the method; nothing is sent until connect or getInputStream.
     */
    public void doGET() throws IOException
    {
        huc.setDoInput(true);
        huc.setRequestMethod("GET");
    }

    public void connect() throws IOException
    {
        try {
            huc.connect();
        } catch (IOException ioe) {
            lastException = ioe;
            throw ioe;
        }
    }

    public int getResponseCode() throws IOException { return huc.getResponseCode(); }

    public String getResponseMessage() throws IOException { return huc.getResponseMessage(); }

    /**
     * The stream of the server's answer.
     * @throws DSConnectException with a message for the user if the server cannot be read
     */
    public InputStream getInputStream() throws DSConnectException
    {
        // The catch order matters: the specific socket, SSL and file exceptions all extend
        // IOException, so the general catch must stay last. HttpURLConnection reports a 404 answer
        // as FileNotFoundException.
        String urlString = url.toExternalForm();
        try {
            DebugLog.println("CC> getInputStream " + urlString);
            inputStream = huc.getInputStream();
            return inputStream;
        } catch (SSLException ssle) {
            lastException = ssle;
            throw failure(isProductionServer(urlString) ? "DSConnect.sslFailedProduction" : "DSConnect.sslFailedLocal",
                ssle.getLocalizedMessage());
        } catch (NoRouteToHostException | UnknownHostException e) {
            DebugLog.println("CC> getInputStream " + e);
            lastException = e;
            throw failure("DSConnect.cannotFindHost", null);
        } catch (ConnectException ce) {
            lastException = ce;
            // Only the non-SSL message receives the exception text.
            throw ssl ? failure("DSConnect.connectionFailedSSL", null) : failure("DSConnect.connectionFailedNoSSL", ce.toString());
        } catch (FileNotFoundException fe) {
            DebugLog.println("CC> getInputStream " + fe);
            lastException = fe;
            throw failure(isProductionServer(urlString) ? "DSConnect.connectionFailedNoSSL" : "DSConnect.pathToCgiNotFoundLocal",
                fe.toString());
        } catch (IOException ioe) {
            DebugLog.println("CC> getInputStream " + ioe);
            lastException = ioe;
            throw failure("DSConnect.fatalInternalError", ioe.toString());
        }
    }

    private static DSConnectException failure(String key, String arg)
    {
        // Before installerAccess is set, a null bundle is passed to DistManUtils.msg.
        ResourceBundle rb = DistMan.installerAccess == null ? null : DistMan.installerAccess.getClientResourceBundle();
        return new DSConnectException(arg == null ? DistManUtils.msg(rb, key) : DistManUtils.msg(rb, key, arg));
    }

    public boolean isSSL() { return ssl; }

    public String getContentType() { return huc.getContentType(); }

    public int getContentLength() { return huc.getContentLength(); }

    public URL getURL() { return url; }

    public URLConnection getURLConnection() { return huc; }

    public Exception getLastException() { return lastException; }

    /** closes the stream of the server's answer, if it was opened */
    public void close() throws IOException
    {
        // Does nothing when no answer stream was obtained, and never disconnects huc.
        if (inputStream != null)
            inputStream.close();
    }
}
