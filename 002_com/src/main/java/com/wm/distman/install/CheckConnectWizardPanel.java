/*
 * Lets the user pick how the installer reaches its servers (direct, HTTP proxy, SOCKS proxy or an
 * auto-detected proxy) and checks that choice by pinging the servers, in a Swing panel, an
 * interactive console dialog or script mode. The proxy lives in three forms: currentProxy, the
 * form data (GUI fields or the con* strings), and the committed copies in CommandLineArgs and
 * DSConnect. proxyToData and dataToProxy move between the first two, and commitChanges writes the
 * third. installInit seeds currentProxy, installExecute and installOkToContinue run ping checks
 * through the shared InstallerServers2, and setCurrentProxy resets its ping state when the proxy
 * changes.
 */
package com.wm.distman.install;

import com.zallador.installer.docker.DockerSanityChecks;
import com.zallador.installer.docker.DockerSession;
import com.zallador.installer.utils.Util;
import com.wm.distman.install.props.ScriptPropName;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The GUI members (fields, radio buttons, progressLabel) stay null until installSetupGUI runs.
 * proxyToDataGUI and dataToProxyGUI test httpHostField for null, so the same conversion calls also
 * work in console and script modes.
 */
public class CheckConnectWizardPanel
    extends GenericInstallerWizardPanel
    implements IInstallerWizardPanel
{

/////////////////////////////////////////////////////////////////////
// Constants
/////////////////////////////////////////////////////////////////////

    // These constants are used to store GridBagConstraints flags.

    private static final int UP       =        2;
    /**
     * Each flag is a distinct power of two, so callers OR several together and adjustConstraints
     * tests each one with a mask. For example RESETX | DOWN is 32 + 16 = 48, which moves to column
     * 0 of the next row.
     */
    private static final int RIGHT    =        4;
    private static final int LEFT     =        8;
    private static final int DOWN     =       16;

    /**
     * adjustConstraints applies the reset flags before the move flags, so RESETX | RIGHT lands in
     * column 1 whatever the previous column was.
     */
    private static final int RESETX   =       32;
    private static final int RESETY   =       64;

    /**
     * Each indent flag gives gBC a new Insets with a left margin of 20, 40 or 26 pixels (NOINDENT
     * gives 6). If several are set, the one tested last wins, and NOINDENT is tested last.
     */
    private static final int INDENT1  =      128;
    private static final int INDENT2  =      256;
    private static final int INDENT3  =      512;
    private static final int NOINDENT =     1024;

    /**
     * Fill flags map to NONE, HORIZONTAL or BOTH. When more than one is set, BOTH wins because it
     * is tested last.
     */
    private static final int NONE     =     2048;
    private static final int HOR      =     4096;
    private static final int BOTH     =     8192;

    /**
     * XONE and YONE set a span of one cell, and XREMAIN and YREMAIN set the span to
     * GridBagConstraints.REMAINDER.
     */
    private static final int XONE     =    16384;
    private static final int XREMAIN  =    32768;
    private static final int YONE     =    65536;
    private static final int YREMAIN  =   131072;

    /**
     * Weight flags set weightx or weighty to exactly 0.0 or 1.0. The UNO value is tested after
     * ZERO, so it wins when both are given.
     */
    private static final int XZERO    =   262144;
    private static final int XUNO     =   524288;
    private static final int YZERO    =  1048576;
    private static final int YUNO     =  2097152;

    /**
     * Compass flags set gBC.anchor. They are tested in the order N, NW, NE, S, SW, SE, W, E, so
     * with several set the last one in that order wins.
     */
    private static final int N        =  4194304;
    private static final int NW       =  8388608;
    private static final int NE       = 16777216;
    private static final int S        = 33554432;
    private static final int SW       = 67108864;
    private static final int SE       =134217728;
    private static final int W        =268435456;
    private static final int E        =536870912;

/////////////////////////////////////////////////////////////////////
// inner classes
/////////////////////////////////////////////////////////////////////

    // action handler for the button clicks
    protected class ButtonEventHandler
        implements ActionListener
    {
        /**
         * Every press first makes the direct connection the active proxy and interrupts and resets
         * the server pings; only then does the handling for the pressed button run.
         */
        public void actionPerformed (ActionEvent evt)
        {
            Object source = evt.getSource();

            NetworkProxy.DIRECT.setAsActive();

            interruptPings();

            if (source == httpButton)
            {
                // No ButtonGroup links the two radio buttons, so clicking the selected one
                // unselects it. Selecting it again keeps one type chosen and returns without
                // changing the disable table.
                if (!httpButton.isSelected())
                {
                    httpButton.setSelected(true);
                    return;
                }
                else
                    updateProxy(true, false);
            }
            else if (source == socksButton)
            {
                if (!socksButton.isSelected())
                {
                    socksButton.setSelected(true);
                    return;
                }
                else
                    updateProxy(false, true);
            }
            else if (source == autoDetectButton)
            {
                // Auto-detect either applies the next proxy already found or starts a new
                // detection round; see cycleProxies.
                cycleProxies();
            }
        }
    }

    // action handler for the check boxes
    protected class CheckBoxListener
        implements ItemListener
    {
        /**
         * Reacts to the proxy check box and then reapplies the disable table for any change it
         * hears, so the enabled state of the fields follows the table.
         */
        public void itemStateChanged (ItemEvent evt)
        {
            Object source = evt.getItemSelectable();
            boolean checked = (evt.getStateChange() == ItemEvent.SELECTED);

            if (source == proxyBox)
            {
                // When the box is ticked and neither type is chosen, HTTP becomes the default, so
                // updateProxy has a type whose fields it can enable.
                if (!httpButton.isSelected() && !socksButton.isSelected())
                    httpButton.setSelected(true);

                if (checked)
                    updateProxy(httpButton.isSelected(),
                                socksButton.isSelected());
                else
                {
                    // Unticking disables every proxy control and clears both radio buttons through
                    // updateProxy.
                    updateProxy(false, false);
                }
            }

            disableElements();
        }
    }

    // action handler for resizing the fields
    protected static class ResizeListener
        implements ComponentListener
    {
        /**
         * Holds the size first seen for the component, raised to at least 100 by 16. Later events
         * grow the component back to this size when the layout shrinks it. One instance is shared
         * by four fields in installSetupGUI, so the first event from any of them sets the minimum
         * for all four.
         */
        private int initWidth = 0;
        private static final int MINIMUM_WIDTH = 100;
        private int initHeight = 0;
        private static final int MINIMUM_HEIGHT = 16;

        public void componentHidden (ComponentEvent e)
        {}

        public void componentMoved (ComponentEvent e)
        {}

        /**
         * A resize is handled like a show, so every size change is checked against the stored
         * minimum.
         */
        public void componentResized (ComponentEvent e)
        { componentShown(e); }

        public void componentShown (ComponentEvent e)
        {
            JComponent c = (JComponent) e.getComponent();
            Dimension cSize = c.getSize();

            DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "CCWP.RL> cr comp: " + cSize);

            // Example: a first event of 80 x 20 stores 100 x 20, because 80 is below MINIMUM_WIDTH
            // while 20 meets MINIMUM_HEIGHT.
            if (initWidth == 0)
            {
                if (cSize.getWidth() >= MINIMUM_WIDTH)
                    initWidth = (int) cSize.getWidth();
                else
                    initWidth = MINIMUM_WIDTH;
            }
            if (initHeight == 0)
            {
                if (cSize.getHeight() >= MINIMUM_HEIGHT)
                    initHeight = (int) cSize.getHeight();
                else
                    initHeight = MINIMUM_HEIGHT;
            }

            // if the field is too small, resize it
            if ((cSize.getWidth() < initWidth) ||
                (cSize.getHeight() < initHeight))
            {
                DebugLog.debug(
                    DebugLog.SEVERITY_INTERNAL, "CCWP.RL> resize field, too small");
                // Only a dimension that fell below its stored value is raised. With a stored 100 x
                // 20, a size of 90 x 25 becomes 100 x 25.
                Dimension newSize = new Dimension(
                    (cSize.getWidth() < initWidth
                         ? initWidth : (int) cSize.getWidth()),
                    (cSize.getHeight() < initHeight
                         ? initHeight : (int) cSize.getHeight()));
                // The minimum size is set as well as the current size, so a later layout pass does
                // not shrink the field again.
                c.setMinimumSize(newSize);
                c.resize(newSize);
            }
        }
    }


/////////////////////////////////////////////////////////////////////
// instance variables
/////////////////////////////////////////////////////////////////////

    private CommandLineArgs cla;

    // GUI components
    private JCheckBox proxyBox;

    private DMButton autoDetectButton;

    private JRadioButton httpButton;
    private JLabel httpHostLabel;
    private JTextField httpHostField;
    private JLabel httpPortLabel;
    private JTextField httpPortField;
    private JLabel httpUserLabel;
    private JTextField httpUserField;
    private JLabel httpPasswordLabel;
    private JPasswordField httpPasswordField;

    private JRadioButton socksButton;
    private JLabel socksHostLabel;
    private JTextField socksHostField;
    private JLabel socksPortLabel;
    private JTextField socksPortField;

    protected String progressText;	// only used on GUI
    private DMLabel progressLabel;	// only used on GUI

    private Font defaultBoldFont;

    // other stuff
    private Hashtable disableHash;	// only used on GUI
    private Insets insets6;		// only used on GUI
  
    /**
     * The console-mode proxy type is "http", "socks" or null for a direct connection. The con*
     * strings keep their values while it is null, so they become the prompt defaults the next time
     * the user edits that proxy type.
     */
    private String conUseProxy;
    private String conHttpHost,
                   conHttpPort,
                   conHttpUser,
                   conHttpPass,
                   conSocksHost,
                   conSocksPort;

    /**
     * Host, port and user of the previous install's proxy, read in installInit. They prefill the
     * GUI fields and serve as console prompt defaults when the matching con* value is null.
     */
    private String lastHttpHost = null,
                   lastHttpPort = null,
                   lastHttpUser = null,
                   lastSocksHost = null,
                   lastSocksPort = null;

    // used to handle if we went back from a later page
    private boolean goBack;

    // check once, then if success, get server info and check again
    private boolean downloadedServerInfo = false;

    // to restore the JVM connect timeout
    private String oldPingTimeOut = null;

    // use to track if we've changed the proxy and reconciling the resources
    private NetworkProxy currentProxy;

    // track if we have pre-loaded the proxy from the environment or script
    private boolean readProxyEnvironment;

    // track the set of autoproxy URLs calculated
    private HashSet autoProxyURLSet;

    // track the messages already written to the console
    private HashSet consoleMessagesSet;

    // track if we should use SSL or not
    private Boolean consoleSSL;

    // for setting the proxy values in script interactive install
    private String silentProxyHttpHost;
    private String silentProxyHttpPort;
    private String silentProxySocksHost;
    private String silentProxySocksPort;
    /**
     * silentProxyUser and silentProxyPass are also written from the form by
     * setSilentProxyUserAndPassIfExists in script installs. This lets the ProxyUser and ProxyPass
     * getters return what was entered.
     */
    private String silentProxyUser;
    private String silentProxyPass;

    // installer servers
    private InstallerServers2 is2;

