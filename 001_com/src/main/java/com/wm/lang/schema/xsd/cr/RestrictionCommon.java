/*
 * Translates an XSD restriction that names its base in a `base` attribute, keeping the base
 * definition and the restriction's own children in separate Spaces and then reconciling them into
 * the parent Space. translateC handles complex content. It resolves the base through
 * processBaseDefinition, then checks each restricted attribute against the base's attributes.
 * Plain attributes are merged with merge, wildcard ones are narrowed with applyRestriction, and
 * prohibited ones are removed. The surviving base attributes, type hierarchy and type are then
 * copied into the parent. Wildcard namespace checks combine the ACTION table with isRestrictive,
 * subclasses supply createSimpleType for base names, and validation problems are recorded on the
 * workspace under XSDC codes.
 */
package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.Any;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Vector;

public abstract class RestrictionCommon extends Expression
{
  /***************************************************************************
   * Static Members                                                          *
   ***************************************************************************/

  static final int PASS_THRU = 0;
  /**
   * Codes stored in ACTION: PASS_IF accepts the derived wildcard only when isRestrictive agrees,
   * and ERROR rejects it outright.
   */
  static final int PASS_IF = 1;
  static final int ERROR = 2;

  /***************************************************************************
   * Protected methods                                                       *
   ***************************************************************************/

  protected void processBaseDefinition(String base, ElementNode node,
    XSDWorkspace workspace, Space space, String baseIdentifier)
    throws WMDocumentException
   {
    // Resolves base to a qualified name and takes one of four paths. A type with abstraction type
    // 1, or a built-in name, is built through createSimpleType. A type with abstraction type 2 is
    // translated in place into space. A name in ANY_TYPE_NAMES is only recorded in the hierarchy.
    // Anything else is reported as XSDC-005 and leaves space untouched.
    QName baseQName = computeQName(base, node, workspace, baseIdentifier);
	String ncName = baseQName.getNCName();
	// for redefinition check
	if (workspace.redefinesPresent())
	  {
		// A null rename keeps the original NCName, so the lookup below uses the renamed name only
		// when the workspace maps one.
		String newNCName = workspace.calcTypeRename(ncName);
		if (newNCName != null)
			baseQName = QName.create(baseQName.getNamespace(), newNCName);
	  }
    // Null when no definition is registered under this name, which sends built-ins and
    // ANY_TYPE_NAMES entries to their own branches below.
    Type type = (Type)workspace.types.get(baseQName);

    if ((type != null && type.getAbstractionType() == 1)
      || BuiltIns.current().containsKey(baseQName)
      )
    {
      // A registered type whose name is not in ANY_SIMPLE_TYPE_NAMES is translated from its own
      // definition node. Otherwise the subclass builds the type from the name alone, with node as
      // context.
      if(type!=null&&!ANY_SIMPLE_TYPE_NAMES.contains(baseQName))
        createSimpleType(type.getDefinition(), workspace, space, baseIdentifier);
      else
        createSimpleType(baseQName, workspace, space, baseIdentifier, node);

      // The base name is added to the hierarchy only after its type has been built into space.
      space.typeHeirarchy.add(baseQName);
    }
    else if (type != null && type.getAbstractionType() == 2)
    {
      ElementNode typeNode = type.getDefinition();

      // pushCurrent and popCurrent bracket the translation so the base definition node is the
      // current one while it is processed.
      workspace.pushCurrent(typeNode);
      super.translate(typeNode, workspace, space, baseIdentifier);
      workspace.popCurrent();

      space.typeHeirarchy.add(baseQName);
    }
    else if(ANY_TYPE_NAMES.contains(baseQName))
    {
      space.typeHeirarchy.add(baseQName);
    }
    else
    {
      workspace.addError(baseIdentifier, getSource(node), "XSDC-005",
        new LocalizedMessage(XSDCompilerMessageBundle.class.getName(),
        XSDCompilerMessageBundle.MESSAGE_MISSING_BASE_TYPE_DEFINITION,
        XSDCompilerMessageBundle.class.getClassLoader()));
    }
  }

