package com.wm.soap.coder;

import java.lang.reflect.Array;

/**
 * BaseTypeCoder is an abstract class providing default functionality for type coders.
 */
public abstract class BaseTypeCoder
{
  /** Returns exact type this coder is handling. */
  public abstract Class getJavaClass();

  /** Create array of type this coder is handling. */
  public Object createArray (int[] dimensions)
  {
    // createArray() returns null if no array can be created
    Object array = null;
    // Array.newInstance rejects a void element type, an empty or over-long dimensions array and
    // any negative size; each of these yields null here.
    try
    {
      array = Array.newInstance(getJavaClass(), dimensions);
    }
    catch (IllegalArgumentException e)
    {
    }
    catch (NegativeArraySizeException e)
    {
    }
    return array;
  }
}
