package com.wm.lang.schema;

/**
 * Keys the schema components share.
 */
public interface Keys
{
}
