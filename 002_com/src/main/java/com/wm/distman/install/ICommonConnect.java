/*
 * Declares what a single installer server connection offers: posting data, the response stream
 * with its content type and length, its URL, and whether it uses SSL or a production server.
 */
package com.wm.distman.install;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A connection to the installer server (see CommonConnect2).
 */
public interface ICommonConnect
{
    public void doPOST(String data) throws IOException;
    public boolean isProductionServer();
    public void close() throws IOException;
    public InputStream getInputStream() throws DSConnectException;
    public boolean isSSL();
    public String getContentType();
    public int getContentLength();
    public URL getURL();
}
