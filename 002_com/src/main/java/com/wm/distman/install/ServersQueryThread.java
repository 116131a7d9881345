/*
 * Checks a server URL on its own thread, either by pinging it for reachability and timing or by
 * saving its response body to a temporary jar file. The caller builds the thread with a proxy, a
 * URL and the ping flag, starts it, and polls isDone. After that it reads isProblem, getException,
 * getMillis, getJarFile and getServerURL. In ping mode the request first goes to the URL with
 * "dataserve" removed, then falls back to the full URL on a non-200 reply. Every return path of
 * run sets done only after the other results are recorded, and the synchronized accessors carry
 * those results to the polling thread.
 */
package com.wm.distman.install;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.ClosedByInterruptException;

import javax.net.ssl.SSLException;

/**
 * allows multiple test of servers in parallel
 *
 */
public class ServersQueryThread extends Thread {

    /**
     * Target URL; once the connection wrapper exists, its scheme may be replaced by the scheme the
     * wrapper actually uses, so the fallback request and getServerURL both see the updated scheme.
     */
    private URL serverURL;
    /**
     * True: only the response code and the elapsed time matter; false: the response body is saved
     * to a temp jar file.
     */
    private boolean ping;
    private NetworkProxy proxy;
    private File jarFile;
    /**
     * Set by fail and by download errors; a 401 reply or an interrupted ping leaves it false.
     */
    private boolean problem;
    /**
     * Set last on each return path, so a poller that sees true can trust the other fields.
     */
    private boolean done = false;
    /**
     * Ping time in milliseconds, -1 after fail, and left at 0 in download mode.
     */
    private long millis;
    /**
     * Stays null when the failure came from a null URL or from an unexpected response code rather
     * than from an exception.
     */
    private Exception exception;
    /**
     * Kept in a field so closeUC can release the current connection from fail and from each ending
     * path.
     */
    private CommonConnect cc;

    /**
     * No network work happens here; it all happens in run. The proxy may be null, as the
     * proxy-auth check tests for that.
     */
    public ServersQueryThread(NetworkProxy proxy,
            URL serverURL,
            boolean ping) {
        this.problem = false;
        this.serverURL = serverURL;
        this.ping = ping;
        this.proxy = proxy;
        this.exception = null;
    }