/////////////////////////////////////////////////////////////////////
// segment detector
/////////////////////////////////////////////////////////////////////

    public boolean isConsoleEnabled()	{ return true; }
    public boolean isDockerModeEnabled(){ return true; }
    public boolean isSilentEnabled()	{ return true; }

    /**
     * Returns the HTTP proxy host from the live panel state. In console mode this is conHttpHost
     * when "http" is the chosen type; in GUI mode it is the host field text when the HTTP radio is
     * selected; otherwise it is null. It does not read silentProxyHttpHost, which only
     * setProxyFromScript uses.
     */
    public String getSilentProxyHttpHost() 
    {
    	String result = null;
    	
    	if(consoleInstall) {
			if(conUseProxy != null) {
				if(conUseProxy.equals("http")) {
					result = conHttpHost;
				}
			}
    	} else {    	
	        if ((httpButton != null) && httpButton.isSelected())
	        {
	            if (httpHostField != null)
	                return httpHostField.getText();
	        }
    	}
        
        return result;
    }
    /**
     * Only stores the value. It takes effect through setProxyFromScript, which installInit calls
     * once per panel and only while currentProxy is still direct.
     */
    public void setSilentProxyHttpHost(String aProxyHttpHost)
    {
        DebugLog.println("CCWP> *** Setting silent ProxyHttpHost to: "+aProxyHttpHost);
        silentProxyHttpHost = aProxyHttpHost;
    }
    
    /**
     * The annotation ties this setter and the matching getter to the script property named
     * ProxyUser.
     */
    @ScriptPropName(name = "ProxyUser")
    public void setSilentProxyUser(String proxyUser)
    {
    	this.silentProxyUser = proxyUser;
    }
    /**
     * The annotation ties this setter and the matching getter to the script property named
     * ProxyPass.
     */
    @ScriptPropName(name = "ProxyPass")
    public void setSilentProxyPass(String proxyPass)
    {
    	this.silentProxyPass = proxyPass;
    }
    
    @ScriptPropName(name = "ProxyUser")
    public String getSilentProxyUser()
    {
    	return this.silentProxyUser;
    }
    @ScriptPropName(name = "ProxyPass")
    public String getSilentProxyPass()
    {
    	return this.silentProxyPass;
    }

    /**
     * Uses the same selection rule as getSilentProxyHttpHost, returning the HTTP port instead.
     */
    public String getSilentProxyHttpPort()
    {
    	String result = null;
    	
    	if(consoleInstall) {
			if(conUseProxy != null) {
				if(conUseProxy.equals("http")) {
					result = conHttpPort;
				}
			}
    	} else { 
	        if ((httpButton != null) && httpButton.isSelected())
	        {
	            if (httpPortField != null)
	                return httpPortField.getText();
	        }
    	}
        
        return result;
    }
    public void setSilentProxyHttpPort(String aProxyHttpPort)
    {
        DebugLog.println("CCWP> *** Setting silent ProxyHttpPort to: "+aProxyHttpPort);
        silentProxyHttpPort = aProxyHttpPort;
    }

    /**
     * Returns conSocksHost in console mode when "socks" is chosen, or the SOCKS host field text in
     * GUI mode when the SOCKS radio is selected; otherwise null.
     */
    public String getSilentProxySocksHost()
    {
    	String result = null;
    	
    	if(consoleInstall) {
			if(conUseProxy != null) {
				if(conUseProxy.equals("socks")) {
					result = conSocksHost;
				}
			}
    	} else { 
	        if ((socksButton != null) && socksButton.isSelected())
	        {
	            if (socksHostField != null)
	                return socksHostField.getText();
	        }
    	}
        
        return result;
    }
    /**
     * A SOCKS proxy from the script is used only when no script HTTP host is set and both the
     * SOCKS host and port are non-blank.
     */
    public void setSilentProxySocksHost(String aProxySocksHost)
    {
        DebugLog.println("CCWP> *** Setting silent ProxySocksHost to: "+aProxySocksHost);
        silentProxySocksHost = aProxySocksHost;
    }
    
    /**
     * Uses the same rule as getSilentProxySocksHost, returning the SOCKS port instead.
     */
    public String getSilentProxySocksPort() 
    {
    	String result = null;
    	
    	if(consoleInstall) {
			if(conUseProxy != null) {
				if(conUseProxy.equals("socks")) {
					result = conSocksPort;
				}
			}
    	} else {     	
	        if ((socksButton != null) && socksButton.isSelected())
	        {
	            if (socksPortField != null)
	                return socksPortField.getText();
	        }
    	}
        
        return result;
    }
    public void setSilentProxySocksPort(String aProxySocksPort)
    {
        DebugLog.println("CCWP> *** Setting silent ProxySocksPort to: "+aProxySocksPort);
        silentProxySocksPort = aProxySocksPort;
    }
    
    /**
     * The panel is skipped for image-reader and revert installs and enabled in every other case.
     */
    public boolean isInstallPanelEnabled()
    {
        // nothing happening for ImageReaderInstall
        if (installerAccess.isImageReaderInstall())
            return false;

        // nothing happening for revert install
        if (installerAccess.isRevertInstall())
            return false;

        return true;
    }

    public boolean isUninstallPanelEnabled()
    {
        return false;
    }

    /**
     * Runs when the panel is entered. It sets the SSL preference, disables Next, runs
     * checkConnectivity on a worker thread and waits for it, then enables Next again. Interactive
     * console installs then go on to the proxy menu, whose result becomes the return value.
     */
    public boolean installExecute()
    {
        goBack = false;
        ClientLog.println("CCWP> installExecute");

        // In console mode the proxy is built from the con* data (direct when none is set). The SSL
        // choice is computed once and kept in consoleSSL.
        if (consoleInstall)
        {
            setProxy();

            // update GUI window with proxy info
            proxyToData();
            System.out.println("");
            
            // Example: entering the panel a second time reuses the consoleSSL value from the first
            // entry and does not call userSSL again.
            if (consoleSSL == null)
                consoleSSL = userSSL();
            ClientLog.println(
                "CCWP> console: setting consoleSSL to " +
                consoleSSL.booleanValue());
                
            CommonConnect.setSSLPref(consoleSSL);

        }
        else
            CommonConnect.setSSLPref(userSSL());

        synchronized(this)
        {
            // Swing components may only be changed on the event thread, so when called from
            // another thread the change is queued with invokeLater.
            if (!consoleInstall)
	            if (SwingUtilities.isEventDispatchThread())
	            {
	                nextButton.setEnabled(false);
	                Util.setCursor(installerAccess, true);
	            } else {
				    Runnable r = new Runnable() {
				        public void run()
				        {
				            nextButton.setEnabled(false);
				            Util.setCursor(installerAccess, true);
				        }
				    };

				    EventQueue.invokeLater(r);
	            }

        } // end synch

        Callable<Boolean> callable = new Callable<Boolean>()
        {
            public Boolean call() throws Exception
            {
                return checkConnectivity();
            }
        };
        // get() blocks this thread until the check ends. Its Boolean result is not used, so a
        // failed check does not stop installExecute from returning true outside the interactive
        // console.
        FutureTask<Boolean> checkConnectivityTask = new FutureTask<Boolean>(callable);
        Thread thread = new Thread(checkConnectivityTask);
        thread.start();

        try {
            checkConnectivityTask.get();
        }
        catch (InterruptedException | ExecutionException ie)
        {
            DebugLog.debug(
                DebugLog.SEVERITY_ERROR,
                "Check connectivity thread was interrupted!" + ie.toString());
        }
        finally
        {
			// The finally block enables Next and resets the cursor even when the check threw, so
			// an exception does not leave the wizard locked.
			synchronized (this)
			{
			    if (!consoleInstall)
			         if (SwingUtilities.isEventDispatchThread())
			         {
			             nextButton.setEnabled(true);
			             nextButton.requestFocusInWindow();
			             Util.setCursor(installerAccess, false);
			         } else {
						Runnable r = new Runnable() {
					        public void run()
					        {
				                nextButton.setEnabled(true);
				                nextButton.requestFocusInWindow();
					        	Util.setCursor(installerAccess, false);
					        }
					    };
						EventQueue.invokeLater(r);
			         }
			} // end synch
        }

        // part of the interactWithConsole 
        if (consoleInstall && installerAccess.isInteractiveInstall())
        	return interactWithConsole();

        // silent or GUI modes, we're done
        return true;
    }

    /**
     * Returns true when at least one ping succeeds. With a known URL base only that server is
     * pinged. A result of -1 from pingServers means the cannot-resolve message was already shown,
     * so no success report is added.
     */
    private boolean checkConnectivity()
    {
    	String urlBase 	= calculateURLBase();
    	int numSuccess 	= 0;

    	// if it's at the command line, add this as a status message
        if(urlBase != null)
        {
            // command line and advanced mode will have to ping differently
            numSuccess = pingServers();
            if (numSuccess != -1)
            {
                reportProxySuccessStatus(numSuccess);
            }

            return numSuccess > 0 ? true : false;
        }

        // remember whether server info was already loaded before this ping
        boolean alreadyGotServerInfo = downloadedServerInfo;

		// Without a URL base the production servers are pinged. Zero successes ends the check
		// after the failure report.
		numSuccess = pingServers();
		if(numSuccess < 1) {
			reportProxySuccessStatus(numSuccess);
			return false;
		}
		
		// When this call was the one that downloaded the server info, the servers are pinged
		// again, so the reported count covers the downloaded list.
		if(alreadyGotServerInfo != true && downloadedServerInfo == true) {			
	        numSuccess = pingServers();
	        
	        reportProxySuccessStatus(numSuccess);

			// if the servers could not be pinged, then no more steps
			if(numSuccess < 1) 
				return false;
		}

		reportProxySuccessStatus(numSuccess);
	
		// if the servers could not be pinged, then no more steps
		if(numSuccess < 1) 
			return false;

    	
        // done
        return true;
    }

    /**
     * Turns the form data into currentProxy, using a direct connection when no proxy type is
     * chosen. It then writes the proxy back so the console fields and GUI controls match.
     */
    private void setProxy()
    {
        NetworkProxy newProxy = dataToProxy();

        // fall back to a direct connection
        if (newProxy == null)
            newProxy = NetworkProxy.DIRECT;

        setCurrentProxy(newProxy);

        proxyToData();
    }

    /**
     * Builds a proxy from script values. An HTTP host alone is enough (the port may still be
     * null), and HTTP takes priority over SOCKS. Nothing changes when the script gives neither.
     */
    private void setProxyFromScript()
    {
        NetworkProxy newProxy = null;

        // if the user set it in the script.properties file
        if (!isEmpty(silentProxyHttpHost))
        {
            newProxy = new NetworkProxy(
                2,
                silentProxyHttpHost,
                silentProxyHttpPort);
            // user and pass is set through the command line
            if(cla.getHttpProxy() != null) {			
                // Credentials given on the command line win over ProxyUser and ProxyPass from the
                // script.
                newProxy.setUser(cla.getHttpProxy().getUser());
                newProxy.setPass(cla.getHttpProxy().getPass());
			} else {
				if(silentProxyUser != null) {					
					newProxy.setUser(silentProxyUser);
				}
				if(silentProxyPass != null) {
					newProxy.setPass(silentProxyPass);
				}
			}
        }

        // a socks proxy needs both hostname and port
        if (newProxy == null)
        {
           // Example: a SOCKS host with a blank port leaves currentProxy unchanged.
           if((!isEmpty(silentProxySocksHost)) && (!isEmpty(silentProxySocksPort))) {                        
				newProxy = new NetworkProxy(
				    1,
				    silentProxySocksHost,
				    silentProxySocksPort);
			}
        }

        if (newProxy != null)
        {
            setCurrentProxy(newProxy);
            proxyToData();
        }
    }

    /**
     * Strings of only whitespace count as empty here; isValidHost, by contrast, accepts them.
     */
    private boolean isEmpty(String aString)
    {
        return ((aString == null) || (aString.trim().equals("")));
    }

    /**
     * Later checks overwrite earlier ones, so the order of precedence is EnvHTTP, then DefSocks,
     * then DefHTTP. Any of them equal to the direct connection is ignored.
     */
    private void setProxyFromEnvironment()
    {
        NetworkProxy newProxy = null;

        if (!NetworkProxy.DefHTTP.equals(NetworkProxy.DIRECT))
            newProxy = NetworkProxy.DefHTTP;
        if (!NetworkProxy.DefSocks.equals(NetworkProxy.DIRECT))
            newProxy = NetworkProxy.DefSocks;
        if (!NetworkProxy.EnvHTTP.equals(NetworkProxy.DIRECT))
            newProxy = NetworkProxy.EnvHTTP;

        if (newProxy != null)
        {
            setCurrentProxy(newProxy);
            proxyToData();
        }
    }

    /**
     * Returns the number of successful pings. With a URL base it pings just that server and
     * returns 1 or 0, or -1 when the host did not resolve and the proxied ping also failed.
     * Without one it pings every production server and loads the server info once, after the first
     * round with a success.
     */
    private int pingServers()
    {
        String urlBase = calculateURLBase();

        if (urlBase != null)
        {
            // sanity check that it is resolvable
            URL url = DistManUtils.buildURL(
                urlBase, "CheckConnectWizardPanel_resolveHost");
            boolean problem = false;
            if (url == null)
                problem = true;
            else
            {
                try
                {
                    // The 5000 ms connect timeout is set only around the name lookup.
                    // restorePingTimeOut below runs whether or not the lookup took place.
                    setPingTimeOut();

                    InetAddress.getByName(url.getHost()).getHostAddress();
                }
                catch (UnknownHostException uhe)
                {
                    DebugLog.debug(
                        DebugLog.SEVERITY_ERROR,
                        "CCWP> error trying to resolve host " +
                        url.getHost() +
                        ", exception is: " + uhe.toString());

                    problem = true;
                }
            }

            // if hostname cannot be resolved even with URL, tell user
            restorePingTimeOut();
            if (problem)
            {
                setStatusMsg(
                    msg("CheckConnectWizardPanel.cannotResolveHost",
                        (url != null) ? url.getHost() : cla.getURLBase()));

                // Even when the name does not resolve locally, the ping is still tried through
                // currentProxy. A positive time counts as one success.
                if (is2.pingServer(currentProxy, urlBase) > 0)
                    return 1;

                return -1;
            }

            // just ping one server from command line
            long pingTime = is2.pingServer(currentProxy, urlBase);

            if (pingTime == -1)
                return 0;	// unsuccessful ping

            return 1;		// success
        }

        // ping with no URL base at command line
        ClientLog.println("CCWP> ping production servers");

        // The status text names the proxy in use before the slower ping round starts.
        setStatusMsg();

        // ping all the servers
        setPingTimeOut();

        // A null result counts as no successes. Any entry above -1 is a reached server, so times
        // {120, -1, 80} count as 2.
        long[] pingTimes = is2.pingServers(currentProxy, true);
        restorePingTimeOut();

        int numSuccess = 0;
        if (pingTimes == null)
            return numSuccess;	// return 0

        for (int i = 0; i < pingTimes.length; i++)
            if (pingTimes[i] > -1)
                numSuccess++;

        if (numSuccess == 0)
            return numSuccess;

        // make sure we downloaded server info
        if (downloadedServerInfo)
            return numSuccess;

        ClientLog.println("CCWP> loadServerInfo");
        // The server info is loaded at most once per panel, because downloadedServerInfo stops
        // later calls from loading it again. After a load the servers are pinged again and those
        // successes are added to the earlier count. A failed load returns 0 even though the first
        // round succeeded.
        boolean jarSuccess = is2.loadServerInfo(currentProxy);

        if (jarSuccess)
        {
            downloadedServerInfo = true;
            // make sure we can ping the new info
            setPingTimeOut();
            pingTimes = is2.pingServers(currentProxy, true);
            restorePingTimeOut();
            if (pingTimes == null)
                return 0;

            for (int i = 0; i < pingTimes.length; i++)
                if (pingTimes[i] > -1)
                    numSuccess++;

            return numSuccess;
        }

        return 0;
    }


    /**
     * Picks the progress message. It uses one of three fixed texts when currentProxy equals the
     * default HTTP, default SOCKS or environment HTTP proxy, and a text naming the proxy for any
     * other one. For a direct connection the text depends on whether a single URL base is being
     * checked.
     */
    private void setStatusMsg()
    {
        if ((currentProxy != null) &&
            (!currentProxy.equals(NetworkProxy.DIRECT)))
        {
            if (currentProxy.equals(NetworkProxy.DefHTTP))
                setStatusMsg(msg("CheckConnectWizardPanel.checkingText3"));
            else if (currentProxy.equals(NetworkProxy.DefSocks))
                setStatusMsg(msg("CheckConnectWizardPanel.checkingText4"));
            else if (currentProxy.equals(NetworkProxy.EnvHTTP))
                setStatusMsg(msg("CheckConnectWizardPanel.checkingText5"));
            else
                setStatusMsg(
                    msg("CheckConnectWizardPanel.checkingText22",
                        currentProxy.toString()));
        }
        else
        {
            // direct
            if (calculateURLBase() != null)
                setStatusMsg(msg("CheckConnectWizardPanel.checkingText1"));
            else
                setStatusMsg(msg("CheckConnectWizardPanel.checkingText21"));
        }
    }



