package com.wm.lang.flow;

/**
 * Stands in for the Integration Server flow engine's step of a flow service, named by its
 * service and its path among the steps (such as "0/2").
 */
public class FlowElement {
	private final String service;
	private final String path;

	public FlowElement(String service, String path) {
		this.service = service;
		this.path = path;
	}

	public String toString() {
		return service + ":" + path;
	}
}
