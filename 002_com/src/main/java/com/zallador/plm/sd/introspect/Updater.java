/*
 * Timer task that detects inventory changes by polling the last-modified time of
 * install/history/audit.log under the install directory. When that time advances, it reloads
 * products through the shared access object and posts an InventoryChangedEvent through EventAdmin,
 * if one is available. sendInventoryChangeEvent runs the same check synchronously, so it posts
 * only when the audit file has changed.
 */
package com.zallador.plm.sd.introspect;

import com.wm.distman.install.InstallerAccessIntrospection;

import java.io.File;
import java.util.HashMap;
import java.util.TimerTask;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

public class Updater extends TimerTask {

    private static final String AUDIT_FILE_RELATIVE = "install/history/audit.log";
    private BundleContext context;
    private ServiceReference<?> eventAdminService;
    private InstallerAccessIntrospection installerAccess;
    private File auditFile;
    /**
     * Last timestamp seen. File.lastModified returns 0 for a missing file, so an absent audit log
     * is treated as 0.
     */
    private long auditFileTStamp = -1;

    public Updater(BundleContext context,
	    InstallerAccessIntrospection installerAccess) {
	this.context = context;
	this.installerAccess = installerAccess;
	String installDir = installerAccess.getInstallDir();
	this.auditFile = new File(installDir + "/" + AUDIT_FILE_RELATIVE);
	if(!this.auditFile.exists()) {
	    // nothing to do, a missing audit file just reports timestamp 0
	}
	// The baseline is taken at construction, so the first timer run does not report the existing
	// log as a change.
	this.auditFileTStamp = this.auditFile.lastModified();
    }

    @Override
    public synchronized void run() {
	try {
	    if(!hasUpdate()) {
		return;
	    }
	    invokeReloadProducts();
	    postAnInventoryChangedEvent();
	} catch (IllegalAccessException e) {
	    System.out.println("Introspection Updater: Cannot reload product props due to IllegalAccessException - "+e.getMessage());
	    e.printStackTrace();
	}
    }

    void invokeReloadProducts() throws IllegalAccessException {
	this.installerAccess.reloadProducts();
    }

    void postAnInventoryChangedEvent() {
	// Looked up again on every post. If no EventAdmin is registered, the event is dropped without
	// error.
	this.eventAdminService = context.getServiceReference(EventAdmin.class.getName());
        if (this.eventAdminService == null) {
            return;
        }
        EventAdmin eventAdmin = (EventAdmin) context.getService(this.eventAdminService);
        if (eventAdmin == null) {
            return;
        }
        Event event = new Event("InventoryChangedEvent", new HashMap<String, String>());
        eventAdmin.postEvent(event);
    }

    boolean hasUpdate() {
	long auditFileTStampNow = auditFile.lastModified();
	// The comparison is strict. With a baseline of 1000, a value of 1000 gives false, while 2000
	// gives true and becomes the new baseline. A deleted file (0) never counts as an update.
	if(auditFileTStampNow > auditFileTStamp) {
	    auditFileTStamp = auditFileTStampNow;
	    return true;
	}
	return false;
    }

    public void sendInventoryChangeEvent() {
	run();
    }
}
