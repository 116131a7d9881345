package com.zallador.is.resources;

/**
 * Base class for exception resource bundles.<br><br>
 * Extend this class in order to define a new  exception resource bundle inside your package. <br>
 */
public abstract class ExceptionBundle extends ResourceBundle {

  /* (non-Javadoc)
   * @see java.util.ListResourceBundle#getContents()
   */
  @Override
  public Object[][] getContents() {
    // Keys are the minor alone, the form ISException.toBundleKey looks up.
    return getMessages().toExceptionContents();
  }
}
