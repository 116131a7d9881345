/*
 * Checked exception thrown by DockerClient steps when a docker command cannot be run, is
 * interrupted or exits with a nonzero code.
 */
package com.zallador.installer.docker;

public class DockerClientExecutionException extends Exception {

    private static final long serialVersionUID = -8130266346399558731L;

    public DockerClientExecutionException(String message) {
        super(message);
    }

    public DockerClientExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public DockerClientExecutionException(Throwable cause) {
        super(cause);
    }
}
