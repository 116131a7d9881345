package com.zallador.installer.docker.snippets;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The Dockerignore snippet is the content of a product specific <code>.dockerignore</code> file that will be
 * used to generate the final <code>.dockerignore</code> file in the extended docker image.
 *
 */
public class DockerignoreSnippet {

    /**
     * dockerignore file name {@value #DOCKERIGNORE}
     */
    public static final String DOCKERIGNORE = ".dockerignore";

    private final String content;

    public DockerignoreSnippet(String content) {
        this.content = content;
    }

    /**
     * Creates or overwrites .dockerignore in the directory as UTF-8. Each product replaces the
     * previous product's file.
     */
    public void writeToDir(String absoluteDirPath) throws IOException {
        Files.write(Paths.get(absoluteDirPath, DOCKERIGNORE), content.getBytes(StandardCharsets.UTF_8));
    }

}
