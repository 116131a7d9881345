/*
 * Message texts for FTP client errors, keyed by the decimal string of each constant below. {0} in
 * a text takes the exception's parameter.
 */
package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

public class FtpExceptionBundle extends B2BListResourceBundle {

  /**
   * Facility number handed to the bundle base class. The key numbers repeat those of
   * NetExceptionBundle, so the bundle class keeps the two sets apart.
   */
  public int getFacility() {
    return 65;
  }

/**
 * Consecutive keys; each needs a matching row in contents.
 */
public static final String FTP_CONNECT_ERROR = String.valueOf(0x2329);
public static final String FTP_LOGIN_FAILED = String.valueOf(0x232a);
public static final String FTP_AUTH_CMD_ERR = String.valueOf(0x232b);
public static final String FTP_SSL_SETUP_ERR = String.valueOf(0x232c);
public static final String FTP_PBSZ_CMD_ERROR = String.valueOf(0x232d);
public static final String FTP_PROT_CMD_ERROR = String.valueOf(0x232e);
public static final String FTP_CMD_ERROR = String.valueOf(0x232f);

  public Object[][] getContents() {
    return contents;
  }

  /**
   * FTP_SSL_SETUP_ERR has no space before {0}, so its parameter is appended directly to the text.
   */
  static final Object[][] contents = {
    { FTP_CONNECT_ERROR, "Cannot connect to the FTP server: {0}" },
    { FTP_LOGIN_FAILED, "FTP login failed: {0}" },
    { FTP_AUTH_CMD_ERR, "FTP server refused the AUTH command: reply {0}" },
    { FTP_SSL_SETUP_ERR, "Cannot secure the FTP control connection{0}" },
    { FTP_PBSZ_CMD_ERROR, "FTP server refused the PBSZ command: reply {0}" },
    { FTP_PROT_CMD_ERROR, "FTP server refused the PROT command: reply {0}" },
    { FTP_CMD_ERROR, "FTP command failed: {0}" },
  };
}
