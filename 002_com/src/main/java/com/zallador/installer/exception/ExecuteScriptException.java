package com.zallador.installer.exception;

/**
 * Thrown when a product script run by the installer cannot be started or ends with an error.
 */
public class ExecuteScriptException extends Exception {

    private static final long serialVersionUID = 5930512846027795613L;

    public ExecuteScriptException(String message) {
        super(message);
    }

    public ExecuteScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
