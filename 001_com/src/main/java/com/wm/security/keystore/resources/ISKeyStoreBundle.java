/*
 * Message bundle for keystore and truststore errors. Each constant is a bundle key made from a hex
 * literal. The contents table pairs each key with a MessageFormat pattern whose {0} and {1} are
 * filled from the caller's arguments.
 */
package com.wm.security.keystore.resources;

import com.wm.util.B2BListResourceBundle;

public class ISKeyStoreBundle extends B2BListResourceBundle {

  public int getFacility() {
    return 139;
  }

/**
 * String.valueOf of a hex literal yields its decimal digits, so the keys are decimal strings; the
 * seven literals run consecutively.
 */
public static final String KEYSTORE_INVALID_CONFIG_FILE = String.valueOf(0x2329);
public static final String STORE_ALIAS_MODIFIED_ERROR = String.valueOf(0x232a);
public static final String STORE_ALIAS_OR_CONFIGFILE_MODIFIED_ERROR = String.valueOf(0x232b);
public static final String KEY_STORE_INVALID_KEY_ALIAS_PASSWORD = String.valueOf(0x232c);
public static final String STORE_NOT_FOUND = String.valueOf(0x232d);
public static final String STORE_NOT_LOADED = String.valueOf(0x232e);
public static final String KEY_ALIAS_NOT_FOUND = String.valueOf(0x232f);

  public Object[][] getContents() {
    return contents;
  }

  /**
   * Lookups go by key, not by row position, so each row's key must be one of the constants above;
   * a pattern with {1} needs at least two arguments.
   */
  static final Object[][] contents = {
    { KEYSTORE_INVALID_CONFIG_FILE, "Configuration file {0} names a store that is neither a keystore nor a truststore" },
    { STORE_ALIAS_MODIFIED_ERROR, "Store alias {0} cannot be changed to {1}" },
    { STORE_ALIAS_OR_CONFIGFILE_MODIFIED_ERROR, "Store alias {0} does not match its configuration file {1}" },
    { KEY_STORE_INVALID_KEY_ALIAS_PASSWORD, "Keystore {0}: the password of key alias(es) {1} is not valid" },
    { STORE_NOT_FOUND, "No keystore or truststore with alias {0}" },
    { STORE_NOT_LOADED, "Store {0} could not be loaded: {1}" },
    { KEY_ALIAS_NOT_FOUND, "Keystore {0} has no private key with alias {1}" },
  };
}
