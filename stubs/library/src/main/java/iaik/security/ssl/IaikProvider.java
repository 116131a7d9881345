// Stand-in for iSaSiLk's IaikProvider: the SecurityProvider that goes with the IAIK-JCE provider, which it
// installs (see iaik.security.provider.IAIK).
package iaik.security.ssl;

import iaik.security.provider.IAIK;

public class IaikProvider extends SecurityProvider
{
	public IaikProvider() {
		IAIK.addAsProvider();
	}
}
