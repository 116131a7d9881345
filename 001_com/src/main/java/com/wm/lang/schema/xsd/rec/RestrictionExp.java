/*
 * Turns an XSD restriction element into a type and stores it in the parent Space. It takes a
 * complex path or a simple path, depending on whether the workspace is currently building a
 * complex type. The complex path resolves the base into one Space and the local declarations into
 * another. It then merges their attributes and, for a simple-typed base, overlays facets. The
 * simple path needs exactly one of a base attribute or a nested simple type, derives a new simple
 * type from it, and applies the facets found on this node. Facets collect in workspace.facets, so
 * each path composes and clears them around nested translation, and errors found here are recorded
 * through workspace.addError.
 */
package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.xsd.BuiltIns;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.Type;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.schema.xsd.cr.RestrictionCommon;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.Vector;

public class RestrictionExp extends RestrictionCommon {

	/**
	 * override this to redirect to either Simple or Complex 
	 */
	public void translate(
		ElementNode node,
		XSDWorkspace workspace,
		Space parentSpace,
		String baseIdentifier)
		throws WMDocumentException {

		// The branch is chosen by workspace state, not by the node, so the caller must set
		// complex-type mode before translating a complexContent or simpleContent restriction.
		if (workspace.isCreatingComplexType()) {
			translateC(node, workspace, parentSpace, baseIdentifier);
		} else {
			translateS(node, workspace, parentSpace, baseIdentifier);
		}
	}

