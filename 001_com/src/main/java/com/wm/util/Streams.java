package com.wm.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying and reading.
 */
public class Streams {

	public static byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pipe(in, out, 8192, -1, false);
		return out.toByteArray();
	}

	/**
	 * Reads exactly <code>size</code> bytes.
	 */
	public static byte[] readBytes(InputStream in, long size) throws IOException {
		byte[] b = new byte[(int) size];
		for (int n = 0, r; n < b.length; n += r) {
			if ((r = in.read(b, n, b.length - n)) < 0) {
				throw new EOFException();
			}
		}
		return b;
	}

	/**
	 * Copies <code>in</code> to <code>out</code> until the end of the input or
	 * until <code>max</code> bytes (all when negative); closes both when asked.
	 * Returns the number of bytes copied.
	 */
	public static long pipe(InputStream in, OutputStream out, int bufSize, long max, boolean close) throws IOException {
		byte[] b = new byte[bufSize];
		long n = 0;
		try {
			for (int r; (max < 0 || n < max) && (r = in.read(b, 0, max < 0 ? b.length : (int) Math.min(b.length, max - n))) > 0; n += r) {
				out.write(b, 0, r);
			}
			out.flush();
		} finally {
			if (close) {
				in.close();
				out.close();
			}
		}
		return n;
	}
}
