/*
 * Runs Docker CLI commands as child processes through a fluent step API. Each factory method on
 * the client returns a new step; the caller sets its arguments with chained setters. exec() then
 * builds the argument list, logs it, runs it in the client's working directory and checks the exit
 * code. All steps of one client set their command on the single CommandExecutor the client owns,
 * so a step's prepare and run must happen before another step is prepared. Login reads its
 * registry, user and password from the DockerSession, while the other steps take everything from
 * their setters.
 */
package com.zallador.installer.docker;

import com.zallador.installer.docker.dockerfile.DockerfileGenerator;
import com.zallador.installer.utils.CommandExecutor;
import com.wm.distman.install.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DockerClient {

    /**
     * Shared by every step this client creates; each step's prepareCommand sets its own command on
     * it just before the step runs.
     */
    private CommandExecutor commandExecutor;
    /**
     * Passed to the executor for every command; with the session-only constructor it is the
     * installer executable directory.
     */
    private File workingDirectory;
    /**
     * Stays null when the File-only constructor is used; the login step reads its base image and
     * credentials from it, so login needs a client built with a session.
     */
    private DockerSession dockerSession;

    public DockerClient(DockerSession dockerSession) {
        // The delegated constructor has to run first, so the session can only be assigned after
        // the executor and directory are set up.
        this(dockerSession.getInstallerExecutableDir().toFile());
        this.dockerSession = dockerSession;
    }

    public DockerClient(File workingDirectory) {
        commandExecutor = new CommandExecutor();
        this.workingDirectory = workingDirectory;
    }

    public DockerClient(DockerSession dockerSession, File workingDirectory) {
        this(workingDirectory);
        this.dockerSession = dockerSession;
    }

    /**
     * Each factory call returns a fresh step, so arguments set on one step never carry over to the
     * next; only the executor is shared.
     */
    public Step login() {
        return new LoginStepImpl();
    }

    public StepWithTag listImages() {
        return new ListImagesStepImpl();
    }

    public BuildImageStep buildImage() {
        return new BuildImageStepImpl();
    }

    public StepWithId removeImage() {
        return new RemoveImageStepImpl();
    }

    public StepWithId createContainer() {
        return new CreateContainerStepImpl();
    }

    public StepWithId removeContainer() {
        return new RemoveContainerStepImpl();
    }

    public CopyStep copy() {
        return new CopyStepImpl();
    }

    public Step version() {
        return new VersionStepImpl();
    }

    private abstract class StepImpl implements Step {

        ExecResult result;

        /**
         * The order is fixed: build the arguments, log them, log the start message, run, log the
         * outcome, then fail on a nonzero exit. The outcome message is logged even for a nonzero
         * exit, but not when running the process throws.
         */
        public ExecResult exec() throws DockerClientExecutionException {
            prepareCommand();
            // When the executor holds a non-empty display list, as it does after the login step's
            // prepareCommand, that list is logged instead of the raw command.
            if (commandExecutor.getObfuscatedCommand().isEmpty()) {
                DebugLog.debug("DC>> Command: " + commandExecutor.command());
            } else {
                DebugLog.debug("DC>> Command: " + Arrays.toString(commandExecutor.getObfuscatedCommand().toArray()));
            }
            logMessageBeforeExecution();
            try {
                result = executeCommand(null);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the InterruptedException cleared, so callers
                // further up can still see the interruption.
                Thread.currentThread().interrupt();
                throw new DockerClientExecutionException(e);
            } catch (IOException e) {
                throw new DockerClientExecutionException(e);
            }
            logMessageAfterExecution();
            // The result is stored in the field before this check so logMessageAfterExecution can
            // read it; a nonzero exit becomes an exception carrying the result's text.
            if (result.getExitCode() != 0) {
                throw new DockerClientExecutionException(result.toString());
            }
            return result;
        }

        protected abstract void logMessageBeforeExecution();

        protected abstract void logMessageAfterExecution();

        /**
         * The only call passes a null environment map.
         */
        private ExecResult executeCommand(Map<String, String> env) throws InterruptedException, IOException {
            return commandExecutor.execute(workingDirectory, env);
        }
    }

    private abstract class StepWithTagImpl extends StepImpl implements StepWithTag {
        
        protected String tag;

        /**
         * Returns the step as a plain Step, so the tag is the last setting in a chain before
         * exec().
         */
        public Step withTag(String tag) {
            this.tag = tag;
            return this;
        }
    }

    private abstract class StepWithIdImpl extends StepImpl implements StepWithId {
        
        protected String id;

        /**
         * Returns the step as a plain Step, so the id is the last setting in a chain before
         * exec().
         */
        @Override
        public Step withId(String id) {
            this.id = id;
            return this;
        }

    }

    private class LoginStepImpl extends StepImpl implements SensitiveInfoStep {
        
        String registry;
        /**
         * Holds the same arguments as the real command; the password is not among them because it
         * reaches the process on standard input.
         */
        List<String> sensitiveCommand = new ArrayList<>();
        
        @Override
        public void prepareCommand() {
            String baseImage = dockerSession.getBaseImage();
            // with no base image given the images are built from the default one
            String[] parts = (baseImage != null ? baseImage : DockerfileGenerator.DEFAULT_DOCKER_BASE_IMAGE).split("/");
            registry = parts.length > 1 ? parts[0] : "";
            // Rebuilt on every prepare so that a repeated exec does not append to the previous
            // arguments.
            sensitiveCommand = new ArrayList<>();
            sensitiveCommand.add("docker");
            sensitiveCommand.add("login");
            sensitiveCommand.add(registry);
            sensitiveCommand.add("-u");
            sensitiveCommand.add(dockerSession.getRegistryUser());
            sensitiveCommand.add("--password-stdin");
            // The first argument hands the executor the display list used for logging; the
            // remaining ones are the arguments actually run.
            commandExecutor.command(getObfuscatedCommand(),
                                    "docker",
                                    "login",
                                    registry,
                                    "-u",
                                    dockerSession.getRegistryUser(),
                                    "--password-stdin");
            // Pairs with --password-stdin: the password is written to the process's standard input
            // instead of appearing in the argument list.
            commandExecutor.input(dockerSession.getRegistryPwd());
        }

        @Override
        protected void logMessageBeforeExecution() {
            DebugLog.debug(DebugLog.SEVERITY_INFO, String.format("DC>> Login to %s registry ...", registry));
        }

        @Override
        protected void logMessageAfterExecution() {
            if (result != null && result.getExitCode() == 0) {
                DebugLog.debug(DebugLog.SEVERITY_INFO, String.format("DC>> Login to %s was successful.", registry));
            } else {
                DebugLog.debug(DebugLog.SEVERITY_ERROR, String.format("DC>> There was an error during login to %s.", registry));
            }
        }

        @Override
        public List<String> getObfuscatedCommand() {
            return sensitiveCommand;
        }
    }

    private class ListImagesStepImpl extends StepWithTagImpl {

        @Override
        public void prepareCommand() {
            // With a tag, -q limits the output to the IDs of matching images; without one, the
            // full image table is listed.
            if (tag != null) {
                commandExecutor.command("docker", "image",
                        "ls", "-q", tag);
            } else {
                commandExecutor.command("docker", "image",
                        "ls");
            }
        }

        @Override
        protected void logMessageBeforeExecution() {
            if (tag != null) {
                DebugLog.debug(DebugLog.SEVERITY_INFO, String.format("DC>> Listing images with tag %s ...", tag));
            } else {
                DebugLog.debug(DebugLog.SEVERITY_INFO, "DC>> Listing images ...");
            }
        }

        @Override
        protected void logMessageAfterExecution() {
            // Logs the raw output, which is either the ID list or the table.
            DebugLog.debug(DebugLog.SEVERITY_INFO, result.getCommandOutput());
        }
    }

    private class BuildImageStepImpl extends StepWithTagImpl implements BuildImageStep {
        
        /**
         * Required: prepareCommand reads its absolute path unconditionally, while the secret and
         * path are optional.
         */
        private File dockerFile;
        private String path;
        private String secret;

        public BuildImageStep withDockerFile(File dockerFile) {
            this.dockerFile = dockerFile;
            return this;
        }

        public BuildImageStep withSecret(String id, File source) {
            // getAbsolutePath resolves the source against the JVM's current directory, not the
            // client's working directory: id npmrc with cfg/.npmrc under /work gives
            // id=npmrc,src=/work/cfg/.npmrc.
            this.secret = String.format("id=%s,src=%s", id, source.getAbsolutePath());
            return this;
        }

        /**
         * Returns only StepWithTag, so the path must be set before the tag.
         */
        public StepWithTag withPath(String path) {
            this.path = path;
            return this;
        }

        @Override
        public void prepareCommand() {
            // With Dockerfile.app, tag app:1 and no secret or path, this yields docker build -f
            // <absolute path of Dockerfile.app> -t app:1 .
            List<String> command = new ArrayList<>(Arrays.asList("docker", "build",
                    "-f", dockerFile.getAbsolutePath(), "-t", tag));
            if (secret != null) {
                command.add("--secret");
                command.add(secret);
            }
            // The build context must come after all options; it defaults to ".", and a relative
            // context is resolved against the process's working directory.
            command.add(path != null ? path : ".");
            commandExecutor.command(command.toArray(new String[0]));
        }

        @Override
        protected void logMessageBeforeExecution() {
            DebugLog.debug(DebugLog.SEVERITY_INFO, String.format("DC>> Building %s image using %s ...", tag, dockerFile));
        }

        @Override
        protected void logMessageAfterExecution() {
            if (result != null && result.getExitCode() == 0) {
                DebugLog.debug(DebugLog.SEVERITY_INFO, String.format("DC>> Image %s build successfully.", tag));
            } else {
                DebugLog.debug(DebugLog.SEVERITY_ERROR, String.format("DC>> There was an error while building image with ID %s.", tag));
            }
        }
    }

    private class RemoveImageStepImpl extends StepWithIdImpl {

        @Override
        public void prepareCommand() {
            commandExecutor.command("docker", "image",
                    "rm", id);
        }

        @Override
        protected void logMessageBeforeExecution() {
            DebugLog.debug(DebugLog.SEVERITY_INFO, String.format("DC>> Removing an image with ID %s ...", id));
        }

        @Override
        protected void logMessageAfterExecution() {
            if (result != null && result.getExitCode() == 0) {
                DebugLog.debug(DebugLog.SEVERITY_INFO, String.format("DC>> Image with ID %s was removed.", id));
            } else {
                DebugLog.debug(DebugLog.SEVERITY_ERROR, String.format("DC>> There was an error while removing an image with ID %s.", id));
            }
        }
    }

    private class CreateContainerStepImpl extends StepWithIdImpl {

        @Override
        public void prepareCommand() {
            // docker create takes an image reference and prints the new container's ID, which
            // callers can read from the result's command output.
            commandExecutor.command("docker", "create", id);
        }

        @Override
        protected void logMessageBeforeExecution() {
            DebugLog.debug(DebugLog.SEVERITY_INFO, String.format("DC>> Creating a container from image with ID %s ...", id));
        }

        @Override
        protected void logMessageAfterExecution() {
            if (result != null && result.getExitCode() == 0) {
                DebugLog.debug(DebugLog.SEVERITY_INFO, String.format("DC>> Container with ID %s was created successfully.", id));
            } else {
                DebugLog.debug(DebugLog.SEVERITY_ERROR, String.format("DC>> There was an error while creating a container with ID %s.", id));
            }
        }
    }

    private class RemoveContainerStepImpl extends StepWithIdImpl {

        @Override
        public void prepareCommand() {
            commandExecutor.command("docker", "rm", id);
        }

        @Override
        protected void logMessageBeforeExecution() {
            DebugLog.debug(DebugLog.SEVERITY_INFO, String.format("DC>> Removing a container with ID %s ...", id));
        }

        @Override
        protected void logMessageAfterExecution() {
            if (result != null && result.getExitCode() == 0) {
                DebugLog.debug(DebugLog.SEVERITY_INFO, String.format("DC>> Container with ID %s was removed.", id));
            } else {
                DebugLog.debug(DebugLog.SEVERITY_ERROR, String.format("DC>> There was an error during removal of container with ID %s.", id));
            }
        }
    }

    private class CopyStepImpl extends StepImpl implements CopyStep {

        private String containerId;
        private String source;
        private String destination;

        @Override
        public void prepareCommand() {
            // docker cp expects container and in-container path joined by a colon: container abc
            // with source /opt/app/logs gives abc:/opt/app/logs.
            commandExecutor.command("docker",
                    "cp",
                    containerId + ':' + source,
                    destination);
        }

        public CopyStep from(String containerId) {
            this.containerId = containerId;
            return this;
        }

        public CopyStep usingSource(String source) {
            this.source = source;
            return this;
        }

        /**
         * Returns a plain Step, so the destination ends the chain of from, usingSource and
         * toDestination, and exec() comes next.
         */
        public Step toDestination(String destination) {
            this.destination = destination;
            return this;
        }

        @Override
        protected void logMessageBeforeExecution() {
            DebugLog.debug(DebugLog.SEVERITY_INFO, String.format("DC>> Copying %s to %s from a container with ID %s.", source, destination, containerId));
        }

        @Override
        protected void logMessageAfterExecution() {
            if (result != null && result.getExitCode() == 0) {
                DebugLog.debug(DebugLog.SEVERITY_INFO, String.format("DC>> Copied successfully %s to %s from a container with ID %s.", source, destination, containerId));
            } else {
                DebugLog.debug(DebugLog.SEVERITY_ERROR, String.format("DC>> There was a problem while copying %s to %s from a container with ID %s.", source, destination, containerId));
            }
        }
    }

    private class VersionStepImpl extends StepImpl {
        
        @Override
        public void prepareCommand() {
            commandExecutor.command("docker", "version");
        }

        @Override
        protected void logMessageBeforeExecution() {
            DebugLog.debug(DebugLog.SEVERITY_INFO, "DC>> Getting Docker version ...");
        }

        @Override
        protected void logMessageAfterExecution() {
            // The whole output of docker version, client and server sections alike, goes into one
            // log line.
            DebugLog.debug(DebugLog.SEVERITY_INFO,
                    String.format("DC>> Docker version: %s", result.getCommandOutput()));
        }
    }

    /**
     * prepareCommand is public, but exec() calls it itself, so callers only need exec().
     */
    public interface Step {

        void prepareCommand();

        ExecResult exec() throws DockerClientExecutionException;
    }

    /**
     * The login step implements this to expose its argument list for logging; StepImpl reads that
     * list from the executor rather than through this interface.
     */
    interface SensitiveInfoStep extends Step {
        List<String> getObfuscatedCommand();
    }

    interface StepWithTag {
        Step withTag(String tag);
    }

    interface BuildImageStep extends StepWithTag {
        BuildImageStep withDockerFile(File dockerFile);

        /** a file the RUN lines may mount (RUN --mount=type=secret,id=...) that no layer of the image keeps */
        BuildImageStep withSecret(String id, File source);

        /**
         * Returning StepWithTag leaves only withTag after the path, so the tag is always the final
         * setting for a build.
         */
        StepWithTag withPath(String path);
    }

    interface StepWithId {
        Step withId(String id);
    }

    interface CopyStep extends Step {
        CopyStep from(String containerId);

        CopyStep usingSource(String source);

        Step toDestination(String destination);
    }

    interface RemoveContainerStep extends Step {
        Step withId(String containerId);
    }

    /**
     * Gives subclasses the executor that every step of this client configures and runs.
     */
    protected CommandExecutor getCommandExecutor() {
        return commandExecutor;
    }
}
