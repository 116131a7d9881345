package com.wm.util.lifecycle;

/**
 * Told when the server shuts down, to release what it holds.
 */
public interface LifecycleListener {

	void shutdown();
}
