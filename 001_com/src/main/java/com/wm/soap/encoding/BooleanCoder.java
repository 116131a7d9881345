package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/** 
 * BooleanCoder is used for encoding and decoding boolean values as
 * specified in the SOAP 1.1 spec.
 */
public class BooleanCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
  
  /** See ITypeCoder.isSimpleTypeCoder(). */
  public boolean isSimpleTypeCoder()
  {
    return true;
  }

  /** See ITypeCoder.isComplexTypeCoder(). */
  public boolean isComplexTypeCoder()
  {
    return false;
  }

  /** See BaseTypeCoder.getJavaClass(). */
  public Class getJavaClass()
  {
    return Boolean.class;
  }

  /** See ISimpleTypeCoder.encode(). */
  public String encode(Object data)
  {
    // A Boolean encodes as "true" or "false", never "1"; a null data value throws.
    return data.toString();
  }

  /** See ISimpleTypeCoder.decode(). */
  public Object decode(String data)
  {
    // Trimmed before matching. "1" means true; otherwise only "true" in any case is true, so "0",
    // "yes" and "" give false. Null input throws.
    data = data.trim();
    if (data.equals("1"))
    {
      return new Boolean(true);
    }
    return new Boolean(data);
  }
}
