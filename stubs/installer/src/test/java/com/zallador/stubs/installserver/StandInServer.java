/*
 * The stand-in installer server on a free port for the length of a test, serving the client under test.
 * Settings come as name, value pairs; with httpsPort (443, as the client addresses the fix service) the test is
 * skipped where the port cannot be had.
 */
package com.zallador.stubs.installserver;

import java.io.File;
import java.net.BindException;
import java.util.Properties;

import org.junit.Assume;
import org.junit.rules.ExternalResource;

import com.wm.distman.install.DistMan;

public class StandInServer extends ExternalResource {

	public InstallerServer server;
	public String url;
	private final Properties settings = new Properties();

	public StandInServer(String... settings) {
		for (int i = 0; i + 1 < settings.length; i += 2) this.settings.setProperty(settings[i], settings[i + 1]);
	}

	@Override
	protected void before() throws Exception {
		File client = new File(DistMan.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		if (client.isFile()) settings.setProperty("jar.DistMan", client.getAbsolutePath());
		server = new InstallerServer(new File("catalog"), settings);
		try {
			url = "http://127.0.0.1:" + server.start(0) + "/cgi-bin/dataserveLOCAL.cgi";
		} catch (BindException e) {
			server.stop();
			Assume.assumeNoException("port " + settings.getProperty("httpsPort") + " is not free to this user", e);
		}
	}

	@Override
	protected void after() {
		server.stop();
	}
}