    public void run() {
        long startMillis;

        // A null URL fails at once and records no exception.
        if (this.serverURL == null) {
            ClientLog.println("ADQT> null URL given");
            fail(null, -1);
            return;
        }

        // The timer starts before the wrapper is built, so a ping time includes setup and any
        // fallback request.
        startMillis = System.currentTimeMillis();
        // wrap the URL connection, dealing with proxy and authentication
        cc = null;

        try {
            if (ping) {
                // the ping goes to the URL without its "dataserve" part
                String urls = serverURL.toExternalForm();
                int i = urls.indexOf("dataserve");
                if (i > 0) {
                    urls = urls.substring(0, i)
                            + urls.substring(i + "dataserve".length());
                }
                cc = new CommonConnect(urls, proxy);
            } else {
                cc = new CommonConnect(serverURL, proxy);
            }

            // if the connect() fails below and so we retry - 
            // we'll keep the new URL protocol 
            URL newUrl = cc.getURL();
            if (!newUrl.getProtocol().equals(serverURL.getProtocol())) {
                String urls = serverURL.toExternalForm();
                urls = urls.replace(serverURL.getProtocol() + "://",
                        newUrl.getProtocol() + "://");
                this.serverURL = new URL(urls);
            }

        } catch (IOException ioe) {
            ClientLog.println("ADQT> Cannot open URL "
                    + serverURL.toExternalForm());
            // The wrapper could not be built; in ping mode this covers the shortened URL.
            fail(ioe, -1);
            return;
        }

        // when we do not care what comes back from the server, just that it came...
        if (ping) {
            String rmsg = null;
            int rcode;
            try {
                ClientLog.println("SQT> checking connectivity to '"
                        + serverURL.toExternalForm()
                        + "' via '" + proxy + "'");
                cc.connect();
                rcode = cc.getResponseCode();
                rmsg = cc.getResponseMessage();
                StringBuilder sb = new StringBuilder();
                sb.append("SQT> Server response for URL ");
                sb.append(this.serverURL.toExternalForm());
                sb.append(" : ");
                sb.append(Integer.toString(rcode));
                sb.append(" (");
                sb.append(rmsg);
                sb.append(").");
                // A non-200 reply from the shortened URL drains the error stream and retries on
                // the full serverURL. When serverURL has no "dataserve", both requests go to the
                // same address.
                if (rcode != 200) {
                    ClientLog.warning(sb.toString());
                    CommonConnect.readErrorStreamAndDisconnect(this.cc.getURLConnection(), false, false);

                    // fail over to the second URL construct
                    cc = new CommonConnect(serverURL, proxy);
                    cc.connect();
                    rcode = cc.getResponseCode();
                    rmsg = cc.getResponseMessage();


                    sb = new StringBuilder();
                    sb.append("SQT> Server response for URL ");
                    sb.append(this.serverURL.toExternalForm());
                    sb.append(" : ");
                    sb.append(Integer.toString(rcode));
                    sb.append(" (");
                    sb.append(rmsg);
                    sb.append(").");
                    // A second non-200 reply is only logged here; its code is judged after the try
                    // block.
                    if (rcode != 200) {
                        ClientLog.warning(sb.toString());
                        CommonConnect.readErrorStreamAndDisconnect(this.cc.getURLConnection(), false, false);
                    }

                } else {
                    ClientLog.println(sb.toString());
                }
            } catch (SSLException ssle) {
                fail(ssle, -1);
                return;
            } catch (NoRouteToHostException nre) {
                fail(nre, -1);
                return;
            } catch (UnknownHostException uhe) {
                fail(uhe, -1);
                return;
            } catch (SocketTimeoutException ste) {
                fail(ste, -1);
                return;
            } catch (ConnectException ce) {
                fail(ce, -1);
                return;
            } catch (FileNotFoundException fe) {
                fail(fe, -1);
                return;
            } catch (UnsupportedEncodingException uee) {
                fail(uee, -1);
                return;
            } catch (IOException ioe) {
                // An interrupt ends the ping with done true, but no problem and no exception are
                // recorded.
                if (ioe instanceof ClosedByInterruptException) {
                    ClientLog.println("SQT> ping interrupted");
                    setDone(true);
                    closeUC();
                } else {
                    fail(ioe, -1);
                }
                return;
            }

            // Tests the code of the last request made, which is the fallback request when one was
            // sent.
            if (rcode != HttpURLConnection.HTTP_OK) {
                // A 407 reply with a proxy is logged and then falls through to fail, as does a 407
                // reply with no proxy.
                if (rcode == HttpURLConnection.HTTP_PROXY_AUTH
                        && proxy != null) {
                    DebugLog.debug(DebugLog.SEVERITY_NOTICE, "CCWP> Proxy " + proxy
                            + " needs authentication!");
                } else if (rcode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    DebugLog.debug(DebugLog.SEVERITY_NOTICE, "CCWP> New servers require authorization.");
                    // for this specific error
                    // we do not fail
                    long endMillis = System.currentTimeMillis();
                    setMillis(endMillis - startMillis);
                    closeUC();
                    setDone(true);
                    return;
                }
                // Any other code fails with a null exception and a time of -1.
                fail(null, -1);
                return;
            }
            long endMillis = System.currentTimeMillis();
            setMillis(endMillis - startMillis);
            ClientLog.println("SQT> ping time to "
                    + this.serverURL.toExternalForm() + ": "
                    + getMillis());
            closeUC();
            setDone(true);
        } else {

            // Cleared first so that a failure in createTempFile leaves getJarFile null. A failure
            // after creation leaves a partly written file referenced while problem is true, so
            // callers should check isProblem first.
            setJarFile(null);
            try {
                TempFilesUtils tfu = DistMan.installerAccess.getTempFilesUtils();
                setJarFile(tfu.createTempFile("ServerQuery", ".jar"));

                // The body is copied in 16 KB chunks; totalBytes is used only for the log line.
                byte[] buffer = new byte[16 * 1024];
                int bytesRead = 0;
                long totalBytes = 0;
                FileOutputStream fios = null;
                BufferedInputStream bis = null;
                try {
                    fios = new FileOutputStream(getJarFile());
                    bis = new BufferedInputStream(cc.getInputStream());
                    while ((bytesRead = bis.read(buffer, 0, buffer.length)) != -1) {
                        fios.write(buffer, 0, bytesRead);
                        totalBytes += bytesRead;
                    }
                    ClientLog.println(new String[]{"SQT> read in ",
                                Long.toString(totalBytes),
                                " bytes for the ServerQuery jar"});
                } finally {
                    // The output stream is closed first, and its close error is only logged. An
                    // error closing bis propagates to the catch below and marks a problem.
                    if (fios != null) {
                        try {
                            fios.close();
                        } catch (IOException io) {
                            // can't do anything about this
                            DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "Can't close the input stream!");
                        }
                    }
                    if (bis != null) {
                        bis.close();
                    }
                }
                closeUC();
            } catch (IOException io) {
                DebugLog.debug(DebugLog.SEVERITY_ERROR, "UPWP> error trying to load up jar: " + io);
                setProblem(true);
                setDone(true);
                return;
            } catch (DSConnectException dsce) {
                // A DSConnectException raised in this block takes the same path as an I/O error.
                DebugLog.debug(DebugLog.SEVERITY_ERROR, "UPWP> error trying to load up jar: " + dsce);
                setProblem(true);
                setDone(true);
                return;
            }


        }
        // Reached after a successful ping, which has already set done, or after a successful
        // download.
        setDone(true);
    }

    /**
     * The accessors are synchronized so that values written by the worker thread are visible to
     * the thread that polls.
     */
    public synchronized boolean isDone() {
        return done;
    }

    public synchronized void setDone(boolean done) {
        this.done = done;
    }

    public synchronized boolean isProblem() {
        return problem;
    }

    public synchronized void setProblem(boolean problem) {
        this.problem = problem;
    }

    public synchronized File getJarFile() {
        return jarFile;
    }

    public synchronized void setJarFile(File jarFile) {
        this.jarFile = jarFile;
    }

    public synchronized void setMillis(long millis) {
        this.millis = millis;
    }

    public synchronized long getMillis() {
        return this.millis;
    }

    public synchronized void setException(Exception e) {
        this.exception = e;
    }

    public synchronized Exception getException() {
        return this.exception;
    }

    /**
     * Releases the connection, records problem, exception and time, and sets done last so pollers
     * never see a half-recorded failure.
     */
    private void fail(Exception e, long millis) {
        closeUC();

        setProblem(true);
        setException(e);
        setMillis(millis);
        if (e != null) {
            ClientLog.println("SQT> exception "
                    + e.getClass().getName()
                    + " connecting to "
                    + this.serverURL.toExternalForm());
            DebugLog.debug("SQT> exception text: " + e.getMessage());
            DebugLog.printStackTrace(e, "SQT> ");
        }
        setDone(true);
    }

    /**
     * Close errors are ignored because the outcome has already been decided by then.
     */
    private void closeUC() {
        if (cc != null) {
            try {
                cc.close();
            } catch (IOException x) {
                // ignore
            }
        }
    }

    /**
     * Return the URL set into this Thread, its protocol may be changed
     * in the process to the one actually used by the connection.
     * This only makes sense to be called when the thread is done.
     * 
     * @return the URL with the response
     */
    public URL getServerURL() {
        return this.serverURL;
    }
}
