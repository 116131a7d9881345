package com.wm.util;

import java.util.ListResourceBundle;

/**
 * B2BListResourceBundle is a convenience base class for resource bundles.
 * It adds getters for product group, component, and facility.
 */
public abstract class B2BListResourceBundle extends ListResourceBundle
{
  /**
   * Subclasses inherit component "C", group "IS" and facility -1 unless they override them.
   * getParent returns null when there is no parent bundle or it is of another class.
   */
  protected static final int EXCEPTION_BASE_NUM = 9000;

 /**
  * Returns product component of this resourceBundle.
  * Default is "C".
  *
  * @return Product Component.
  */
  public String getProdComponent()
    { return "C"; }

 /**
  * Returns product group of this resourceBundle. Default is "IS".
  *
  * @return Product Group.
  */
  public String getProdGroup()
    { return  "IS"; }

 /**
  * Returns facility of this resourceBundle.
  * Default is -1.
  *
  * @return facility
  */
  public int getFacility()
    { return  -1; }

 /**
  * Returns ResourceBundle of a known class, if there's a parent.
  *
  * @return B2BListResourceBundle
  */
  public B2BListResourceBundle getParent()
    { return (parent instanceof B2BListResourceBundle)?(B2BListResourceBundle)parent:null; }
}
