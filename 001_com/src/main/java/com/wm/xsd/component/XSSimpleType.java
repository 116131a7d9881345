package com.wm.xsd.component;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

public class XSSimpleType extends XSTypeDefinition {
  private SimpleType _simpleType;
  private boolean _fromSimpleContent;

  /**
   * The type name is taken from the simple type itself; the other constructor lets the caller
   * supply a different name.
   */
  XSSimpleType(SimpleType simpleType) {
    super(simpleType.getQName());
    _simpleType = simpleType;
  }

  XSSimpleType(QName name, SimpleType simpleType) {
    super(name);
    _simpleType = simpleType;
  }

  /**
   * Returns <code>false</code>. An XSSimpleType is a definition.
   * 
   * @return boolean <code>false</code>
   */
  public boolean isReference() {
    return false;
  }

  /**
   * Set whether the XSSimpleType was created from a simple content definition.
   */
  public void setFromSimpleContent(boolean flag) {
    _fromSimpleContent = flag;
  }

  /**
   * Returns whether the XSSimpleType was created from a simple content
   * definition of a complex type.
   * 
   * @return boolean <code>true</code> if the XSSimpleType was created from a
   *         complex type definition.
   */
  public boolean isFromSimpleContent() {
    return _fromSimpleContent;
  }

  public SimpleType getSimpleType() {
    return _simpleType;
  }

  public void setName(QName name) {
    _name = name;
  }

  /**
   * Return the edge of the XSSimpleType.
   * 
   * @return XSNode[] edges of the XSTypeDefinition
   */
  public XSNode[] edges() {

    // The array always has exactly one slot. With no simple type, that slot stays null.
    XSNode[] edges = new XSNode[1];

    if (_simpleType != null) {
      String version = _simpleType.getVersion();
      // Only "dtVersion2" selects the datatypev2 Datatype. Any other version is cast to the older
      // Datatype class and fails with ClassCastException if the object is not one.
      if (version.equals("dtVersion2")) {
        edges[0] = (Datatype) _simpleType;
      } else {
        edges[0] = (com.wm.lang.schema.datatype.Datatype) _simpleType;
      }
    }

    return edges;

  }
}
