/*
 * Presents the general entities of a document type as a read-only DOM NamedNodeMap over an
 * EntityTable. Each lookup by name or index builds a new EntityImpl, so two calls never return the
 * same node object. The entity node holds only its name and reads its text, public id, system id
 * and notation name from the table when asked. The four set and remove methods all throw
 * NO_MODIFICATION_ALLOWED_ERR.
 */
package com.wm.dom;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.token.EntityTable;
import com.wm.util.Name;

import org.w3c.dom.DOMException;
import org.w3c.dom.Entity;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The general entities of a document type, read from the entity table of the
 * document's token source.
 */
public class EntityNamedNodeMap implements NamedNodeMap {

  private EntityTable _table;
  private Document _doc;

  public EntityNamedNodeMap(EntityTable table, Document doc) {
    _table = table;
    _doc = doc;
  }

  /**
   * NotationNamedNodeMap uses this too, so both maps report the same read-only error.
   */
  static DOMException readOnly() {
    return new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "The document type is read-only");
  }

  @Override
  public Node getNamedItem(String name) {
    // A name the table lacks gives null, which is how a NamedNodeMap reports a missing item.
    return _table.contains(name) ? new EntityImpl(name) : null;
  }

  @Override
  public Node setNamedItem(Node arg) {
    throw readOnly();
  }

  @Override
  public Node removeNamedItem(String name) {
    throw readOnly();
  }

  @Override
  public Node item(int index) {
    String name = _table.getName(index);
    // When the table has no name for the index, the result is null rather than a node.
    return (name == null) ? null : new EntityImpl(name);
  }

  @Override
  public int getLength() {
    return _table.size();
  }

  @Override
  public Node getNamedItemNS(String namespaceURI, String localName) {
    // Entities have no namespace. Only a null namespaceURI finds a match, by local name; any other
    // URI gives null.
    return (namespaceURI == null) ? getNamedItem(localName) : null;
  }

  @Override
  public Node setNamedItemNS(Node arg) {
    throw readOnly();
  }

  @Override
  public Node removeNamedItemNS(String namespaceURI, String localName) {
    throw readOnly();
  }

  /**
   * An entity declared in the DTD.
   */
  class EntityImpl extends ElementNodeBase implements Entity {

    EntityImpl(String name) {
      // The owner document and local name are stored in the base class, and the getters below look
      // up the table by that local name.
      setOwnerDocument(_doc);
      setLocalName(Name.create(name));
    }

    @Override
    public String getTextContent() {
      return _table.getValue(getLocalName());
    }

    @Override
    public String getPublicId() {
      return _table.getPublicId(getLocalName());
    }

    @Override
    public String getSystemId() {
      return _table.getSystemId(getLocalName());
    }

    @Override
    public String getNotationName() {
      return _table.getNotationName(getLocalName());
    }

    @Override
    public String getInputEncoding() {
      // Entities keep no encoding or version information, so this getter and the two after it
      // return null.
      return null;
    }

    @Override
    public String getXmlEncoding() {
      return null;
    }

    @Override
    public String getXmlVersion() {
      return null;
    }
  }
}
