/*
 * Small string helpers for version text, integer checks, emptiness and key=value properties.
 */
package com.zallador.installer.utils;

public final class StringUtil {
    private StringUtil() {}

    public static String getMajorMinorMicroVersion(String version) {
        StringBuilder majorMinorMicroVersion = new StringBuilder();
        int dotCount = 0;
        for (int i = 0; i < version.length(); i++) {
            char currentChar = version.charAt(i);
            if (currentChar == '.') {
                dotCount++;
            }

            if (dotCount == 3) {
                break;
            }

            majorMinorMicroVersion.append(currentChar);
        }
        return majorMinorMicroVersion.toString();
    }

    /**
     * Accepts what Integer.valueOf parses, meaning signed integers within int range; "1.5",
     * "3000000000" and null give false.
     */
    public static boolean isNumeric(String in) {
        try {
            Integer.valueOf(in);
        } catch (NumberFormatException ex) {
            return false;
        }
        return true;
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.trim().equals("");
    }

    /**
     * A null array, an empty one, or one holding only '\0' characters counts as empty.
     */
    public static boolean isNullOrEmpty(char[] charArray) {
        if (charArray == null) {
            return true;
        }

        for (char c : charArray) {
            if (c != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the text after the last '=': "a=b=c" gives "c", and without any '=' the whole string
     * comes back.
     */
    public static String getPropertyValue(String property) {
        return property.substring(property.lastIndexOf("=") + 1, property.length());
    }

}