	/**
	 * Results are written into parentSpace: local models and elements, merged attributes, the type
	 * hierarchy, and finally a type, which is either a facet-adjusted simple type or the base
	 * space's type.
	 */
	protected void translateC(
		ElementNode node,
		XSDWorkspace workspace,
		Space parentSpace,
		String baseIdentifier)
		throws WMDocumentException {

		// 1: set up variables
		String base = node.getAttributeValue(null, BASE);
		// Base and local declarations go into separate Spaces so their attributes can be compared
		// and merged before anything reaches parentSpace.
		Space localSpace = new Space();
		Space baseSpace = new Space();

		// process base definitions
		if (base != null) {
            // Inside a redefine with a pending redefine name, the base is checked against that
            // name and reported as XSDC-017 on mismatch.
            if (workspace.isProcessingRedefine()) {
                QName baseQName = computeQName(base, node, workspace, baseIdentifier);
                QName curRedefName = workspace.getCurrentRedefineName();
                if(curRedefName != null){
                    // inside a redefine the base must be the type being redefined
                    if(baseQName != curRedefName){
                        workspace.addError(
                        baseIdentifier,
                        getSource(node),
                        "XSDC-017",
                        new LocalizedMessage(
                            XSDCompilerMessageBundle.class.getName(),
                            XSDCompilerMessageBundle.MESSAGE_REDEFINE_BASE_NAME_MISMATCH,
                            XSDCompilerMessageBundle.class.getClassLoader()));
                    }
                    // The pending name is cleared after one check, so only the first restriction
                    // seen while it is set is compared against it.
                    workspace.setCurrentRedefineName(null);
                    
                    workspace.setBaseSpecified(true);
                }
            }
            
		  // Fills baseSpace with the base type, its attributes and its type hierarchy.
		  processBaseDefinition(base, node, workspace, baseSpace, baseIdentifier);
		}
		/**
		 * 2) process local declarations
		 */
		super.translate(node, workspace, localSpace, baseIdentifier);

		// Only local models and elements are copied, so the base content model is not inherited
		// and the restriction's own content stands in its place.
		parentSpace.mixed = false;
		copy(localSpace.models, parentSpace.models);
		copy(localSpace.elements, parentSpace.elements);

		// now merge attributes
		Vector localAry = localSpace.attributes;
		Vector baseAry = baseSpace.attributes;
		Vector prohibitedAry = localSpace.prohibited;
        
        // Computed once before the loop; a wildcard anywhere in the base lets undeclared local
        // attributes through.
        boolean hasAnyAttributeInBaseDefinition = hasAnyAttributeInBaseDefinition(baseAry);

		 // all local attributes must be defined on the base type
		int size = localAry.size();
		WmAttribute la, ba;
		for (int j = 0; j < size; j++) {
		    // The NCName of the base is used below to recognise anyType as the base.
		    QName baseQName = computeQName(base, node, workspace, baseIdentifier); 
			String ncName = baseQName.getNCName();
			la = (WmAttribute) localAry.elementAt(j);
			// lookup gives the index of a matching base attribute, or a negative value when the
			// base has none.
			int i = lookup(baseAry, la.getQName());
			
			// attributes defined in the restriction and not on the base are invalid,
			// unless the base is anyType or has an attribute wildcard
			if (i < 0) { 
				// For example, a local attribute absent from the base is added straight to the
				// parent when the base is anyType or has a wildcard; otherwise XSDC-006 is
				// reported and the attribute is dropped.
				if (ANY_TYPE.toString().equals(ncName) || hasAnyAttributeInBaseDefinition){
				 	parentSpace.attributes.addElement(la);
				}else{
					workspace.addError(baseIdentifier, getSource(node), "XSDC-006", new LocalizedMessage(XSDCompilerMessageBundle.class.getName(), XSDCompilerMessageBundle.MESSAGE_MISSING_RESTRICTED_ATTRIBUTE_DECL,XSDCompilerMessageBundle.class.getClassLoader()));
				}
			}else if (i >= 0) {
				WmAttribute ba1 = (WmAttribute) baseAry.elementAt(i);
				// A matched wildcard in the base is narrowed by the local wildcard; plain
				// attributes are merged into the base entry instead.
				if(ba1 instanceof AnyAttribute){
					applyRestriction((AnyAttribute)ba1, (AnyAttribute)la, node, workspace, baseIdentifier);
				}else {
					// The merged base entry stays in baseAry, so it reaches the parent through the
					// later copy of baseAry rather than being added here.
					merge((WmAttribute) baseAry.elementAt(i), la);
				}
			}
		}

		// remove any prohibited attributes
		size = prohibitedAry.size();
		// Prohibited names are removed from the base list after merging and before it is copied,
		// so they never reach parentSpace.
		for (int j = 0; j < size; j++) {
			QName prohibitedAttributeName = (QName) prohibitedAry.elementAt(j);
			int i = lookup(baseAry, prohibitedAttributeName);
			if (i >= 0) {
				baseAry.removeElementAt(i);
			}
		}

		// Parent attributes end up in this order: local-only attributes added above, followed by
		// the surviving base attributes.
		copy(baseAry, parentSpace.attributes);
        //copy type heirarchy 
        copy(baseSpace.typeHeirarchy, parentSpace.typeHeirarchy);

        /**
         * constraints for Simple Types only
         */
        QName baseQName = computeQName(base, node, workspace, baseIdentifier); 
		// The facet step runs only when the base's abstraction type is 2 and the base space's
		// TypeDef kind is 1. Only then is the TypeDef treated as a Datatype.
		Type	type = (Type) workspace.types.get(baseQName);
		SimpleType st = null;
		TypeDef typedef = baseSpace.getType();
		
		if(type != null && typedef != null){
		    int res1 = type.getAbstractionType();
		    int res2 = typedef.getType();		    
		    if(res1 == 2 && res2 == 1){
		      st = (Datatype) typedef;
		      Constraint[] facets = null, currentFacets = null, combineFacets = null;

       	      //if nothing is done, just return the original simple type
        
		      facets = workspace.facets.composeConstraint(node);
                                          
		      // Without facets on this node, st stays the base datatype and is put into the parent
		      // unchanged.
		      if(facets != null){
		        // Cleared so the nested translation below starts with an empty facet collection.
		        workspace.facets.clear();
                // look up the definition of the simple type itself
                baseQName = st.getQName();
		        //query the type.
		        type = (Type)workspace.types.get(baseQName);
		        if(type != null){
		          ElementNode typeNode = type.getDefinition();
		          //since this involves in recursive parsing, we need to setup the local parents chain.
			      workspace.pushCurrent(typeNode);
			      super.translate(typeNode, workspace, localSpace, baseIdentifier);
			      workspace.popCurrent();
		          st = (SimpleType)localSpace.getType();
                  // Facets declared on the definition node are combined with the constraints
                  // already on the translated type, and the latter are overridden where both share
                  // a facet type.
                  currentFacets = workspace.facets.composeConstraint(typeNode);
                  currentFacets = combineConstraints(st.getConstraints(), currentFacets);
              		          
		          workspace.facets.clear();
		        }else if(BuiltIns.current().containsKey(baseQName)) {
		          st = SimpleTypeUtil.cloneBI(workspace.ns, baseQName);
                }
		        
		        // Exceptions from this block, apart from those in setConstraints, are printed to
		        // standard output and not recorded as compiler errors.
		        try{
                  if(currentFacets == null){
                      currentFacets = st.getConstraints();
                  }	    
                  
                  //for facet override, combine them.
                  combineFacets = combineConstraints(facets, currentFacets);
                  
                  try{
                    // setConstraints can reject an incompatible facet set; the rejection becomes
                    // XSDC-008, carrying the datatype class name and the exception text.
                    st.setConstraints(combineFacets, workspace.getLocale());
                  } catch ( Exception ex) {
                    Object[] subs = {((Datatype)st).getClass().getName(), ex.toString()};
                    workspace.addError(
                    baseIdentifier,
                    getSource(node),
                    "XSDC-008",
                    new LocalizedMessage(
                        XSDCompilerMessageBundle.class.getName(),
                        XSDCompilerMessageBundle.MESSAGE_INCORRECT_FACETS,
                        subs,
                        XSDCompilerMessageBundle.class.getClassLoader()));
                  }
                }catch( Exception ex ){
                      System.out.println(ex.getMessage());
                }
              }
            }
        }
        
        // st is non-null whenever the simple-type branch above was taken, whether or not any
        // facets were applied.
        if(st != null){
          parentSpace.put(st);
		}else{
		  parentSpace.put(baseSpace.getType());
		}
	}
    
