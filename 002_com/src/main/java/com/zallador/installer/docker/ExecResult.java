/*
 * Holds the exit code, the captured output and the command text of one executed command; the
 * shorter constructors default the command to an empty string and the output to an empty buffer.
 */
package com.zallador.installer.docker;

public class ExecResult {

    private final String command;
    private int exitCode;
    private StringBuilder commandOutput = new StringBuilder();

    public ExecResult(int exitCode, StringBuilder sb, String command) {
        this.exitCode = exitCode;
        this.commandOutput = sb;
        this.command = command;
    }
    public ExecResult(int exitCode, StringBuilder sb) {
        this(exitCode, sb, "");
    }

    public ExecResult(int exitCode) {
        this(exitCode, new StringBuilder());
    }

    public int getExitCode() {
        return exitCode;
    }

    /**
     * The builder passed in is stored by reference, so anything appended to it later shows up
     * here.
     */
    public String getCommandOutput() {
        return commandOutput.toString();
    }

    @Override
    public String toString() {
        return "ExecResult{" +
                "command='" + command + '\'' +
                "\r\n, exitCode=" + exitCode +
                "\r\n, output=" + commandOutput +
                '}';
    }
}
