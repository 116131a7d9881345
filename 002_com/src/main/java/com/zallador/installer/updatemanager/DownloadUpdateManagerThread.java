/*
 * Wraps BootstrapUpdateManager.bootstrap as a Callable so Update Manager can be fetched and set up
 * on another thread; call logs start and end, feeds download progress into the shared
 * ProgressUpdater and returns the bootstrap result unchanged.
 */
package com.zallador.installer.updatemanager;

import com.wm.distman.install.DebugLog;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.ProgressUpdater;

import java.util.concurrent.Callable;

/**
 * Installs Update Manager in the background while the installation goes on.
 */
public class DownloadUpdateManagerThread implements Callable<DownloadUMResult> {

	private final BootstrapUpdateManager bootstrapUpdateManager;
	private final ProgressUpdater progressUpdater;
	private final IInstallerAccess installerAccess;

	public DownloadUpdateManagerThread(BootstrapUpdateManager bootstrapUpdateManager, ProgressUpdater progressUpdater,
			IInstallerAccess installerAccess) {
		this.bootstrapUpdateManager = bootstrapUpdateManager;
		this.progressUpdater = progressUpdater;
		this.installerAccess = installerAccess;
	}

	@Override
	public DownloadUMResult call() throws Exception {
		DebugLog.debug(DebugLog.SEVERITY_INFO, "DUMT>> Update Manager download started");
		// Each downloaded byte count is added to the progress value; an exception from fetching or
		// setup leaves call without the end log.
		DownloadUMResult result = bootstrapUpdateManager.bootstrap(installerAccess, progressUpdater::addVal);
		DebugLog.debug(DebugLog.SEVERITY_INFO, "DUMT>> Update Manager download ended, Update Manager installed: " + result.exitcode);
		return result;
	}
}
