package com.wm.distman.install;

import java.io.File;
import java.io.IOException;

/**
 * Shows a URL in the system's web browser: the URL handler on Windows, "open" on
 * Mac OS X, otherwise the first of xdg-open and a few known browsers found in the PATH.
 */
public class BrowserLauncher
{
    private static final String[] UNIX_BROWSERS = { "xdg-open", "firefox", "mozilla", "google-chrome", "chromium", "konqueror" };

    public static boolean isBrowserInPath()
    {
        return DistManUtils.isAnyWindows() || DistManUtils.isMacOSX() || unixBrowser() != null;
    }

    public static void displayURL(String url) throws IOException, InterruptedException
    {
        String[] cmd;
        boolean wait = true;
        if (DistManUtils.isAnyWindows()) {
            cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
        } else if (DistManUtils.isMacOSX()) {
            cmd = new String[] { "open", url };
        } else {
            String browser = unixBrowser();
            if (browser == null)
                throw new IOException("no web browser found in the PATH");
            cmd = new String[] { browser, url };
            // a browser itself keeps running, xdg-open returns once it started one
            wait = browser.endsWith("xdg-open");
        }
        DebugLog.println("BL> " + cmd[0] + " " + url);
        Process p = Runtime.getRuntime().exec(cmd);
        if (wait && p.waitFor() != 0)
            throw new IOException(cmd[0] + " failed with exit code " + p.exitValue());
    }

    private static String unixBrowser()
    {
        String path = System.getenv("PATH");
        if (path == null)
            return null;
        String[] dirs = path.split(File.pathSeparator);
        for (int i = 0; i < UNIX_BROWSERS.length; i++) {
            for (int j = 0; j < dirs.length; j++) {
                File f = new File(dirs[j], UNIX_BROWSERS[i]);
                if (f.isFile() && f.canExecute())
                    return f.getAbsolutePath();
            }
        }
        return null;
    }
}
