package com.wm.lang.xml;

/**
 * The base of the document nodes that carry a DOM view: elements, documents
 * and document types. Prefixes and attributes are read through the DOM.
 */
public abstract class ElementNodeBase extends Node implements org.w3c.dom.Node
{
}
