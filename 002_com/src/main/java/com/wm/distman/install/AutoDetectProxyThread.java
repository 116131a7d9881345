/*
 * Searches for a proxy auto-configuration file by walking up the local machine's DNS domain. For
 * each candidate wpad host it starts a query thread and polls it with a timeout. The constructor
 * resolves the canonical local hostname and splits it into labels. run then tries candidates from
 * the most specific domain to the shortest with at least two labels, and stops at the first query
 * that returns a non-empty proxy list. Progress goes to a label or, for console installs, to
 * standard output. Callers poll isDone and read getProxies; done is guarded by the object lock.
 */
package com.wm.distman.install;

import java.awt.EventQueue;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import javax.swing.SwingUtilities;

/*
 * This is a thread used to manage the auto proxy detection thread.
 *
 */
public class AutoDetectProxyThread
        extends Thread
{

    /**
     * How many milliseconds to give the auto detection thread
     * to succeed.
     */
    private static final int TIMEOUT = 10000; // 10 seconds

    /**
     * Read and written only through the synchronized setDone and isDone, because other threads
     * poll it.
     */
    private boolean done;

    /**
     * Fixed at construction; routes progress messages to standard output instead of the label.
     */
    private boolean isConsole;

    private DMLabel autoDetectLabel;

    private JavaScriptUtils jsu;

    /**
     * Labels of the canonical local hostname, split on dots; null when construction aborted before
     * resolving it.
     */
    private String[] hostPieces;

    /**
     * Index of the first hostname label used in the current candidate; it starts at 1, so the
     * machine's own label is never part of a candidate.
     */
    private int piecesIndex;

    private URL serverURL;

    /**
     * Proxy list from the last finished query; null until a query returns one.
     */
    private List proxies;

    /**
     * Auto detect socks or http proxy
     * Detection algorithm follows that of JavaScript discovery
     * @param serverURL The server url
     * @param autoDetectLabel label to use to output proxy auto detect progress
     */
    public AutoDetectProxyThread(URL serverURL, DMLabel autoDetectLabel)
    {

        this.serverURL = serverURL;
        this.autoDetectLabel = autoDetectLabel;
        proxies = null;

        isConsole = DistMan.installerAccess.isConsoleInstall();

        // With no server URL, hostPieces stays null, so run leaves its loop at the first check and
        // reports failure.
        if (serverURL == null)
        {
            ClientLog.error("ADPT> url is required, aborting");
            setDone(true);
            setMsg(msg("AutoDetectProxyThread.autoProxyTextFailed"));
            return;
        }

        jsu = new JavaScriptUtils();
        String hostname = null;
        try
        {
            hostname = InetAddress.getLocalHost().getCanonicalHostName();
        }
        catch (UnknownHostException uhe)
        {
            ClientLog.error("ADPT> cannot resolve local hostname, aborting: " + uhe.getMessage());
            DebugLog.printStackTrace(uhe);
            setDone(true);
            setMsg(msg("AutoDetectProxyThread.autoProxyTextFailed"));
            return;
        }
        ClientLog.println("ADPT> hostname is " + hostname);

        // For example, "pc1.dept.example.com" gives four labels.
        hostPieces = hostname.split("\\.");

        piecesIndex = 1;

        ClientLog.println("ADPT> piecesIndex: " + piecesIndex + " pieces length: " + hostPieces.length);

        setDone(false);
    }

    /**
     * For pc1.dept.example.com the candidates are wpad.dept.example.com and then wpad.example.com.
     * At piecesIndex 3 only one label would remain, so the loop stops there.
     */
    @Override
    public void run()
    {

        final int MSEC_SLEEP = 100;  // how many to sleep thread for monitoring done status

        AutoDetectQueryThread adqt;

        int msec = 0;
        int cycle = 0;

        // A console message ending in a carriage return is printed without a newline, so the next
        // progress message overwrites it on the same line.
        String CR = isConsole ? "\r" : "";

        while (true)
        {

            ClientLog.println("ADPT> piecesIndex: " + piecesIndex + " pieces length: " + (hostPieces != null ? Integer.toString(hostPieces.length) : "n/a"));

            // Stops when fewer than two labels would follow "wpad", so a lone top-level label is
            // never queried.
            if (hostPieces == null || hostPieces.length < 2 || (piecesIndex + 2) > hostPieces.length )
            {
                break;
            }
            StringBuffer urlString = new StringBuffer("http://");
            StringBuffer hostname = new StringBuffer("wpad");
            for (int i = piecesIndex; i < hostPieces.length; ++i)
            {
                hostname.append(".").append(hostPieces[i]);
            }
            // When the candidate equals this name, the search ends as failed without sending a
            // query.
            if (hostname.toString().equals("wpad.co.uk")) // ignore search if about to query one of these
            {
                setDone(true);
                setMsg(msg("AutoDetectProxyThread.autoProxyTextFailed"));
                return;
            }
            urlString.append(hostname).append("/wpad.dat");

            adqt = null;
            msec = 0;

            try
            {
                adqt = new AutoDetectQueryThread(new URL(urlString.toString()), serverURL, jsu);
            }
            catch (MalformedURLException murle)
            {
                ClientLog.error("ADPT> cannot process url '" + urlString + "', aborting: " + murle.getMessage());
                DebugLog.printStackTrace(murle);
                setMsg(msg("AutoDetectProxyThread.autoProxyTextFailed"));
                setDone(true);
                return;
            }

            // Polls every MSEC_SLEEP ms until the query reports done or TIMEOUT elapses, which is
            // at most 10000 / 100 = 100 passes per candidate. The query thread is started only on
            // the first pass, while msec is still 0.
            do
            {

                // cycle runs 0, 1, 2, 3 and back to 0, picking Query1, Query2, Query3, Query2 so
                // the text animates. It is not reset between candidates.
                switch (cycle)
                {
                    case 0:
                        setMsg(msg("AutoDetectProxyThread.autoProxyTextQuery1",hostname.toString()) + CR);
                        break;
                    case 1:
                        setMsg(msg("AutoDetectProxyThread.autoProxyTextQuery2",hostname.toString()) + CR);
                        break;
                    case 2:
                        setMsg(msg("AutoDetectProxyThread.autoProxyTextQuery3", hostname.toString()) + CR);
                        break;
                    case 3:
                        setMsg(msg("AutoDetectProxyThread.autoProxyTextQuery2", hostname.toString()) + CR);
                        break;

                }
                if (cycle == 3)
                {
                    cycle = 0;
                }
                else
                {
                    cycle++;
                }
                if (msec == 0)  // if first time through loop ...
                {
                    adqt.start();
                }
                try
                {
                    Thread.sleep(MSEC_SLEEP);
                }
                catch (InterruptedException ie)
                {
                    // nobody cares
                }

                msec += MSEC_SLEEP;

            } while (!adqt.isDone() && msec < TIMEOUT);

            setMsg(msg("AutoDetectProxyThread.emptyText"));

            // After a timeout the query thread may still be running; whatever list it holds at
            // this moment is taken.
            proxies = adqt.getProxies();

            if (proxies == null && piecesIndex == (hostPieces.length - 1) )
            {
                setDone(true);
                return;
            }
            // A non-empty list ends the search. A null or empty list moves on to the next, shorter
            // domain.
            if (proxies != null)
            {
                if (proxies.size() == 1)
                {
                    setDone(true);
                    return;
                }
                else if (proxies.size() > 1)
                {
                    setDone(true);
                    return;
                }
            }

            piecesIndex++;

            if (piecesIndex >= hostPieces.length)
                return;
        } // dns level while loop

        setDone(true);
        setMsg(msg("AutoDetectProxyThread.autoProxyTextFailed")) ;
    }

    /**
     * Set a message in the auto detect label
     * @param msg The msg to set
     */
    private void setMsg(String msg)
    {

        final String msgCopy = msg;

        // Console installs write straight to standard output and never touch the label.
        if (isConsole)
        {
            if (msg != null)
            {
                if (msg.endsWith("\r"))
                   System.out.print(msg);
                else
                    System.out.println(msg);
            }
            return;
        }

        // On the event dispatch thread the label is updated directly; from any other thread the
        // update is queued with invokeLater.
        if (SwingUtilities.isEventDispatchThread())
        {
            if ( msg != null && autoDetectLabel != null )
            {
                ClientLog.println("ADPT> EQ set to " + msgCopy);
                autoDetectLabel.setText(msgCopy);
            }
            return;
        }

        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                // A queued update is skipped if done has been set by the time it runs.
                if ( msgCopy != null && autoDetectLabel != null && !isDone() )
                {
                    ClientLog.println("ADPT> EQ set to " + msgCopy);
                    autoDetectLabel.setText(msgCopy);
                }
            }
        };
        EventQueue.invokeLater(r);
    }


    public synchronized void setDone(boolean done)
    {
        this.done = done;
    }


    public synchronized boolean isDone()
    {
        return done;
    }

    /**
     * Returns the list from the most recent query, or null if no query returned one.
     */
    public List getProxies()
    {
        return proxies;
    }

    /**
     * Messages come from the installer's client resource bundle; the two-argument form below fills
     * in one argument.
     */
    private String msg(String key)
    {
        return DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), key);
    }

    private String msg(String key, String arg1)
    {
        return DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), key, arg1);
    }
}
