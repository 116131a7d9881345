// Stand-in for iSaSiLk's SSLServerContext: an SSLContext whose sockets take the server side of the handshake
// unless told otherwise (SSLSocket.setUseClientMode).
package iaik.security.ssl;

import java.security.SecureRandom;

public class SSLServerContext extends SSLContext
{
	public SSLServerContext(SecureRandom random) {
		super(random);
	}
}
