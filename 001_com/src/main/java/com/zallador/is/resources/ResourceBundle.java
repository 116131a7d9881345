package com.zallador.is.resources;

import com.zallador.is.log.Message;
import com.zallador.is.log.MessageID;
import com.zallador.is.log.MessageList;
import com.wm.util.B2BListResourceBundle;

/**
 * Base class for a message resource bundle.<br><br>
 * Extend this class in order to define a new message id resource bundle inside<br>
 * your package. <br>
 */
public abstract class ResourceBundle extends B2BListResourceBundle {

  /** ID of the first message of this bundle, cached on first use */
  private MessageID id = null;

  /**
   * List with the messages added to this IO.
   *
   * @return List with the error messages this io has defined.
   */
  abstract public MessageList getMessages();

  /**
   * Returns the product group for serialization in journal calls.
   *
   * @return Product group
   */
  @Override
  public String getProdGroup() {
    // Takes the first two characters of the component, e.g. "ISPACKA" gives "IS". A component
    // shorter than two characters throws StringIndexOutOfBoundsException.
    MessageID id = getID();
    return id.getComponent().substring(0, 2);
  }

  /**
   * Returns the product component for serialization in journal calls.
   *
   * @return The product component ID
   */
  @Override
  public String getProdComponent() {
    MessageID id = getID();
    // Takes the third character, e.g. "ISPACKA" gives "P". This needs a component of at least
    // three characters.
    return id.getComponent().substring(2, 3);
  }

  /**
   * The general facility code for the journal system.
   *
   * @return The facility code.
   */
  @Override
  public int getFacility() {
    MessageID id = getID();
    return id.getMajor();
  }

  /**
   * The first message defines the bundle's id and is cached after the first call, so later list
   * changes are not reflected. An empty list throws IndexOutOfBoundsException.
   */
  private MessageID getID() {
    if (id == null) {
      MessageList messages = getMessages();
      Message msg = messages.getMessages().get(0);
      id = msg.getID();
    }
    return id;
  }


}
