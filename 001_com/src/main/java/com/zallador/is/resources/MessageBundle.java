package com.zallador.is.resources;

/**
 * Base class for a message resource bundle.<br><br>
 * Extend this class in order to define a new message id resource bundle inside<br>
 * your package. <br>
 */
public abstract class MessageBundle extends ResourceBundle {

  /* (non-Javadoc)
   * @see java.util.ListResourceBundle#getContents()
   */
  @Override
  public Object[][] getContents() {
    // Keys have the form major.minor, e.g. "2290.56".
    return getMessages().toMessageContents();
  }

}
