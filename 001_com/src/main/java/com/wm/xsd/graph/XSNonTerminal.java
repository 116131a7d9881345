package com.wm.xsd.graph;

/**
 * A schema component made of other components.
 */
public interface XSNonTerminal extends XSNode
{
}
