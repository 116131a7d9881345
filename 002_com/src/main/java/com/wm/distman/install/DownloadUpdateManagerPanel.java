/*
 * Decides whether the update manager should be fetched, and if so starts downloading it on a
 * background thread without waiting for the result. installExecute builds the download task around
 * a BootstrapUpdateManager configured from the session created when the fix metadata was loaded.
 * It stores the completion service and a ProgressUpdater in installerAccess, so later steps can
 * wait for the result and show progress. Whatever happens, the launcher log is copied next to the
 * debug log.
 */
package com.wm.distman.install;

import com.zallador.installer.updatemanager.BootstrapUpdateManager;
import com.zallador.installer.updatemanager.DownloadUMResult;
import com.zallador.installer.updatemanager.DownloadUpdateManagerThread;
import com.zallador.installer.updatemanager.UpdatesInstallationSession;

import java.io.File;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the download of the update manager in the background.
 */
public class DownloadUpdateManagerPanel extends GenericInstallerActionPanel {

	/**
	 * Checks run in order: Docker image creation, the feature flag, a first installation or image
	 * writing, and adding fixes. A script-driven first installation is then accepted, while other
	 * script or edit-script runs are refused.
	 */
	@Override
	public boolean isInstallPanelEnabled() {
		if (installerAccess.isDockerCreateImage()) {
			return false;
		}

		if (!installerAccess.isFeatureEnabled("installUpdatesEnabled")) {
			return false;
		}

		if (!(installerAccess.isImageWriterInstall()
				|| installerAccess.isFirstInstallation())) {
			return false;
		}

		if (!installerAccess.isAddFixes()) {
			return false;
		}

		if (installerAccess.isFirstInstallation() && installerAccess.isScriptInstall()) {
			return true;
		}

		if(installerAccess.isScriptInstall() || installerAccess.isEditScriptInstall()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isSilentEnabled() {
		return true;
	}

	@Override
	public boolean isConsoleEnabled() {
		return true;
	}

	@Override
	public boolean installExecute() {
		File installDir = new File(getInstallerAccess().getInstallDir());
		ExecutorService executorService = Executors.newCachedThreadPool();
		CompletionService<DownloadUMResult> completitionService = new ExecutorCompletionService<DownloadUMResult>(executorService);
		File bumInstanceDir = null;

		try {
			installerAccess.setDownloadUpdateManagerThreadPool(completitionService);
			TempFilesUtils tempFilesUtils = installerAccess.getTempFilesUtils();
			// When writing an installation image, the update manager goes into the temp directory
			// rather than the install directory.
			bumInstanceDir = installerAccess.isImageWriterInstall() ? tempFilesUtils.getTempFilesDir() : installDir;
			BootstrapUpdateManager bootstrapUpdateManager =
					BootstrapUpdateManager.getInstance(bumInstanceDir, tempFilesUtils.getTempFilesDir());

			UpdatesInstallationSession updatesInstallationSession = installerAccess.getUpdatesInstallationSession();
			bootstrapUpdateManager.setRemoteRepoDesc(updatesInstallationSession.getUpdatesRepository());
			bootstrapUpdateManager.setProxyData(updatesInstallationSession.getUpdatesInstallationSessionOptions().getProxyData());

			ProgressUpdater pu = new ProgressUpdater();

			DownloadUpdateManagerThread downloadUpdateManagerThread = new DownloadUpdateManagerThread(
					bootstrapUpdateManager, pu, installerAccess);
			// The task is only submitted here; whoever reads the completion service from
			// installerAccess waits for the DownloadUMResult.
			completitionService.submit(downloadUpdateManagerThread);

			executorService.shutdown();
			// Publishes the progress updater under a fixed install variable so another step can
			// display the download's progress.
			installerAccess.setInstallVar("com/wm/distman/install/dump/progress", pu);
		} catch (IllegalAccessException e) {
			String msg = null;
			if(installerAccess.isImageWriterInstall()) {
				msg = DistManUtils.msg(installerAccess.getResourceBundle(),
						"FixInstallPanel.failedUpdateManagerImage");
			} else {
				msg = DistManUtils.msg(installerAccess.getResourceBundle(),
						"FixInstallPanel.failedUpdateManagerInstall");
			}
			installerAccess.registerError(new InstallerError("DUMPT>>", 1, msg));
			DebugLog.printStackTrace(DebugLog.SEVERITY_WARNING, e);
			return true;
		} finally {
			// Runs on success and on failure, so the launcher log is kept beside the installer's
			// debug log.
			DistManUtils.copyLauncherLog(bumInstanceDir, installerAccess.getDebugLogFile().getParentFile());
		}

		return true;
	}
}
