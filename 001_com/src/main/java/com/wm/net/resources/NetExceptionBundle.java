/*
 * Message texts for HTTP and proxy client errors raised as NetException, keyed by the decimal
 * strings of consecutive numbers. {0} takes the exception's parameter.
 */
package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

public class NetExceptionBundle extends B2BListResourceBundle {

  /**
   * Facility number for the base class; it is not the FTP bundle's, though the key numbers are the
   * same.
   */
  public int getFacility() {
    return 64;
  }

public static final String CONNECTION_CLOSED = String.valueOf(0x2329);
public static final String AUTH_REQUIRED = String.valueOf(0x232a);
public static final String SERVER_ERROR = String.valueOf(0x232b);
public static final String MAX_REDIRECTS = String.valueOf(0x232c);
public static final String PROXY_INVALID = String.valueOf(0x232d);
public static final String PROXY_DISABLED = String.valueOf(0x232e);
public static final String BAD_RESPONSE = String.valueOf(0x232f);

  public Object[][] getContents() {
    return contents;
  }

  /**
   * The CONNECTION_CLOSED text has no placeholder, unlike the others here.
   */
  static final Object[][] contents = {
    { CONNECTION_CLOSED, "Connection closed by the remote server without a response" },
    { AUTH_REQUIRED, "Authorization required: {0}" },
    { SERVER_ERROR, "Server error: {0}" },
    { MAX_REDIRECTS, "Too many redirects: more than {0}" },
    { PROXY_INVALID, "Proxy alias {0} does not exist or does not serve this protocol" },
    { PROXY_DISABLED, "Proxy alias {0} is disabled" },
    { BAD_RESPONSE, "Malformed HTTP response: {0}" },
  };
}
