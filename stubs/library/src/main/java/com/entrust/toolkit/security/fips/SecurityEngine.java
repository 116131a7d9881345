// Stand-in for the Entrust toolkit's FIPS SecurityEngine: cryptography here is the JDK's, not a FIPS module,
// so it is never in FIPS mode.
package com.entrust.toolkit.security.fips;

public final class SecurityEngine
{
	private SecurityEngine() {
	}

	public static boolean isInFIPSMode() {
		return false;
	}
}
