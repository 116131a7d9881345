package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.TextNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Locale;
import java.util.Vector;

/**
 * Validates an element or document node tree against schema element declarations, collecting
 * errors in the workspace and stopping once the workspace reports it is completed.
 */
public class NodeValidator extends Validator {

	NSSchema[]  _schemas;         // optional external nominated schemas
	boolean     _nominated;       // set to true if schemas != null	
	ElementNodeBase _node;        // the element node 
	String      _schemaDomain;    // the document domain
    /**
     * Read once when the class loads and defaults to true; any value other than "true" (case
     * ignored) turns off the check for extra root elements.
     */
    private static boolean validateMultiRoot = Boolean.valueOf(System.getProperty("watt.core.validation.multipleRoot","true")).booleanValue();
	

   /** Initialize a NodeValidator.
    * @param node        the element node
    * @param schemas     an array of optional external schemas that may be `nominated' via xsi:schemaLocation
    * @param locale      the locale of which to report the error description 
    * @param schemaDomain the contextual domain for schema resolution
    */
   NodeValidator(ElementNodeBase node, NSSchema[] schemas, Locale locale, String schemaDomain) {
      if (schemas != null) {
        Vector nominations = new Vector();
        for(int i=0; i<schemas.length; i++) {
          // Only schemas without a target namespace are kept as nominated; if none qualify,
          // _schemas stays null.
          if (schemas[i].getTargetNamespace() == null) {
            nominations.addElement(schemas[i]);
          }
        }
        int count = nominations.size();
        if (count > 0) {
            _schemas = new NSSchema[count];
            nominations.copyInto(_schemas);
        }
      }

      // Is true only when at least one schema was kept, so retrieveElementDecl never reads
      // _schemas while it is null.
      _nominated = _schemas != null && _schemas.length > 0;

      _node = node;
      _schemaDomain = schemaDomain;
      _workspace = new NodeWorkspace(node, getLocale());
   }

   /** Initialize a NodeValidator.
    * @param node        the element node
    * @param schemas     an array of optional external schemas that may be `nominated' via xsi:schemaLocation
    * @param schemaDomain the contextual domain for schema resolution
    */
   public NodeValidator(ElementNodeBase node, NSSchema[] schemas, String schemaDomain) {
      this(node, schemas, new Locale("",""), schemaDomain);
   }

   /** Initialize a NodeValidator.
    * @param node        the element node
    */
   public NodeValidator(ElementNodeBase node) {
      this(node, null, new Locale("",""), null);
   }

   /** Initialize a NodeValidator.
    * @param node        the element node
    * @param schemaDomain the contextual domain for schema resolution
    */
   public NodeValidator(ElementNodeBase node, String schemaDomain) {
      this(node, null, new Locale("",""), schemaDomain);
   }

   ////////////////////////////////////////////////////////////////////////////////
   //                         Validation Methods
   ////////////////////////////////////////////////////////////////////////////////

   /** Validates the instance of a document; i.e., a XML document that is 
    *  represented as an  interconnected object tree rooted at an element or 
    *  document node.
    *  @throws WMDocumentException 
    */
   @Override
   public IData validate() throws WMDocumentException {
      ElementNodeBase node = null;

      // For a document node, the first element is the root. Further element siblings are reported
      // as NV-022 when the document is XML and the check is on. A parser failure is recorded as
      // NV-001 and does not stop validation, and a missing root adds NV-002 and skips the tree
      // walk.
      if (_node.getNodeType() == 9) { // document node
         try {
           node = (ElementNodeBase) ((Document)_node).getFirstElement();

           if (_node.isXML() && validateMultiRoot && (null != node)) {
             Node nextNode = node.getNextSiblingWm();
             
             while (nextNode != null) {
              if (nextNode.getNodeType() == 1) { // element node
                _workspace.addError("", "", "NV-022", 
                new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_DUPLICATE_ROOT_ELEMENT, null, nextNode.getLocalName().toString()));
              }
              nextNode = nextNode.getNextSiblingWm();
             }
           }
         } catch (WMDocumentException ex) {
            _workspace.addError("", "", "NV-001", 
            new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ANGRY_PARSER, null, ex.getLocalizedMessage(getLocale())));
         } 

