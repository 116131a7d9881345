/*
 * DOM DocumentType node built on the package's element node base. It keeps the name and the public
 * and system identifiers given at construction, and derives its entities and notations from the
 * owner Document. Both maps are built only when the document has a DTD and its tree builder's
 * token source is a WMTokenSource; otherwise they are null. Once built, a map is cached in its
 * field and returned on later calls without rechecking.
 */
package com.wm.dom;

import com.wm.lang.xml.DTD;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.DocumentTreeBuilder;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.token.EntityTable;
import com.wm.lang.xml.token.TokenSource;
import com.wm.lang.xml.token.WMTokenSource;
import com.wm.util.Name;

import java.util.ArrayList;

import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;

public class DocumentTypeImpl extends ElementNodeBase implements DocumentType {

  private String _qualifiedName;
  private String _publicId;
  private String _systemId;
  
  /**
   * Lazy caches that stay null until the owner document can supply them, so a null result is
   * retried on the next call.
   */
  private NamedNodeMap _notations;
  private NamedNodeMap _entities;
    
  /**
   *
   * @param qualifiedName the qualified name of the DocumentType Element
   * @param publicId the public identifier of an external DTD subset
   * @param systemId the system identifier of an external DTD subset
   * @param doc the Document object
   */
  public DocumentTypeImpl(String qualifiedName, String publicId, String systemId, Document doc) {
    super();
    // The owner document is set first because getEntities and getNotations read it; the local name
    // is built from the full qualified name, prefix included.
    setOwnerDocument(doc);
    setLocalName(Name.create(qualifiedName));
    
    _qualifiedName = qualifiedName;
    _publicId = publicId;
    _systemId = systemId;
  }

  @Override
  public NamedNodeMap getEntities() {
    DTD dtd = null;
    if (_entities == null) {
      Document doc = (Document)getOwnerDocument();
      if (doc != null) {
        try {
          dtd = doc.getDTD();
        } catch (WMDocumentException e) {
          // ignore, return null below
        }
        if (dtd != null) {
          // entities are only available from a WMTokenSource
          DocumentTreeBuilder tb = doc.getTreeBuilder();
          if (tb != null) {
            TokenSource ts = tb.getTokenSource();
            if (ts instanceof WMTokenSource) {
              EntityTable geTable = ((WMTokenSource)ts).getGeTable();
              if (geTable != null) {
                _entities = new EntityNamedNodeMap(geTable, doc);
              }
            }
          }        
        }
      }
    }
    return _entities;
  }

  @Override
  public String getInternalSubset() {
    return null;
  }

  @Override
  public String getName() {
    return _qualifiedName;
  }

  @Override
  public NamedNodeMap getNotations() {
    DTD dtd = null;
    if (_notations == null) {
      Document doc = (Document)getOwnerDocument();
      if (doc != null) {
        try {
          dtd = doc.getDTD();
        } catch (WMDocumentException e) {
          // ignore, return null below
        }
        if (dtd != null) {
          // notations are only available from a WMTokenSource
          DocumentTreeBuilder tb = doc.getTreeBuilder();
          if (tb != null) {
            TokenSource ts = tb.getTokenSource();
            if (ts instanceof WMTokenSource) {
              ArrayList notationList = ((WMTokenSource)ts).getNotationTable();
              if (notationList != null) {
                _notations = new NotationNamedNodeMap(notationList, doc);
              }
            }
          }
        }
      }
    }
    return _notations;
  }

  @Override
  public String getPublicId() {
    return _publicId;
  }

  @Override
  public String getSystemId() {
    return _systemId;
  }

}
