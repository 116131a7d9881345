package com.zallador.is.log;

import java.util.ArrayList;
import java.util.List;

/** List of messages. */
public class MessageList {

  /** List of messages */
  private final List<Message> messages = new ArrayList<Message>();

  /**
   * Return the list of messages currently defined in this list
   * @return list of messages.
   */
  public List<Message> getMessages() {
    // Returns the live list, so changes a caller makes here alter later contents and bundle ids.
    return messages;
  }

  /**
   * @param component component of the message ID
   * @param major major of the message ID
   * @param minor minor of the message ID
   * @param text text to add
   * @return the created message
   */
  public Message addMessage(String component, int major, int minor, String text) {
    // Messages are appended in call order. Duplicate ids are not rejected.
    Message msg = new Message(new MessageID(component, major, minor), text);
    messages.add(msg);
    return msg;
  }

  /**
   * Incoming messages doesn't have the same structure as resource bundle and we have to truncate the parts we want to add from the format <component>.major.minor
   * to obtain major, minor and component as string/integer values
   * @param id format <component>.major.minor
   * @param text text to add
   * @return the created message
   */
  public Message addMessage(String id, String text) {
    // Same parsing rules as MessageID(String): exactly three dot-separated parts are used, and
    // leading zeros in the numbers are dropped.
    String[] components = id.split("\\.");
    String component = components[0];
    String majorStr = components[1];
    String minorStr = components[2];
    return addMessage(component, Integer.valueOf(majorStr), Integer.valueOf(minorStr), text);
  }

  /**
   * Transforms the messages into the format used by resource bundles with keys of the form major.minor. All other fields are omitted.
   * @return array with contents
   */
  public Object[][] toMessageContents() {
    return toContents(true);
  }

  /**
   * Transforms the messages into the format used by an ExceptionList.
   * @return array with contents compatible to two dimensional array.
   */
  public Object[][] toExceptionContents() {
    return toContents(false);
  }

  /**
   * Converts the messages into key-text pairs. The key is the minor, prefixed by the major and a dot if includeMajor is set.
   * @return  This method must return a two dimensional array of objects. Each object array represents a pair of key-value.
   */
  private Object[][] toContents(boolean includeMajor) {
    // Keeps list order. An empty list yields an empty array.
    List<Object[]> contents = new ArrayList<Object[]>();
    for (Message msg: messages) {
      Object[] msgKeyText = toKeyAndText(msg, includeMajor);
      contents.add(msgKeyText);
    }
    return contents.toArray(new Object[contents.size()][]);
  }

  /**
   * With the major, 2290/56 gives key "2290.56"; without it the key is "56". Two messages sharing
   * a minor under different majors therefore get the same key when the major is left out.
   */
  private Object[] toKeyAndText(Message msg, boolean includeMajor) {
    MessageID id = msg.getID();
    StringBuilder sb = new StringBuilder();
    if (includeMajor) {
      int major = id.getMajor();
      sb.append(major).append('.');
    }
    sb.append(String.valueOf(id.getMinor()));
    return new Object[]{sb.toString(), msg.getText()};
  }
}
