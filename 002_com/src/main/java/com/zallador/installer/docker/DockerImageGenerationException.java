/*
 * Checked exception for image preparation failures; here createContainerWorkDir wraps the
 * IOException from creating its directory in it.
 */
package com.zallador.installer.docker;

public class DockerImageGenerationException extends Exception {

    public DockerImageGenerationException(String msg) {
        super(msg);
    }

    public DockerImageGenerationException(String msg, Throwable t) {
        super(msg, t);
    }

    public DockerImageGenerationException(Throwable t) {
        super(t);
    }

    private static final long serialVersionUID = 3114057190788516639L;

}
