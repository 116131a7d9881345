/*
 * Tests introspection of an installation. A product record for Alpha is written into a temporary
 * installation, then three readers must each report it: an OSGi bundle in Felix, the introspection
 * tool and the -queryInstall switch. Child JVMs run through ChildJava with the temporary folder as
 * home and temp dir. The bundle jar is taken from a path relative to the working directory.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

public class IntrospectionTest {

	/**
	 * Serves both as the record's product value and as the prefix of its property keys. BUNDLE
	 * only resolves when the tests run where target holds the built jar.
	 */
	static final String ALPHA = "e2ei/11/WIR_10.11/Samples/Alpha";
	static final String BUNDLE = "target/com.zallador.plm.sd.introspect.jar";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** an installation holding the product record that the install writes for Alpha */
	private File installation() throws Exception {
		// The product file is a flat key list. The product key names the path, and each node below
		// it gives its children and props, so AlphaCore's version 10.11.0.0.1 sits two levels
		// under the product. install/bms is created empty alongside it.
		File dir = tmp.newFolder("inst");
		new File(dir, "install/bms").mkdirs();
		new File(dir, "install/products").mkdirs();
		String p = ALPHA + "/";
		Files.write(new File(dir, "install/products/Alpha.prop").toPath(), Arrays.asList("", "product=" + ALPHA, "",
			p + "children=Alpha-ALL-Any", p + "props=displayName,sagProductCode", p + "props/displayName=Alpha.displayName",
			p + "props/sagProductCode=ALP", p + "Alpha-ALL-Any/children=AlphaCore", p + "Alpha-ALL-Any/AlphaCore/props=version",
			p + "Alpha-ALL-Any/AlphaCore/props/version=10.11.0.0.1"));
		return dir;
	}

	/** runs java in a child process; os.arch=i386 lets the installer take this machine, whose processor it does
	    not know, as LNX (on x86_64 it still sees LNXAMD64) where no -fakePlatform switch reaches it */
	private ChildJava java(String cp, String... args) throws Exception {
		// The os.arch setting is placed before -cp, so it is a JVM option and not an argument to
		// the main class.
		List<String> a = new ArrayList<String>(Arrays.asList("-Dos.arch=i386", "-cp", cp));
		a.addAll(Arrays.asList(args));
		return new ChildJava(tmp.getRoot(), "", a.toArray(new String[0]));
	}

	/**
	 * Finds a dependency jar by a substring of its class path entry; the first match wins. A
	 * missing jar fails the test with IllegalStateException.
	 */
	private static String jarOf(String name) {
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
			if (e.contains(name)) return e;
		throw new IllegalStateException(name + " not on the class path");
	}

	@Test
	public void bundleInFelixServesProductsServersScriptAndInventoryChanges() throws Exception {
		// Launches a host source file directly with java, with Felix and Event Admin on the class
		// path. Its arguments are the installation, the image, the script to write, the Event
		// Admin jar and the bundle.
		File dir = installation();
		File script = new File(tmp.getRoot(), "provision.script");
		File image = new File(tmp.getRoot(), "image.zip");
		String eventAdmin = jarOf("org.apache.felix.eventadmin");
		String out = java(jarOf("org.apache.felix.framework") + File.pathSeparator + eventAdmin,
			"../examples/IntrospectionHost.java", dir.getPath(), image.getPath(), script.getPath(), eventAdmin, BUNDLE).out;
		// Each expected line ends in a newline, so a longer product or server line cannot match as
		// a prefix.
		assertTrue(out, out.contains("Products: " + ALPHA + "\n"));
		assertTrue(out, out.contains("Server 10.11 local http://127.0.0.1:8085/cgi-bin/dataserveLOCAL.cgi\n"));
		assertTrue(out, out.contains("Event: InventoryChangedEvent\nInventory change seen: true\n"));
		assertTrue(out, out.contains("Service after stop: null\n"));
		// The bundle writes a provisioning script that names the product and accepts the license.
		String text = new String(Files.readAllBytes(script.toPath()), "UTF-8");
		assertTrue(text, text.contains("InstallProducts=" + ALPHA) && text.contains("LicenseAgree=Accept"));

		// the silent install takes the script and goes on to read its image
		out = java(System.getProperty("java.class.path"), "com.wm.distman.install.DistManInstallMain", "-console",
			"-fakePlatform", "LNXAMD64", "-readScript", script.getPath()).out;
		// The image file was never created, so this message shows the script was read as far as
		// the image step.
		assertTrue(out, out.contains("The image " + image + " cannot be read."));
	}

	@Test
	public void bundleWithoutInstallRootDoesNotStart() throws Exception {
		Map<String, String> props = new HashMap<String, String>();
		// Storage goes into a fresh temp folder, so the framework starts empty. The factory is the
		// first one ServiceLoader finds.
		props.put("org.osgi.framework.storage", tmp.newFolder("felix").getPath());
		Framework felix = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(props);
		felix.start();
		try {
			// Event Admin is started before the bundle. props sets no install root, so the
			// bundle's start must throw, and its cause must name the missing property.
			felix.getBundleContext().installBundle(new File(jarOf("org.apache.felix.eventadmin")).toURI().toString()).start();
			Bundle b = felix.getBundleContext().installBundle(new File(BUNDLE).toURI().toString());
			try {
				b.start();
				fail("started");
			} catch (BundleException e) {
				assertEquals("Missing configuration property com.zallador.install.root.", e.getCause().getMessage());
			}
		} finally {
			// Stops the framework and waits up to 10 seconds in finally, so it does not outlive a
			// failing test.
			felix.stop();
			felix.waitForStop(10000);
		}
	}

	@Test
	public void introspectionToolLogsAndPrintsTheProducts() throws Exception {
		File dir = installation();
		// The tool's output must be exactly the product path and a newline, and it must leave a
		// non-empty log in the installation.
		String out = java(System.getProperty("java.class.path"), "com.wm.distman.install.InstallerAccessIntrospection",
			dir.getPath()).out;
		assertEquals(out, ALPHA + "\n", out);
		assertTrue(new File(dir, "introspectLog.txt").length() > 0);
	}

	@Test
	public void queryInstallListsRegisteredInstallationsAndTheirProducts() throws Exception {
		File dir = installation();
		// The child's user.home is the temp root, so this .sagconf.xml is the one read.
		// Environment 2 points at a missing path and is left out of the listing.
		Files.write(new File(tmp.getRoot(), ".sagconf.xml").toPath(), Arrays.asList("<sagconf><environment id=\"1\"><path>"
			+ dir + "</path></environment><environment id=\"2\"><path>/nonexistent</path></environment></sagconf>"));
		String cp = System.getProperty("java.class.path");
		String main = "com.wm.distman.install.DistManInstallMain";
		assertEquals("1," + dir + "\n", java(cp, main, "-console", "-fakePlatform", "LNXAMD64", "-queryInstall").out);
		// With a directory given, -queryInstall prints the product path, product code, version,
		// component and component version. Both versions here equal AlphaCore's 10.11.0.0.1.
		assertEquals(ALPHA + ",ALP,10.11.0.0.1,AlphaCore,10.11.0.0.1\n",
			java(cp, main, "-console", "-fakePlatform", "LNXAMD64", "-queryInstall", dir.getPath()).out);
	}

	@Test
	public void startMenuBatchEndsAsOffWindows() throws Exception {
		File dir = installation();
		File batch = tmp.newFile("startmenu.batch");
		ChildJava r = java(System.getProperty("java.class.path"), "com.wm.distman.install.DistManInstallMain", "-console",
			"-fakePlatform", "LNXAMD64", "-startMenuBatch", batch.getPath(), "-installDir", dir.getPath());
		// On the faked Linux platform the start menu helper is unsupported, so the run exits with
		// 1 and prints the stack trace.
		assertEquals(1, r.exit);
		assertTrue(r.out, r.out.contains("java.lang.UnsupportedOperationException\n\tat com.wm.distman.install.StartMenuHelperFactory"));
	}
}