  protected void translateC(ElementNode node, XSDWorkspace workspace,
    Space parentSpace, String baseIdentifier) throws WMDocumentException
  {
    // Without a base, processBaseDefinition is skipped, so baseSpace contributes no attributes and
    // no type.
    String base = node.getAttributeValue((String) null, BASE);
	Space localSpace = new Space();
	Space baseSpace = new Space();

    if (base != null)
    {
      // Inside a redefine, the base must match the component being redefined (XSDC-017 otherwise).
      // The current redefine name is then cleared and baseSpecified is flagged.
      if (workspace.isProcessingRedefine())
      {
        QName baseQName = computeQName(base, node, workspace, baseIdentifier);
        QName curRedefName = workspace.getCurrentRedefineName();

        if (curRedefName != null)
        {
          if (baseQName != curRedefName)
          {
            workspace.addError(baseIdentifier, getSource(node),
              "XSDC-017", new LocalizedMessage(
              XSDCompilerMessageBundle.class.getName(),
              XSDCompilerMessageBundle.MESSAGE_REDEFINE_BASE_NAME_MISMATCH,
              XSDCompilerMessageBundle.class.getClassLoader()));
          }

          workspace.setCurrentRedefineName(null);
          workspace.setBaseSpecified(true);
        }
      }

      processBaseDefinition(base, node, workspace, baseSpace, baseIdentifier);
    }

    // The restriction's children go into localSpace, which collects its restricted attributes,
    // prohibited attribute names, models and elements.
    super.translate(node, workspace, localSpace, baseIdentifier);

	// The parent is marked non-mixed whatever the base declared.
	parentSpace.mixed = false;

    // Models and elements come from the restriction alone; none are taken from the base.
    copy(localSpace.models, parentSpace.models);
    copy(localSpace.elements, parentSpace.elements);

    // baseAttrs is edited in place: matching entries are merged or removed, and whatever remains
    // becomes the parent's attribute list.
    Vector restrictedAttrs = localSpace.attributes;
    Vector baseAttrs = baseSpace.attributes;
    Vector prohibitedAttrs = localSpace.prohibited;

    for (int i=0, n=restrictedAttrs.size(); i<n; i++)
    {
      QName baseQName = computeQName(base, node, workspace, baseIdentifier);
      String ncName = baseQName.getNCName();

      WmAttribute restrictedAttribute = (WmAttribute)restrictedAttrs.elementAt(i);

      // lookup gives a negative index when the base has no attribute with this QName.
      int index = lookup(baseAttrs, restrictedAttribute.getQName());

      // An unmatched attribute is XSDC-006, unless the base's local name equals ANY_TYPE's string
      // form. In that case it is skipped and never reaches the parent.
      if (index < 0 && !ANY_TYPE.toString().equals(ncName)) {
          workspace.addError(baseIdentifier,
                             getSource(node),
                             "XSDC-006",
                             new LocalizedMessage(XSDCompilerMessageBundle.class.getName(),
                                                  XSDCompilerMessageBundle.MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL,
                                                  XSDCompilerMessageBundle.class.getClassLoader()));
      } else if (index >= 0) {

        WmAttribute superAttribute = (WmAttribute)baseAttrs.elementAt(index);
        // A wildcard base entry is narrowed by applyRestriction; an ordinary one takes the
        // restricted attribute's settings through merge.
        if(superAttribute instanceof AnyAttribute){
          applyRestriction((AnyAttribute)superAttribute, (AnyAttribute)restrictedAttribute, node, workspace,baseIdentifier);
        }
        else{
            merge((WmAttribute)baseAttrs.elementAt(index), restrictedAttribute);
        }
      }
    }

    // Each prohibited name must exist in the base. A missing name is XSDC-006, and an existing one
    // is removed so it is not copied to the parent.
    for (int i=0, n=prohibitedAttrs.size(); i<n; i++)
	{
      QName prohibitedAttributeName = (QName)prohibitedAttrs.elementAt(i);
	  int index = lookup(baseAttrs, prohibitedAttributeName);
	  if (index < 0)
	  {
	    workspace.addError(baseIdentifier, getSource(node), "XSDC-006",
	                       new LocalizedMessage(XSDCompilerMessageBundle.class.getName(),
	                                            XSDCompilerMessageBundle.MESSAGE_MISSING_PROHIBITED_ATTRIBUTE_DECL,
	                                            XSDCompilerMessageBundle.class.getClassLoader()));
	  }
      else
      {
        baseAttrs.removeElementAt(index);
      }
	}

    copy(baseAttrs, parentSpace.attributes);

    copy(baseSpace.typeHeirarchy, parentSpace.typeHeirarchy);
    parentSpace.put(baseSpace.getType());
  }

  /**
   * Overlays the restricted attribute's explicitly given properties onto the base attribute, which
   * is changed in place; a null on either side makes this a no-op.
   */
  protected void merge(WmAttribute superAttribute, WmAttribute restrictedAttribute)
  {
    if ((superAttribute == null) || (restrictedAttribute == null))
      return;

      String defaultValue = restrictedAttribute.getDefaultValue();
      String fixedValue = restrictedAttribute.getFixedValue();
      boolean required = restrictedAttribute.isRequired();
      boolean wsdlarraytype = restrictedAttribute.useWsdlArrayType();
      ContentType type = restrictedAttribute.getType();

      // Required is overwritten only when use was given, so an omitted use keeps the base's
      // setting.
      if (restrictedAttribute.isUsageSpecified())
       	superAttribute.setRequired(required);

      if (defaultValue != null)
        superAttribute.setDefaultValue(defaultValue);

      if (fixedValue != null)
        superAttribute.setFixedValue(fixedValue);

      // A ur-type on the restricted side leaves the base's type in place.
      if (type != null && !restrictedAttribute.isURType())
        superAttribute.setType(type);

      // Namespace declarations are chained onto the base's first declaration rather than replacing
      // it.
      if (restrictedAttribute.getFirstNamespaceDecl() != null)
      {
        if (superAttribute.getFirstNamespaceDecl() == null)
          superAttribute.setFirstNamespaceDecl(restrictedAttribute.getFirstNamespaceDecl());
        else
        {
          NamespaceDecl resNamespace = restrictedAttribute.getFirstNamespaceDecl();
          superAttribute.getFirstNamespaceDecl().attachNamespaceDecl(resNamespace);
        }
      }
      // Unlike the properties above, the WSDL array-type flag is copied even when false.
      superAttribute.setUseWsdlArrayType(wsdlarraytype);
  }

