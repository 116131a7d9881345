package com.wm.xsd.graph;

/**
 * A node of the graph of schema components.
 */
public interface XSNode
{
	/** The nodes this node leads to. */
	XSNode[] edges();

	/** True if the node is atomic and has no parts of its own. */
	boolean isTerminal();
}