    /**
     * Returns true when any entry of the base attribute list is an AnyAttribute wildcard; a null
     * or empty list gives false.
     */
    private boolean hasAnyAttributeInBaseDefinition(Vector baseAry) {
        if(baseAry == null || baseAry.isEmpty()) {
            return false;
        }
        for(int i=0; i<baseAry.size();i++) {
            if(baseAry.get(i) instanceof AnyAttribute) {
                return true;
            }
        }
        return false;
    }
    
	/**
	 * Local declarations are translated first, so a nested simpleType is known before deciding
	 * between it and the base attribute.
	 */
	protected void translateS(
		ElementNode node,
		XSDWorkspace workspace,
		Space parentSpace,
		String baseIdentifier)
		throws WMDocumentException {

		// 1: set up variables
		String base = node.getAttributeValue(null, BASE);
		Space localSpace = new Space();
		Space baseSpace = new Space();


		/**
		 * process local declarations
		 */
		super.translate(node, workspace, localSpace, baseIdentifier);
		//collect the facets specified on this node
		Constraint[] facets = workspace.facets.composeConstraint(node);
		// Cleared right after composing, so facets from this node do not leak into later
		// translations.
		workspace.facets.clear();
						
		boolean facetsFound = ( facets != null && facets.length > 0); 
		boolean baseFound = (base != null);
		boolean simpleTypeFound = (localSpace.getType() != null);

		// - one of "base" or "simpleType" is present.
		// - must have local simple type or have "base" attribute.
		
		 if ( (baseFound && simpleTypeFound) || (!baseFound && !simpleTypeFound) ) {		
			 //add error
			 workspace.addError(
				 baseIdentifier,
				 getSource(node),
				 "XSDC-013",
				 new LocalizedMessage(
					 XSDCompilerMessageBundle.class.getName(),
					 XSDCompilerMessageBundle.MESSAGE_INVALID_SYNTAX,
					 XSDCompilerMessageBundle.class.getClassLoader()));
			 // Having both a base and a nested simple type, or neither, is reported as XSDC-013,
			 // and a ur-type definition is stored in their place so the parent still receives a
			 // type.
			 parentSpace.put(createURTypeDefinition(node));
		 } else {
		 	SimpleType baseType = null;
		 	// With no base attribute, the nested simple type itself is the base, and its hierarchy
		 	// is carried to the parent.
		 	if ( simpleTypeFound ) { //no base attribute, a local simple type is specified
		 		baseType = (SimpleType)localSpace.getType();
		 		//copy type heirarchy
		 		copy(localSpace.typeHeirarchy, parentSpace.typeHeirarchy);
		 	} else {
                         // Same redefine name check as on the complex path: report XSDC-017 on
                         // mismatch, clear the pending name, and mark the base as specified.
                         if(workspace.isProcessingRedefine()){
                             QName baseQName = computeQName(base, node, workspace, baseIdentifier);
                             QName curRedefName = workspace.getCurrentRedefineName();
                             if(curRedefName != null){
                                 // inside a redefine the base must be the type being redefined
                                 if(baseQName != curRedefName){
                                     workspace.addError(
                                     baseIdentifier,
                                     getSource(node),
                                     "XSDC-017",
                                     new LocalizedMessage(
                                         XSDCompilerMessageBundle.class.getName(),
                                         XSDCompilerMessageBundle.MESSAGE_REDEFINE_BASE_NAME_MISMATCH,
                                         XSDCompilerMessageBundle.class.getClassLoader()));
                                 }
                                 workspace.setCurrentRedefineName(null);
                                 
                                 workspace.setBaseSpecified(true);
                             }
                         }
                         
                         // 1: process base definitions
                         processBaseDefinition(base, node, workspace, baseSpace, baseIdentifier);
                         // The base space's type is cast to SimpleType, because this path only
                         // handles simple restrictions.
                         baseType = (SimpleType) baseSpace.getType();
                         //copy type heirarchy
                         copy(baseSpace.typeHeirarchy, parentSpace.typeHeirarchy);
                     }
          
                     //derive from baseType
                     SimpleType simpleType = null;
                     
                     try{
                     	// A failure to derive is printed to standard output, and simpleType is
                     	// left null.
                     	simpleType = SimpleTypeUtil.deriveFrom(baseType);
                     } catch( Exception ex ) {
                         System.out.println("deriveFrom is wrong"+ex.toString());
                     }
                     
                     // Facets on this node override same-typed constraints inherited from the
                     // base, and the others are kept.
                     if(facetsFound){
                      try{
                         Constraint[] currentFacets = simpleType.getConstraints();
                          
                         //for facet override, combine them.
                         Constraint[] combineFacets = combineConstraints(facets, currentFacets);
      
                          try{
                            simpleType.setConstraints(combineFacets, workspace.getLocale());
                          } catch ( Exception ex) {
                            Object[] subs = {((Datatype)simpleType).getClass().getName(), ex.toString()};
                            workspace.addError(
                            baseIdentifier,
                            getSource(node),
                            "XSDC-008",
                            new LocalizedMessage(
                                XSDCompilerMessageBundle.class.getName(),
                                XSDCompilerMessageBundle.MESSAGE_INCORRECT_FACETS,
                                subs,
                                XSDCompilerMessageBundle.class.getClassLoader()));
                          }         
                      }catch( Exception ex ){
                              System.out.println(ex.getMessage());
                      }
                     }
                 
			 // The derived type, with any facets applied, becomes the parent's type.
			 parentSpace.put(simpleType);
		 }
	}

