package com.wm.soap.coder;

import com.wm.util.QName;

/**
 * ArrayType describes a SOAP array: the type of its items and its dimensions.
 */
public class ArrayType
{
  private QName _itemType;
  private int[] _dimensions;

  public ArrayType(QName itemType, int[] dimensions)
  {
    _itemType = itemType;
    _dimensions = dimensions;
  }

  public QName getItemType()
  {
    return _itemType;
  }

  public int[] getDimensions()
  {
    return _dimensions;
  }
}
