// Stand-in for iSaSiLk's ClientTrustDecider: what a client asks when it checks the server's certificates and
// picks its own certificate for the server.
package iaik.security.ssl;

import java.security.Principal;
import java.security.PrivateKey;

public interface ClientTrustDecider
{
	boolean isTrustedPeer(SSLCertificate peer);

	SSLCertificate getCertificate(byte[] certificateTypes, Principal[] authorities, String keyExchangeAlgorithm);

	PrivateKey getPrivateKey();
}
