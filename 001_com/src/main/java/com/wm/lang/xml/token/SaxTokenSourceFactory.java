package com.wm.lang.xml.token;

import org.xml.sax.Parser;

/**
 * A SaxTokenSourceFactory supplies the SAX parsers that XML token sources read from.
 */
public abstract class SaxTokenSourceFactory {

  /**
   * Returns a parser, or null if none could be created.
   */
  public abstract Parser getParser ();
}
