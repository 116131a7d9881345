package com.wm.distman.install;

import java.io.IOException;

/**
 * Writing the installer's persistent data failed: an error code (1: no installation
 * directory known) or an I/O error.
 */
public class InstallerPersistException extends Exception
{
    public InstallerPersistException(int errorCode)
    {
        super("InstallerPersist error " + errorCode + (errorCode == 1 ? ": no installation directory" : ""));
    }

    public InstallerPersistException(IOException ioe)
    {
        super(ioe);
    }
}
