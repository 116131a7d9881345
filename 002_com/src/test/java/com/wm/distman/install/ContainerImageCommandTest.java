/*
 * Tests the create container-image command. The in-process tests parse it through picocli into the
 * shared static args of DistManMain. Child installer runs cover the help text, the missing-option
 * error and the old switch. The last test checks the Dockerfile lines built for a product. The
 * in-process tests reset DistManMain's args first, because the command writes into that shared
 * state.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zallador.installer.docker.dockerfile.DockerfileGenerator;
import com.zallador.installer.products.DockerProduct;

import picocli.CommandLine;

public class ContainerImageCommandTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Resets the static args before executing, so values from an earlier test cannot carry over.
     * Exit code 0 from execute means parsing and the command both succeeded. The args it filled
     * are then read back from DistManMain.
     */
    private CommandLineArgs run(String... args) {
        DistManMain.setCla(new String[0]);
        assertEquals(0, new CommandLine(new CreateCommand()).execute(args));
        return DistManMain.getCla();
    }

    @Test
    public void writesTheScriptForTheInstallInTheContainer() throws Exception {
        // The command writes a silent-install script as properties, loaded here from the file name
        // the args now hold. The product list passes through unchanged, fixes default to spro:all
        // and the install directory is the container's fixed path.
        CommandLineArgs cla = run("container-image", "--name", "my-image:1.0", "--products", "IS,MWS",
                "--image-file", "image.zip");

        Properties script = new Properties();
        try (InputStream in = new FileInputStream(cla.getSilentFilename())) {
            script.load(in);
        }
        assertEquals("IS,MWS", script.getProperty("InstallProducts"));
        assertEquals("spro:all", script.getProperty("selectedFixes"));
        assertEquals("/opt/zallador/", script.getProperty("InstallDir"));
        assertTrue(cla.isImageReaderInstall());
        assertEquals("my-image:1.0", cla.getDockerImageName());
    }

    @Test(expected = CommandLine.ParameterException.class)
    public void rejectsAnImageNameDockerWouldRefuse() {
        // Only parseArgs is called, so the name check must fire during parsing; the space and
        // upper case in "My Image" make picocli throw ParameterException.
        DistManMain.setCla(new String[0]);
        new CommandLine(new CreateCommand()).parseArgs("container-image", "--name", "My Image", "--products", "IS");
    }

    @Test
    public void helpComesFromTheCommandsBundle() throws Exception {
        // Runs a child JVM so the help text is printed as a user sees it. The output is given as
        // the assertion message, so a failure shows what was printed.
        ChildJava r = ChildJava.installer(tmp.getRoot(), "", "DistManInstallMain", "create", "container-image", "--help", "--fakePlatform", "LNXAMD64");
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, r.out.contains("Creates a container image that holds an installation of the given products."));
    }

    @Test
    public void missingNameStopsWithPicocliMessageAndUsage() throws Exception {
        // Without --name, picocli's own error text must come first in the output, ahead of the
        // usage.
        ChildJava r = ChildJava.installer(tmp.getRoot(), "", "DistManInstallMain", "create", "container-image", "--products", "Alpha", "--fakePlatform", "LNXAMD64");
        assertTrue(r.out, r.out.startsWith("Missing required option: '--name=image-name:tag'"));
    }

    @Test
    public void oldSwitchOnlyPrintsTheDeprecationNotice() throws Exception {
        // The old single-dash switch still ends with exit code 0 but only prints the deprecation
        // notice.
        ChildJava r = ChildJava.installer(tmp.getRoot(), "", "DistManInstallMain", "-dockerCreateImage", "-fakePlatform", "LNXAMD64");
        assertEquals(0, r.exit);
        assertTrue(r.out, r.out.startsWith("\"-dockerCreateImage\" option is already deprecated."));
    }

    @Test
    public void productDockerfileBuildsOnTheDefaultBaseImageWithTheSnippetLast() throws Exception {
        // The snippet file's content becomes the product's Dockerfile snippet. The builder is
        // called as from, copy, env, snippet, yet the expected list has ENV before COPY, so the
        // generator orders the lines itself. from(null) yields the default base image, and the
        // snippet comes last.
        File snippet = File.createTempFile("Dockerfile", ".snippet");
        snippet.deleteOnExit();
        Files.write(snippet.toPath(), "ENTRYPOINT [\"/opt/zallador/bin/alpha.sh\"]".getBytes(StandardCharsets.UTF_8));
        String content = new DockerProduct("Alpha", snippet.toPath(), null).getDockerfileSnippet().getContent();
        assertEquals(Arrays.asList("FROM centos:7", "ENV SAG_HOME /opt/zallador/", "COPY . /opt/zallador/", content),
                DockerfileGenerator.newBuilder().from(null).copy(". /opt/zallador/").env("SAG_HOME /opt/zallador/")
                        .addDockerfileSnippet(content).build().getDockerfileAsString());
    }
}
