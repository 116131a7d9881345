package com.wm.lang.schema.xsd;

import java.util.Hashtable;

/**
 * The schemas packaged with a WSDL document, by target namespace. Their
 * components may be declared again by the schemas compiled alongside, which is
 * then not reported.
 */
public class XSDSourcePackagerHack
{
	public static final Hashtable<String, XSDSource> schemaMap= new Hashtable<String, XSDSource>();
}
