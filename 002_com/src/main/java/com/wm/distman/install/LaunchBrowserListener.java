/*
 * Opens one fixed URL in the desktop's default browser and reports any failure in an error dialog
 * whose text is looked up by key in a resource bundle. Every mouse and key handler here is empty,
 * so nothing in this class starts the browser by itself; code such as a subclass's overridden
 * handler has to call launchBrowser. The bundle is taken from installerAccess at construction and
 * can be replaced with setResourceBundle before any error is shown.
 */
package com.wm.distman.install;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

public class LaunchBrowserListener implements MouseListener, KeyListener {

	protected IInstallerAccess installerAccess;
	protected java.awt.Component parent;
	protected ResourceBundle resourceBundle;
	protected URL url;
	
	public LaunchBrowserListener (IInstallerAccess installerAccess, java.awt.Component parent, URL url) {
		this.installerAccess = installerAccess;	
		this.parent = parent;
		// The bundle is read from installerAccess only once, here, so installerAccess must not be
		// null; a later setResourceBundle call replaces this value for all following errors.
		this.resourceBundle = installerAccess.getResourceBundle ();
		this.url = url;
	}
	
	public void setResourceBundle (ResourceBundle resourceBundle) {
		this.resourceBundle = resourceBundle;
	}
	
	public ResourceBundle getResourceBundle () {
		return resourceBundle;
	}

	protected void showError (String resourceString, String msg) {
		DistManUtils.showError (parent, DistManUtils.msg (resourceBundle, resourceString), msg);
	}
	
	/**
	 * The full stack trace goes to the debug log at critical severity, while the user is shown
	 * only the exception's toString text.
	 */
	protected void showError (String resourceString, Exception ex) {
		DebugLog.printStackTrace (DebugLog.SEVERITY_CRITICAL, ex);
		showError (resourceString, ex.toString ());
	}
	
	
	/*
	 ***************************************************
	 * --- launchBrowser() ----------------------------------------------------
	 *
	 * launch the default browser for the user's desktop to open the
	 * URL provided.
	 */

	protected void launchBrowser () {
		try {
	  		// If url is null, the NullPointerException from toExternalForm is caught by the
	  		// generic Exception branch below. All three catch branches use the same resource key,
	  		// so the user sees the same message whatever failed.
	  		DebugLog.debug ("CDL> launch browser with URL: " + url);
	  		BrowserLauncher.displayURL (url.toExternalForm ());
		} catch (IOException ioe) {
			showError ("AdvancedInstallPanel.browserException", ioe);
		} catch (InterruptedException ie) {
			showError ("AdvancedInstallPanel.browserException", ie);
		} catch (Exception ex) {
			showError ("AdvancedInstallPanel.browserException", ex);
		}
	}


	//***************************************************************************
	// mouse & keyboard events are ignored here; subclasses override as needed
	//***************************************************************************
	public void mouseEntered (MouseEvent mEvent) {
	
	}

	public void mouseExited (MouseEvent mEvent) {
	
	}

	public void mouseClicked (MouseEvent mEvent) {
	
	}

	public void mousePressed (MouseEvent mEvent) {
	
	}

	public void mouseReleased (MouseEvent mEvent) {
	
	}

	public void keyPressed (KeyEvent kEvent) {
	
	}

	public void keyReleased (KeyEvent kEvent) {
	
	}

	public void keyTyped (KeyEvent kEvent) {
	
	}
}
