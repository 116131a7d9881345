/*
 * Builds a container image with the selected products installed by running the installer inside a
 * Docker build, and returns the first 12 characters of the image listing for the new tag. call()
 * first puts the installer executable into the shared working directory, and for image-reader
 * installs the installer image too. It then writes a fresh silent-install script and a
 * Dockerfile-base that copies those files and runs the installer with the script mounted as a
 * build secret. All of these files must be in the working directory before the build runs, because
 * the Dockerfile names them there.
 */
package com.zallador.installer.docker;

import com.zallador.installer.docker.dockerfile.Dockerfile;
import com.zallador.installer.docker.dockerfile.DockerfileGenerationException;
import com.zallador.installer.docker.dockerfile.DockerfileGenerator;
import com.zallador.installer.updatemanager.UpdatesInstallationSession;
import com.zallador.installer.utils.Util;
import com.wm.distman.install.CommandLineArgs;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.SilentInstallManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * This class handles the generation of a thread for building a docker image
 * which contains installed products.
 * <p>
 * Installation can be done via script file or image file
 */
@SuppressWarnings("ucd")
public class BaseDockerImageThread implements Callable<Optional<String>> {
	/**
	 * Used twice per call(): once to build the tagged image, then to list images by that tag.
	 */
	private DockerClient dockerClientBase;

	/**
	 * working directory where all docker related files are going to be generated
	 */
	private Path workDirBase;

	/**
	 * access to the installer state, including the provided command line arguments.
	 */
	private IInstallerAccess installerAccess;

	/**
	 * DockerSession which provides the base image for the docker image
	 */
	private DockerSession ds;

	/**
	 * name of the base image to be created at build time on the host system.
	 */
	private String imageNameBase;

	/**
	 * Only stores its arguments; no file or Docker work happens until call().
	 */
	BaseDockerImageThread(DockerClient dockerClientBase, String imageNameBase, Path workDirBase,
			IInstallerAccess installerAccess, DockerSession ds) {
		this.dockerClientBase = dockerClientBase;
		this.installerAccess = installerAccess;
		this.imageNameBase = imageNameBase;
		this.workDirBase = workDirBase;
		this.ds = ds;
	}

	@Override
	public Optional<String> call() throws Exception {
		// Staging comes first because the generated Dockerfile's COPY entries refer to
		// installer.bin and the image file by their names in this directory.
		copyInstallerExecutable(workDirBase);
		if (installerAccess.isImageReaderInstall()) {
			copyInstallerImage(workDirBase);
		}
		File installerScript = generateInstallerScript(workDirBase);
		Path dockerfileBasePath = generateDockerfileBase(workDirBase, installerScript.getName());

		// The secret id is the script's file name, the same id the RUN --mount line uses, so the
		// two must stay in step.
		dockerClientBase.buildImage().withDockerFile(dockerfileBasePath.toFile()).withSecret(installerScript.getName(), installerScript)
				.withTag(imageNameBase).exec();
		String commandOutput = dockerClientBase.listImages().withTag(imageNameBase).exec().getCommandOutput().trim();
		// Output shorter than 12 characters is reported as a failed build here, because
		// substring(0, 12) below would throw on it.
		if (commandOutput.length() < 12) {
			throw new DockerImageGenerationException(
					String.format("Failed to generate container image! Command output: \n%s", commandOutput));
		}
		// Any output beyond the first 12 characters, such as further lines for the same tag, is
		// dropped.
		return Optional.of(commandOutput.substring(0, 12));

	}

	/**
	 * Files.copy without options throws if installer.bin already exists, so a reused working
	 * directory ends in this exception.
	 */
	private void copyInstallerExecutable(Path workDirBase) throws DockerImageGenerationException {
		try {
			Files.copy(Util.getInstallerExecutable(), workDirBase.resolve("installer.bin"));
		} catch (IOException e) {
			throw new DockerImageGenerationException(String.format(
					"Failed to copy %s executable file to the container working directory!", Util.getInstallerExecutable()), e);
		}
	}

	/**
	 * The copy keeps the file's own name, which getCopyImageCommand uses as the COPY source.
	 */
	private void copyInstallerImage(Path workDirBase) throws DockerImageGenerationException {
		File imageFile = installerAccess.getInstallImageReader().getImageFile();
		try {
			Files.copy(imageFile.toPath(), workDirBase.resolve(imageFile.getName()));
		} catch (IOException e) {
			throw new DockerImageGenerationException(
					String.format("Failed to copy the %s image to the container working directory!", imageFile.getAbsolutePath()), e);
		}
	}

