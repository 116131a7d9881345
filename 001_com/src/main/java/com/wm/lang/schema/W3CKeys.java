package com.wm.lang.schema;

/**
 * Names of the W3C XML Schema recommendation.
 */
public interface W3CKeys
{
	String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
	String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
}
