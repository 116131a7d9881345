package com.zallador.is.log;

/**
 * Class that describes a journaled message.
 * Contains an ID and the message text.
 * Instances must be immutable.
 */
public class Message {
  /** The ID of the message. */
  private final MessageID id;
  /** The message text. */
  private final String text;

  /**
   * Creates a message record.
   *
   * @param id The id of the message.
   * @param text The text of the message.
   */
  public Message(MessageID id, String text) {
    this.id = id;
    this.text = text;
  }

  /**
   * @return Returns the message id
   */
  public MessageID getID() {
    return id;
  }

  /**
   * @return The component this message lives (e.g. 'ISPACKA')
   */
  public String getComponent() {
    return id.getComponent();
  }

  /**
   * @return major (e.g. 2290)
   */
  public int getMajor() {
    return id.getMajor();
  }

  /**
   * @return minor (e.g. 1234)
   */
  public int getMinor() {
    return id.getMinor();
  }

  /**
   * Numbers are not padded: major 2290 and minor 56 give "2290.56". toFormattedString would give
   * "2290.0056" for the same values.
   */
  public String getMajorMinor() {
    StringBuilder sb = new StringBuilder();
    sb.append(getMajor()).append('.').append(getMinor());
    return sb.toString();
  }

  /**
   * @return The message text
   */
  public String getText() {
    return text;
  }

  // Shortcuts to Log

  /**
   * Logs this message as critical
   *
   * @param args parameters for message action text
   */
  public void logAsCritical(Object... args) {
    // The level is fixed by the method chosen; args fill the message's action text.
    Log.critical(this, args);
  }

  /**
   * Logs this message as error
   *
   * @param args parameters for message action text
   */
  public void logAsError(Object... args) {
    Log.error(this, args);
  }

  /**
   * Logs this message as warning
   *
   * @param args parameters for message action text
   */
  public void logAsWarn(Object... args) {
    Log.warn(this, args);
  }

  /**
   * Logs this message as information
   *
   * @param args parameters for message action text
   */
  public void logtAsInfo(Message msg, Object ... args) {
    Log.info(this, args);
  }

  /**
   * Logs this message as debug information
   *
   * @param args parameters for message action text
   */
  public void logAsDebug(Message msg, Object ... args) {
    Log.debug(this, args);
  }



}
