package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;

import picocli.CommandLine;

public class ContainerImageCommandTest {

    private CommandLineArgs run(String... args) {
        DistManMain.setCla(new String[0]);
        assertEquals(0, new CommandLine(new CreateCommand()).execute(args));
        return DistManMain.getCla();
    }

    @Test
    public void writesTheScriptForTheInstallInTheContainer() throws Exception {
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
        DistManMain.setCla(new String[0]);
        new CommandLine(new CreateCommand()).parseArgs("container-image", "--name", "My Image", "--products", "IS");
    }
}
