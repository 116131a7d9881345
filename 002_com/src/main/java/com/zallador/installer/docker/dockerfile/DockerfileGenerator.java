/*
 * Builds Dockerfile instruction lines through a staged builder. newBuilder only exposes from, so
 * the base image has to be set before any other step. Every call mutates and returns the same
 * Steps object. build emits the lines in a fixed order no matter what order the calls were made
 * in: FROM, then each ENV, COPY and RUN, then the snippet, then the other instructions.
 */
package com.zallador.installer.docker.dockerfile;

import java.util.ArrayList;
import java.util.List;

public final class DockerfileGenerator {

    /**
     * This image is used whenever from receives null or an empty string.
     */
    public static final String DEFAULT_DOCKER_BASE_IMAGE = "centos:7";

    private DockerfileGenerator() {
    }

    public static FromStep newBuilder() {
        return new Steps();
    }

    public interface Step {

        Step env(String env);

        Step copy(String copy);

        Step copy(List<String> copy);

        Step run(String run);

        Step run(List<String> run);

        Step addOtherInstructions(List<String> otherInstructions);

        Step addDockerfileSnippet(String dockerfileSnippet);

        Dockerfile build();

    }

    public interface FromStep {

        Step from(String from);

    }

    /**
     * Because one object plays both roles and returns itself, steps taken on the same builder
     * accumulate into a single Dockerfile.
     */
    private static class Steps implements FromStep, Step {

        private String from;
        private List<String> env = new ArrayList<>();
        private List<String> copy = new ArrayList<>();
        private List<String> run = new ArrayList<>();
        private List<String> otherInstructions = new ArrayList<>();
        private String dockerfileSnippet;

        @Override
        public Step from(String from) {
            this.from = from;
            // After from is called the field is never null, so build always emits a FROM line.
            if (from == null || from.isEmpty()) {
                this.from = DEFAULT_DOCKER_BASE_IMAGE;
            }
            return this;
        }

        @Override
        public Step env(String env) {
            this.env.add(env);
            return this;
        }

        @Override
        public Step copy(String copy) {
            this.copy.add(copy);
            return this;
        }

        @Override
        public Step copy(List<String> copy) {
            this.copy.addAll(copy);
            return this;
        }

        @Override
        public Step run(String run) {
            this.run.add(run);
            return this;
        }

        @Override
        public Step run(List<String> run) {
            this.run.addAll(run);
            return this;
        }

        @Override
        public Step addOtherInstructions(List<String> otherInstructions) {
            // Unlike env, copy and run, this replaces any earlier list instead of appending to it,
            // and keeps the caller's list.
            this.otherInstructions = otherInstructions;
            return this;
        }

        @Override
        public Step addDockerfileSnippet(String dockerfileSnippet) {
            // Only the last snippet passed in is kept.
            this.dockerfileSnippet = dockerfileSnippet;
            return this;
        }

        @Override
        public Dockerfile build() {

            // For example, from("") followed by env("A b") and run("x") yields "FROM centos:7",
            // "ENV A b" and "RUN x". The keyword prefixes are added here, so callers pass only the
            // arguments.
            List<String> lines = new ArrayList<>();
            if (from != null) {
                lines.add(String.format("FROM %s", from));
            }
            if (!env.isEmpty()) {
                for (String s : env) {
                    lines.add(String.format("ENV %s", s));
                }
            }
            if (!copy.isEmpty()) {
                for (String s : copy) {
                    lines.add(String.format("COPY %s", s));
                }
            }
            if (!run.isEmpty()) {
                for (String s : run) {
                    lines.add(String.format("RUN %s", s));
                }
            }
            if (dockerfileSnippet != null) {
                lines.add(dockerfileSnippet);
            }
            if (!otherInstructions.isEmpty()) {
                lines.addAll(otherInstructions);
            }
            return new Dockerfile(lines);
        }
    }

}
