/*
 * Copies an installation out of a built image into a local directory. call() creates a container
 * from the image id, copies /opt/zallador/ from it to ./installation_tmp, copies the
 * update-manager debug log if one is there, and then removes the container. It returns an empty
 * Optional when it completes.
 */
package com.zallador.installer.docker;

import com.wm.distman.install.DebugLog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * This class creates a docker container to copy the installation from the docker image
 * to a local working directory.
 */
@SuppressWarnings("ucd")
public class CopyLocalInstallationThread implements Callable<Optional<String>> {
	private DockerClient dockerClientBase;
	private Optional<String> imageIdBase;
	private Path workDirBase;

	CopyLocalInstallationThread(DockerClient dockerClientBase, Path workDirBase, Optional<String> imageIdBase) {
		this.dockerClientBase = dockerClientBase;
		this.imageIdBase = imageIdBase;
		this.workDirBase = workDirBase;
	}
	@Override
	public Optional<String> call() throws Exception {
		// imageIdBase must hold a value, since get() is called on it directly.
		String commandOutput = dockerClientBase.createContainer().withId(imageIdBase.get()).exec().getCommandOutput();
		String containerId = commandOutput.trim();
		// The same twelve-character rule as for image ids: shorter output counts as a failed
		// create.
		if (containerId.length() < 12) {
			throw new DockerImageGenerationException(
					String.format("Container image did not generate successfully! Command output: %s", commandOutput.trim()));
		}
		containerId = containerId.substring(0, 12);
		dockerClientBase.copy().from(containerId).usingSource("/opt/zallador/").toDestination("./installation_tmp").exec();
		copyUpdatesLog(workDirBase.resolve("installation_tmp"));
		// Removal is reached only after both copies return; an exception before it leaves the
		// container in place.
		dockerClientBase.removeContainer().withId(containerId).exec();
		return Optional.empty();
	}

	private void copyUpdatesLog(Path tempInstallationWorkDir) {
		Path updatesLogPath = tempInstallationWorkDir.
				resolve("SAGUpdateManager").
				resolve("UpdateManager").
				resolve("logs").
				resolve("debug").
				resolve("debug.log");

		// A missing log is skipped, and a failed copy only logs a warning, so neither fails the
		// run.
		if (Files.exists(updatesLogPath)) {
			try {
				Path updatesLogDestinationPath = Paths.get("/opt/zallador/").
						resolve("install").
						resolve("logs").
						resolve("updatesLog.txt");
				DebugLog.debug(DebugLog.SEVERITY_DEBUG, String.format("Copying %s to %s ...", updatesLogPath, updatesLogDestinationPath));
				// REPLACE_EXISTING overwrites an updatesLog.txt left by an earlier run.
				Files.copy(updatesLogPath, updatesLogDestinationPath, StandardCopyOption.REPLACE_EXISTING);
				DebugLog.debug(DebugLog.SEVERITY_DEBUG, String.format("%s was copied successfully to %s", updatesLogPath, updatesLogDestinationPath));
			} catch (IOException e) {
				DebugLog.debug(DebugLog.SEVERITY_WARNING, String.format("Unable to copy %s to %s directory.",
						updatesLogPath, "/opt/zallador/"));
			}
		}
	}
}
