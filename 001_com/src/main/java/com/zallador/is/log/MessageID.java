package com.zallador.is.log;

/**
 * Class that describes a messageID
 * Instances must be immutable.
 */
public class MessageID {
  /** The component this message lives in (e.g. "ISPACKA"). */
  private final String component;
  /** The major (e.g. 2290).*/
  private final Integer major;
  /** The minor (e.g. 1). */
  private final Integer minor;

  //******************************************************************************************************************************
  // Constructors
  //******************************************************************************************************************************

  /**
   * Creates a message ID.
   *
   * @param component The component of the message (e.g. ISPACKA).
   * @param major The major (e.g. 2290)
   * @param minor The minor (e.g. 56)
   */
  public MessageID(String component, int major, int minor) {
    this.component = component;
    this.major = major;
    this.minor = minor;
  }

  /**
   * A function to convert a string formatted in the style ISPACKA.xxxx.yyyy to a MessageID
   * object.
   *
   * @param id The message id.
   */
  public MessageID(String id) {
    // The regex dot is escaped, so this splits on literal dots: "ISPACKA.2290.0056" gives major
    // 2290 and minor 56. Fewer than three parts throws ArrayIndexOutOfBoundsException. Non-numeric
    // parts throw NumberFormatException. Parts after the third are ignored.
    String[] elements = id.split("\\.");
    component = elements[0];
    major = Integer.valueOf(elements[1]);
    minor = Integer.valueOf(elements[2]);
  }

  /** The component (e.g. "ISPACKA"). */
  public String getComponent() {
    return component;
  }

  /**
   * @return major (e.g. 2290)
   */
  public int getMajor() {
    return major;
  }

  /**
   * @return minor (e.g. 1)
   */
  public int getMinor() {
    return minor;
  }

  @Override
  public String toString() {
    return toFormattedString();
  }

  /**
   * Return message ID in the standard format XXX_YY.0000.0000
   *
   * @return formated messageID
   */
  public String toFormattedString() {
    // Pads to at least four digits: 2290 and 56 give "ISPACKA.2290.0056". Values above 9999 print
    // in full.
    return String.format("%s.%04d.%04d", component, major, minor);
  }
}
