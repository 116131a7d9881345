package com.zallador.installer.utils;

import com.zallador.installer.exception.NegativeNumberException;

/**
 * Formats sizes for display.
 */
public final class FormatterUtil {

    private static final int UNIT = 1024;
    private static final String UNIT_PREFIXES = "KMGTPE";

    private FormatterUtil() {}

    public static String humanReadableByteCount(long bytes) throws NegativeNumberException {
        return humanReadableByteCount((double) bytes);
    }

    /**
     * @param bytes number of bytes
     * @return the size in B, KB, MB, ... (1 KB = 1024 B), e.g. "1.5 MB"
     * @throws NegativeNumberException if bytes is negative
     */
    public static String humanReadableByteCount(double bytes) throws NegativeNumberException {
        if (bytes < 0) {
            throw new NegativeNumberException("Negative byte count: " + bytes);
        }
        if (bytes < UNIT) {
            return (long) bytes + " B";
        }
        int exp = Math.min((int) (Math.log(bytes) / Math.log(UNIT)), UNIT_PREFIXES.length());
        return String.format("%.1f %sB", bytes / Math.pow(UNIT, exp), UNIT_PREFIXES.charAt(exp - 1));
    }
}
