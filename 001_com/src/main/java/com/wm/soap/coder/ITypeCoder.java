package com.wm.soap.coder;

/**
 * TypeCoder is the parent interface for type coders.  SimpleTypeCoder and
 * ComplexTypeCoder methods are further described in their representative headers.
 */
public interface ITypeCoder
{ 
  /** True if this is a ISimpleTypeCoder.  False otherwise. */
  public boolean isSimpleTypeCoder();

  /** True if this is a IComplexTypeCoder.  False otherwise. */
  public boolean isComplexTypeCoder();

  /** Create array of the type that this handles. */
  public Object createArray (int[] dimensions);

  /** Returns the exact type this handles. */
  public Class getJavaClass();
}
