package com.wm.net;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an HTTP request to a connection: its header, then its body.
 */
public class HttpOutputStream extends OutputStream {

	private final OutputStream out;
	private HttpHeader header;
	boolean headerSent;

	public HttpOutputStream(OutputStream out, HttpHeader header) {
		this.out = new BufferedOutputStream(out);
		this.header = header;
	}

	/** Starts a new request with the header, not sent yet. */
	public void setHeader(HttpHeader header) {
		this.header = header;
		headerSent = false;
	}

	/** Writes a body of len bytes, sending the header first if it was not. */
	void writeBody(byte[] b, int off, int len) throws IOException {
		if (!headerSent) {
			header.setField("Content-Length", String.valueOf(len));
			header.write(this);
		}
		write(b, off, len);
	}

	public void write(int b) throws IOException {
		out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Sends what is buffered; with end, the request is complete and its
	 * header is sent even without a body.
	 */
	public void flush(boolean end) throws IOException {
		if (end && !headerSent) {
			header.write(this);
		}
		out.flush();
	}
}
