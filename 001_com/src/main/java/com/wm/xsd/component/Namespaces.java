package com.wm.xsd.component;

import com.wm.util.Name;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages a set of XML Namespaces and their associated prefixes.
 * <p>
 * The purpose of this class is to provide a single place in which information
 * about a collection of namespaces can be stored and accessed.
 * 
 */
public class Namespaces implements Cloneable {
  /**
   * Every prefix handed out so far, kept so that no two URIs ever share a prefix.
   */
  private List _prefixes = new ArrayList();
  private Map _uriPrefixPairs = new HashMap();

  private static final Name DEFAULT_PREFIX = Name.create("ns");
  private static final Name XML = Name.create("xml");
  private static final Name XSD = Name.create("xsd");
  private static final Name XML_NAMESPACE = Name
        .create("http://www.w3.org/XML/1998/namespace");
  private static final Name XML_SCHEMA_NAMESPACE = Name
        .create("http://www.w3.org/2001/XMLSchema");

  /**
   * The xml and xsd bindings are made first, so a later put asking for "xml" or "xsd" under
   * another URI gets "xml2" or "xsd2".
   */
  Namespaces() {
    put(XML_NAMESPACE, XML);
    put(XML_SCHEMA_NAMESPACE, XSD);
  }

  public boolean contains(Name uri) {
    return _uriPrefixPairs.containsKey(uri);
  }

  /**
   * Put a new uri/prefix pair into the list of Namespaces.
   * 
   * @param uri
   * @param prefix
   * @return the existing prefix if the uri is already present, otherwise null
   */
  public Name put(Name uri, Name prefix) {
    if (uri == null) {
      return null;
    }

    // A URI that is already present keeps its first prefix. The given prefix is ignored and
    // nothing is recorded.
    if (_uriPrefixPairs.containsKey(uri)) {
      return (Name) _uriPrefixPairs.get(uri);
    }

    Name candidatePrefix = prefix;
    if (candidatePrefix == null) {
      candidatePrefix = DEFAULT_PREFIX;
    }

    // 
    // Verify that prefix is not already in list.
    // If it is, then make it unique.
    //
    final Name givenPrefix = candidatePrefix;
    // The suffix counts up from 2 on the given prefix, not on the last candidate. For example,
    // with "ns" and "ns2" taken, the result is "ns3", not "ns22".
    if (_prefixes.contains(candidatePrefix)) {
      int suffix = 2;
      candidatePrefix = Name.create(givenPrefix.toString() + suffix);
      while (_prefixes.contains(candidatePrefix)) {
        candidatePrefix = Name.create(givenPrefix.toString() + ++suffix);
      }
    }
    _prefixes.add(candidatePrefix);

    // 
    // Use the candidate prefix;
    //
    return (Name) _uriPrefixPairs.put(uri, candidatePrefix);
  }

  /**
   * Given an XML Namespace name, return its prefix.
   * <p>
   * 
   * @param uri
   * 
   */
  public Name getPrefix(Name uri) {
    if (uri == null) {
      return null;
    }
    return (Name) _uriPrefixPairs.get(uri);
  }

  /**
   *  removes an TargetNamespace from the map
   */
  public Name remove(Name uri) {
    if (uri == null) {
      return null;
    }

    // Frees the prefix so a later put can hand it out again.
    Name prefix = getPrefix(uri);
    _prefixes.remove(prefix);
    return (Name) _uriPrefixPairs.remove(uri);
  }

  public String toString() {
    return _uriPrefixPairs.toString();
  }

  public Object clone() {
    Namespaces c = null;
    try {
      c = (Namespaces) super.clone();
      // Both collections are copied so that put and remove on the copy leave this instance
      // unchanged. The Name entries themselves stay shared.
      c._prefixes = (List) (((ArrayList) _prefixes).clone());
      c._uriPrefixPairs = (Map) ((HashMap) _uriPrefixPairs).clone();
    } catch (CloneNotSupportedException e) {
      /* Cannot happen */
    }
    return c;
  }

}
