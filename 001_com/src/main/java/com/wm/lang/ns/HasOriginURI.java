package com.wm.lang.ns;

/**
 * A node that remembers the document (schema, WSDL) it was made from.
 */
public interface HasOriginURI
{
	String getOriginURI();

	void setOriginURI(String originURI);
}
