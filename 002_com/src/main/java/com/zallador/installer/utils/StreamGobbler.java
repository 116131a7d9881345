/*
 * Drains a child process's output stream on its own thread and passes an optional header, each
 * line and an optional footer to a consumer. When a ProgressUpdater is given, lines that match the
 * update manager completion pattern push the shared progress value forward.
 */
package com.zallador.installer.utils;

import com.wm.distman.install.DebugLog;
import com.wm.distman.install.ProgressUpdater;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.function.Consumer;
import java.util.regex.Matcher;

public class StreamGobbler implements Runnable {
    private InputStream is;
    private Consumer<String> consumer;
    private String header;
    private String footer;
    private volatile ProgressUpdater progress;

    public StreamGobbler(InputStream is, String header, String footer, Consumer<String> output, ProgressUpdater progress) {
        this.is = is;
        this.consumer = output;
        this.header = header;
        this.footer = footer;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (header != null) {
            consumer.accept(header);
        }

        // Lines are decoded with the platform default charset, and closing the reader also closes
        // the process stream; the footer is still emitted after a read error.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader (is))) {
            String line = reader.readLine();
            while (line != null) {
                if (progress != null) {
                    addProgress(line);
                }

                consumer.accept(line);
                line = reader.readLine();
            }
        } catch (IOException e) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "Can not read input stream " + e.toString());
        }

        if (footer != null) {
            consumer.accept(footer);
        }
    }

    /**
     * Maps the logged percentage onto the range 30000 to 100000: 40 gives 28000 + 30000 = 58000.
     */
    private void addProgress(String line) {
        Matcher matcher = ProgressUpdater.UPDATE_MANAGER_COMPLETE_PATTERN.matcher(line);
        if (matcher.matches()) {
            String extractedPercentage = matcher.group(1);

            try {
                int completedPercantage = Integer.parseInt(extractedPercentage);
                // The update manager share of the progress bar starts after the first 30000 units
                double completedValueForInstall = ProgressUtil.getNumberFromOtherNumberByPassedPercent(completedPercantage, 70000L);
                completedValueForInstall += 30000.0;
                long allValueProgress = progress.getVal();
                // Progress only moves forward: at 50000 with a target of 58000 it adds 8000, and
                // it does nothing when progress is already at or past the target.
                if(allValueProgress < completedValueForInstall){
                    progress.addVal((long) (completedValueForInstall - allValueProgress));
                }
                
            } catch (NumberFormatException e) {
                // A percentage that is not an integer is reported through the consumer instead of
                // thrown, so reading continues.
                consumer.accept("Extracted completed percantage from SUM log is in incorrect format: " + extractedPercentage + " All readed line is: " + line);
            }
        }
    }
}