/////////////////////////////////////////////////////////////////////
// interactWithConsole
/////////////////////////////////////////////////////////////////////
	
    private boolean interactWithConsole()
    {
        // Shows the proxy menu in a loop until the user picks next (returns true), back (sets
        // goBack and returns false) or exit. Every other choice changes or probes the proxy and
        // then shows the menu again.
        NetworkProxy existingProxy;

        while (true)
        {
            // Remembered so that, after the choice, a change of proxy can trigger a new
            // connectivity check.
            existingProxy = currentProxy;

            // lists for console display
            System.out.println("");
            Vector choicesVec = new Vector();
            Vector descriptionsVec = new Vector();

            // extra choices

            Vector hiddenChoicesVec = new Vector();

            String dString = msg("CheckConnectWizardPanel.dText");
            // The do-not-use-proxy choice appears only while a non-direct proxy is active.
            if ((NetworkProxy.getActive() != null) &&
                (!NetworkProxy.getActive().equals(NetworkProxy.DIRECT)))
            {
                choicesVec.add(dString);
                descriptionsVec.add(
                    msg("CheckConnectWizardPanel.doNotUseProxy"));
            }

            String aString = msg("CheckConnectWizardPanel.aText");
            choicesVec.add(aString);
            descriptionsVec.add(msg("CheckConnectWizardPanel.autoDetect"));

            // Auto-detected proxies are numbered from 1 in list order, skipping direct entries.
            // getNonDirectAutoProxy skips them the same way, so the numbers map back. Example: the
            // list [direct, P, Q] shows 1 for P and 2 for Q.
            if ((autoProxies != null) && (!autoProxies.isEmpty()))
            {
                int elementCount = 0;
                // go through all proxies
                for (Iterator i = autoProxies.iterator(); i.hasNext(); )
                {
                    NetworkProxy autoProxy = (NetworkProxy)i.next();

                    // skip direct connections
                    if (autoProxy.getType() == NetworkProxy.TYPE_DIRECT)
                        continue;

                    elementCount ++;

                    String proxyChoice = Integer.toString(elementCount);
                    String proxyMsg = msg(
                    ("CheckConnectWizardPanel.autoProxyDescriptionText"),
                        autoProxy.toString());
                    choicesVec.add(proxyChoice);
                    descriptionsVec.add(proxyMsg);
                }
            }

            String hString = msg("CheckConnectWizardPanel.hText");
            choicesVec.add(hString);
            descriptionsVec.add(msg("CheckConnectWizardPanel.httpText"));

            String sString = msg("CheckConnectWizardPanel.sText");
            choicesVec.add(msg("CheckConnectWizardPanel.sText"));
            descriptionsVec.add(msg("CheckConnectWizardPanel.socksText"));

            // Next is listed with the shared next/back/exit description. Exit and back are passed
            // as hidden choices, so they are accepted without being listed.
            String nString = msg("DistManConsole.nText");	// 'next'
            String xString = msg("DistManConsole.xText");	// 'exit/quit'
            String bString = msg("DistManConsole.bText");	// 'back'
            choicesVec.add(msg("DistManConsole.nText"));

            descriptionsVec.add(msg("DistManConsole.nextBackExitWithoutTopText"));
            hiddenChoicesVec.add(msg("DistManConsole.xText"));
            hiddenChoicesVec.add(msg("DistManConsole.bText"));

            // query
            String response =
                Console.ListQuery(
                    null,
                    msg("CheckConnectWizardPanel.consoleSelectText"),
                    msg("DistManConsole.nText"),
                    choicesVec,
                    descriptionsVec,
                    hiddenChoicesVec,
                    true);

            // Responses are compared with the localized choice texts without regard to case.
            if (response.equalsIgnoreCase(dString))
            {
                setCurrentProxy(NetworkProxy.DIRECT);
                proxyToData();
            }

            else if (response.equalsIgnoreCase(aString))
            {
                // Detection runs on its own thread, but the console waits for it here, polling
                // every 250 ms. It then keeps the result in autoProxies and drops the thread
                // reference so a later detection can start.
                setStatusMsg(msg("CheckConnectWizardPanel.checkingText6"));
                if (autoProxyAvailable())
                {
                    detectProxies();

                    while (adp.isAlive())
                        DistManUtils.sleep(250);

                    // done with first check
                    autoProxies = adp.getProxies();
                    adp = null;
                }

                reportAutoProxiesStatus();
            }

            else if (response.equalsIgnoreCase(hString))
            {
                // proxyToData first copies currentProxy into the con* fields so the prompts start
                // from it. interactWithConsoleConfig then overwrites those fields and sets
                // conUseProxy.
                proxyToData();
                interactWithConsoleConfig(true);
                dataToProxy();
                commitChanges();
            }

            else if (response.equalsIgnoreCase(sString))
            {
                proxyToData();
                interactWithConsoleConfig(false);
                dataToProxy();
                commitChanges();
            }

            else if (response.equalsIgnoreCase(nString))
            {
                return true;
            }

            else if (response.equalsIgnoreCase(bString))
            {
                ClientLog.println("CCWP> return FALSE from installExecute");
                goBack = true;
                return false;
            }

            else if (response.equalsIgnoreCase(xString))
            {
                // Exits the installer with status 0 from inside the menu.
                Cleanup.exit(0);
            }

            else
            {
                // Any other answer is taken as an auto-proxy number. It is 1-based on screen and
                // 0-based in getNonDirectAutoProxy, so the answer 2 picks the second non-direct
                // entry. An index with no match gives null, which setCurrentProxy turns into the
                // direct connection.
                int optionIndex = Integer.parseInt(response);
                --optionIndex; // start with zero
                setCurrentProxy(getNonDirectAutoProxy(optionIndex));
                proxyToData();
                commitChanges();
            }

            // Clearing the set of printed messages lets the same status text print again after the
            // next choice.
            consoleMessagesSet.clear();

            // Connectivity is checked again only when the proxy really changed; the loop shows the
            // menu again in either case.
            if  (!NetworkProxy.isSame(existingProxy, currentProxy))
            {
                if  (!this.checkConnectivity())
                {
                    // if your internet isn't available with the given config, then loop again
                }
            }

        }
    }

    // find the auto-detected proxy at the given index, skipping direct connections
    private NetworkProxy getNonDirectAutoProxy(int index)
    {
        // count tracks the non-direct entries seen so far. count++ compares before it increments,
        // so index 0 matches the first non-direct proxy.
        int count = 0;
        for (Iterator i = autoProxies.iterator(); i.hasNext(); )
        {
            NetworkProxy autoProxy = (NetworkProxy)i.next();
            if (autoProxy.getType() == NetworkProxy.TYPE_DIRECT)
                continue;
            if (count++ == index)
                return autoProxy;
        }
        return null;
    }

    /**
     * Prompts for one proxy type's settings, stores the answers in the con* fields and sets
     * conUseProxy to match. A value already in a con* field is offered as the default; otherwise
     * the previous install's value is offered; otherwise the default is empty.
     */
    private void interactWithConsoleConfig(boolean http)
    {
        if (http)
        {
            String defaultHost = "";
            if ((conHttpHost == null) && (lastHttpHost != null))
                defaultHost = lastHttpHost;

            String defaultPort = "";
            if ((conHttpPort == null) && (lastHttpPort != null))
                defaultPort = lastHttpPort;

            String defaultUser = "";
            if ((conHttpUser == null) && (lastHttpUser != null))
                defaultUser = lastHttpUser;

            // The host and port prompts repeat until isValidHost or isValidPort accepts the
            // answer, with an error shown on each rejection. User and password are taken as given,
            // even when empty.
            do {
                conHttpHost = Console.TextQuery(
                    msg("CheckConnectWizardPanel.httpButtonText"),
                    msg("CheckConnectWizardPanel.hostLabel"),
                    (conHttpHost != null) ? conHttpHost : defaultHost);
            } while (!isValidHost(conHttpHost));

            do {
                conHttpPort = Console.TextQuery(
                    null,
                    msg("CheckConnectWizardPanel.portLabel"),
                    (conHttpPort != null) ? conHttpPort : defaultPort);
            } while (!isValidPort(conHttpPort));

            conHttpUser = Console.TextQuery(
                null,
                msg("CheckConnectWizardPanel.userLabel"),
                (conHttpUser != null) ? conHttpUser : defaultUser);

            // The password default is only the current value. Unlike host, port and user, it has
            // no fallback from the previous install.
            conHttpPass = Console.PasswordQuery(
                null,
                msg("CheckConnectWizardPanel.passwordLabel"),
                (conHttpPass != null) ? conHttpPass : "");

            conUseProxy = "http";
        }
        else
        {
            // default is last valid setting from previous install if
            // available
            String defaultHost = "";
            // SOCKS asks only for host and port; this type has no user or password here.
            if ((conSocksHost == null) && (lastSocksHost != null))
                defaultHost = lastSocksHost;

            String defaultPort = "";
            if ((conSocksPort == null) && (lastSocksPort != null))
                defaultPort = lastSocksPort;

            do {
                conSocksHost = Console.TextQuery(
                    msg("CheckConnectWizardPanel.socksButtonText"),
                    msg("CheckConnectWizardPanel.hostLabel"),
                    (conSocksHost != null) ? conSocksHost : defaultHost);
            } while (!isValidHost(conSocksHost));

            do {
                conSocksPort = Console.TextQuery(
                    null,
                    msg("CheckConnectWizardPanel.portLabel"),
                    (conSocksPort != null) ? conSocksPort : defaultPort);
            } while (!isValidPort(conSocksPort));


            DebugLog.debug(
                DebugLog.SEVERITY_INTERNAL,
                "CCWP> user input for Socks proxy: " +
                conSocksHost + ":" + conSocksPort);

            conUseProxy = "socks";
        }
    }

