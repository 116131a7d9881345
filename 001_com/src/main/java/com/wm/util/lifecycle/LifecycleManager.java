/*
 * Keeps a static listener list and installs a single shutdown hook on the first registration; the
 * hook snapshots and clears the list, then calls each listener outside the lock.
 */
package com.wm.util.lifecycle;

import java.util.ArrayList;

/**
 * Calls the registered listeners when the virtual machine shuts down.
 */
public class LifecycleManager {

	private static final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();
	private static boolean hooked;

	public static synchronized void registerLifecycleListener(LifecycleListener l) {
		listeners.add(l);
		if (!hooked) {
			hooked = true;
			Runtime.getRuntime().addShutdownHook(new Thread("LifecycleManager") {
				public void run() {
					shutdown();
				}
			});
		}
	}

	public static synchronized void unregisterLifecycleListener(LifecycleListener l) {
		listeners.remove(l);
	}

	static void shutdown() {
		LifecycleListener[] ls;
		synchronized (LifecycleManager.class) {
			// Clearing here means a listener gets at most one shutdown call, even if it was
			// registered twice.
			ls = listeners.toArray(new LifecycleListener[listeners.size()]);
			listeners.clear();
		}
		for (LifecycleListener l : ls) {
			l.shutdown();
		}
	}
}
