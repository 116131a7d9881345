/*
 * Checks that docker reaches both its client and its server by running docker version in the
 * installer executable directory, and registers an installer error when it cannot.
 */
package com.zallador.installer.docker;

import com.wm.distman.install.DebugLog;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerError;

public class DockerSanityChecks {
    DockerClient dockerClient;
    IInstallerAccess installerAccess;

    public DockerSanityChecks(IInstallerAccess installerAccess, DockerSession ds) {
        this.dockerClient = new DockerClient(ds);
        this.installerAccess = installerAccess;
    }

    public boolean areClientAndServerAvailable() {
        try {
            ExecResult result = dockerClient.version().exec();
            String commandOutput = result.getCommandOutput();
            // Both words must appear in the output; any other output registers an error and falls
            // through to false.
            if (commandOutput.contains("Server") && commandOutput.contains("Client")) {
                return true;
            } else {
                installerAccess.registerError(new InstallerError("Installer", 0, "Docker Client and/or Docker Server is NOT up and running!"));
            }
        } catch (DockerClientExecutionException e) {
            String message = "Unable to determine if Docker Client and Server are up and running!";
            installerAccess.registerError(new InstallerError("Installer", 0, message + e.toString()));
            DebugLog.debug(DebugLog.SEVERITY_ERROR, message + e.toString());
        }
        return false;
    }
}