/////////////////////////////////////////////////////////////////////
// install methods
/////////////////////////////////////////////////////////////////////

    protected boolean installInit()
    {
        // initalize the set of messages covered
        consoleMessagesSet = new HashSet();

        // get the last used proxy to populate defaults
        SAGEnv sage = new SAGEnv(DistMan.installerAccess);
        // The previous install's proxy only fills the last* defaults; it does not become
        // currentProxy.
        NetworkProxy lastProxy = sage.getLastProxy();
        if (lastProxy != null)
        {
            // see if http
            if (lastProxy.getType() == NetworkProxy.TYPE_HTTP)
            {
                lastHttpHost = lastProxy.getHost();
                lastHttpPort = lastProxy.getPort();
                lastHttpUser = lastProxy.getUser();
            }
            // see if socks
            if (lastProxy.getType() == NetworkProxy.TYPE_SOCKS)
            {
                lastSocksHost = lastProxy.getHost();
                lastSocksPort = lastProxy.getPort();
            }
        }

        // check for proxy set in command line
        // remember the settings for guiless or silient mode
        cla = installerAccess.getCommandLineArgs();

        // A command-line HTTP proxy counts only when it has a host. A SOCKS proxy counts whenever
        // present and, because it is applied second, wins when both are given.
        NetworkProxy httpProxy = cla.getHttpProxy();
        conUseProxy = null;
        if ((httpProxy != null) && (httpProxy.getHost() != null))
        {
            ClientLog.println("CCWP> httpProxy set with cla");
            setCurrentProxy(httpProxy);
            conUseProxy = "http";
            proxyToData();
        }

        NetworkProxy socksProxy = cla.getSocksProxy();
        if (socksProxy != null)
        {
            ClientLog.println("CCWP> socksProxy set with cla");
            setCurrentProxy(socksProxy);
            conUseProxy = "socks";
            proxyToData();
        }

        ClientLog.println("CCWP> installInit");
        // A new InstallerServers2 is created on each call and handed to installerAccess. If the
        // setter throws IllegalAccessException, it is ignored and this panel still pings with is2.
        is2 = new InstallerServers2(true);

        // reset to local copy - sets preferred transfer method
        try
        {
            installerAccess.setInstallerServers2(is2);
        }
        catch (IllegalAccessException iae)
        {
            // we can ignore it
        }

        // Environment and script proxies are read only while currentProxy is still direct. The
        // script is applied after the environment, so the script's proxy wins when both exist.
        if ((!readProxyEnvironment) && (!isProxySet()))
        {
            setProxyFromEnvironment();
            setProxyFromScript();
        }
        // The flag is set even when a command-line proxy prevented the read, so any later
        // installInit on this panel skips the environment and the script.
        readProxyEnvironment = true;

        DebugLog.debug(
            DebugLog.SEVERITY_INTERNAL,
            "CCWP> init with httpProxy " + httpProxy + " and socksProxy " +
            socksProxy);

        return true;
    }

    /**
     * Runs when Next is pressed. It validates the GUI fields and takes the proxy from the form.
     * Unless an image is being written silently, moving on is allowed only after checkConnectivity
     * succeeds, and the proxy is committed in that case.
     */
    public boolean installOkToContinue()
    {
        
        // After the console menu chose back, the panel lets the wizard move without any check.
        if (goBack)
        {
            ClientLog.println("CCWP> goBack is true");
            return true;
        }

        ClientLog.println("CCWP> installOkToContinue");

        if (!consoleInstall)
        {
            // parse what was written on GUI
            if (!validateGUIFields())
                // don't let them advance
                return false;
        }

        // A null from dataToProxy (no proxy type chosen) becomes the direct connection in
        // setCurrentProxy.
        NetworkProxy newProxy = dataToProxy();
        // Script installs copy a non-blank user and password from the form into the ProxyUser and
        // ProxyPass values.
        if(installerAccess.isScriptInstall()) {
        	setSilentProxyUserAndPassIfExists(newProxy);
        }
        
        setCurrentProxy(newProxy);

        Util.setCursor(installerAccess, true);
        
        // exception to checking the connectivity lying here
        // we're writing the images, do NOT do a checkConnectivity() here
        if ((installerAccess.isImageWriterInstall()) && 
        	(installerAccess.isSilentInstall()) )
        {
            // Silent image writing commits the proxy without any network check.
            ClientLog.println("CCWP> Writing image with script - do not checkConnectivity()");
            commitChanges();
            Util.setCursor(installerAccess, false);
        	return true;
        }
        else if (installerAccess.isDockerCreateImage()) {
        	// For image creation the installer exits with status 1 when DockerSanityChecks reports
        	// its client or server unavailable. Otherwise the normal connectivity check follows.
        	CommandLineArgs commandLineargs = installerAccess.getCommandLineArgs();
        	DockerSanityChecks dsc = new DockerSanityChecks(installerAccess, new DockerSession(commandLineargs));
            if(!dsc.areClientAndServerAvailable())
        		Cleanup.exit(1);
		} 

        // it actually checks to make sure there is internet connectivity here
        boolean result = checkConnectivity();

        // The cursor is reset on both paths; the proxy is committed only after a successful check.
        if(result) {
               commitChanges();
            Util.setCursor(installerAccess, false);
            return true;
        }
        
        Util.setCursor(installerAccess, false);
        return false;
    }
    
    /**
     * Going back stores the form's proxy without a connectivity check. With no proxy type chosen,
     * currentProxy and the committed settings stay as they were.
     */
    public boolean installOkToPrevious()
    {
    	NetworkProxy newProxy = dataToProxy();
    	// update with the current proxy, but don't check connectivity
        if (newProxy != null)
        {
        	ClientLog.println(new String[] {"CCWP> installOkToPrevious set proxy to: ",newProxy.toString()});
            setCurrentProxy(newProxy);
            commitChanges();
        }
 
        return true;
    }    

    /**
     * Fields are checked only while the proxy box is ticked. Each failing helper has already shown
     * its own error message.
     */
    private boolean validateGUIFields()
    {
        if (proxyBox.isSelected())
        {
            if (httpButton.isSelected())
            {
                if (!isValidHost(httpHostField.getText()))
                    return false;

                if (!isValidPort(httpPortField.getText()))
                    return false;

                // a password or a blank-only user name needs a real user name
                if((httpUserField.getText().trim().length() == 0) &&
                   ((httpPasswordField.getPassword().length > 0) || 
                   (httpUserField.getText().length() > 0)))
                {
                	// Examples: user "" with password "x" fails; user "  " with no password fails;
                	// user "" with no password passes.
                	DistManDialog.errorMessage(topPanel, 
                			msg("CheckConnectWizardPanel.proxyUserBad"));
                	return false;
                }

            }
            else if (socksButton.isSelected())
            {
                if (!isValidHost(socksHostField.getText()))
                    return false;
                if (!isValidPort(socksPortField.getText()))
                    return false;
            }
        }

        return true;
    }

    /**
     * super runs first. The disable table then starts empty, so every control reads as enabled
     * until proxyToData or updateProxy fills it, and any old detection thread reference is
     * dropped.
     */
    protected void installVarInit()
    {
        super.installVarInit();

        // create the table lookup to enable/disable selections
        disableHash = new Hashtable();

        // component variables
        defaultBoldFont = InstallerDefaultResources.getDefaultBoldFont();

        // no auto detection thread running yet
        adp = null;

        // Clears the console proxy type; later code sets it from the command line or from the
        // user's choice.
        conUseProxy = null;
    }

    /**
     * Builds the form top to bottom on one GridBagLayout, moving a single shared
     * GridBagConstraints row by row with adjustConstraints. Fields are prefilled from the previous
     * install, then proxyToData overlays the current proxy and disableElements applies the table.
     */
    public boolean installSetupGUI()
    {
        CommonConnect.setSSLPref(userSSL());

        // event handlers
        ButtonEventHandler buttonHandler = new ButtonEventHandler();

        // setup the layout scheme
        GridBagLayout gBL = new GridBagLayout();
        // gBC is changed by each helper, so every element starts from the constraints the previous
        // one left.
        GridBagConstraints gBC = new GridBagConstraints();
        insets6 = new Insets(6, 6, 6, 6);

        // always put the following two lines first!
        installerAccess.getPanel().setLayout(gBL);
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.gridx = GridBagConstraints.RELATIVE;
        gBC.gridy = 0;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.weightx = 0.0;
        gBC.weighty = 0.0;
        gBC.insets = insets6;

        //// row 0

        DMLabel text2Label =
            new DMLabel(msg("CheckConnectWizardPanel.proxyDescriptionTextGUI"));

        makeAloneConstraints(gBC);
        adjustConstraints(gBC, RESETX | DOWN);
        // makeAloneConstraints sets gBC.insets to the insets6 object itself, so these two margin
        // changes also change insets6 for every later element that uses it.
        gBC.insets.left += 2;
        gBC.insets.top = 10;
        addElement(text2Label, gBL, gBC);

        autoDetectButton =
            new DMButton(msg("CheckConnectWizardPanel.autoProxyLabel"));
        autoDetectButton.addActionListener(buttonHandler);

        // fill NONE keeps the button at its preferred width instead of stretching it across the
        // full row.
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.NONE;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.weightx = 0.0;
        gBC.weighty = 0.0;
        gBC.insets = insets6;
        adjustConstraints(gBC, RESETX | DOWN);
        addElement(autoDetectButton, gBL, gBC);

        //// row 1

        makeProxyBoxGUI(gBL, gBC);

        //// row 3

        httpButton =
            makeRadioButton(
                "CheckConnectWizardPanel.httpButtonText",
                gBL, gBC, buttonHandler);
        // row 4
        httpHostLabel =
            makeLabel("CheckConnectWizardPanel.hostLabel", gBL, gBC);
        // The host field spans the rest of the row. The port, user and password fields are one
        // cell wide and do not take extra width.
        httpHostField = makeField(false, true, gBL, gBC);
        if(lastHttpHost != null)
            httpHostField.setText(lastHttpHost);

        // row 5
        httpPortLabel =
            makeLabel("CheckConnectWizardPanel.portLabel", gBL, gBC);
        httpPortField = makeField(false, false, true, gBL, gBC);
        if(lastHttpPort != null)
            httpPortField.setText(lastHttpPort);
        DebugLog.debug(
            DebugLog.SEVERITY_INTERNAL,
            "CCWP> http port field size: " + httpPortField.getSize());

        // row 6
        httpUserLabel =
            makeLabel("CheckConnectWizardPanel.userLabel", gBL, gBC);
        httpUserField = makeField(false, false, true, gBL, gBC);
        if(lastHttpUser != null)
            httpUserField.setText(lastHttpUser);

        // row 7
        httpPasswordLabel =
            makeLabel("CheckConnectWizardPanel.passwordLabel", false, gBL, gBC);
        // The password label was added without starting a new row, so the label and this field
        // follow the user field on the same row.
        httpPasswordField =
            (JPasswordField)makeField(true, false, gBL, gBC);

        //// row 8

        socksButton =
            makeRadioButton(
                "CheckConnectWizardPanel.socksButtonText",
                gBL, gBC, buttonHandler);
        //// row 9
        socksHostLabel =
            makeLabel("CheckConnectWizardPanel.hostLabel", gBL, gBC);
        socksHostField = makeField(false, true, gBL, gBC);
        if(lastSocksHost != null)
            socksHostField.setText(lastSocksHost);

        //// row 10
        socksPortLabel =
            makeLabel("CheckConnectWizardPanel.portLabel", gBL, gBC);
        socksPortField = makeField(false, false, true, gBL, gBC);
        if(lastSocksPort != null)
            socksPortField.setText(lastSocksPort);

        //// row 11

        progressLabel =
            new DMLabel(msg("CheckConnectWizardPanel.autoProxyTextEmpty"));
        // Starts with the empty auto-proxy text; setStatusMsg later replaces it with progress and
        // results.
        progressLabel.setRequestFocusEnabled(false);
        progressLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        progressLabel.setFont(defaultBoldFont);

        makeAloneConstraints(gBC);
        // YUNO gives this row a vertical weight of 1, so extra panel height goes to this row and
        // not to the form rows.
        adjustConstraints(gBC, YUNO | INDENT1 | RESETX | DOWN);
        gBC.insets.bottom = 0;
        addElement(progressLabel, gBL, gBC);

        //// row 12 -- "glue"

        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.BOTH;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.weightx = 1.0;
        gBC.weighty = 0.0;
        gBC.insets = new Insets(0, 0, 0, 0);
        adjustConstraints(gBC, RESETX | DOWN);
        // An empty panel takes the last row across the full width.
        addElement((new DMPanel()), gBL, gBC);

        // component listeners
        ComponentListener componentListener = new ResizeListener();
        // One ResizeListener instance serves all four narrow fields, so they share the first size
        // it records.
        httpPortField.addComponentListener(componentListener);
        httpUserField.addComponentListener(componentListener);
        httpPasswordField.addComponentListener(componentListener);
        socksPortField.addComponentListener(componentListener);

        // finish up
        proxyToData();
        // proxyToData overwrites the prefilled fields when a proxy is already current; the disable
        // table is then applied.
        disableElements();

        return true;
    }

    /**
     * Console mode only prints the description and the greeting here. Both go through
     * setStatusMsg, so each prints only once until consoleMessagesSet is cleared.
     */
    public boolean installSetupConsole()
    {
        setStatusMsg(msg("CheckConnectWizardPanel.proxyDescriptionTextConsole"));
        setStatusMsg(msg("CheckConnectWizardPanel.consoleGreeting"));

        // currently don't mess with the SSL
        return true;
    }

    // GUI install panel methods

    private void makeProxyBoxGUI(
        GridBagLayout gBL,
        GridBagConstraints gBC)
    {
        // insert a sub-panel holding the check box and a separator
        DMPanel dummyPanel = new DMPanel();
        // The check box and a separator share a nested GridBagLayout. The box keeps its own width
        // in column 0, and the separator fills the rest of the row with weightx 1.
        GridBagLayout gBL2 = new GridBagLayout();
        dummyPanel.setLayout(gBL2);

        GridBagConstraints gBC2 = new GridBagConstraints();

        //// row 1

        proxyBox = new JCheckBox(msg("CheckConnectWizardPanel.proxyText"));
        proxyBox.addItemListener(new CheckBoxListener());
        gBC2.anchor = GridBagConstraints.NORTHWEST;
        gBC2.gridwidth = 1;
        gBC2.gridheight = 1;
        gBC2.weightx = 0.0;
        gBC2.weighty = 0.0;
        gBC2.insets = insets6;

        gBL2.setConstraints(proxyBox, gBC2);
        dummyPanel.add(proxyBox);

        // separator line filling the column
        JSeparator sep2 = new JSeparator();
        gBC2.anchor = GridBagConstraints.WEST;
        gBC2.fill = GridBagConstraints.HORIZONTAL;
        gBC2.gridwidth = GridBagConstraints.REMAINDER;
        gBC2.gridheight = 1;
        gBC2.weightx = 1.0;
        gBC2.weighty = 0.0;
        gBC2.insets = insets6;
        gBC2.gridx = 1;
        gBL2.setConstraints(sep2, gBC2);
        dummyPanel.add(sep2);

        // real GridBag added
        gBC.anchor = GridBagConstraints.NORTHWEST;
        // The sub-panel starts a new row at column 0 and spans the whole width.
        gBC.gridx = 0;
        ++gBC.gridy;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.weightx = 1.0;
        gBC.weighty = 0.0;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBL.setConstraints(dummyPanel, gBC);
        addElement(dummyPanel, gBL2, gBC);
    }

    private JCheckBox makeCheckBox(
        String msgKey, GridBagLayout gBL,
        GridBagConstraints gBC, ButtonEventHandler buttonHandler)
    {
        JCheckBox cBox = new JCheckBox(msg(msgKey));
        cBox.addActionListener(buttonHandler);

        makeAloneConstraints(gBC);
        adjustConstraints(gBC, NOINDENT | RESETX | DOWN);	// new row, no indent
        addElement(cBox, gBL, gBC);

        return cBox;
    }

    /**
     * Each radio button starts a new row with a 20-pixel left indent and reports clicks to the
     * shared ButtonEventHandler.
     */
    private JRadioButton makeRadioButton(
        String msgKey, GridBagLayout gBL,
        GridBagConstraints gBC, ButtonEventHandler buttonHandler)
    {
        JRadioButton rButton = new JRadioButton(msg(msgKey));
        rButton.addActionListener(buttonHandler);

        makeAloneConstraints(gBC);
        adjustConstraints(gBC, INDENT1 | RESETX | DOWN);	// new row, partial indent
        addElement(rButton, gBL, gBC);

        return rButton;
    }

    /**
     * This form always starts the label on a new row.
     */
    private JLabel makeLabel(
        String textKey, GridBagLayout gBL, GridBagConstraints gBC)
    {
        return makeLabel(textKey, true, gBL, gBC);
    }

    /**
     * With newline set, the label starts a new row indented 40 pixels. Without it, the label goes
     * in the next column of the current row with the standard 6-pixel margin.
     */
    private JLabel makeLabel(
        String textKey, boolean newline,
        GridBagLayout gBL, GridBagConstraints gBC)
    {
        JLabel label = new JLabel(msg(textKey));
        label.setRequestFocusEnabled(false);
        label.setAlignmentX(JLabel.CENTER_ALIGNMENT);

        gBC.anchor = GridBagConstraints.WEST;
        gBC.fill = GridBagConstraints.NONE;
        gBC.gridwidth = 1;
        gBC.gridheight = 1;
        gBC.weightx = 0.0;
        gBC.weighty = 0.0;
        gBC.insets = insets6;

        if (newline)
        // indent, new row, label
            adjustConstraints(gBC, INDENT2 | RESETX | DOWN); 
        else
        // just add the next component, same row
            adjustConstraints(gBC, NOINDENT | RIGHT);
        addElement(label, gBL, gBC);

        return label;
    }

    /**
     * This form leaves narrow off, so the field takes a horizontal weight of 1.
     */
    private JTextField makeField(
        boolean password, boolean big,
        GridBagLayout gBL, GridBagConstraints gBC)
    {
        return makeField(password, big, false, gBL, gBC);
    }

    /**
     * Creates a 10-column text or password field in the next column. big makes it span the rest of
     * the row and fill horizontally; narrow sets weightx to 0 so it takes no extra width.
     */
    private JTextField makeField(
        boolean password, boolean big, boolean narrow,
        GridBagLayout gBL, GridBagConstraints gBC)
    {
        JTextField field;
        if (password)
            field = new JPasswordField(10);
        else
            field = new JTextField(10);

        gBC.anchor = GridBagConstraints.WEST;
        if (big)
        {
            gBC.gridwidth = GridBagConstraints.REMAINDER;
            gBC.fill = GridBagConstraints.HORIZONTAL;
        }
        else
        {
            gBC.gridwidth = 1;
            gBC.fill = GridBagConstraints.NONE;
        }
        gBC.gridheight = 1;
        gBC.weighty = 0.0;
        if (narrow)
            gBC.weightx = 0.0;
        else
            gBC.weightx = 1.0;
        adjustConstraints(gBC, NOINDENT | RIGHT);

        addElement(field, gBL, gBC);

        return field;
    }

