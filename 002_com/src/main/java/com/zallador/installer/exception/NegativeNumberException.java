package com.zallador.installer.exception;

/**
 * Thrown when a number that must not be negative, e.g. a size in bytes, is negative.
 */
public class NegativeNumberException extends Exception {

    private static final long serialVersionUID = -2284719506338217645L;

    public NegativeNumberException(String message) {
        super(message);
    }
}
