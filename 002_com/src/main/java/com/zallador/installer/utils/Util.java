/*
 * General installer helpers: choosing the directory for disk space checks, toggling the GUI busy
 * cursor, reading text files as one string or a list, locating the installer script, and sleeping
 * while keeping the interrupt status. Several methods fall back to the user.dir system property
 * when no better location is found.
 */
package com.zallador.installer.utils;

import com.wm.distman.install.DebugLog;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallImageWriter;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Util {
    public static boolean isNullOrEmptyCollection(Collection<?> collection){
        return collection == null || collection.isEmpty();
    }

    /**
     * Picks the directory whose disk receives the data: the record file's parent when writing an
     * image script, the image file's parent for image writer installs, and otherwise the nearest
     * existing ancestor of the install directory, which may not exist yet.
     */
    public static File diskSpaceCheckDir(IInstallerAccess installerAccess) {
        File spaceFile = null;

        if (installerAccess.isFeatureEnabled("imageScript") && installerAccess.isWriteImageScriptInstall()) {
            spaceFile = new File(installerAccess.getRecordFilename()).getParentFile();
            if (spaceFile == null) {
                spaceFile = new File(System.getProperty("user.dir"));
            }
        } else if (installerAccess.isImageWriterInstall()) {
            InstallImageWriter iiw = installerAccess.getInstallImageWriter();
            spaceFile = iiw.getImageFile().getParentFile();
            if (spaceFile == null) {
                spaceFile = new File(System.getProperty("user.dir"));
            }
        } else {
            spaceFile = new File(installerAccess.getInstallDir());
            while (spaceFile != null && !spaceFile.exists()) {
                spaceFile = spaceFile.getParentFile();
            }

            // Reached when no ancestor exists, for instance with a relative install path whose
            // parents are not on disk.
            if (spaceFile == null || !spaceFile.exists()) {
                spaceFile = new File(System.getProperty("user.dir"));
            }
        }
        return spaceFile;
    }

    public static void setCursor(IInstallerAccess installerAccess, boolean busy) {
        // Console installs and a missing panel leave the cursor unchanged.
        if (installerAccess.isConsoleInstall()) {
            return;
        }

        if (installerAccess.getPanel() == null) {
            return;
        }

        installerAccess.getPanel().setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    public static Optional<String> readFileAsString(File file) {
        Optional<String> result = Optional.empty();
        
        try(Stream<String> lines = Files.lines(file.toPath(), StandardCharsets.UTF_8)) {
            // Every line, the last one included, is followed by the system line separator; an
            // IOException leaves the result empty.
            result = Optional.of(lines.reduce("", (resultString, line) -> resultString + line + System.lineSeparator()));
        } catch (IOException  e) {
            DebugLog.printStackTrace(DebugLog.SEVERITY_WARNING, e);
        }

        return result;
    }

    public static Optional<List<String>> readFileAsList(File file) {
        Optional<List<String>> result = Optional.empty();
        try(Stream<String> lines = Files.lines(file.toPath(), StandardCharsets.UTF_8)) {
            result = Optional.of(lines.collect(Collectors.toList()));
        } catch (IOException  e) {
            DebugLog.printStackTrace(DebugLog.SEVERITY_WARNING, e);
        }

        return result;
    }

    public static Path getInstallerScriptHome() {
        try{
            // INSTALLER_SCRIPT_HOME is used when set; otherwise the directory that contains this
            // class's jar or class root is used.
            return System.getenv().get("INSTALLER_SCRIPT_HOME") != null ?
                new File(System.getenv().get("INSTALLER_SCRIPT_HOME")).getAbsoluteFile().toPath() :
            new File(Util.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath().getParent();
        } catch (URISyntaxException e) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "Unable to get directory of Installer' script. Will use user.dir, which may cause malfunction.");
            return new File(System.getProperty("user.dir")).getAbsoluteFile().toPath();
        }
    }

    public static Path getInstallerExecutable() {
        // INSTALLER_SCRIPT_NAME must be set, because Path.resolve throws NullPointerException on
        // null.
        return getInstallerScriptHome().resolve(System.getenv().get("INSTALLER_SCRIPT_NAME"));
    }

    public static void safeSleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ie) {
            // Restores the interrupt flag so callers can still see that the thread was
            // interrupted; the sleep itself ends early.
            Thread.currentThread().interrupt();
        }
    }
}