/////////////////////////////////////////////////////////////////////
// secondary methods
/////////////////////////////////////////////////////////////////////

    protected void setStatusMsg(String text)
    {
        // Shows a progress or result message. Console mode prints each distinct non-null text
        // once, tracked in consoleMessagesSet. GUI mode stores the text in progressText and sets
        // progressLabel, directly on the event thread or queued from any other thread.
        DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "CCWP> setStatusMsg (" + text + ")");

        if (consoleInstall)
        {
            if (text != null)
            {
                // Example: two identical ping reports in a row print only the first.
                // interactWithConsole clears the set after each handled menu choice.
                if (consoleMessagesSet.contains(text))
                    // we've already seen it, don't add it to the console
                    return;
                else
                    consoleMessagesSet.add(text);

                System.out.println("");
                System.out.println(text);
            }
            return;
        }

        progressText = text;
        // The final copy lets the queued Runnable read the text.
        final String msgCopy = text;

		synchronized(this) {
			if (SwingUtilities.isEventDispatchThread())
			{
			    // progressLabel is null until installSetupGUI runs, so earlier messages only
			    // update progressText.
			    if (progressLabel != null)
			    {
			        ClientLog.println("CCWP> set to " + msgCopy);
			        progressLabel.setText(msgCopy);
			        installerAccess.getCurrentPanelStore().panel.repaint();
			    }
			} else {
			    Runnable r = new Runnable() {
			        public void run()
			        {
			            if (progressLabel != null)
			            {
			                ClientLog.println("CCWP> EQ set to " + msgCopy);
			                progressLabel.setText(msgCopy);
			                installerAccess.getCurrentPanelStore().panel.repaint();
			            }
			        }
			    };
			    EventQueue.invokeLater(r);
			}
		}
    }

    /**
     * Starts a background AutoDetectProxyThread for one server URL, one thread at a time. A call
     * made while a thread is alive stops that thread and returns without starting another. A call
     * made while a finished thread is still referenced also returns. Callers set adp to null after
     * reading its proxies, which lets the next call start a new thread.
     */
    protected void detectProxies()
    {
        if (adp != null) 
        {
	        if (adp.isAlive()) {
	            adp.setDone(true);
	            adp = null;
	        }
            return;		// only one thread at a time
        }

        if (! autoProxyAvailable())
            return;

        // Without a fixed URL base, the server list is walked across calls using autoProxyURLSet.
        // Example with URLs A, B, C: the first call marks all three and uses C; the next finds
        // none new, resets the set to {A} and uses A; the one after marks B and C and uses C.
        String urlBase = calculateURLBase();
        if (urlBase == null) {
        	if(autoProxyURLSet == null) {
        		autoProxyURLSet = new HashSet();
        	}
        	
        	String serverURLS[] = is2.getServerURLS(true);
        	
        	for(int i = 0; i < serverURLS.length; i++) {
        		if(autoProxyURLSet.contains(serverURLS[i]) == false) {
        			autoProxyURLSet.add(serverURLS[i]);        	
        			urlBase = serverURLS[i];
        		}
        	}
        	
			// reset and start over from the beginning
        	if(urlBase == null) {
        		autoProxyURLSet.clear();
        		autoProxyURLSet.add(serverURLS[0]);
        		urlBase = serverURLS[0];
        	}        	
        } // end if (urlBase == null)
        
        ClientLog.println("CCWP> launch AutoDetectProxyThread with " + urlBase);

        URL baseURL = null;
        // A malformed URL is only logged. No thread is started then, and adp stays null.
        try { baseURL = new URL(urlBase); }
        catch (MalformedURLException murle) {
            ClientLog.println(
                "CCWP> cannot use URL " + urlBase + ": " + murle.toString());
        }

        if(baseURL != null) {
	        adp = new AutoDetectProxyThread(baseURL, progressLabel);
	        adp.start();
        }
    }

    /**
     * Finds the single server URL to check, in this order: command line or advanced options, then
     * DSConnect, then the ServerURL script property in silent installs. Null means the production
     * server list is used.
     */
    protected static String calculateURLBase() 
    {
        ClientLog.println("CCWP> calculateURLBase");

        // first from command line or advanced options
        String urlBase =
            (DistMan.installerAccess).
                getCommandLineArgs().getURLBase();
        if (urlBase != null) 
        {
            // from advanced option
            ClientLog.println(
                15,
                new String[] {
                    "CCWP> calc server URL: url base is set already with " + 
                    "command line or advanced options and is: " +
                    urlBase});
            return urlBase;
        }

        // from DSConnect
        DSConnect dsc = (DistMan.installerAccess).getDSConnect();
        if (dsc != null) {
            urlBase = dsc.getURLBase();
	    if (urlBase != null) {
                ClientLog.println(
                    15,
                    new String[] {
                        "CCWP> calc server URL: url base is set already in DSConnect and is: " +
                        urlBase});
                return urlBase;
            }
        }

        // from the script.properties
        if((DistMan.installerAccess).isSilentInstall()) {
            SilentInstallManager sim =
                (DistMan.installerAccess).getSilentInstallManager();
            if(sim != null) {
                Properties p = sim.getSilentProperties();
                urlBase = p.getProperty("ServerURL");
                if (urlBase != null) {
                    ClientLog.println(
                        15,
                        new String[] {
                            "CCWP> calc server URL: url base is set in the script and is: ",
                            urlBase});
                    return urlBase;
                }
            }
        }

        return null;
    }

    /**
     * Rejects only null or empty input, showing the blank-host error; a host made of spaces
     * passes.
     */
    protected boolean isValidHost(String h)
    {
        if ((h == null) || (h.equals("")))
        {
            DistManGUIUtils.displayError(
                msg("CheckConnectWizardPanel.proxyHostValuesBlank"));
            return false;
        }
        return true;
    }

    /**
     * Accepts decimal integers from 0 to 65535. "8080" passes; "70000" and "abc" show the
     * invalid-port error; empty input shows the blank-port error.
     */
    protected boolean isValidPort(String p)
    {
        if ((p == null) || (p.equals("")))
        {
            DistManGUIUtils.displayError(
              msg("CheckConnectWizardPanel.proxyPortValuesBlank"));
            return false;
        }
        else
        {
            int v = -1;
            try
            {
                v = Integer.parseInt(p);
            }
            catch (NumberFormatException nfe)
            {
                DistManGUIUtils.displayError(
                 msg("CheckConnectWizardPanel.proxyPortValuesInvalid"));
                return false;
            }
            if ((v < 0) || (v > 65535))
            {
                DistManGUIUtils.displayError(
                 msg("CheckConnectWizardPanel.proxyPortValuesInvalid"));
                return false;
            }
        }// final else

        return true;
    }

