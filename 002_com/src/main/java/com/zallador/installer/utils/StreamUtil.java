/*
 * Stream helpers that read a whole stream as UTF-8 text or copy one stream into another.
 */
package com.zallador.installer.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

public final class StreamUtil {
    private StreamUtil() {}

    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        try(InputStreamReader isr = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            BufferedReader br = new BufferedReader(isr)) {
            // Line endings become "\n" with no trailing newline, and the input stream is closed
            // when done.
            return br.lines().collect(Collectors.joining("\n"));
        }
    }

    public static void copyStreamToStream(InputStream fis, OutputStream ous) throws IOException {
        byte[] buf = new byte[8192];
        int l;
        // Copies in 8 KB chunks until the end of the stream; neither stream is closed or flushed
        // here.
        while ((l = fis.read(buf)) > 0) {
            ous.write(buf, 0, l);
        }
    }
}