         if (node == null) {
            _workspace.addError("", "", "NV-002", 
            new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ROOT_EII, null));
         }
      } else {
        node = _node;
      }

      if (node != null) {
        QName name = QName.create(node.getNamespaceUri(), node.getLocalNameWm());
        WmElement ed = retrieveElementDecl(name);
        // A missing root declaration is reported but the walk still descends with a null
        // declaration, so children can still be resolved by their own names.
        if (ed == null) {
          _workspace.addError("", name.getNCName(), "NV-003", 
            new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL, null));
        }
      
        validate(node, ed, "", false);
      }

      // The buffered trace is read only in verbose mode.
      return createResult(_workspace.valid, _workspace.getErrors(), _workspace.maximumErrors, _workspace.verbose ? ((NodeWorkspace)_workspace).sb.toString() : null);
   }


   /**
    * Collects the children of node, validates node against ed, and then recurses into each child
    * element. lax is set when the parent matched a lax wildcard, so a missing declaration here is
    * not an error.
    */
   private void validate(ElementNodeBase node, WmElement ed, String locationPathContext, boolean lax) 
      throws WMDocumentException 
   {
      if (_workspace.completed) {
         return;
      }

      QName name = null;

      ComplexType ct = null;
      int mt = -1;
      WmElement cedl = null; // current child element declaration (local)
      Vector packets    = null;
      Vector textNodes = null;

      // initialize complexType's content model type if complextype is found
      if (ed != null) {
        ct = retrieveComplexType(ed, node);
        if (ct != null) { mt = ct.getContentModelType(); }
      }

      // children are collected unless the content model type is 6
      if (ct == null || mt != 6) {
        try {
          Node unknown = node.getFirstChildWm();
          
          while (unknown != null && !_workspace.completed) {
            int ntype = unknown.getNodeType();
            
            if (ntype == 1) { // element node
              ElementNodeBase eii = (ElementNode) unknown;
              name = QName.create(eii.getNamespaceUri(), eii.getLocalNameWm());

              if(packets == null) {
                packets = new Vector();
              }
              QNamePacket packet = QNamePacket.createPacket(name, (ElementNode) eii);
              packets.addElement(packet);   
              if (_workspace.verbose) {
                  System.out.println("== Current EII is " + name);
              }
  
              // If ed exists but has no complex type, neither branch runs and the child keeps a
              // null declaration.
              if (ct != null) {
                cedl = retrieveElementDecl(packet, ct);
              } else if (ed == null) { 
                cedl = retrieveElementDecl(name);
              }
              
              packet.setElementDeclaration(cedl);
            } else if (ntype == 3) { // text node
              if (textNodes == null) {
                textNodes = new Vector(2);
              }
              textNodes.addElement(unknown);
            }
            unknown = unknown.getNextSiblingWm();
          }
        } catch (WMDocumentException ex) {
          _workspace.addError(locationPathContext, node.getLocalNameWm().toString(), "NV-001",
            new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ANGRY_PARSER, null, ex.getLocalizedMessage(getLocale())));
          if (_workspace.verbose) {
            throw new WMDocumentException(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ANGRY_PARSER, null, ex.getLocalizedMessage());
          } else {
            throw new WMDocumentException(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ANGRY_PARSER, null, ex.getLocalizedMessage(getLocale()));
          }
        } catch (Exception ex) {
          _workspace.addError(locationPathContext, node.getLocalNameWm().toString(), "NV-001",
            new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ANGRY_PARSER, null, ex.getLocalizedMessage()));
          if (_workspace.verbose) {
            throw new WMDocumentException(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ANGRY_PARSER, null, ex.getLocalizedMessage());
          } else {
            throw new WMDocumentException(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ANGRY_PARSER, null, ex.getLocalizedMessage());
          }
        }
      }

      if (ed != null && !_workspace.completed)
      {
        NodeWorkspace ws = (NodeWorkspace) _workspace;
  
        // element declaration found and validation not yet completed
        QName[] qna = null;
        int     qnas = 0;

        // Child names are kept in document order with QName.END appended: 3 children give length 4
        // with qna[3] = END, and no children give just [END]. Copying packets into a QName array
        // requires QNamePacket to be a QName.
        if(packets != null) {
          qnas = packets.size();
          qna  = new QName[qnas + 1];
          packets.copyInto(qna);
        } else {
          qna = new QName[1];
        }
        qna[qnas] = QName.END;
        ws.childNames = qna;

        
        TextNode[] tnna = null;
        if (textNodes != null) {
          tnna = new TextNode[textNodes.size()];
          textNodes.copyInto(tnna);
        }
        ws.tNodes = tnna;
        
        ws.setCurrentNode(node);
  
        // Failures inside the declaration's own validation are swallowed (printed only in verbose
        // mode), so the cleanup below always runs.
        try {
          ed.validate(node, ws, locationPathContext);
        } catch (Exception ex) { 
          if (ws.verbose) ex.printStackTrace();
        }
  
        // Clears the per-node state so it does not carry into the next node validated with the
        // same workspace.
        ws.childNames = null;
        ws.attrNames  = null;
        ws.tNodes     = null;
        ws.ignoreNilValue = false;
      }

      // recursive part

      if (packets != null) {
        int ps = packets.size();
        for (int p = 0; p < ps; p++) {
          // child could have been validated as part of parent's validation
          // if no element declaration is found following `any' pattern of 
          // validation, we'll see here what the processContents' value
          // prescribes for another round of resolution

          QNamePacket packet = (QNamePacket)packets.elementAt(p);
          name = packet.getQName();

          ElementNodeBase eii = packet.getElementNode(); 

          cedl = packet.getElementDeclaration();

          boolean laxLocal = false;

          // A child matched by a wildcard follows processContents. With 1, the child is not
          // visited. With 2, a missing declaration switches the child to lax. Any other value with
          // a missing declaration reports NV-003 and the child is not descended into.
          if (packet.isMatchedByAny()) {
            int processContents = packet.getProcessContents();
  
            if (processContents == 1) { // skip
              continue;  
            } else {

              // The wildcard may not have set a declaration, so fall back to a global lookup by
              // name.
              if (cedl == null) { cedl =  retrieveElementDecl(name); }

              if (processContents == 2) { // lax
                if (cedl == null) {
                  laxLocal = true;
                }
              } else if (cedl == null) {
                _workspace.addError(locationPathContext +"/" + node.getLocalNameWm().toString(), name.getNCName(), "NV-003",
                new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL, null));
                continue; 
              } 
            }
          } else {
            // A missing declaration is an error only outside lax mode, and only when schemas were
            // nominated or the child has a namespace. A no-namespace child with nothing nominated
            // passes silently. The child is still descended into either way.
            if (!lax && cedl == null && (_nominated || name.getNamespace() != null)) {
              _workspace.addError(locationPathContext + "/" + node.getLocalNameWm().toString(), name.getNCName(), "NV-003", 
                new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL, null));
            }
            if (lax && cedl == null) {
              laxLocal = true;
            }
          }

          // The path grows by the parent's local name: a child "b" of root "a" is validated with
          // context "/a".
          validate(eii, cedl, locationPathContext + "/" + node.getLocalNameWm().toString(), laxLocal);
        }
     }
        
   } // validate()
   
	
   /** Retrieves the element declaration for the named element based on the view
    *  of the resolvable schemas. 
    *  Element declarations could be returned from different scopes based on the
    *  presence of external resolvable schemas, whether node has nominated schemas
    *  and the namespace of the element itself.
    *  @param name  the qname of the element 
    */
   private WmElement retrieveElementDecl(QName name) {
      String URI = name.getNamespace();
      
      NSName[] nodes = null;
      // Bits are 4 for a namespace, 2 for nominated schemas, and 1 for at least one resolved
      // schema. For example, namespaced, not nominated and resolved gives 5, which maps to
      // FROM_RESOLVED_SCHEMA. Unnamespaced names can only come from nominated schemas.
      int action = URI != null ? 0x4 : 0;
      action += _nominated ? 0x2 : 0;
      
      if (URI != null) {
        nodes = SchemaRegistry.resolve(URI, _schemaDomain);
        action += nodes != null && nodes.length > 0 ? 1 : 0;
      }

      switch(_retrieveFrom[action]) {
      case FROM_NOMINATED_SCHEMA:
        // The first nominated schema that contains the local name wins, so array order decides
        // between duplicates.
        for(int i=0; i<_schemas.length; i++) {
          if (_schemas[i].containsElement(name.getNCName())) {
             return _schemas[i].getElement(name.getNCName());
          }
        }
        return null;
      case FROM_RESOLVED_SCHEMA:
        for(int i=0; i<nodes.length; i++) {
           // Nodes that are not schemas are skipped, and the first resolved schema that contains
           // the name wins.
           NSNode node = _ns.getNode(nodes[i]);
           if (node != null && node.getNodeTypeObj().equals(NSSchema.TYPE)) {
              Schema schema = (Schema)node;
              if (schema.containsElement(name.getNCName())) {
                 return schema.getElement(name.getNCName());
              }
           }
        }
        return null;
      default:
        return null;
      }
   }
   
   /**
    * DO_NOTHING has no case of its own and ends in the default branch, returning null.
    */
   private static final int   DO_NOTHING = 0x1;
   private static final int   FROM_NOMINATED_SCHEMA = 0x2;
   private static final int   FROM_RESOLVED_SCHEMA = 0x3;
   
   private static final int[] _retrieveFrom = {
			       DO_NOTHING,                  // ns=no, nominated=no resolved=no 
                       DO_NOTHING,                  // ns=no, nominated=no resolved=yes 
                       FROM_NOMINATED_SCHEMA,       // ns=no, nominated=yes resolved=no
                       FROM_NOMINATED_SCHEMA,       // ns=no, nominated=yes resolved=yes 
                       DO_NOTHING,                  // ns=yes, nominated=no resolved=no 
                       FROM_RESOLVED_SCHEMA,        // ns=yes, nominated=no resolved=yes 
                       DO_NOTHING,                  // ns=yes, nominated=yes resolved=no
                       FROM_RESOLVED_SCHEMA         // ns=yes, nominated=yes resolved=yes
                    };  
			      
   /** Retrieves the element declaration for the named element based on the given
    *  packet that holds the data of the element and the complex type to which
    *  the element belongs to. Notice that although the ct is of the parent complextype
    *  the element declaration found could be belonging to another complextype anywhere
    *  in the resolution scope.
    *  @param packet  a wrapper for the element node and its qname and element decl
    *  @param ct      the complextype that is in context of the parent element
    */
   private WmElement retrieveElementDecl(QNamePacket packet, ComplexType ct) {
      // The parent's complex type is tried first. Otherwise, a global declaration is accepted only
      // if one of the names it may substitute for is declared in ct.
      QName name  = packet.getQName();
      WmElement edl = ct.getElement(name);
     
      if (edl != null) {
        return edl;
      }
      
      edl = retrieveElementDecl(name);
      
      if (edl == null) { 
        return null; 
      }
      
      // A global declaration with no substitution set cannot stand in for anything in ct.
      HashSet hs = edl.getSubstitutableFor();
      if (hs == null) {
        return null;
      }
      
      WmElement equivEdl = null;
      QName qn   = null;
      
      // When several substitutable names are declared in ct, the set's iteration order picks which
      // one is used.
      for(Iterator it = hs.iterator(); it.hasNext(); ) {
        qn = (QName) it.next(); 
        equivEdl = ct.getElement(qn);
        if (equivEdl != null) {
          break;
        }
      }
      if (equivEdl == null) {
        return null;
      }
      
      // set the name of the node to that of the substituted element
      packet.setQName(qn);
      return edl; 
   }

   /** Retrieves a complex type based on whether xsi:type is found and a nominated schema unit can 
    *  be resolved. The nominated schema unit must have a target namespace that maps to the
    *  xsi:type's value.
    *  @param ed the element declaration
    *  @param node the instance node of the element
    */
   ComplexType retrieveComplexType(WmElement ed, ElementNodeBase node) {
      String tref = Util.retrieveXSIType(node);

      TypeDef type = (TypeDef) ed.getType();     
      // Type kind 2 marks a complex type; for a simple type this yields null.
      ComplexType ct = type != null && type.getType() == 2 ? (ComplexType) type : null;     

      if (tref == null) { 
        return ct;
      }

      // Without xsi:type, the declared complex type is used as is. With xsi:type, only a proxy
      // type may be overridden; otherwise null is returned and the node is validated without a
      // complex type.
      if (type == null || !type.isProxy()) {
        return null;
      }
      
      QName tname = null;
      try {
        tname = QName.computeQName(tref, node); 
      } catch (Exception ex) {
         // An xsi:type value that cannot be turned into a QName gives no complex type rather than
         // an error.
         return null;
      }         

      // the xsi:type was found, attempt to resolve the new type  
      ct = WmComplexType.create(tname);
      ct.setOwner(ed.getOwner());

      // The named type must exist in the owner's scope, or no complex type is used.
      if (!((WmComplexTypeRef)ct).targetExists()) {
          return null;
      }
      
      return ct;
   }
   
   /**
    * Nil handling cannot be configured here; getAcceptNil always reports true.
    */
   public void setAcceptNil(boolean treatNilAsError) {
      // do nothing, nil is always accepted as valid.
   }

   public boolean getAcceptNil() {
      return true;
   }
}
