/*
 * Loads a class by name on a separate thread through Class.forName with the given initialize flag
 * and loader, and can also collect its declared methods. A caller starts the thread, joins it,
 * then reads the getters, which return null when loading failed or has not finished. Failures are
 * written to the debug log and, when the errorOnMissingClass feature is enabled, also registered
 * as installer errors.
 */
package com.wm.distman.install;

import java.lang.reflect.Method;

public class GetClassThread extends Thread {

	private String name;
	private boolean initialize;	
	private ClassLoader loader;	
	private Class theClass;	
	private boolean getMethods;
	private Method[] methods;

	public GetClassThread(String cName, boolean init, ClassLoader cLoader, boolean getAllMethods) {
		name = cName;	
		initialize = init;
		loader = cLoader;
		theClass = null;
		getMethods = getAllMethods;
		methods = null;
	}
	
	public GetClassThread(String cName, boolean init, ClassLoader cLoader) {
		this(cName, init, cLoader, false);
	}

	@Override
	public void run () {
		try {
			// A failure leaves theClass null, which makes the method lookup below skip itself.
			theClass = Class.forName(name, initialize, loader);
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			DebugLog.println("GCT> Cannot load class: "+e.getMessage());
			if (DistMan.installerAccess.isFeatureEnabled("errorOnMissingClass")) {
				DistMan.installerAccess.registerError(new InstallerError("Installer", 0, "Cannot load class: "+e.getMessage()));
			}
		}
		
		// Methods are fetched only when requested and the class loaded, so methods stays null in
		// every other case, including a lookup that throws.
		if (getMethods && theClass != null) {
			try {
				methods = theClass.getDeclaredMethods();
			} catch(RuntimeException rte) {
				DebugLog.println("GCT> Cannot get declared methods: "+rte.getMessage());
				if (DistMan.installerAccess.isFeatureEnabled("errorOnMissingClass")) {
					DistMan.installerAccess.registerError(new InstallerError("Installer", 0, "Cannot get declared methods: "+rte.getMessage()));
				}
			}
		}
	}
	
	
	public Class getTheClass() {
		return theClass;
	}
	
	
	/**
	 * Returns null unless getAllMethods was true, the class loaded and the lookup succeeded; check
	 * for null before iterating.
	 */
	public Method[] getDeclaredMethods() {
		return methods;
	}
}
