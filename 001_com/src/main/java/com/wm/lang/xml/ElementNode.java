package com.wm.lang.xml;

/**
 * An element of a parsed XML document.
 */
public abstract class ElementNode extends ElementNodeBase
{
}
