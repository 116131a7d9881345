package com.wm.distman.install;

/**
 *  Holds the installer version string
 *
 */
public class InstallerVersion
{
    /**
     *  Default internal value
     */
    protected String installerVersion = "Version 10.11.0.0.278 070921";

    /**
     *  Get the installer version
     */
    public String getInstallerVersion()
    {
        return installerVersion;
    }

    /**
     *  Set the installer version.  This doesn't do anything special.  It is not a permanent
     *  change.
     */
    public void setInstallerVersion(String installerVersion)
    {
        // Changes only this instance. Other instances still start with the default string.
        this.installerVersion = installerVersion;
    }
}
