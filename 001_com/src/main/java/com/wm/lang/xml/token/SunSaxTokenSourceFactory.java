package com.wm.lang.xml.token;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Parser;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderAdapter;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A SunSaxTokenSourceFactory creates Sun SAX Parsers.
 */
public class SunSaxTokenSourceFactory extends SaxTokenSourceFactory {
  boolean validating;
  
  /**
   * Creates an instance of SunSaxTokenSourceFactory.
   *
   */
   
  public SunSaxTokenSourceFactory (boolean validating) {
     this.validating = validating;
  }
  /**
   * Returns a SaxParser instance.
   *
   * @return A SaxParser instance, or null if none could be created.
   */
  public Parser getParser () {
    Parser parser = null;
    try {    
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setValidating(validating);
      // External general and parameter entities are turned off on both paths, so documents cannot
      // pull in outside content through entity references.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // The external DTD is skipped only when not validating, since validation needs the DTD.
      if (!validating) {
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      SAXParser saxparser = factory.newSAXParser();
      parser = saxparser.getParser();
      
    }
    catch (Throwable t) {
      // Any failure above, including a parser that rejects one of the features, falls through to
      // the SAX2 default reader, wrapped to expose the SAX1 Parser interface.
      try {
        XMLReader reader = XMLReaderFactory.createXMLReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser = new XMLReaderAdapter(reader);
      } catch (Throwable tt) {
        // no parser available; null is returned
      }
    }
    // Null when neither path produced a parser; callers must check.
    return parser;
  }
}
