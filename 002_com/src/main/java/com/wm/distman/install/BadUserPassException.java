package com.wm.distman.install;

/**
 * The installer server refused the user name and password (or the licence agreement is missing).
 */
public class BadUserPassException extends Exception
{
    public BadUserPassException(String message)
    {
        super(message);
    }
}
