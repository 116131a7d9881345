/*
 * Runs an external process through one reusable ProcessBuilder and captures its combined output.
 * Callers set the command with one of the command overloads, may queue stdin text with input, then
 * call execute with a working directory and extra environment variables. execute logs the command,
 * writes any queued input, reads merged stdout and stderr line by line on a separate thread, waits
 * for exit, and returns the exit code, the collected text and the logged command joined by spaces
 * in an ExecResult.
 */
package com.zallador.installer.utils;

import com.zallador.installer.docker.ExecResult;
import com.wm.distman.install.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

public class CommandExecutor{
    private ProcessBuilder processBuilder;
    private List<String> obfuscatedCommand;
    // written to the standard input of the next command started
    private String input;

    public CommandExecutor(){
        processBuilder = new ProcessBuilder();
        obfuscatedCommand = new ArrayList<>();
    }

    public List<String> command(){
        return processBuilder.command();
    }

    public void command(String... command){
        command(new ArrayList<>(), command);
    }
    
    public void command(List<String> command){
        processBuilder.command(command);
    }
    
    public void command(List<String> obfuscatedCommand, String... command){
        this.obfuscatedCommand = obfuscatedCommand;
        processBuilder.command(command);
    }

    public void input(String input){
        this.input = input;
    }

    public List<String> getObfuscatedCommand() {
        return obfuscatedCommand;
    }

    public ExecResult execute(File workDirectory, Map<String, String> env) throws InterruptedException, IOException
    {
        if (env == null)
        {
            env = new HashMap<String, String>();
        }

        List<String> commandToLog;
        if (obfuscatedCommand.isEmpty()) {
            commandToLog = processBuilder.command();
        } else {
            commandToLog = obfuscatedCommand;
        }

            
        // Entries go into the builder's own environment, so variables from earlier execute calls
        // stay for later ones unless overwritten.
        processBuilder.environment().putAll(env);
        processBuilder.directory(workDirectory);
        DebugLog.debug(DebugLog.SEVERITY_INFO, String.format("Exec command %s from dir %s", commandToLog ,workDirectory));
        DebugLog.debug(DebugLog.SEVERITY_INFO, String.format("Environment of the process %s ", processBuilder.environment()));
        // Merging lets the single reader thread drain everything the process prints, so a full
        // error pipe cannot stall the process.
        processBuilder.redirectErrorStream(true); //Merges standard output and the error streams
        Process process = processBuilder.start();
        // Closing stdin through try-with-resources signals end of input; the finally clears input
        // so it is written at most once, even if writing fails.
        if (input != null) {
            try (OutputStream stdin = process.getOutputStream()) {
                stdin.write(input.getBytes());
            } finally {
                input = null;
            }
        }
        StringBuilder result = new StringBuilder();
        StreamGobbler sg = new StreamGobbler(process.getInputStream(),
                s->{
                    // lines() strips each terminator, so CRLF is appended here; output "a\nb"
                    // becomes "a\r\nb\r\n".
                    result.append(s).append("\r\n");
                });
        
        // Reading runs on its own thread while this thread blocks in waitFor, keeping the output
        // pipe drained; shutdown lets that thread end once the task finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> output = executor.submit(sg);
        executor.shutdown();
        int exitCode = process.waitFor();
        try {
            // Waits for the reader to reach end of stream so result is complete; a read failure is
            // rethrown as IOException.
            output.get();
        } catch (ExecutionException e) {
            throw new IOException(e.getCause());
        }
        ExecResult execResult =  new ExecResult(exitCode, result, String.join(" ", commandToLog));
        DebugLog.debug(DebugLog.SEVERITY_INFO, String.format("Result from command execution: %s", execResult));

        return execResult;
    }
    
    
    private class StreamGobbler implements Runnable {
        private InputStream inputStream;
        private Consumer<String> consumer;

        public StreamGobbler(InputStream inputStream, Consumer<String> consumer) {
            this.inputStream = inputStream;
            this.consumer = consumer;
        }

        @Override
        public void run() {
            // Decodes with the platform default charset; the stream ends when the process closes
            // its output.
            new BufferedReader(new InputStreamReader(inputStream)).lines().forEach(consumer);
        }
    }


}
