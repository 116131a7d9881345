package com.wm.distman.install;

/**
 * An error (level 0), warning (1) or information (2) registered with the installer
 * (IInstallerAccess.registerError) and reported when the installer ends.  Level 3 is a
 * warning that is also shown in a popup when the installer finishes.
 */
public class InstallerError
{
    private static final int FINISH_POPUP = 3;

    private String productName;
    private int level;
    private String message;

    public InstallerError(String productName, int level, String message)
    {
        this.productName = productName;
        this.level = level;
        this.message = message;
    }

    public String getProductName() { return productName; }

    public int getLevel() { return level; }

    public String getMessage() { return message; }

    public boolean isFinishPopup() { return level == FINISH_POPUP; }
}
