package com.zallador.installer.docker.snippets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A Dockerfile snippet is a product specific part of a Dockerfile that should be added to the final Dockerfile for
 * the extended docker image.
 *
 */
public class DockerfileSnippet {

    String content;

    /**
     * Matched case-sensitively as line prefixes. A line such as "ENVIRONMENT x" therefore also
     * starts a new instruction.
     */
    private final String[] dockerInstructions = {
        "FROM",
        "RUN",
        "CMD",
        "LABEL", "MAINTAINER", "EXPOSE", "ENV", "ADD", "COPY", "ENTRYPOINT", "VOLUME", "USER", "WORKDIR", "ARG",
        "ONBUILD", "STOPSIGNAL", "HEALTHCHECK", "SHELL"
    };

    public DockerfileSnippet(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * The content is parsed again on every call.
     */
    public List<String> getInstructions(){
        return extractInstructions(this.content);
    }

    /**
     * From a given dockerfile content it extracts all instructions which will be defined
     * as starting with a dockerInstruction and until the next dockerInstruction the instruction as a single line
     * e.g.:
     * instruction1
     * instruction1-line2
     * instruction1-line3
     * instruction2
     * will be extracted into two instructions.
     *
     * @param s dockerfileContent as string
     * @return instructions
     */
    private List<String> extractInstructions(String s) {
        List<String> instructions = new ArrayList<>();
        try {
            try (StringReader stringReader = new StringReader(s);
                 BufferedReader bufferedReader = new BufferedReader(stringReader)) {

                String currentInstruction = null;
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    // ignore empty lines
                    if (line.trim().isEmpty()) {
                        continue;
                    }

                    // A keyword line closes the pending instruction. Every other line is appended
                    // to it with "\n".
                    if (isStartingWithDockerInstruction(line)) {
                        if (currentInstruction != null) {
                            instructions.add(currentInstruction);
                        }
                        currentInstruction = line; // start a new instruction
                    } else {
                        currentInstruction += "\n" + line;
                    }
                }
                // If the content is empty or all blank, the result is a list holding one null
                // element.
                instructions.add(currentInstruction); // attach the last instruction
            }
        } catch (IOException e) {
            // If an IOException occurs, the instructions collected so far are returned without the
            // pending one.
            e.printStackTrace();
        }
        return instructions;
    }

    private boolean isStartingWithDockerInstruction(String line) {
        return Arrays.stream(dockerInstructions)
                .anyMatch(line::startsWith);
    }
}
