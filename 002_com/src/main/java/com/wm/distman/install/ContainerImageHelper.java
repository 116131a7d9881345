package com.wm.distman.install;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.regex.Pattern;

import picocli.CommandLine.Model.CommandSpec;
import picocli.CommandLine.ParameterException;

/**
 * Prepares a container-image run: checks the image name and writes the script for the install that
 * runs in the container.
 */
final class ContainerImageHelper {

    /**
     * Written as InstallDir into the container script; it keeps the trailing slash.
     */
    static final String CONTAINER_INSTALL_DIR = "/opt/zallador/";

    // [registry[:port]/]path[:tag], path components in lower case as docker requires
    private static final Pattern IMAGE_NAME = Pattern.compile("(?:[A-Za-z0-9.-]+(?::[0-9]+)?/)?"
            + "[a-z0-9]+(?:(?:[._]|__|-+)[a-z0-9]+)*(?:/[a-z0-9]+(?:(?:[._]|__|-+)[a-z0-9]+)*)*"
            + "(?::[A-Za-z0-9_][A-Za-z0-9_.-]{0,127})?");

    private ContainerImageHelper() {
    }

    static void validateContainerName(String imageName, CommandLineArgs cla, CommandSpec spec) {
        // A null name gets the same error, quoted as 'null'. The name is stored only after it has
        // matched.
        if (imageName == null || !IMAGE_NAME.matcher(imageName).matches()) {
            // ParameterException lets picocli report this as a usage error of the command.
            throw new ParameterException(spec.commandLine(), "Invalid container image name '" + imageName
                    + "'. Use <name>[:<tag>] with lower case letters, digits, '.', '_' and '-'.");
        }
        cla.setDockerImageName(imageName);
    }

    /**
     * Writes the script for the install into the container: install directory, products and fixes.
     *
     * @return the script file, removed when the installer exits
     */
    static File createContainerEnvironmentSilentScript(CommandLineArgs cla) throws IOException {
        Properties script = new Properties();
        // Properties.store escapes the values, so product lists with ':' or '=' survive the round
        // trip.
        script.setProperty("InstallDir", CONTAINER_INSTALL_DIR);
        if (cla.getProducts() != null) {
            script.setProperty("InstallProducts", cla.getProducts());
        }
        if (cla.getFixes() != null) {
            script.setProperty("selectedFixes", cla.getFixes());
        }
        File scriptFile = File.createTempFile("containerImage", ".script");
        // The file lives only until this JVM exits, so the container install must read it during
        // this run.
        scriptFile.deleteOnExit();
        try (OutputStream out = new FileOutputStream(scriptFile)) {
            script.store(out, "container image");
        }
        DebugLog.debug(DebugLog.SEVERITY_INFO, "CIH> container install script " + scriptFile + ": " + script);
        return scriptFile;
    }
}
