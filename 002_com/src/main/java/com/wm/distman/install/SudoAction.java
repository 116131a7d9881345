/*
 * Holds one command that is to be run as root for a product, tagged with a numeric type and a flag
 * telling actions from plain scripts. The array constructor keeps the array and joins its elements
 * with single spaces, while the string constructor keeps only the joined form, so getExecCmd then
 * returns null. The enabled flag starts false until setEnabled is called.
 */
package com.wm.distman.install;

public class SudoAction implements ISudoAction
{
    private int type;
    private String productId;
    private String[] execCmd;
    private String execCmdString;

    // true for actions, false for plain scripts
    private boolean isStateAction;

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean enabled;

    SudoAction(int type, String productId, boolean isStateAction)
    {
        this.type = type;
        this.productId = productId;
        this.isStateAction = isStateAction;
    }

    SudoAction(int type, String productId, String[] execCmd, boolean isStateAction)
    {
        this(type, productId, isStateAction);
        this.execCmd = execCmd;
        // Needs at least one element, or this index throws; {"chmod", "755", "f"} becomes "chmod
        // 755 f".
        execCmdString = execCmd[0];
        for (int j = 1; j < execCmd.length; j++)
        {
            execCmdString += " "+execCmd[j];
        }
    }

    SudoAction(int type, String productId, String execCmd, boolean isStateAction)
    {
        this(type, productId, isStateAction);
        execCmdString = execCmd;
    }

    @Override
    public int getType()
    {
        return type;
    }

    @Override
    public String getProductId()
    {
        return productId;
    }

    @Override
    public String[] getExecCmd()
    {
        return execCmd;
    }

    @Override
    public boolean isStateAction()
    {
        return isStateAction;
    }

    public String getExecCmdString()
    {
        return execCmdString;
    }
}
