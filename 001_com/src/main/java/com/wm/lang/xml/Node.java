package com.wm.lang.xml;

/**
 * A node of a parsed XML document.
 */
public abstract class Node
{
}
