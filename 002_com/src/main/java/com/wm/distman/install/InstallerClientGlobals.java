package com.wm.distman.install;

import java.io.File;

/**
 * Settings shared by the installer client.
 */
public class InstallerClientGlobals
{
    /** values of the main jar's manifest attribute Installer-Branding the client accepts */
    public static final String[] BRANDINGS = { "OEM" };

    /** INSTALLDIR/install/&lt;name&gt; */
    public static File getStandardDir(String installDir, String name)
    {
        return new File(installDir + File.separator + "install" + File.separator + name);
    }
}
