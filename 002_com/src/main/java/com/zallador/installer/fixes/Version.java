/*
 * Parses a version string once into five numbers and compares by those alone; the original string
 * is kept only for display.
 */
package com.zallador.installer.fixes;

import java.util.Arrays;

/**
 * Version of a fix or product, e.g. "10.5.0.0003-0117": major.minor.micro, then the patch number
 * and the build number. Parts that are not numbers count as 0.
 */
public class Version implements Comparable<Version> {

    private static final int PATCH = 3;

    private final String stringVersion;

    // major, minor, micro, patch, build
    private final long[] parts = new long[5];

    public Version(String version) {
        stringVersion = version == null ? "" : version.trim();
        // With the limit of 4, "10.5.0.0003-0117" splits into "10", "5", "0" and "0003-0117"; that
        // last token is then split on '-' or '.' into patch 3 and build 117, and parts that are
        // absent stay 0.
        String[] tokens = stringVersion.split("\\.", 4);
        for (int i = 0; i < tokens.length && i < PATCH; i++) {
            parts[i] = leadingNumber(tokens[i]);
        }
        if (tokens.length > PATCH) {
            String[] qualifier = tokens[PATCH].split("[-.]", 2);
            parts[PATCH] = leadingNumber(qualifier[0]);
            if (qualifier.length > 1) {
                parts[PATCH + 1] = leadingNumber(qualifier[1]);
            }
        }
    }

    private static long leadingNumber(String token) {
        int end = 0;
        // At most 18 leading digits are read, which always fits in a long; "12abc" gives 12 and a
        // token starting with a letter gives 0.
        while (end < token.length() && end < 18 && Character.isDigit(token.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(token.substring(0, end));
    }

    public String getStringVersion() {
        return stringVersion;
    }

    public boolean isEqualMajorMinorMicroPatch(Version other) {
        // Compares major, minor, micro and patch, ignoring the build number.
        return compareParts(other, PATCH + 1) == 0;
    }

    private int compareParts(Version other, int count) {
        for (int i = 0; i < count; i++) {
            int result = Long.compare(parts[i], other.parts[i]);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public int compareTo(Version other) {
        return compareParts(other, parts.length);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Version && compareTo((Version) other) == 0;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(parts);
    }

    @Override
    public String toString() {
        return stringVersion;
    }
}