/////////////////////////////////////////////////////////////////////
// GUI enable/disable
/////////////////////////////////////////////////////////////////////

    private void disableElements()
    {
        // The *Total keys control the two radio buttons, and the plain keys control the fields
        // under each. A key missing from disableHash leaves its controls enabled.
        httpButton.setEnabled(!isDisabled("httpProxyTotal"));
        httpHostLabel.setEnabled(!isDisabled("httpProxy"));
        httpHostField.setEnabled(!isDisabled("httpProxy"));
        httpPortLabel.setEnabled(!isDisabled("httpProxy"));
        httpPortField.setEnabled(!isDisabled("httpProxy"));
        httpUserLabel.setEnabled(!isDisabled("httpProxy"));
        httpUserField.setEnabled(!isDisabled("httpProxy"));
        httpPasswordLabel.setEnabled(!isDisabled("httpProxy"));
        httpPasswordField.setEnabled(!isDisabled("httpProxy"));
        socksButton.setEnabled(!isDisabled("socksProxyTotal"));
        socksHostLabel.setEnabled(!isDisabled("socksProxy"));
        socksHostField.setEnabled(!isDisabled("socksProxy"));
        socksPortLabel.setEnabled(!isDisabled("socksProxy"));
        socksPortField.setEnabled(!isDisabled("socksProxy"));
    }

    /**
     * Keeps the two radio buttons mutually exclusive and the table in step. The chosen type's
     * fields are enabled and the other type's are disabled, and both radios stay clickable. With
     * neither type chosen, everything is disabled and the proxy box is unticked.
     */
    private void updateProxy(boolean http, boolean socks)
    {
        if (http || socks)
        {
            setDisabled("socksProxyTotal", false);
            setDisabled("httpProxyTotal", false);
        }

        if (http)
        {
            socksButton.setSelected(false);
            setDisabled("httpProxy", false);
            setDisabled("socksProxy", true);
        }
        if (socks)
        {
            httpButton.setSelected(false);
            setDisabled("socksProxy", false);
            setDisabled("httpProxy", true);
        }

        if (!http && !socks)
        {
            setDisabled("socksProxy", true);
            setDisabled("httpProxy", true);
            setDisabled("socksProxyTotal", true);
            setDisabled("httpProxyTotal", true);
            socksButton.setSelected(false);
            httpButton.setSelected(false);
            proxyBox.setSelected(false);
        }

        disableElements();
    }

