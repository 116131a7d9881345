package com.wm.app.b2b.server.debugger;

/**
 * Stands in for the Integration Server flow debugger's breakpoint: a step of a flow service,
 * named by the service and the step's path among the steps (such as "0/2"), and whether the
 * step is a MAP step.
 */
public class BreakPoint {
	private final String service;
	private final String path;
	private final boolean map;

	public BreakPoint(String service, String path, boolean map) {
		this.service = service;
		this.path = path;
		this.map = map;
	}

	public boolean isMap() {
		return map;
	}

	public boolean equals(Object o) {
		return o instanceof BreakPoint && ((BreakPoint) o).service.equals(service) && ((BreakPoint) o).path.equals(path);
	}

	public int hashCode() {
		return service.hashCode() * 31 + path.hashCode();
	}

	public String toString() {
		return service + ":" + path;
	}
}