	/**
	 * For base names in ANY_SIMPLE_TYPE_NAMES, a datatype is created by the factory from the name
	 * attribute of the enclosing component, and its hierarchy comes from BuiltIns under the
	 * current target namespace. Any other base is cloned from the built-ins.
	 */
	protected void createSimpleType(
		QName base,
		XSDWorkspace workspace,
		Space space,
		String baseIdentifier,
		ElementNode context)
		throws WMDocumentException {

		SimpleType type = null;
		if (ANY_SIMPLE_TYPE_NAMES.contains(base)) {
		    // The context's parent is the component element whose name attribute selects the
		    // datatype to create.
		    ElementNode sComponent = (ElementNode) context.getParent();
			String name = sComponent.getAttributeValue(null, NAME);
			try {
			    // create via the factory and collect the built-in type hierarchy
   				type = Datatype.create(name);
   				if(type != null){
                    QName[] types = BuiltIns.current().getTypeHeirarchy(QName.create(workspace.getCurrentTargetNamespace(), name));
                    if(types != null){
					    for (int i = 0; i < types.length; i++) 
                            space.typeHeirarchy.add(types[i]);
                    }    
				}
				space.put(type);
			} catch (Exception ex) {
				// A factory failure is reported as XSDC-007 naming the requested type, and a
				// ur-type definition is stored instead.
				workspace.addError(
					baseIdentifier,
					getSource(context),
					"XSDC-007",
					new LocalizedMessage(
						XSDCompilerMessageBundle.class.getName(),
						XSDCompilerMessageBundle.MESSAGE_MISSING_BUILT_IN_TYPE,
						name,
						XSDCompilerMessageBundle.class.getClassLoader()));

				space.put(createURTypeDefinition(context));
			}
		} else {
		    //clone BI which brings the facets and heirarchy and the ns.
			type = SimpleTypeUtil.cloneBI(workspace.ns, base);
			// The clone is stored before the null check, so the space can receive null when the
			// base is not a known built-in.
			space.put(type);

			if ( type != null ) {
				// The cloned type's hierarchy set is copied into the space so that later
				// derivations can see the full ancestry.
				HashSet set = type.getTypeHeirarchy();
				if (set != null) {					
					QName[] types = new QName[set.size()];
					set.toArray(types);
					for (int i = 0; i < types.length; i++) {
						space.typeHeirarchy.add(types[i]);
					}
				}
			}
		}
	}
    
    /**
     * Keeps each current facet whose type does not appear in facets, then appends all of facets.
     * For example, current facets of types A and B with new facets of type A give current B
     * followed by new A. Current facets of type -1 are always dropped, and facets must not be null
     * because its length is read unconditionally.
     */
    private Constraint[] combineConstraints(Constraint[] facets, Constraint[] currentFacets){
        int fType = -1, cfType = -1;
        Vector holder = new Vector();
        if(currentFacets != null){
            for(int j=0; j< currentFacets.length; j++){
                cfType = currentFacets[j].getFacetType();
                boolean overridden = (cfType == -1);
                for(int i=0; i< facets.length && !overridden; i++){
                    fType = facets[i].getFacetType();
                    overridden = (cfType == fType);
                }
                if(!overridden){
                    holder.addElement(currentFacets[j]);
                }
            }
        }
        for(int i=0; i< facets.length; i++){
            holder.addElement(facets[i]);
        }
        
        // The Vector is copied into a typed array in order, so inherited survivors come before the
        // overriding facets.
        Constraint[] combineFacets = new Constraint[holder.size()];
        for(int i = 0; i < combineFacets.length; i++){
            combineFacets[i] = (Constraint)holder.elementAt(i);
        }
        return combineFacets;
    }
}