/////////////////////////////////////////////////////////////////////
// GUI constraints
/////////////////////////////////////////////////////////////////////

    private void adjustConstraints(GridBagConstraints gBC, int flags)
    {
        // handle reset requests
        if ((flags & RESETX) != 0)
            gBC.gridx = 0;
        // UP and LEFT stop at 0, so a move never produces a negative cell index.
        if ((flags & RESETY) != 0)
            gBC.gridy = 0;
        if ((flags & UP) != 0)
            if (gBC.gridy > 0)
            --gBC.gridy;
        if ((flags & RIGHT) != 0)
            ++gBC.gridx;
        if ((flags & LEFT) != 0)
            if (gBC.gridx > 0)
                --gBC.gridx;
        if ((flags & DOWN) != 0)
            ++gBC.gridy;

        // handle indent requests
        if ((flags & INDENT1) != 0)
            gBC.insets = new Insets(6, 20, 6, 6);
        if ((flags & INDENT2) != 0)
            gBC.insets = new Insets(6, 40, 6, 6);
        if ((flags & INDENT3) != 0)
            gBC.insets = new Insets(6, 26, 6, 6);
        if ((flags & NOINDENT) != 0)
            gBC.insets = new Insets(6, 6, 6, 6);

        // handle compass requests
        if ((flags & N) != 0)
            gBC.anchor = GridBagConstraints.NORTH;
        if ((flags & NW) != 0)
            gBC.anchor = GridBagConstraints.NORTHWEST;
        if ((flags & NE) != 0)
            gBC.anchor = GridBagConstraints.NORTHEAST;
        if ((flags & S) != 0)
            gBC.anchor = GridBagConstraints.SOUTH;
        if ((flags & SW) != 0)
            gBC.anchor = GridBagConstraints.SOUTHWEST;
        if ((flags & SE) != 0)
            gBC.anchor = GridBagConstraints.SOUTHEAST;
        if ((flags & W) != 0)
            gBC.anchor = GridBagConstraints.WEST;
        if ((flags & E) != 0)
            gBC.anchor = GridBagConstraints.EAST;

        // handle fill requests
        if ((flags & NONE) != 0)
            gBC.fill = GridBagConstraints.NONE;
        if ((flags & HOR) != 0)
            gBC.fill = GridBagConstraints.HORIZONTAL;
        if ((flags & BOTH) != 0)
            gBC.fill = GridBagConstraints.BOTH;

        // GridWidth
        if ((flags & XONE) != 0)
            gBC.gridwidth = 1;
        if ((flags & XREMAIN) != 0)
            gBC.gridwidth = GridBagConstraints.REMAINDER;

        // GridHeight
        if ((flags & YONE) != 0)
            gBC.gridheight = 1;
        if ((flags & YREMAIN) != 0)
            gBC.gridheight = GridBagConstraints.REMAINDER;

        // WeightX
        if ((flags & XZERO) != 0)
            gBC.weightx = 0.0;
        if ((flags & XUNO) != 0)
            gBC.weightx = 1.0;

        // WeightY
        if ((flags & YZERO) != 0)
            gBC.weighty = 0.0;
        if ((flags & YUNO) != 0)
            gBC.weighty = 1.0;
    }

    private void addElement(
        Component comp, GridBagLayout gBL, GridBagConstraints gBC)
    {
        // GridBagLayout.setConstraints stores a copy of gBC, so callers may change gBC for the
        // next element afterwards.
        gBL.setConstraints(comp, gBC);
        installerAccess.getPanel().add(comp);
    }

    /**
     * Sets up a full-row element but leaves gridx and gridy alone; callers position the row with
     * adjustConstraints afterwards. The insets are the shared insets6 object, not a copy.
     */
    private void makeAloneConstraints(GridBagConstraints gBC)
    {
        // set up as a full-row, full-height, one-component element
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.weighty = 0.0;
        gBC.weightx = 1.0;
        gBC.insets = insets6;
    }

/////////////////////////////////////////////////////////////////////
// table accessor methods
/////////////////////////////////////////////////////////////////////

    private void setDisabled(String elementName, boolean disabled)
    {
        DebugLog.debug(
            DebugLog.SEVERITY_INTERNAL,
            "CCWP> setDisabled " + elementName + "=" + disabled);
        disableHash.put(elementName, disabled);
    }

    /**
     * Empty text becomes null so NetworkProxy sees an unset value; text made of spaces is kept as
     * it is.
     */
    private String grabFieldText(JTextField field)
    {
        String fieldText = field.getText();
        if ((fieldText != null) && fieldText.equals(""))
            fieldText = null;
        return fieldText;
    }

    /**
     * A missing or false entry means the control is enabled.
     */
    private boolean isDisabled(String elementName)
    {
        Boolean bool = (Boolean)disableHash.get(elementName);
        DebugLog.debug(
            DebugLog.SEVERITY_INTERNAL, "CCWP> isDisabled " + elementName + "=" + bool);
        if (bool != null)
            if (bool.booleanValue())
                return true;
        return false;
    }
    // proxy monitor methods

    protected AutoDetectProxyThread adp;
	 	 
    /**
     * autoProxies holds the last detection result, including any direct entries. autoProxiesIndex
     * is the next entry cycleProxies will apply.
     */
    protected List autoProxies = null;	// current proxy list
    protected int autoProxiesIndex = 0;	// current live data index
 	 
    /**
     * Detection needs a runtime of version 1.6 or later. An older java.version shows a warning
     * naming both versions and returns false.
     */
    private boolean autoProxyAvailable()	// detect proxy availability
    {
	    String javaVersion = System.getProperty("java.version");
	    
	    if(DistManUtils.compareVersions(javaVersion, "1.6") == -1)
        {		
            DistManGUIUtils.displayWarning(
                msg("CheckConnectWizardPanel.autoProxyJVMWarning", 
                    "1.6", javaVersion));
            return false;
	    }
	    
	    return true;
    }	// end autoProxyAvailable()
 	 
    /**
     * Each press applies the next detected proxy. Once the list is used up or absent, it runs a
     * new detection, waiting on the calling thread behind a wait cursor, and applies the first
     * result. Example with [P0, P1]: the first press detects and applies P0, the second applies
     * P1, the third detects again.
     */
    private void cycleProxies()			// button-press handler
    {			 	
	    if ((autoProxies != null) && (autoProxiesIndex < autoProxies.size()))
        {
            setCurrentProxy(
                (NetworkProxy)autoProxies.get(autoProxiesIndex));

            proxyToData();
            disableElements();
            autoProxiesIndex++;
		    return;
	    }
	    
	    ClientLog.println("CCWP> cycleProxies: detectProxies");
	    
	    topPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    
	    if (autoProxyAvailable())
        {
		    detectProxies();
		    
            // Polls every 250 ms until the detection thread ends, then takes its proxies and drops
            // the reference so detectProxies can start another thread.
            while (adp.isAlive())
                DistManUtils.sleep(250);
             
		    autoProxies = adp.getProxies();
            adp = null;
		}	    

        if (autoProxies != null)
            ClientLog.println(
                "CCWP> cycleProxies: got " + autoProxies.size() + " proxies");

	    topPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
 	 
	    reportAutoProxiesStatus();
	    
	    if ((autoProxies != null) && (autoProxies.size() != 0))
        {
		    autoProxiesIndex = 0;
            setCurrentProxy(
                (NetworkProxy)autoProxies.get(autoProxiesIndex));
            proxyToData();
		    disableElements();
		    autoProxiesIndex++;
	    }    
    }   // end cycleProxies()

    /**
     * Picks the found-one message, the found-many message with the count, or the found-none
     * message, each in its console or GUI wording.
     */
    private void reportAutoProxiesStatus()
    {
	    if ((autoProxies != null) && (autoProxies.size() != 0))
        {
		    if (autoProxies.size() == 1)
                setStatusMsg(
                    msg(
                        consoleInstall ?
                            "CheckConnectWizardPanel.proxyFoundConsole" :
                            "CheckConnectWizardPanel.proxyFoundGUI"));
		    else
                setStatusMsg(
                    msg(
                        consoleInstall ?
                         "CheckConnectWizardPanel.proxiesFoundConsole" :
                         "CheckConnectWizardPanel.proxiesFoundGUI",
                        Integer.toString(autoProxies.size())));
        }
        else
        {
            setStatusMsg(
                msg(
                    consoleInstall ?
                        "CheckConnectWizardPanel.noProxiesFoundConsole" :
                        "CheckConnectWizardPanel.noProxiesFoundGUI"));
        }
    }

    // report at least basic statistics
    private void reportProxySuccessStatus(int numSuccess)
    {
        // possibly set the status msg (ping results)

        boolean withProxy = false;
        // Builds the message key from the outcome. For example, a failed check in the GUI through
        // a proxy whose host does not resolve uses
        // CheckConnectWizardPanel.noSuccessWithProxyNoResolveGUI, with the proxy text as its
        // argument.
        boolean success = false;
        String proxyString = null;

        // detect if any proxies were set
        if (isProxySet())
        {
            withProxy = true;
            proxyString = currentProxy.toString();
        }

        // detect if pings were successful
        if (numSuccess > 0)
            success = true;

        // detect whether the proxy server was resolvable
        boolean proxyResolve = true;
        if(withProxy) {
            // The proxy host is resolved on a separate thread, polled every 250 ms for up to 10000
            // ms (40 polls). No answer in that time counts as unresolved, and the thread is left
            // to finish on its own.
            ResolveHostThread rht = new ResolveHostThread(currentProxy.getHost());
            int msec = 0;
            Boolean successHost = null;
            rht.start();
			do {
							successHost = rht.getSuccess();
							if(successHost != null) {
								break;
							}
							try {
								Thread.sleep(250);
							} catch (InterruptedException ie) {
								// ignore
							}
							msec += 250;
			} while(msec < 10000); // stop checking if we waited long enough
                        
            if(successHost != null && successHost) {
				proxyResolve = true;
            } else {
            	proxyResolve = false;
            }
        }

        // set the message

        StringBuffer sb = new StringBuffer();
        sb.append("CheckConnectWizardPanel.");
        sb.append(success ? "success" : "noSuccess");
        sb.append(withProxy ? "WithProxy" : "WithoutProxy");
        if (withProxy && !proxyResolve)
            sb.append("NoResolve");
        sb.append(consoleInstall ? "Console" : "GUI");
        // Image-creation runs show an extra daemon-configuration message before the result when a
        // proxy is set.
        if (withProxy)
		{
            // this is the only diff for docker
            if (installerAccess.isDockerCreateImage())
                setStatusMsg(msg("CheckConnectWizardPanel.proxyDockerDaemonConfiguration"));
           
            setStatusMsg(
                msg(sb.toString(), proxyString));
		}         
        else
		{
            setStatusMsg(msg(sb.toString()));
		}          
    }

    // JVM ping timeout
    private void setPingTimeOut()
    {
        // Saves the current default connect timeout property and sets it to 5000 ms. Each call
        // overwrites the saved value, so calls must pair with restorePingTimeOut without nesting.
        oldPingTimeOut =
            System.getProperty("sun.net.client.defaultConnectTimeout");

        System.setProperty(
            "sun.net.client.defaultConnectTimeout",
            Integer.toString(5000));
    }

    private void restorePingTimeOut()
    {
        // Restores only when a value was saved; if the property was unset before, it stays at 5000
        // ms.
        if (oldPingTimeOut != null)
            System.setProperty(
                "sun.net.client.defaultConnectTimeout", oldPingTimeOut);
    }

    // if the proxy setup has changed from one to another, reset the pings
    private void checkProxyChanged(NetworkProxy newProxy)
    {
        // Compares with currentProxy before setCurrentProxy replaces it. On a real change the ping
        // threads are interrupted and their times cleared, so results measured with the old proxy
        // are dropped. The logged stack trace shows which path changed the proxy.
        if (!NetworkProxy.isSame(currentProxy, newProxy))
        {
            ClientLog.println(
                "CCWP> checkProxyChanged: proxy has changed from " +
                currentProxy +
                " TO: " + newProxy);

            Cleanup.printStackTrace("CCWP> ");

            // reset the ping state
            if (is2 != null)
            {
                is2.interruptPings();
                is2.resetPingTimes();
            }
        }
    }

    private boolean isProxySet()
    {
        // Null and the direct connection both count as no proxy set.
        if ((currentProxy != null) && (!currentProxy.equals(NetworkProxy.DIRECT)))
            return true;
        return false;
    }

