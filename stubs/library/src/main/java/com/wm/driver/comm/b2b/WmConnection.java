// Stand-in for the Integration Server client connection: a small local namespace, for this machine only.
package com.wm.driver.comm.b2b;

import com.wm.app.b2b.client.ServiceException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stands in for the Integration Server client connection. It holds a small local
 * namespace (the node data that putNode/makeNode stored, by node name, and the
 * packages they name) and answers the wm.server.ns and wm.server.schema calls a
 * namespace browser makes from it. Pipelines are maps of their top-level keys; node
 * data is kept as it was given. A new namespace holds the package "Default"; one namespace
 * is kept per server address.
 */
public class WmConnection {
	private static final Map<String, WmConnection> servers = new LinkedHashMap<>();

	private final Map<String, Map<String, Object>> nodes = new TreeMap<>();
	private final TreeSet<String> packages = new TreeSet<>(java.util.Collections.singleton("Default"));

	/** The connection to the namespace of the server, which must be this machine. */
	public static synchronized WmConnection open(String server) throws ServiceException {
		String host = server == null ? "" : server.replaceAll(":\\d+$", "");
		if (!host.equals("localhost") && !host.equals("127.0.0.1")) {
			throw new ServiceException("Unknown server: " + server);
		}
		return servers.computeIfAbsent(server, s -> new WmConnection());
	}

	public synchronized Map<String, Object> invoke(String ifc, String svc, Map<String, Object> in) throws ServiceException {
		String name = ifc + ":" + svc;
		Map<String, Object> out = new LinkedHashMap<>();
		switch (name) {
		case "wm.server.ns:getNode":
			String n0 = str(in, "name");
			Map<String, Object> node = nodes.get(n0);
			if (node != null) {
				out.put("node", new LinkedHashMap<>(node));
			} else if (nodes.keySet().stream().anyMatch(k -> k.startsWith(n0 + ":") || k.startsWith(n0 + "."))) {
				out.put("node", row("node_nsName", n0, "node_type", "interface"));
			}
			break;
		case "wm.server.ns:getNodes":
		case "wm.server.ns:getNodeList":
			out.put(name.endsWith("List") ? "nodeList" : "nodes", children(str(in, "interface"), str(in, "package")));
			break;
		case "wm.server.ns:getEnabledPackages":
			List<Map<String, Object>> pkgs = new ArrayList<>();
			for (String p : packages) {
				pkgs.add(row("pkg_name", p));
			}
			out.put("packages", pkgs.toArray(new Map[0]));
			break;
		case "wm.server.ns:nodeExists":
			out.put("status", String.valueOf(nodes.containsKey(str(in, "service"))));
			break;
		case "wm.server.ns:makeNode":
		case "wm.server.ns:putNode":
			String n = str(in, "node_nsName");
			if (n == null || (svc.equals("makeNode") && nodes.containsKey(n))) {
				throw new ServiceException("Cannot " + svc + " " + n);
			}
			Map<String, Object> data = new LinkedHashMap<>(in);
			data.remove("LOCK_REQUIRED");
			data.remove("UNLOCK_REQUIRED");
			nodes.put(n, data);
			if (str(in, "node_pkg") != null) {
				packages.add(str(in, "node_pkg"));
			}
			break;
		case "wm.server.ns:deleteNode":
			if (nodes.remove(str(in, "node_nsName")) == null) {
				throw new ServiceException("No node " + str(in, "node_nsName"));
			}
			break;
		case "wm.server.schema:getRegistry":
			break;
		default:
			throw new ServiceException("Unknown service: " + name);
		}
		return out;
	}

	/** The nodes directly in the folder (null: the top), with the subfolders as interface nodes. */
	private Map[] children(String folder, String pkg) {
		Map<String, Map<String, Object>> list = new TreeMap<>();
		String prefix = folder == null ? "" : folder + ".";
		for (Map.Entry<String, Map<String, Object>> e : nodes.entrySet()) {
			String full = e.getKey();
			int c = full.lastIndexOf(':');
			String ifcName = c < 0 ? null : full.substring(0, c);
			if (pkg != null && !pkg.equals(str(e.getValue(), "node_pkg"))) {
				continue;
			}
			if (ifcName != null && ifcName.equals(folder)) {
				list.put(full, e.getValue());
			} else if (ifcName != null && ifcName.startsWith(prefix)) {
				String rest = ifcName.substring(prefix.length());
				String sub = prefix + (rest.indexOf('.') < 0 ? rest : rest.substring(0, rest.indexOf('.')));
				list.putIfAbsent(sub, row("node_nsName", sub, "node_type", "interface", "node_pkg", str(e.getValue(), "node_pkg")));
			}
		}
		return list.values().toArray(new Map[0]);
	}

	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String str(Map<String, Object> m, String key) {
		Object o = m == null ? null : m.get(key);
		return o == null ? null : o.toString();
	}
}
