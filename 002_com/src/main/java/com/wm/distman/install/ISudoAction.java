package com.wm.distman.install;

/**
 * An action or script that has to run as root for a product
 */
public interface ISudoAction
{
    public int getType();

    public String getProductId();

    /**
     * The command to run, as an array of words rather than one string.
     */
    public String[] getExecCmd();

    public boolean isStateAction();
}
