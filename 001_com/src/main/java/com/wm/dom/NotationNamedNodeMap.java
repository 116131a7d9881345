/*
 * Presents the notations of a document type as a read-only DOM NamedNodeMap over a list of String
 * arrays, each {name, publicId, systemId}. A lookup by name scans the list in order and returns
 * through item, which wraps the entry in a new NotationImpl. The modifying methods throw the
 * read-only error shared with EntityNamedNodeMap.
 */
package com.wm.dom;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.Name;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Notation;

/**
 * The notations of a document type, read from the notation table of the
 * document's token source: entries {name, publicId, systemId}.
 */
public class NotationNamedNodeMap implements NamedNodeMap {

  /**
   * Each element must be a String[] with at least three items, or the casts and index reads below
   * fail.
   */
  private ArrayList _notations;
  private Document _doc;

  public NotationNamedNodeMap(ArrayList notations, Document doc) {
    _notations = notations;
    _doc = doc;
  }

  @Override
  public Node getNamedItem(String name) {
    for (int i = 0; i < _notations.size(); i++) {
      // The first entry with the name wins when names repeat.
      if (((String[]) _notations.get(i))[0].equals(name)) {
        return item(i);
      }
    }
    return null;
  }

  @Override
  public Node setNamedItem(Node arg) {
    throw EntityNamedNodeMap.readOnly();
  }

  @Override
  public Node removeNamedItem(String name) {
    throw EntityNamedNodeMap.readOnly();
  }

  @Override
  public Node item(int index) {
    // An index out of range gives null; for example, index 3 on a list of 3 entries returns null.
    return (index >= 0 && index < _notations.size()) ? new NotationImpl((String[]) _notations.get(index)) : null;
  }

  @Override
  public int getLength() {
    return _notations.size();
  }

  @Override
  public Node getNamedItemNS(String namespaceURI, String localName) {
    // Notations have no namespace, so only a null namespaceURI is looked up, by local name.
    return (namespaceURI == null) ? getNamedItem(localName) : null;
  }

  @Override
  public Node setNamedItemNS(Node arg) {
    throw EntityNamedNodeMap.readOnly();
  }

  @Override
  public Node removeNamedItemNS(String namespaceURI, String localName) {
    throw EntityNamedNodeMap.readOnly();
  }

  /**
   * A notation declared in the DTD.
   */
  class NotationImpl extends ElementNodeBase implements Notation {
    /**
     * This is the list's own array, not a copy, so the getters see the entry as it is in the list.
     */
    private String[] _entry;

    NotationImpl(String[] entry) {
      _entry = entry;
      setOwnerDocument(_doc);
      setLocalName(Name.create(entry[0]));
    }

    @Override
    public String getPublicId() {
      return _entry[1];
    }

    @Override
    public String getSystemId() {
      return _entry[2];
    }
  }
}
