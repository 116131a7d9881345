package com.wm.util;

import java.security.Provider;
import java.security.Security;

/**
 * FIPS mode settings. FIPS mode is on when the property watt.security.fips.mode
 * is true; the FIPS provider is then the one named by
 * watt.security.fips.provider, otherwise the first installed provider (by name).
 */
public class SecurityUtil {

	public static boolean isInFipsMode() {
		return Config.getBooleanProperty(false, "watt.security.fips.mode");
	}

	public static String getFipsProvider() {
		String name = Config.getProperty("watt.security.fips.provider");
		Provider p = name == null ? null : Security.getProvider(name);
		return (p != null ? p : Security.getProviders()[0]).getName();
	}
}