  protected void createSimpleType(ElementNode node, XSDWorkspace workspace,
                 Space space, String baseIdentifier) throws WMDocumentException
  {
    // Translates a base definition node while it is pushed as the workspace's current node.
    workspace.pushCurrent(node);
    super.translate(node, workspace, space, baseIdentifier);
    workspace.popCurrent();
  }

  /***************************************************************************
   * Action taken when restricting an attribute wildcard, indexed by the     *
   * base qualifier (row) and the derived qualifier (column).                *
   **************************************************************************/
  static final int[][] ACTION = {
  /*          DERIVED --> */
  /* BASE   */  { PASS_THRU, PASS_THRU, PASS_THRU },
  /*  +     */  { ERROR, 	  PASS_IF,  PASS_IF},
  /*  |     */  { ERROR, 	  ERROR,  PASS_IF},
  /* \|/    */
  };

  /**
   * Narrows the base wildcard in place. Its processContents and qualifier are always replaced by
   * the derived values, while its URIs are replaced only when the ACTION entry allows it. For
   * example, base qualifier 1 with derived qualifier 2 gives PASS_IF, so URIs are copied only if
   * isRestrictive accepts them. Base 1 with derived 0 gives ERROR.
   */
  protected void applyRestriction(AnyAttribute base,
                                  AnyAttribute derived,
                                  ElementNode node,
                                  XSDWorkspace workspace,
                                  String baseIdentifier)
          throws WMDocumentException
  {
    Any baseModel = base.getModel();
    Any derivedModel = derived.getModel();
    int baseQualifier = baseModel.getQualifier();
    int derivedQualifier = derivedModel.getQualifier();
    baseModel.setProcessContents(derivedModel.getProcessContents());
    baseModel.setQualifier(derivedQualifier);

    // Both qualifiers index ACTION directly, so each must be 0, 1 or 2.
    switch(ACTION[baseQualifier][derivedQualifier]) {

    case PASS_THRU: {
        baseModel.setURIs(derivedModel.getURIs());
         break;
      }
    case PASS_IF:
      if (isRestrictive(baseQualifier, baseModel.getURIs(),
                        derivedQualifier, derivedModel.getURIs()))
        {
        baseModel.setURIs(derivedModel.getURIs());
        break;
      }
      // not restrictive: fall through to the error
    case ERROR:{
        workspace.addError(baseIdentifier,
                           getSource(node),
                           "XSDC-014",
                           new LocalizedMessage(XSDCompilerMessageBundle.class.getName(),
                                               XSDCompilerMessageBundle.MESSAGE_INVALID_ATTRIBUTE_WILDCARD_RESTRICTION,
                                               XSDCompilerMessageBundle.class.getClassLoader()));
        break;
     }
   }
  }

  /**
   * Checks whether the superset of namespaces will yield a subset
   *
   * @param baseQualifier     qualifier in the superset
   * @param baseURIs         URIs in the superset xsd:any
   * @param derivedQualifier  qualifier in the subset
   * @param derivedURIs      URIs in the subset xsd:any
   * @return boolean true if <derivedQualifier,derivedURIs>
   *          yields a subset of
   *          <baseQualifier,baseURIs>
   */
  protected boolean isRestrictive(int baseQualifier, HashSet baseURIs,
                                  int derivedQualifier, HashSet derivedURIs)
  {
    // With base qualifier 1, derived qualifier 1 needs every derived URI in baseURIs, and derived
    // qualifier 2 needs none of them there. For example, base {a,b} with derived qualifier 1 and
    // {a} passes, while {c} fails. With base qualifier 2, every derived URI must be in baseURIs.
    // Other combinations, and empty derived URIs, return true.
    if (baseQualifier == 1) {
      Object[] items = derivedURIs.toArray();
      if (derivedQualifier == 1) {
        for (int i = 0; i < items.length; i++) {
          if (!baseURIs.contains(items[i])) {
            return false;
          }
        }
      } else if (derivedQualifier == 2) {
        for (int i = 0; i < items.length; ++i) {
          if (baseURIs.contains(items[i])) {
            return false;
          }
        }
      }
    } else if (baseQualifier == 2) {
      Object[] items = derivedURIs.toArray();
      for (int i = 0; i < items.length; ++i) {
        if (!baseURIs.contains(items[i])) {
          return false;
        }
      }
    }
    return true;
  }

  abstract protected void createSimpleType(QName base, XSDWorkspace workspace,
                 Space space, String baseIdentifier, ElementNode context) throws WMDocumentException;

  protected AnyAttribute createAnyAttribute()
  {
    // Each call returns a new wildcard attribute whose model comes from Any.createAny(1,1).
    AnyAttribute wildcardAttr = new AnyAttribute();
    wildcardAttr.setModel(Any.createAny(1,1));
    return wildcardAttr;
  }

}
