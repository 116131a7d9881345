package com.zallador.installer.updatemanager;

import com.zallador.installer.docker.ExecResult;
import com.zallador.installer.updatemanager.helper.DownloadBootstrapper;
import com.zallador.installer.utils.CommandExecutor;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Installs Update Manager: fetches the bootstrapper (downloaded with checksum check, or taken from the
 * installation image) into the work directory and runs its setup, which installs Update Manager into
 * &lt;instance directory&gt;/SAGUpdateManager.
 */
public class BootstrapUpdateManager {

	/**
	 * Setup installs into this directory under instanceDir, and runSetup looks in it for
	 * bin/UpdateManagerCMD to decide success.
	 */
	static final String UPDATE_MANAGER_DIR = "SAGUpdateManager";

	private final File instanceDir;
	private final File workDir;
	private FixRepoDesc remoteRepoDesc;
	private FixProxyData proxyData;

	private BootstrapUpdateManager(File instanceDir, File workDir) {
		this.instanceDir = instanceDir;
		this.workDir = workDir;
	}

	/**
	 * @param instanceDir directory that receives the SAGUpdateManager directory
	 * @param workDir directory for the bootstrapper
	 */
	public static BootstrapUpdateManager getInstance(File instanceDir, File workDir) {
		// Each call returns a new object, so setters on one instance never affect another.
		return new BootstrapUpdateManager(instanceDir, workDir);
	}

	public void setRemoteRepoDesc(FixRepoDesc remoteRepoDesc) {
		this.remoteRepoDesc = remoteRepoDesc;
	}

	public void setProxyData(FixProxyData proxyData) {
		this.proxyData = proxyData;
	}

	/**
	 * @param progress receives the number of bytes downloaded
	 * @return the bootstrapper files, and exitcode true if Update Manager is installed
	 */
	DownloadUMResult bootstrap(IInstallerAccess installerAccess, Consumer<Long> progress) throws Exception {
		// Set remoteRepoDesc and any proxy data before this call; both are read here and in
		// runSetup.
		DownloadBootstrapper downloader = new DownloadBootstrapper(remoteRepoDesc, workDir, installerAccess);
		downloader.retrieveBootstrapper(progress);

		DownloadUMResult result = new DownloadUMResult();
		result.bootstrapperFile = downloader.getBootstrapper();
		result.bootstrapperForImage = downloader.getBootstrapperForImage();
		// Setup runs only if retrieval returned normally; a retrieval exception leaves no result
		// at all.
		result.exitcode = runSetup();
		return result;
	}

	private boolean runSetup() throws Exception {
		boolean windows = DistManUtils.isAnyWindows();
		// macOS is tested before Windows. Example: on macOS the file is sum-setup.bin, on Windows
		// sum-setup.bat, elsewhere sum-setup.sh.
		File setup = new File(workDir, DistManUtils.isMacOSX() ? "sum-setup.bin" : windows ? "sum-setup.bat" : "sum-setup.sh");
		if (!setup.exists()) {
			DebugLog.debug(DebugLog.SEVERITY_ERROR, "BUM>> The bootstrapper has no " + setup.getName());
			return false;
		}
		// The script is started as a program, so it needs the execute bit; the result of
		// setExecutable is not checked.
		setup.setExecutable(true);
		File updateManagerHome = new File(instanceDir, UPDATE_MANAGER_DIR);

		CommandExecutor executor = new CommandExecutor();
		executor.command(setup.getAbsolutePath(), "-d", updateManagerHome.getAbsolutePath());
		Map<String, String> env = new HashMap<>();
		if (proxyData != null) {
			// The proxy reaches the setup's Java process only through JAVA_OPTIONS in its
			// environment.
			env.put("JAVA_OPTIONS", LauncherParameterConstruct.getProxyParameters(proxyData));
		}
		ExecResult execResult = executor.execute(workDir, env);

		File updateManagerCmd = new File(updateManagerHome, "bin/UpdateManagerCMD" + (windows ? ".bat" : ".sh"));
		// Success needs both exit code 0 and the launcher on disk; either one failing gives false.
		if (execResult.getExitCode() != 0 || !updateManagerCmd.exists()) {
			DebugLog.debug(DebugLog.SEVERITY_ERROR, "BUM>> Update Manager was not installed into " + updateManagerHome + ": " + execResult);
			return false;
		}
		return true;
	}
}
