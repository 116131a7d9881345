/*
 * Opens an HTTP or HTTPS connection to the distribution server, sends an optional POST body and
 * reads the reply. The constructor checks its arguments and calls init. init adjusts the URL for
 * the SSL preference, opens the connection, marks the proxy as active (or DIRECT when there is
 * none) and applies the installer's socket factory to HTTPS connections. Callers use doPOST before
 * getInputStream. getInputStream turns each network failure into a localized DSConnectException
 * and records the cause in lastException.
 */
package com.wm.distman.install;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

// HTTP(S) connection to the distribution server, built on CommonConnect

public class CommonConnect2
	extends CommonConnect
	implements ICommonConnect {
	
	IInstallerAccess installerService;

	// connection opened in init(.)
	private HttpURLConnection huc;
	// current server URL, adjusted for the SSL setting
	private URL url;
	// current NetworkProxy, can be null
	private NetworkProxy np;
	// current ssl configuration
	private boolean ssl;
	// exception occurred during initializing huc or while reading from the server
	private Exception lastException;
	
	public CommonConnect2(IInstallerAccess installerService, String urlString, NetworkProxy np) 
		throws MalformedURLException, IOException {
		
		super(urlString, np);
		// These checks come after super because Java requires the superclass constructor call to
		// be the first statement.
		if (installerService == null) {
			throw new IllegalArgumentException("installerService cannot be null");
		}

		if (urlString == null) {
			throw new IllegalArgumentException("urlString cannot be null");
		}
		this.installerService = installerService;
		URL url = new URL(urlString);
		// The SSL flag comes from the shared preference, so the scheme of urlString may be changed
		// by adjustURL inside init.
		init(url, np, CommonConnect.getSSLPref());
	}
	
	public void doPOST(String data) throws IOException {
		// The whole body is form-URL-encoded as one value. For example, "a b&c" becomes "a+b%26c",
		// whose length of 7 is sent as Content-length. The encoded text is ASCII, so its char
		// count equals its byte count.
		String dataEncoded = URLEncoder.encode(data,"UTF-8");
		if (dataEncoded == null) {
			DebugLog.println("CC> doPOST: URL encoded returned null for " +
				data);
			dataEncoded = data;
		}
		// The output, method and header settings must be made before getOutputStream connects the
		// connection. Otherwise HttpURLConnection rejects them.
		huc.setDoInput(true);
		huc.setDoOutput(true);
		huc.setRequestMethod("POST");
		huc.setRequestProperty( "Content-type", "text/plain");
		huc.setRequestProperty( "Content-length", Integer.toString(dataEncoded.length()));
		// Send data
		OutputStreamWriter osr = new OutputStreamWriter(huc.getOutputStream());
		osr.write(dataEncoded);
		osr.flush();
		osr.close(); 
	}
	
	private void init(URL url, NetworkProxy np, boolean ssl) throws IOException {
		this.np = np;
		this.ssl = ssl;
		// The parameter is reassigned, so the field and openConnection both use the adjusted URL
		// rather than the one passed in.
		url = CommonConnect.adjustURL(url, ssl);
		this.url = url;
		String proxyString = null;
		if (np != null) {
			proxyString = np.toString();
		}

		// openConnection does not connect yet, so authorization and the socket factory can still
		// be set below.
		huc = (HttpURLConnection)url.openConnection();
		if (np != null && (!np.isActive())) {
			np.setAsActive();
		}

		if (np != null) {
			np.applyAuthorization(huc);
		}

		// With no proxy, or the DIRECT proxy, the DIRECT entry is marked active so the active
		// setting matches the route in use.
		if ((np == null || np.equals(NetworkProxy.DIRECT)) && 
			(!NetworkProxy.DIRECT.isActive())) {
			NetworkProxy.DIRECT.setAsActive();
		}
		
		if (huc instanceof HttpsURLConnection) {
			HttpsURLConnection hsurc = (HttpsURLConnection) huc;
			try {
				// always apply the installer's SSL socket factory to this connection
				InstallerTrustManager.getInstance().setSSLSocketFactory(hsurc);
			}
			catch (Exception e) {
				// A failure is recorded instead of thrown, so construction still succeeds and the
				// connection keeps its default socket factory.
				lastException = e;
			}
		}
	}
	
	public boolean isProductionServer() {
		// Uses the adjusted URL, so the check sees the scheme that is actually in use.
		return isProductionServer(url.toExternalForm());
	}

	/**
	 * Closes the input stream connected to the server, if any.
	 * @throws IOException
	 */
	public void close() throws IOException {
        // doInput defaults to true for HttpURLConnection, so this may open the connection just to
        // close its stream.
        if (huc.getDoInput()) {
			InputStream is = huc.getInputStream();
			if (is != null) {
				is.close();
			}
		}
	}
	
    /**
     * Gets and returns the input stream to the server. 
     * @return Returns the input stream to the server, or null if the URL was malformed.
     * @throws DSConnectException
     */
    public InputStream getInputStream() throws DSConnectException {
        
    	ResourceBundle rb = installerService.getClientResourceBundle();
        InputStream is = null;
        String msg = null;
        try {
            // This call sends the request if it has not been sent yet. The catch clauses list
            // IOException subclasses before IOException, so each failure gets its own message.
            DebugLog.println("CC> huc.getInputStream");
            is = huc.getInputStream();
        }
        catch (MalformedURLException mue) {
            // Only this failure is swallowed, which leaves the method returning null.
            DebugLog.println("DSC> MalformedURLException on new URL: " + mue.toString());
            lastException = mue;
        }
        catch (SSLException ssle) {
            // The message key depends on whether the adjusted URL is the production server.
            if (isProductionServer()) {
                msg = DistManUtils.msg(rb, 
                    "DSConnect.sslFailedProduction", ssle.getLocalizedMessage());
            }
            else {
                msg = DistManUtils.msg(rb, 
                    "DSConnect.sslFailedLocal", ssle.getLocalizedMessage());
            }
            lastException = ssle;
            throw new DSConnectException(msg);
        }
        catch (NoRouteToHostException nre) {
            DebugLog.println("CC> getInputStream NoRouteToHostException: " + nre.toString());
            lastException = nre;
            throw new DSConnectException(DistManUtils.msg(rb, "DSConnect.cannotFindHost"));
        }
        catch (UnknownHostException uhe) {
            DebugLog.println("CC> getInputStream UnknownHostException: " + uhe.toString());
            lastException = uhe;
            throw new DSConnectException(DistManUtils.msg(rb, "DSConnect.cannotFindHost"));
        }
        catch (ConnectException ce) {
            // The SSL wording carries no detail; the non-SSL wording includes the exception text.
            if (isSSL()) {
                msg = DistManUtils.msg(rb, "DSConnect.connectionFailedSSL");
            }
            else msg = DistManUtils.msg(rb, "DSConnect.connectionFailedNoSSL", ce.toString());
            lastException = ce;
            throw new DSConnectException(msg);
        }
        catch (FileNotFoundException fe) {
            // HttpURLConnection throws FileNotFoundException for a 404 or 410 reply, so the server
            // was reached but the path was not found.
            DebugLog.println("CC> getInputStream FileNotFoundException: " + fe.toString());
            if (isProductionServer()) {
                msg = DistManUtils.msg(rb, 
                    "DSConnect.connectionFailedNoSSL", fe.toString());
            }
            else {
                msg = DistManUtils.msg(rb, 
                    "DSConnect.pathToCgiNotFoundLocal", fe.toString());
            }
            lastException = fe;
            throw new DSConnectException(msg);
        }
        catch (IOException ioe) {
            // Any other I/O failure ends up here as a fatal internal error.
            DebugLog.println("CC> getInputStream IOException: " + ioe.toString());
            lastException = ioe;
            throw new DSConnectException(DistManUtils.msg(rb, "DSConnect.fatalInternalError", ioe.toString()));
        }
        return is;
    }

	public boolean isSSL() {
		return ssl;
	}

	public String getContentType() {
		return huc.getContentType();
	}
	
	/**
	 * HttpURLConnection returns -1 when the reply has no known length.
	 */
	public int getContentLength() {
		return huc.getContentLength();
	}

	public URL getURL() {
		return url;
	}

}
