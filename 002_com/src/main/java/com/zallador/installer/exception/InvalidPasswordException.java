package com.zallador.installer.exception;

/**
 * A password does not meet the requirements; the message says which.
 */
public class InvalidPasswordException extends Exception
{
    public InvalidPasswordException(String message)
    {
        super(message);
    }
}
