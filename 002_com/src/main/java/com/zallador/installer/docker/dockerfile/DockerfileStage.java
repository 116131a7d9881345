/*
 * Wraps the list of lines that make up one Dockerfile stage.
 */
package com.zallador.installer.docker.dockerfile;

import java.util.List;

public class DockerfileStage {

    List<String> lines;

    public DockerfileStage(List<String> lines) {
        this.lines = lines;
    }


}
