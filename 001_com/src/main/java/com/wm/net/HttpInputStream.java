package com.wm.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an HTTP response from a connection: the header lines, then the body
 * as its header frames it (chunked, Content-Length, or up to the end of the
 * connection), so that the stream ends where the body ends.
 */
public class HttpInputStream extends InputStream {

	private final InputStream in;
	private final HttpURLConnection conn;
	private HttpHeader header;
	private boolean valid;
	private boolean body;
	private boolean chunked;
	private boolean inChunk;
	private long remaining;
	private boolean eof;

	public HttpInputStream(InputStream in, HttpHeader header, HttpURLConnection conn) {
		this.in = new BufferedInputStream(in);
		this.header = header;
		this.conn = conn;
	}

	/** Starts a new response, read into the header. */
	public void setHeader(HttpHeader header) {
		this.header = header;
		valid = body = eof = inChunk = false;
	}

	/** Whether a response status line was read. */
	public boolean isResponseValid() {
		return valid;
	}

	/** A header line without its CR LF; null at the end of the connection. */
	String readLine() throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			sb.append((char) c);
		}
		if (c < 0 && sb.length() == 0) {
			return null;
		}
		int n = sb.length();
		return n > 0 && sb.charAt(n - 1) == '\r' ? sb.substring(0, n - 1) : sb.toString();
	}

	void beginBody() {
		valid = body = true;
		int code = header.getResponseCode();
		String te = header.getFieldValue("Transfer-Encoding");
		String len = header.getFieldValue("Content-Length");
		chunked = false;
		remaining = -1;
		if (code < 200 || code == 204 || code == 304 || "HEAD".equalsIgnoreCase(conn.getRequestMethod())) {
			remaining = 0;
		} else if (te != null && te.toLowerCase().contains("chunked")) {
			chunked = true;
		} else if (len != null) {
			remaining = Long.parseLong(len.trim());
		}
		eof = remaining == 0;
	}

	/** Whether the whole body has been read. */
	boolean atEnd() {
		return eof;
	}

	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (!body) {
			return in.read(b, off, len);
		}
		if (eof) {
			return -1;
		}
		if (chunked && !inChunk) {
			String line = readLine();
			if (line != null && line.length() == 0) {
				line = readLine(); // the CR LF after the last chunk
			}
			int semi = line == null ? -1 : line.indexOf(';');
			remaining = line == null ? 0 : Long.parseLong((semi < 0 ? line : line.substring(0, semi)).trim(), 16);
			if (remaining == 0) {
				while ((line = readLine()) != null && line.length() > 0) {
					// trailer fields
				}
				eof = true;
				return -1;
			}
			inChunk = true;
		}
		int n = in.read(b, off, remaining < 0 ? len : (int) Math.min(len, remaining));
		if (n < 0) {
			eof = true;
			return -1;
		}
		if (remaining > 0) {
			remaining -= n;
			if (remaining == 0) {
				if (chunked) {
					inChunk = false;
				} else {
					eof = true;
				}
			}
		}
		return n;
	}

	public int available() throws IOException {
		return eof ? 0 : in.available();
	}

	/** Ends the response: the connection goes back to the pool if it can. */
	public void close() throws IOException {
		conn.disconnect();
	}
}
