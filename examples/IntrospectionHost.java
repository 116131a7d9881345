import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

/**
 * Runs the installer's introspection bundle in Apache Felix and calls its InstallerService:
 * the installation's products, the server list, an install script, an inventory change seen
 * by an event handler, and the service gone once the bundle stops.
 *
 * usage: IntrospectionHost <installDir> <imageFile> <scriptFile> <bundle jar>...
 * (the bundle jars are started in the order given: the EventAdmin first, then the introspection bundle)
 */
public class IntrospectionHost {

	static final String SERVICE = "com.zallador.plm.sd.introspect.InstallerService";

	public static void main(String[] args) throws Exception {
		File installDir = new File(args[0]).getAbsoluteFile();
		Map<String, String> props = new HashMap<>();
		props.put("com.zallador.install.root", installDir.getPath());
		props.put("org.osgi.framework.storage", Files.createTempDirectory("felix").toString());
		props.put("org.osgi.framework.storage.clean", "onFirstInit");
		// the handler below and the EventAdmin share the event API of this class path
		props.put("org.osgi.framework.system.packages.extra", "org.osgi.service.event;version=1.4.0");
		Framework felix = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(props);
		felix.start();
		BundleContext context = felix.getBundleContext();

		CountDownLatch changed = new CountDownLatch(1);
		Hashtable<String, Object> topic = new Hashtable<>();
		topic.put(EventConstants.EVENT_TOPIC, "InventoryChangedEvent");
		context.registerService(EventHandler.class, event -> {
			System.out.println("Event: " + event.getTopic());
			changed.countDown();
		}, topic);

		Bundle introspect = null;
		for (int i = 3; i < args.length; i++) {
			introspect = context.installBundle(new File(args[i]).toURI().toString());
			introspect.start();
		}
		ServiceReference<?> ref = context.getServiceReference(SERVICE);
		Object service = context.getService(ref);

		Object ipp = call(call(service, "getInstallerAccess"), "getInstallerProductProps");
		System.out.println("Products: " + String.join(",", (String[]) call(ipp, "getLocalProducts")));
		for (String version : (String[]) call(service, "getServerSuiteVersions")) {
			for (String server : (String[]) call(service, "getServers", version)) {
				System.out.println("Server " + version + " " + server + " "
					+ call(service, "getInstallVar", "distman/install/servers/" + version + "/" + server + "/url"));
			}
		}

		Collection<String> products = Arrays.asList((String[]) call(ipp, "getLocalProducts"));
		String script = (String) call(service, "generateInstallScript", products, new File(args[1]).getAbsolutePath());
		try (FileWriter w = new FileWriter(args[2])) {
			w.write(script);
		}
		System.out.println("Script: " + args[2]);

		// an install or uninstall appends to the audit log; the service's updater reloads the products
		File audit = new File(installDir, "install/history/audit.log");
		audit.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(audit, true)) {
			w.write("introspection host " + System.currentTimeMillis() + "\n");
		}
		call(service, "sendInventoryChangeEvent");
		System.out.println("Inventory change seen: " + changed.await(30, TimeUnit.SECONDS));

		introspect.stop();
		System.out.println("Service after stop: " + context.getServiceReference(SERVICE));
		felix.stop();
		felix.waitForStop(10000);
	}

	/** calls a public method of the bundle's objects, whose classes this host does not share */
	static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
