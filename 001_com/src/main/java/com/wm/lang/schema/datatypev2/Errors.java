package com.wm.lang.schema.datatypev2;

/**
 * The datatypes report their errors under the codes "DT-nnn" with the
 * messages of DatatypeMessageBundle.
 */
public interface Errors
{
}
