/*
 * Checked exception that wraps whatever made Dockerfile generation fail; its message comes from
 * that cause.
 */
package com.zallador.installer.docker.dockerfile;

public class DockerfileGenerationException extends Exception {

    public DockerfileGenerationException(Throwable t) {
        super(t);
    }

    private static final long serialVersionUID = -6402310738655213964L;

}
