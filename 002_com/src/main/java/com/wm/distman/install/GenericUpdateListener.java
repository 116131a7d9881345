package com.wm.distman.install;

/**
 * Receives the generic update events sent through
 * IInstallerAccess.sendGenericUpdateEvent for the type it registered for.
 */
public interface GenericUpdateListener {

	/**
	 * Called with each event sent for the type this listener registered for.
	 */
	public void actionPerformed(GenericUpdateEvent event);
}
