package com.wm.net;

import com.wm.net.resources.NetExceptionBundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The header of an HTTP request (kind 1) or response (kind 2): the start line
 * and the fields in their order. Field names compare without case.
 */
public class HttpHeader {

	public static final int REQUEST = 1;
	public static final int RESPONSE = 2;

	/** Request types by method value: GET 0, PUT 1, POST 2, HEAD 3, CONNECT 4, ... */
	static final String[] METHODS = { "GET", "PUT", "POST", "HEAD", "CONNECT", "DELETE", "OPTIONS", "TRACE", "PATCH" };

	final int kind;
	URL url;
	int requestType;
	int connectPort;
	boolean usingProxy;
	String version = "HTTP/1.1";
	int responseCode = -1;
	String responseMessage;
	final ArrayList<String[]> fields = new ArrayList<String[]>();

	public HttpHeader(int kind, URL url) {
		this.kind = kind;
		this.url = url;
	}

	/** The request type of a method name; GET for a name not known. */
	public static int getMethodValue(String method) {
		for (int i = 0; i < METHODS.length; i++) {
			if (METHODS[i].equalsIgnoreCase(method)) {
				return i;
			}
		}
		return 0;
	}

	public int getNumFields() {
		return fields.size();
	}

	public String getFieldAttribute(int i) {
		return fields.get(i)[0];
	}

	public String getFieldValue(int i) {
		return fields.get(i)[1];
	}

	/** The value of the first field of the name, or null. */
	public String getFieldValue(String name) {
		for (String[] f : fields) {
			if (f[0].equalsIgnoreCase(name)) {
				return f[1];
			}
		}
		return null;
	}

	public void addField(String name, String value) {
		fields.add(new String[] { name, value });
	}

	/** Replaces the fields of the name by one; a null value only clears them. */
	public void setField(String name, String value) {
		int at = -1;
		for (int i = fields.size() - 1; i >= 0; i--) {
			if (fields.get(i)[0].equalsIgnoreCase(name)) {
				fields.remove(at = i);
			}
		}
		if (value != null) {
			fields.add(at < 0 ? fields.size() : at, new String[] { name, value });
		}
	}

	public void clearField(String name) {
		setField(name, null);
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void setRequestUrl(URL url) {
		this.url = url;
	}

	public void setConnectPort(int connectPort) {
		this.connectPort = connectPort;
	}

	/** Whether the request goes to a proxy, and so names the absolute URL. */
	public void setUsingProxy(boolean usingProxy) {
		this.usingProxy = usingProxy;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public String getVersion() {
		return version;
	}

	/** The name=value part of each Set-Cookie field. */
	public Vector<String> getCookies() {
		Vector<String> v = new Vector<String>();
		for (String[] f : fields) {
			if (f[0].equalsIgnoreCase("Set-Cookie")) {
				int semi = f[1].indexOf(';');
				v.add((semi < 0 ? f[1] : f[1].substring(0, semi)).trim());
			}
		}
		return v;
	}

	/** The Content-Location of the response against its URL, or the URL. */
	public URL getBaseURL() {
		String loc = getFieldValue("Content-Location");
		try {
			return loc == null ? url : new URL(url, loc);
		} catch (MalformedURLException e) {
			return url;
		}
	}

	public void write(HttpOutputStream out) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (kind == REQUEST) {
			String target;
			if (requestType == 4) {
				target = url.getHost() + ":" + connectPort;
			} else if (usingProxy) {
				target = url.getRef() == null ? url.toExternalForm() : url.toExternalForm().substring(0, url.toExternalForm().indexOf('#'));
			} else {
				target = url.getFile().length() == 0 ? "/" : url.getFile();
			}
			sb.append(METHODS[requestType]).append(' ').append(target).append(' ').append(version);
		} else {
			sb.append(version).append(' ').append(responseCode).append(' ').append(responseMessage);
		}
		sb.append("\r\n");
		for (String[] f : fields) {
			sb.append(f[0]).append(": ").append(f[1]).append("\r\n");
		}
		out.write(sb.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
		out.headerSent = true;
	}

	/** A field name as it is usually written: Content-Type, WWW-Authenticate. */
	static String canonical(String name) {
		StringBuilder sb = new StringBuilder();
		for (String part : name.split("-", -1)) {
			sb.append(sb.length() > 0 ? "-" : "").append(part.equalsIgnoreCase("www") ? "WWW"
					: part.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1).toLowerCase());
		}
		return sb.toString();
	}

	/**
	 * Reads a response header, its field names in their usual case. When the connection ends before a status line
	 * the stream stays marked as holding no valid response.
	 */
	public void read(HttpInputStream in) throws IOException {
		fields.clear();
		String line = in.readLine();
		if (line == null) {
			return;
		}
		if (!line.startsWith("HTTP/")) {
			throw new NetException(NetExceptionBundle.class, NetExceptionBundle.BAD_RESPONSE, "", line);
		}
		String[] s = line.split(" ", 3);
		version = s[0];
		try {
			responseCode = Integer.parseInt(s[1].trim());
		} catch (RuntimeException e) {
			throw new NetException(NetExceptionBundle.class, NetExceptionBundle.BAD_RESPONSE, "", line);
		}
		responseMessage = s.length > 2 ? s[2] : "";
		while ((line = in.readLine()) != null && line.length() > 0) {
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && !fields.isEmpty()) {
				String[] last = fields.get(fields.size() - 1);
				last[1] = last[1] + " " + line.trim();
			} else {
				int colon = line.indexOf(':');
				if (colon > 0) {
					addField(canonical(line.substring(0, colon).trim()), line.substring(colon + 1).trim());
				}
			}
		}
		in.beginBody();
	}
}
