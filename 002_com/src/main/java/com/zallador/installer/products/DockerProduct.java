package com.zallador.installer.products;

import com.zallador.installer.docker.snippets.DockerfileSnippet;
import com.zallador.installer.docker.snippets.DockerignoreSnippet;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Scanner;

/**
 * A selected product that runs in a container (flag DockerRuntime), with the Dockerfile and .dockerignore
 * snippets for its extended container image. The snippets are read from the files given to the
 * container-image command; without a file the snippet is empty.
 */
public class DockerProduct {

    private final String canonicalId;
    private final Path dockerfileSnippetFile;
    private final Path dockerignoreFile;

    public DockerProduct(String canonicalId, Path dockerfileSnippetFile, Path dockerignoreFile) {
        this.canonicalId = canonicalId;
        this.dockerfileSnippetFile = dockerfileSnippetFile;
        this.dockerignoreFile = dockerignoreFile;
    }

    public DockerfileSnippet getDockerfileSnippet() throws FileNotFoundException {
        return new DockerfileSnippet(read(dockerfileSnippetFile));
    }

    public DockerignoreSnippet getDockerignoreSnippet() throws FileNotFoundException {
        return new DockerignoreSnippet(read(dockerignoreFile));
    }

    private static String read(Path file) throws FileNotFoundException {
        if (file == null) {
            return "";
        }
        try (Scanner scanner = new Scanner(new File(file.toString()), StandardCharsets.UTF_8.name())) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DockerProduct && canonicalId.equals(((DockerProduct) other).canonicalId);
    }

    @Override
    public int hashCode() {
        return canonicalId.hashCode();
    }
}
