package com.wm.distman.install;

import java.io.File;
import java.net.URL;

/**
 * Connects the introspection installer to a provisioning source: a file URL
 * names an install image, any other URL an installer server.
 */
public class ProvisioningClient {

	private IInstallerAccess installerAccess;

	public ProvisioningClient(InstallerAccessIntrospection installerAccess) {
		this.installerAccess = installerAccess;
	}

	/**
	 * @return the connection, or null if the source cannot be reached or
	 *   refuses the credentials
	 */
	public IProvisioningSourceConnection connectToSource(URL url, String user, String pass) {
		ClientLog.println("PC> connect to provisioning source " + url);
		try {
			if ("file".equals(url.getProtocol())) {
				InstallImageReader iir = new InstallImageReader(new File(url.toURI()));
				String err = iir.testImage(true, false, false);
				if (err != null) {
					ClientLog.warning("PC> not an install image: ", err);
					iir.closeImage();
					return null;
				}
				return new ImageConnection(iir);
			}
			IDSConnect dsc = new DSConnect2(installerAccess);
			dsc.setURLBase(url.toString());
			dsc.setUsername(user);
			dsc.setPassword(pass);
			dsc.initialConnect();
			return new ServerConnection(dsc);
		} catch (Exception e) {
			ClientLog.warning("PC> cannot connect to ", String.valueOf(url), ": ", e.toString());
			return null;
		}
	}

	private static class ImageConnection implements IProvisioningSourceConnection {
		final InstallImageReader reader;

		ImageConnection(InstallImageReader reader) {
			this.reader = reader;
		}
	}

	private static class ServerConnection implements IProvisioningSourceConnection {
		final IDSConnect dsc;

		ServerConnection(IDSConnect dsc) {
			this.dsc = dsc;
		}
	}
}
