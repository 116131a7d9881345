/*
 * Helpers for installer progress: the total on-disk size of directory trees, and conversions
 * between percentages and absolute progress units.
 */
package com.zallador.installer.utils;

import com.wm.distman.install.DebugLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ProgressUtil {
    /**
     * If Files.walk cannot start, for example on a missing path, an empty stream is returned so
     * that directory adds nothing.
     */
    private static final Function<Path, Stream<Path>> getPathsRecursively = path -> {
        try {
            return Files.walk(path);
        }
        catch (Exception e) {
            return Stream.empty();
        }
    };

    public static long getSizeOfDirectories(Set<Path> directories){
        // Sums Files.size over every walked entry, directories included; an unreadable entry
        // counts as 0, and an error during traversal drops the whole sum to 0 after logging.
        try(Stream<Path> allFilesAndDirectories = directories.stream().flatMap(getPathsRecursively)) {
            return allFilesAndDirectories.map(p -> {
                    try {
                        return Files.exists(p) ? Files.size(p) : 0L;
                    } catch (Exception ex) {
                        return 0L;
                    }
                })
                .mapToLong(Long::longValue)
                .sum();
        } catch (Exception e) {
            String directoriesToCheck = directories.stream()
                .map(p -> p.toAbsolutePath().getFileName().toString())
                .collect(Collectors.joining(", "));
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "Error occurs when calculating size of following directories: " + directoriesToCheck + 
            " Exception is " + e.getStackTrace());
            return 0;
        }
    }

    /**
     * Returns how much to add so the running total catches up with the current value: added 300,
     * current 450.7 and max 1000 give 150. It gives 0 once the total has reached maxValue or when
     * current is behind it; maxValue does not limit the amount returned.
     */
    public static long calculateAndGetValueToAdd(long allAddedValue, double currentInstalledInValue, long maxValue){
        if(allAddedValue >= maxValue){
            return 0L;
        }

        if(currentInstalledInValue < allAddedValue){
            return 0L;
        }

        return (long)(currentInstalledInValue - allAddedValue);
    }

    public static double getPercentOfNumberFromOtherNumber(double fromNumber, long toNumber){
        // For example, 250 of 1000 gives 25.0; a zero toNumber gives Infinity or NaN.
        return fromNumber / toNumber * 100;
    }

    public static double getNumberFromOtherNumberByPassedPercent(double percentage, long number){
        return percentage / 100 * number;
    }
}
