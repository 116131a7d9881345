package com.wm.distman.install;

import java.io.File;
import java.net.URL;

import picocli.CommandLine.ArgGroup;
import picocli.CommandLine.Option;

/**
 * Options shared by the installer commands: installer server and credentials or an installation image,
 * proxy and debugging. They go into the command line arguments of this run.
 */
abstract class BaseCommand {

    /**
     * Taken from DistManMain when the command is built, so getCla must be set by then or the
     * option setters below fail.
     */
    protected CommandLineArgs cla = DistManMain.getCla();

    /**
     * Non-exclusive group with a required --proxy-url: user and password are accepted only with a
     * URL, and proxy stays null when no proxy option is given.
     */
    @ArgGroup(exclusive = false)
    ProxyOptions proxy;

    static class ProxyOptions {
        @Option(names = "--proxy-url", required = true, paramLabel = "url")
        URL proxyURL;

        @Option(names = "--proxy-user", paramLabel = "user")
        String proxyUser;

        @Option(names = "--proxy-password", paramLabel = "password")
        String proxyPass;
    }

    @Option(names = { "-h", "--help" }, usageHelp = true)
    boolean help;

    // read by DistManMain before the command runs; declared here so that they are accepted
    @Option(names = "--debugLvl", paramLabel = "level")
    String debugLvl;

    /**
     * A bare --debug yields "", which debugOptions treats as no level.
     */
    @Option(names = "--debug", arity = "0..1", fallbackValue = "", hidden = true)
    String debug;

    @Option(names = "--debugFile", paramLabel = "file")
    String debugFile;

    @Option(names = "--debugOut", hidden = true)
    boolean debugOut;

    @Option(names = "--debugErr", hidden = true)
    boolean debugErr;

    @Option(names = "--verbose", hidden = true)
    boolean verbose;

    @Option(names = "--fakePlatform", hidden = true)
    String fakePlatform;

    @Option(names = "--server", paramLabel = "url")
    void setServer(String server) {
        cla.setURLBase(server);
    }

    @Option(names = "--username", paramLabel = "user")
    void setUsername(String user) {
        cla.setSwitch("user", user);
    }

    @Option(names = "--password", paramLabel = "password")
    void setPassword(String password) {
        cla.setSwitch("pass", password);
    }

    @Option(names = "--image-file", paramLabel = "file")
    void setImageFile(String imageFile) {
        // Stored as an absolute path so the working directory no longer matters, and it turns the
        // run into an image-reader install.
        cla.setImageFile(new File(imageFile).getAbsolutePath());
        cla.setImageReaderInstall(true);
    }

    /**
     * Hands the debug level and file to the command line arguments, where the installer looks for them.
     */
    void debugOptions() {
        // --debugLvl wins over --debug; an empty or absent level leaves the debugLvl switch unset.
        String level = debugLvl != null && !debugLvl.isEmpty() ? debugLvl : debug;
        if (level != null && !level.isEmpty()) {
            cla.setSwitch("debugLvl", level);
        }
        if (debugFile != null) {
            // The debug file is made absolute before it reaches the installer.
            cla.setSwitch("debugFile", DistManUtils.makeAbsoluteFile(new File(debugFile), false).getPath());
        }
        DebugLog.debug(DebugLog.SEVERITY_INFO, "BC> debug level " + level + ", debug file " + debugFile + ", verbose " + verbose);
    }
}