/////////////////////////////////////////////////////////////////////
// data movers
/////////////////////////////////////////////////////////////////////


    private void proxyToData() { proxyToData(true); }

    /**
     * Console and GUI modes keep the proxy data in different places; this method writes to the one
     * in use.
     */
    private void proxyToData(boolean setFields)
    {
        if (consoleInstall)
            proxyToDataConsole();
        else
            proxyToDataGUI(setFields);
    }

    private void proxyToDataGUI(boolean setFields)
    {
        if (httpHostField == null)
            return;	// GUI not set up yet; in GUIless mode

        ClientLog.println(
            "proxyToDataGUI for " + currentProxy + " setFields? " + setFields);

        boolean useHttpProxy = false;
        boolean useSocksProxy = false;

        // Any non-HTTP type fills the SOCKS fields. With setFields false, only the radio buttons
        // and the table change, and text the user typed stays.
        if (isProxySet())
        {
            if (currentProxy.getType() == NetworkProxy.TYPE_HTTP)
            {
                useHttpProxy = true;
                String host = currentProxy.getHost();
                String user = currentProxy.getUser();
                String pass = currentProxy.getPass();
                String port = currentProxy.getPort();

                if (setFields)
                {
                    httpHostField.setText((host == null) ? "" : host);
                    httpPortField.setText((port == null) ? "" : port);
                    httpUserField.setText((user == null) ? "" : user);
                    httpPasswordField.setText((pass == null) ? "" : pass);
                }
            }
            else
            {
                useSocksProxy = true;
                String host = currentProxy.getHost();
                String port = currentProxy.getPort();

                if (setFields)
                {
                    socksHostField.setText((host == null) ? "" : host);
                    socksPortField.setText((port == null) ? "" : port);
                }
            }
        }

        if (useSocksProxy)
        {
            socksButton.setSelected(true);
            httpButton.setSelected(false);
        }
        else if (useHttpProxy)
        {
            socksButton.setSelected(false);
            httpButton.setSelected(true);
        }

        // With no proxy, all proxy controls are disabled. With a proxy, the box is ticked and only
        // the other type's fields are disabled.
        if (!useHttpProxy && !useSocksProxy)
        {
            setDisabled("socksProxy", true);
            setDisabled("httpProxy", true);
            setDisabled("socksProxyTotal", true);
            setDisabled("httpProxyTotal", true);
        }
        else
        {
            proxyBox.setSelected(true);
            setDisabled("socksProxy", useHttpProxy);
            setDisabled("httpProxy", useSocksProxy);
            setDisabled("socksProxyTotal", false);
            setDisabled("httpProxyTotal", false);
        }

        disableElements();
    }

    private void proxyToDataConsole()
    {
        // Going direct clears only conUseProxy; the con* values stay as defaults for the next
        // console edit.
        if (!isProxySet())
        {
            conUseProxy = null;
            return;
        }

        if (currentProxy.getType() == NetworkProxy.TYPE_HTTP)
        {
            conUseProxy = "http";
            conHttpHost = currentProxy.getHost();
            conHttpPort = currentProxy.getPort();
            conHttpUser = currentProxy.getUser();
            conHttpPass = currentProxy.getPass();
        }
        else
        {
            ClientLog.println("CCWP> proxyToDataConsole: socks");
            conUseProxy = "socks";
            conSocksHost = currentProxy.getHost();
            conSocksPort = currentProxy.getPort();
        }
    }

    /**
     * Returns null when no proxy type is chosen; setCurrentProxy maps that to the direct
     * connection.
     */
    private NetworkProxy dataToProxy()
    {
        if (consoleInstall)
            return dataToProxyConsole();
        else
            return dataToProxyGUI();
    }

    private NetworkProxy dataToProxyGUI()
    {
        if (httpHostField == null)
            return null;	// GUI not set up yet (in autoskip mode)

        // Empty fields become null through grabFieldText, but the password is always a string,
        // empty when the field is blank.
        if (httpButton.isSelected())
        {
            NetworkProxy httpProxy =
                new NetworkProxy(
                        2,
                        grabFieldText(httpHostField),
                        grabFieldText(httpPortField),
                        grabFieldText(httpUserField),
                        String.valueOf(httpPasswordField.getPassword())
                   );
            return httpProxy;
        }

        else if (socksButton.isSelected())
        {
            NetworkProxy socksProxy =
                new NetworkProxy(
                    1,
                    grabFieldText(socksHostField),
                    grabFieldText(socksPortField)
                );
            return socksProxy;
        }
        return null;
    }

    private NetworkProxy dataToProxyConsole()
    {
        // A null type means no proxy chosen; the con* values are not read then.
        if (conUseProxy == null)
            return null;

        if (conUseProxy.equals("http"))
        {
            NetworkProxy httpProxy =
                new NetworkProxy(
                    2,
                    conHttpHost,
                    conHttpPort,
                    conHttpUser,
                    conHttpPass
                );
            return httpProxy;
        }

        else if (conUseProxy.equals("socks"))
        {
            ClientLog.println(new String[] {"CCWP> dataToProxyConsole: ",
                conSocksHost, ",",
                conSocksPort});

            NetworkProxy socksProxy =
                new NetworkProxy(
                    1,
                    conSocksHost,
                    conSocksPort
                );
            return socksProxy;
        }
        return null;
    }

    // make the current proxy active and store it
    private void commitChanges()
    {
        // Makes currentProxy the active proxy and copies it into CommandLineArgs and DSConnect. A
        // direct connection first clears both proxy slots in each. The proxy is then stored under
        // HTTP when its type is HTTP, and under SOCKS for any other type.
        if (currentProxy == null)
            setCurrentProxy(NetworkProxy.DIRECT);

        currentProxy.setAsActive();

        // save it into DSConnect and CommandLineArgs
        DSConnect dsc = (DistMan.installerAccess).getDSConnect();

        if (currentProxy.equals(NetworkProxy.DIRECT))
        {
            cla.setHttpProxy(null);
            dsc.setHttpProxy(null);
            cla.setSocksProxy(null);
            dsc.setSocksProxy(null);
        }

        if (currentProxy.getType() == NetworkProxy.TYPE_HTTP)
        {
            cla.setHttpProxy(currentProxy);
            dsc.setHttpProxy(currentProxy);
        }
        else
        {
            cla.setSocksProxy(currentProxy);
            dsc.setSocksProxy(currentProxy);
        }
    }

    /**
     * Every proxy change goes through here. checkProxyChanged must run before the assignment
     * because it compares against the old value.
     */
    private void setCurrentProxy(NetworkProxy newProxy)
    {
        if (newProxy == null)
            newProxy = NetworkProxy.DIRECT;

        ClientLog.println(
            new String[] { "CCWP> setCurrentProxy to ", newProxy.toString() });

        // make sure things are consistent
        checkProxyChanged(newProxy);

        currentProxy = newProxy;
    }


/////////////////////////////////////////////////////////////////////
// primary methods (LAST)
/////////////////////////////////////////////////////////////////////

    private void interruptPings()
    {
        // interrupt the threads - will wait using the default ping timeout value
        is2.interruptPings();
        // reset again
        is2.resetPingTimes();

        // The pings are stopped and reset in every mode; GUI mode also clears the progress label.
        if (!consoleInstall)
            setStatusMsg("");
    }

    /**
     * Decides HTTPS from the URL base. A command-line URL decides alone by its https prefix;
     * otherwise the DSConnect URL or calculateURLBase decides the same way. With no URL at all,
     * the GUI uses SSL and the console uses consoleSSL, or true when that is unset. Example: a
     * command-line http URL gives false without looking anywhere else.
     */
    private boolean userSSL() 
    {
        String urlbase = cla.getURLBase();
        ClientLog.println("CCWP> urlbase from clo is: " +  urlbase);
        if (urlbase == null) 
        {	// the command line usage takes precedence.
            try {
                // If DSConnect access throws IllegalAccessException, it is ignored and
                // calculateURLBase is tried next.
                urlbase = installerAccess.getDSConnect().getURLBase();
            } catch (IllegalAccessException iae) {}
        } else {
            if (consoleInstall && (consoleSSL == null) &&
                urlbase.startsWith("https"))
            {
                // return true, assume silent
                return true;
            }
            if (urlbase.startsWith("https"))
                return true;
        }
        if (urlbase == null)
            urlbase = calculateURLBase();

        if (urlbase == null)
        {
            if (consoleInstall)
            {
                if (consoleSSL == null)
                    return true;
                return consoleSSL.booleanValue();
            }
            else
                return true;
        }
        return urlbase.startsWith("https");
    }
    
    // If a user supplied ProxyUser and ProxyPass definitions
    // grab them and save them
    private void setSilentProxyUserAndPassIfExists(NetworkProxy newProxy)
    {
    	// Null proxies and blank values are skipped, so this method never clears an existing
    	// ProxyUser or ProxyPass.
    	if(newProxy == null)
    		return;
    	
    	String proxyUser = newProxy.getUser();
    	String proxyPass = newProxy.getPass();

		if(proxyUser != null && !proxyUser.trim().isEmpty()) {
        	setSilentProxyUser(proxyUser);
        }
        if(proxyPass != null && !proxyPass.trim().isEmpty()) {
        	setSilentProxyPass(proxyPass);
        }
    }

    // see if the user supplied hostname is going to resolve or not
    private static class ResolveHostThread extends Thread {
        /**
         * success stays null until run finishes, then holds TRUE or FALSE. The synchronized
         * accessors let the polling thread see the value written here.
         */
        private Boolean success = null;
        private String hostName;
        public ResolveHostThread(String hostName) {
			this.hostName = hostName;
        }

        public void run() {
			try {
               // if host is not resolvable, then this line should throw an exception
                  InetAddress.getByName(hostName).getHostAddress();
			} catch (Exception e) {
	                    ClientLog.println("CCWP> could not resolve " + hostName + " : " + e.toString());
						// Any exception, not only UnknownHostException, marks the host as
						// unresolvable.
						setSuccess(Boolean.FALSE);
						return;	
			}	     
			
			setSuccess(Boolean.TRUE);
            return;         
        }
        synchronized public void setSuccess(Boolean success) {
			this.success = success;
        }
        synchronized public Boolean getSuccess() {
			return success;
        }
    }
}
