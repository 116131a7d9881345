/*
 * Bundle activator that reads the install root from the com.zallador.install.root framework
 * property and builds one introspection access object for that directory. It shares that object
 * with a polling Updater and an InstallerServiceImpl, and registers both services. A daemon timer
 * then runs the Updater every 20 seconds. On stop it cancels the timer, deletes active temp files,
 * records the remaining temp paths in a list file, unregisters both services and, on Windows,
 * launches a cleanup batch. stop relies on the access object that start created.
 */
package com.zallador.plm.sd.introspect;

import com.zallador.plm.sd.introspect.internal.FilesHelper;
import com.zallador.plm.sd.introspect.internal.InstallerServiceImpl;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerAccessIntrospection;

import java.io.File;
import java.util.Timer;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    private static final String CONFIG_PROP = "com.zallador.install.root";
    /**
     * Read and written only under the instance lock. Once close() clears it, getInstallerAccess
     * throws IllegalStateException.
     */
    private boolean open = true;

    private synchronized void assertOpen() {
	if (!open) {
	    throw new IllegalStateException("Service is unregistered!");
	}
    }

    private InstallerAccessIntrospection installerAccess;
    private File installDir;
    private ServiceRegistration<?> installerAccessRegistration;
    private ServiceRegistration<?> installerServiceRegistration;
    private Timer timer;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void start(BundleContext context) {
	// Both checks fail before any service is registered. A missing property gives
	// IllegalArgumentException and a nonexistent directory gives IllegalStateException.
	String installDirName = context.getProperty(CONFIG_PROP);
	if (installDirName == null) {
	    throw new IllegalArgumentException(
		    "Missing configuration property " + CONFIG_PROP + ".");
	}
	this.installDir = new File(installDirName);
	if (!this.installDir.exists()) {
	    throw new IllegalStateException("Install directory " + installDirName + " does not exist.");
	}
	// The same cached instance backs the Updater, the service implementation and the
	// IInstallerAccess registration, so all of them see the same product data.
	InstallerAccessIntrospection access = getInstallerAccess();
	Updater updateTask = new Updater(context,access);
	InstallerServiceImpl installerService = new InstallerServiceImpl(access);
	// Passing the Updater lets the service trigger the same audit-file check and event posting on
	// demand.
	installerService.setInventoryChangeUpdater(updateTask);
	this.installerServiceRegistration = context.registerService(InstallerService.class.getName(), installerService, null);
	this.installerAccessRegistration = context.registerService(IInstallerAccess.class.getName(), access, null);
	// Removes paths recorded by a previous stop before this run begins.
	FilesHelper.cleanupTempFiles();
	// The timer is a daemon, so it does not keep the JVM alive. Its first run is immediate (delay
	// 0) and it then repeats every 20,000 ms.
	this.timer = new Timer(true);
	this.timer.scheduleAtFixedRate(updateTask,0,1000*20); // 20s updates
    }

    public void stop(BundleContext context) {
	if(this.timer != null) {
	    this.timer.cancel();
	}
	// The list file is written before cleanupTempFiles runs, so its entries stay available to the
	// next start and to the Windows batch.
	this.installerAccess.getTempFilesUtils().deleteActiveFiles();
	FilesHelper.storeCleanupInfo(this.installerAccess);
	FilesHelper.cleanupTempFiles();
	if(this.installerAccessRegistration!=null) {
	    this.installerAccessRegistration.unregister();
	}
	if(this.installerServiceRegistration!=null) {
	    this.installerServiceRegistration.unregister();
	}
	if(DistManUtils.isAnyWindows()) {
	    FilesHelper.runCleanupBatch();
	}
    }

    public InstallerAccessIntrospection getInstallerAccess() {
	assertOpen();
	// Created only on the first call and cached afterwards; that first call also points debug
	// logging at install/logs/introspectLog.txt under the install root.
	if (this.installerAccess == null) {
	    // write logs to the install/logs folder of the install directory
	    DebugLog.setDebugLogFile(new File(installDir, "install/logs/introspectLog.txt"));
	    // A log-level system property that parses as an integer overrides this default. A value
	    // such as "abc" is ignored and 0x0f stays.
	    int defaultLogLevel = 0x0f;
	    try{
		String logLevel = System.getProperty("com.zallador.plm.sd.introspect.log.level", String.valueOf(defaultLogLevel));
		defaultLogLevel =  Integer.parseInt(logLevel);
	    }catch(NumberFormatException e) {}
	    DebugLog.setDebugLevel(defaultLogLevel);
	    DebugLog.setInHeader(false);
	    this.installerAccess = new InstallerAccessIntrospection(
		    this.installDir);
	}
	return this.installerAccess;
    }

    /**
     * Only clears the flag; it does not unregister services or stop the timer.
     */
    public synchronized void close() {
	this.open = false;
    }

}
