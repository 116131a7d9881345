/*
 * The client's rules under install and uninstall: DSConnect's replies from the stand-in installer
 * server (install.prop, and its ERROR: 6 and 8 replies), and InstallerProductProps on that install.prop.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Collections;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zallador.stubs.installserver.InstallerServer;

public class InstallPropRulesTest {

	private static final String REL = "e2ei/11/WIR_10.11/";
	private InstallerServer server;
	private DSConnect dsc;

	@Before
	public void start() throws Exception {
		InstallerAccess ia = new InstallerAccess();
		DistMan.installerAccess = ia;
		ia.setInstallVar("distman/install/buildNo", "278");
		ia.setInstallVar("distman/install/suite", "e2ei");
		ia.setInstallVar("distman/install/version", "11");
		ia.setTempFilesUtils(new TempFilesUtils(ia));
		connect(new Properties());
	}

	/** a client (DSConnect) of a new stand-in server with these settings */
	private void connect(Properties settings) throws Exception {
		if (server != null) server.stop();
		server = new InstallerServer(new File("catalog"), settings);
		dsc = new DSConnect();
		dsc.setURLBase("http://127.0.0.1:" + server.start(0) + "/cgi-bin/dataserveLOCAL.cgi");
		dsc.setUsername("localuser");
		dsc.setPassword("localpass");
		dsc.initialConnect();
	}

	@After
	public void stop() {
		server.stop();
		DistMan.installerAccess = null;
	}

	@Test
	public void installPropGivesProductsTheirNeedsAndPlatforms() throws Exception {
		InstallerProductProps ipp = new InstallerProductProps();
		ipp.initInstallerProductProps(dsc.readInstallProps());
		String alpha = REL + "Samples/Alpha", beta = REL + "Samples/Beta";
		String[] products = ipp.getRemoteProducts();
		assertEquals(alpha, products[0]);
		assertEquals(beta, products[1]);
		assertEquals(Collections.singletonList(alpha), ipp.getDependProducts(products, beta));
		assertTrue(ipp.getDependProducts(products, alpha).isEmpty());
		assertTrue(ipp.isProductSupported(alpha, "LNXAMD64"));
		assertArrayEquals(new String[] { "Alpha-ALL-Any" }, ipp.getChildren(alpha));
		assertEquals("ALP", ipp.getProp(alpha, "sagProductCode"));
	}

	@Test
	public void errorRepliesBecomeTheirMessages() throws Exception {
		Properties old = new Properties();
		old.setProperty("minBuildNo", "300");
		old.setProperty("oldVersionURL", "http://127.0.0.1/new/");
		assertConnectFails(old, "http://127.0.0.1/new/");
		Properties outage = new Properties();
		outage.setProperty("outageStart", "1000");
		outage.setProperty("outageStop", "99999999999");
		assertConnectFails(outage, "maintenance");
	}

	private void assertConnectFails(Properties settings, String part) throws Exception {
		try {
			connect(settings);
			fail();
		} catch (DSConnectException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(part));
		}
	}
}
