/*
 * Translates an xsd:restriction either as complex content, through the inherited translateC, or as
 * a simple type derived from exactly one of a base attribute or a nested simple type. The simple
 * path translates the children into a local Space and composes the facets gathered on the
 * workspace. It then derives a new SimpleType from the chosen base, applies the facets and puts
 * the result in the parent Space. createSimpleType supplies base types by name and copies each
 * type's hierarchy into the given Space.
 */
package com.wm.lang.schema.xsd.cr;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;

public class RestrictionExp extends RestrictionCommon
{
  /**
   * Translates an 'xsd:restriction' element as part of a complex or a
   * simple type, depending on what the workspace is creating.
   */
  public void translate(ElementNode node, XSDWorkspace workspace,
    Space parentSpace, String baseIdentifier) throws WMDocumentException
  {
    if (workspace.isCreatingComplexType())
      translateC(node, workspace, parentSpace, baseIdentifier);
    else
      translateS(node, workspace, parentSpace, baseIdentifier);
  }

  protected void translateS(ElementNode node, XSDWorkspace workspace,
    Space parentSpace, String baseIdentifier) throws WMDocumentException
  {
    String base = node.getAttributeValue((String) null, BASE);
    Space localSpace = new Space();
    Space baseSpace = new Space();

    // Children are translated first, so a nested simple type lands in localSpace before the facets
    // are read from workspace.facets.
    super.translate(node, workspace, localSpace, baseIdentifier);

    Values facets = workspace.facets.compose();
    // Clearing right after composing keeps these facets from carrying over to the next restriction
    // translated with this workspace.
    workspace.facets.clear();
	boolean facetsFound = facets.size() > 0;
	boolean baseFound = base != null;
	boolean simpleTypeFound = localSpace.getType() != null;

    // Having both a base and a nested type, or neither, is XSDC-013, and a ur-type definition is
    // put in the parent instead.
    if (baseFound && simpleTypeFound || (!baseFound && !simpleTypeFound))
    {
      workspace.addError(baseIdentifier, getSource(node), "XSDC-013",
        new LocalizedMessage(XSDCompilerMessageBundle.class,
        XSDCompilerMessageBundle.MESSAGE_INVALID_SYNTAX, null));
      parentSpace.put(createURTypeDefinition(node));
    }
    else
    {
      SimpleType baseType = null;

      // A nested type supplies its hierarchy from localSpace; a named base supplies it from
      // processBaseDefinition's space.
      if (simpleTypeFound)
      {
        baseType = (SimpleType)localSpace.getType();
		copy(localSpace.typeHeirarchy, parentSpace.typeHeirarchy);
      }
      else
      {
        processBaseDefinition(base, node, workspace, baseSpace, baseIdentifier);
        baseType = (SimpleType)baseSpace.getType();
		copy(baseSpace.typeHeirarchy, parentSpace.typeHeirarchy);
      }

	  SimpleType simpleType = null;

      try
      {
        // A new type is derived so that facets are applied to it and not to the base.
        simpleType = SimpleTypeUtil.deriveFrom(baseType);
      }
      catch(Exception ex)
      {
        // derivation failure leaves simpleType null
      }

	  if (facetsFound)
	  {
        try
        {
          IData currentFacets = simpleType.getFacets();

          // The restriction's facets are merged into the derived type's facets and set back. A
          // rejection from setFacets becomes XSDC-008, naming the datatype class and the exception
          // text.
          IDataUtil.merge(facets, currentFacets);
          try
          {
            simpleType.setFacets(currentFacets, workspace.getLocale());
          }
          catch(Exception ex)
          {
            Object[] subs = { ((Datatype)simpleType).getClass().getName(), ex.toString() };

            workspace.addError(baseIdentifier, getSource(node), "XSDC-008",
              new LocalizedMessage(XSDCompilerMessageBundle.class,
              XSDCompilerMessageBundle.MESSAGE_INCORRECT_FACETS, null, subs));
          }
        }
        catch(Exception ex)
        {
          System.out.println(ex.getMessage());
        }
      }

      parentSpace.put(simpleType);
    }
  }

  protected void createSimpleType(QName base, XSDWorkspace workspace,
                 Space space, String baseIdentifier, ElementNode context) throws WMDocumentException
  {
    SimpleType type = null;

    // For names in ANY_SIMPLE_TYPE_NAMES, the type is created from the name attribute of the
    // restriction's parent element. Its built-in hierarchy is looked up under the current target
    // namespace.
    if (ANY_SIMPLE_TYPE_NAMES.contains(base))
    {
      ElementNode sComponent = (ElementNode)context.getParent();
      String name = sComponent.getAttributeValue((String) null, NAME);
      try
      {
        type = Datatype.create(name);
        if (type != null)
        {
          QName[] types = BuiltIns.current().getTypeHeirarchy(QName.create(workspace.getCurrentTargetNamespace(),name));
		  if (types != null)
		  {
            for (int i=0; i<types.length; i++)
              space.typeHeirarchy.add(types[i]);
          }
        }
        // Put even when Datatype.create returned null. Any exception instead gives XSDC-007 and a
        // ur-type definition.
        space.put(type);
      }
      catch(Exception ex)
      {
        workspace.addError(baseIdentifier, getSource(context),
          "XSDC-007", new LocalizedMessage(XSDCompilerMessageBundle.class,
                                           XSDCompilerMessageBundle.MESSAGE_MISSING_BUILT_IN_TYPE,
                                           null, name));
        space.put(createURTypeDefinition(context));
      }
    }
    else
    {
      // Other names are cloned as built-ins from workspace.ns, and the hierarchy held by the clone
      // is copied into space.
      type = SimpleTypeUtil.cloneBI(workspace.ns, base);
      space.put(type);
      if (type != null)
      {
        HashSet set = type.getTypeHeirarchy();
        if (set != null)
        {
          QName[] types = new QName[set.size()];
          set.toArray(types);
          for (int i=0; i<types.length; i++)
            space.typeHeirarchy.add(types[i]);
        }
      }
    }
  }
}
