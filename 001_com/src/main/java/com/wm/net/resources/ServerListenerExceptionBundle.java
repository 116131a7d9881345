/*
 * Message texts for certificate checks on a server connection: a name mismatch, where {0} is the
 * certificate name and {1} the host, and a certificate not allowed for server authentication.
 */
package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

public class ServerListenerExceptionBundle extends B2BListResourceBundle {

  public int getFacility() {
    return 47;
  }

public static final String HOSTNAME_VERIFICATION_FAILED = String.valueOf(0x2329);
public static final String PURPOSE_VERIFICATION_FAILED = String.valueOf(0x232a);

  public Object[][] getContents() {
    return contents;
  }

  /**
   * The second text takes no parameter.
   */
  static final Object[][] contents = {
    { HOSTNAME_VERIFICATION_FAILED, "Hostname verification failed: certificate name {0} does not match host {1}" },
    { PURPOSE_VERIFICATION_FAILED, "The server certificate may not be used for server authentication" },
  };
}