	private File generateInstallerScript(Path workDir) throws DockerImageGenerationException {
		DebugLog.debug(DebugLog.SEVERITY_DEBUG, "DPP>> Generating installer script...");
		SilentInstallManager silentInstallManager = installerAccess.getSilentInstallManager();
		SilentInstallManager newSilentInstallManager = prepareNewSilentInstallManager(silentInstallManager);
		// The script goes into the working directory under a fixed name, and its file name later
		// becomes the secret id and the /tmp target.
		newSilentInstallManager.setWriteFilename(workDir.resolve("containerImageStageTwo.script").toString());
		Optional<File> installerScript = newSilentInstallManager.writeScriptOnDemand();
		if (!installerScript.isPresent()) {
			throw new DockerImageGenerationException(String.format("%s installer script needed for docker image preparation is not available!",
					newSilentInstallManager.getWriteFilename()));
		}

		File installerScriptFile = installerScript.get();
		DebugLog.debug(DebugLog.SEVERITY_DEBUG, String.format("DPP>> Using %s installer script.", installerScriptFile));
		return installerScriptFile;
	}

	/**
	 * Builds the properties for a new script instead of reusing the current one. The install
	 * directory matches the SAG_HOME value in the Dockerfile, and only InstallProducts is carried
	 * over from the current session. Properties rejects null values, so a missing InstallProducts
	 * entry or user/pass switch ends in a NullPointerException.
	 */
	private SilentInstallManager prepareNewSilentInstallManager(SilentInstallManager silentInstallManager) {
		Properties newSilentProperties = new Properties();
		newSilentProperties.setProperty("InstallDir", "/opt/zallador/");
		newSilentProperties.setProperty("LicenseAgree", "Accept");
		newSilentProperties.setProperty("InstallProducts",
				silentInstallManager.getSilentProperties().getProperty("InstallProducts"));
		CommandLineArgs cla = installerAccess.getCommandLineArgs();
		String imageFile = cla.getImageFile();
		if (imageFile != null) {
			// The host path is rewritten to where the container sees the file, e.g.
			// /home/u/prod.zip becomes /tmp/prod.zip.
			newSilentProperties.setProperty("imageFile",
					"/tmp/" + Paths.get(imageFile).getFileName().toString());
		} else {
			// Without an image file, the installer in the container downloads from the server,
			// using credentials taken from the command line.
			newSilentProperties.setProperty("ServerURL", cla.getURLBase());
			newSilentProperties.setProperty("Username", cla.getSwitch("user"));
			newSilentProperties.setProperty("Password", cla.getSwitch("pass"));
		}
		SilentInstallManager newSilentInstallManager = new SilentInstallManager();
		newSilentInstallManager.setSilentProperties(newSilentProperties);
		return newSilentInstallManager;
	}

	private Path generateDockerfileBase(Path workDir, String installScriptName) throws DockerImageGenerationException {
		Dockerfile dockerfileBase = generateDockerfile(installScriptName);
		Path dockerfileBasePath = workDir.resolve("Dockerfile-base");
		try {
			dockerfileBase.store(dockerfileBasePath);
		} catch (DockerfileGenerationException e) {
			throw new DockerImageGenerationException(e);
		}
		return dockerfileBasePath;
	}

	private Dockerfile generateDockerfile(String installScriptName) {
		UpdatesInstallationSession updatesInstallationSession = installerAccess.getUpdatesInstallationSession();
		// Empty unless the session is initialized and a repository is set; e.g. repository /repo
		// gives "-updateManagerRepository /repo".
		String updateManagerRepositorySwitch = updatesInstallationSession.isInitialized() && updatesInstallationSession.
				getUpdatesInstallationSessionOptions().getUpdateManagerRepository() != null ?
				String.format("%s %s", "-updateManagerRepository", updatesInstallationSession.
						getUpdatesInstallationSessionOptions().getUpdateManagerRepository()) : "";
		List<String> additionalDockerfileEntries = new ArrayList<>();
		// Uses the same condition as the image copy in call(), so the COPY entry only appears when
		// its source file was staged.
		if (installerAccess.isImageReaderInstall()) {
			additionalDockerfileEntries.add(getCopyImageCommand());
		}
		// Serves as both the mount target and the -readScript argument, so both point to the same
		// file.
		String installScriptPath = "/tmp/" + installScriptName;
		DockerfileGenerator.Step step = DockerfileGenerator.newBuilder().
				from(ds.getBaseImage()).
				env(String.format("SAG_HOME %s", "/opt/zallador/")).
				copy(String.format("%s %s", "installer.bin", "/tmp/installer.bin")).
				copy(additionalDockerfileEntries).
				// the script (it may hold the server credentials) is mounted for the RUN only, kept by no layer
				run(String.format("--mount=type=secret,id=%s,target=%s /tmp/installer.bin -console %s -readScript %s -scriptErrorInteract no -debugOut",
						installScriptName, installScriptPath, updateManagerRepositorySwitch, installScriptPath));

		return step.build();
	}

	private String getCopyImageCommand() {
		File imageFile = installerAccess.getInstallImageReader().getImageFile();
		// For prod.zip this gives "prod.zip /tmp/prod.zip", which matches the imageFile path
		// written into the script.
		String lineToAdd = String.format("%s %s", imageFile.getName(), "/tmp/" + imageFile.getName());
		DebugLog.debug(DebugLog.SEVERITY_DEBUG, String.format("DPP>> Prepare command for copying installer image: %s", lineToAdd));
		return lineToAdd;
	}
}
