package com.wm.soap.coder;

/**
 * Constants of the SOAP coders.
 */
public class SoapConstants
{
  /** Type name written for values that have no type; null writes no xsi:type for them. */
  public static final String ANONYMOUS = null;
}
