// Stand-in for the talrero security module's HelperFactory: makes the KeyStoresHelper for a configuration.
package com.talrero.sc.security.keystoreaccessor.api;

import com.talrero.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.talrero.sc.security.passman.PasswordManager;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class HelperFactory {

	private HelperFactory() {
	}

	public static KeyStoresHelper getKeyStoresHelper(SecurityConfigParams params, PasswordManager pm)
			throws GeneralSecurityException, IOException {
		return new KeyStoresHelper(params, pm);
	}
}
