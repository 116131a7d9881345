package com.wm.soap.coder;

/**
 * ISimpleTypeCoder encodes values of a simple type to text and decodes them back.
 */
public interface ISimpleTypeCoder extends ITypeCoder
{
  /** Returns the text form of the value. */
  public String encode(Object data);

  /** Returns the value the text stands for. */
  public Object decode(String data);
}
