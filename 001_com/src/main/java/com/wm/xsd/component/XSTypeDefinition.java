package com.wm.xsd.component;

import com.wm.util.QName;
import com.wm.xsd.graph.XSNonTerminal;

/**
 * A type definition of the schema component graph, known by its name.
 */
public abstract class XSTypeDefinition implements XSNonTerminal {
  protected QName _name;

  XSTypeDefinition(QName name) {
    _name = name;
  }

  /**
   * Returns whether this is a reference to a definition made elsewhere.
   */
  public abstract boolean isReference();

  public boolean isTerminal() {
    return false;
  }
}
