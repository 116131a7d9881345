package com.wm.distman.install;

/**
 * A failure talking to the installer server; the message is ready to be shown to the user.
 */
public class DSConnectException extends Exception
{
    public DSConnectException(String message)
    {
        super(message);
    }
}
