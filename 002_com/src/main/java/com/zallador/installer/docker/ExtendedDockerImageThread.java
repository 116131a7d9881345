/*
 * For each remote-enabled Docker product from the inventory, this writes the product's
 * .dockerignore into the work directory, assembles a Dockerfile there and runs a docker build,
 * using that directory as the build context and imageName as the tag. Every product writes to the
 * same Dockerfile path and uses the same tag. Under the OpenShift configuration the Dockerfile has
 * two stages: the first copies the context into /opt/zallador/ and sets group permissions, and the
 * second copies from stage 0. A failure to write the .dockerignore is only logged. A failure to
 * build the Dockerfile ends the call with an exception.
 */
package com.zallador.installer.docker;

import com.zallador.installer.docker.dockerfile.Dockerfile;
import com.zallador.installer.docker.dockerfile.DockerfileGenerator;
import com.zallador.installer.products.DockerProduct;
import com.zallador.installer.services.ProductInventoryFacade;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.IInstallerAccess;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * This class will generate a dockerfile and perform the docker build command to generate the final image
 */
public class ExtendedDockerImageThread implements Callable<Optional<String>> {

    /**
     * This configuration value turns on the two-stage build. It is compared case-sensitively.
     */
    private static final String OPEN_SHIFT = "OpenShift";

    private IInstallerAccess installerAccess;

    private Path tempInstallationWorkDir;

    private String imageName;

    private String baseImage;

    /**
     * Constructor
     * @param installerAccess the installer access
     * @param tempInstallationWorkDir the installation directory for the products that is used as the build context for the docker build
     * @param imageName the image name for the extended image
     * @param baseImage the parent image that is provided
     */
    ExtendedDockerImageThread(IInstallerAccess installerAccess, Path tempInstallationWorkDir, String imageName, String baseImage) {
        this.installerAccess = installerAccess;
        this.tempInstallationWorkDir = tempInstallationWorkDir;
        this.imageName = imageName;
        this.baseImage = baseImage;
    }

    @Override
    public Optional<String> call() throws Exception {

        ProductInventoryFacade productInventoryFacade = new ProductInventoryFacade(installerAccess);
        Set<DockerProduct> dockerProducts = productInventoryFacade.getRemoteEnabledDockerProducts();

        for (DockerProduct dp : dockerProducts) {
            // create the Dockerignore
            try {
                // If this write fails, the failure is logged as a warning and processing goes on
                // to write the Dockerfile and build the image anyway.
                dp.getDockerignoreSnippet().writeToDir(tempInstallationWorkDir.toString());
            } catch (IOException e) {
                DebugLog.printStackTrace(DebugLog.SEVERITY_WARNING, e);
            }

            // create the Dockerfile
            Path dockerfileNew = tempInstallationWorkDir.resolve("Dockerfile");
            // Any failure here is wrapped in DockerImageGenerationException, which stops the loop
            // and leaves the remaining products unprocessed.
            try {
                String configuration = installerAccess.getCommandLineArgs().getConfiguration();

                List<String> instructions = new ArrayList<>();
                // The OpenShift stage must come first so that "--from=0" in the product stage
                // points at it.
                if (OPEN_SHIFT.equals(configuration)) {
                    instructions.addAll(generateOpenShiftDockerFile().getDockerfileAsString());
                }
                instructions.addAll(generateProductSpecificDockerfile(dp).getDockerfileAsString());

                Dockerfile finalDockerfile = new Dockerfile(instructions);
                finalDockerfile.store(dockerfileNew);
            } catch (Exception e) {
                DebugLog.printStackTrace(DebugLog.SEVERITY_INTERNAL, e);
                throw new DockerImageGenerationException(String.format("Failed to generate %s!", dockerfileNew), e);
            }
            //create the image
            DockerClient dockerClient = new DockerClient(tempInstallationWorkDir.toFile());
            // The build context is the work directory, so "COPY ." picks up everything installed
            // there that the .dockerignore does not exclude.
            dockerClient.buildImage().withDockerFile(dockerfileNew.toFile()).withTag(imageName).exec();
        }

        // The result is always empty on normal completion; failures are reported only through
        // exceptions.
        return Optional.empty();
    }

    private Dockerfile generateProductSpecificDockerfile(DockerProduct dp) throws FileNotFoundException {

        // Each ENV value takes the form "NAME value", for example "JAVA_HOME
        // /opt/zallador/jvm/jvm/". The builder adds the "ENV " prefix.
        DockerfileGenerator.Step step = DockerfileGenerator.newBuilder()
                .from(this.baseImage)
                .env(String.format("%s %s", "SAG_HOME", "/opt/zallador/"))
                .env(String.format("%s %s%s", "JAVA_HOME", "/opt/zallador/", "jvm/jvm/"))
                .env(String.format("%s %s%s", "JRE_HOME", "/opt/zallador/", "jvm/jvm/jre/"));

        String configuration = installerAccess.getCommandLineArgs().getConfiguration();
        if (OPEN_SHIFT.equals(configuration)) {
            // replace substitutes both placeholders, which gives "COPY --from=0 /opt/zallador/
            // /opt/zallador/", so the tree whose permissions were adjusted in the first stage is
            // copied.
            step = step.copy("--from=0 %s %s".replace("%s", "/opt/zallador/"));
        } else {
            step = step.copy(String.format(". %s", "/opt/zallador/"));
        }

        //add Dockerfile snippet to the end of the Dockerfile
        step = step.addDockerfileSnippet(dp.getDockerfileSnippet().getContent());

        return step.build();
    }

    private Dockerfile generateOpenShiftDockerFile() {

        DockerfileGenerator.Step openShiftStep = DockerfileGenerator.newBuilder()
                .from(this.baseImage)
                .copy(String.format(". %s", "/opt/zallador/"))
                .run("chgrp -R 0 %s && chmod -R g=u %s".replaceAll("%s", "/opt/zallador/"));

        return openShiftStep.build();
    }
}
