package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.NodeWorkspace;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.Util;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.WmTag;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <P>This class represents a reference to a datatype.</P>
 * <P>Most operations are delegated to the referenced datatype once it can be resolved.</P>
 */
@SuppressWarnings("unchecked")
public class DatatypeRef extends InterDatatype
{   
    /**
     * constructor  an interdatatype 
     * @param targetName - qualified name of the target interdatatype
     */
    public DatatypeRef(QName targetName) 
    {
        super(targetName, 2);       
    }
	
	/**
	 * constructor for interdatatype
	 * Note: Namespace should be set explicitly after this constructor
	 * @param targetNS - namespace name of the target datatype
	 * @param ncName - it's object name
	 */
	public DatatypeRef(String targetNS, String ncName)
	{
		this(QName.create(targetNS, ncName));
	}
                
    /**
     * for creation from data
     * note: namespace, target ns and name are not restored, should
     * be restored by callers
     */
    DatatypeRef(IData values)
    {
        setFromData(values);
    }

    /**
     * create DataTypeRef for specified ns, it's target and down to it's owner
     */
    public static DatatypeRef create(Namespace b2bns, QName target, NSName targetB2BQName)
    {
        DatatypeRef ref = new DatatypeRef(target);
        ref.setNamespace(b2bns);
        // An owner name set here takes precedence over the owner's own name in
        // getTargetOwnerNSName.
        ref.setTargetOwnerNSName(targetB2BQName);

        return ref;
    }

    /** 
     * @see TypeDef#getFacets()
     */
    public IData getFacets()
    {
        SimpleType datatype = getDatatype();
        return (datatype != null) ? datatype.getFacets() : null;
    }

    /** 
     * @see TypeDef#setFacets(com.wm.data.IData)
     */
    public void setFacets(IData facets) throws NSException
    {
        // no encoding storage, ignore
    }

    /**
     * @see TypeDef#setFacets(com.wm.data.IData, Locale)
     */
    public void setFacets(IData facets, Locale localizationLocale)
            throws NSException
    {
        // no encoding storage, ignore
    }

    /**
     * @see com.wm.lang.schema.SimpleType#getConstraints()
     */
    public Constraint[] getConstraints()
    {
        SimpleType datatype = getDatatype();
        return (datatype != null) ? datatype.getConstraints() : null;
    }

    /**
     * @see com.wm.lang.schema.SimpleType#getDisplayableConstraints()
     */
    public Constraint[] getDisplayableConstraints()
    {
        SimpleType datatype = getDatatype();
        return (datatype != null) ? datatype.getDisplayableConstraints() : null;
    }

    /**
     * @see com.wm.lang.schema.SimpleType#setConstraints(com.wm.lang.schema.Constraint[])
     */
    public void setConstraints(Constraint[] constraints)
    {
        // no encoding storage, ignore
    }

    /**
     * @see com.wm.lang.schema.SimpleType#setConstraints(com.wm.lang.schema.Constraint[], Locale)
     */
    public void setConstraints(Constraint[] constraints, Locale localizationLocale)
    {
        // no encoding storage, ignore
    }
    /**
     * get my base type.
     */
    public SimpleType getBaseType() 
    {
    	SimpleType datatype = getDatatype();
        // Version "dtVersion1" types belong to the com.wm.lang.schema.datatype package, whose
        // getBase is used. Any other resolved type is cast to this package's Datatype.
        if (datatype != null && datatype.getVersion().equals("dtVersion1")) {
        	com.wm.lang.schema.datatype.Datatype dt = (com.wm.lang.schema.datatype.Datatype) datatype;
        	return dt.getBase();
        } else {
            return (datatype != null) ? ((Datatype) datatype).getBase() : null;
        }
    }

	
    public int[] getNumValidKeys()
    {
        return null;
    }

    public int[] getNumInValidKeys()
    {
        return null;
    }
    
    /**
     * @see com.wm.lang.schema.ISimpleType#getFacetsMetadata()
     */
    public NSRecord getFacetsMetadata()
    {
  	    SimpleType datatype = getDatatype();
        return  (datatype != null) ? getDatatype().getFacetsMetadata() : null;
    }
    
    /**
     * @see com.wm.lang.schema.ISimpleType#validate(java.lang.String, java.lang.Object)
     */
    public boolean validate(String s, Object o)
    {
        SimpleType datatype = getDatatype();
        if (datatype != null) {
    	    return datatype.validate(s, o);
        }

        // target not found
        ValidationWorkspace workspace = (ValidationWorkspace)o;
        // An unresolved target always fails validation with DT-100. The second argument must be a
        // ValidationWorkspace, or the cast throws.
        workspace.addError("DT-100", "Unable to locate type definition");
        return false;
    }

    /**
     * @see com.wm.lang.schema.ISimpleType#getTypeName()
     */
    public String getTypeName()
    {
  	    SimpleType datatype = getDatatype();
        return (datatype != null) ? getDatatype().getTypeName() : null;
    }

    /* (non-Javadoc)
     * @see com.wm.lang.schema.SimpleType#getName()
     */
    public String getName() 
    {
        SimpleType datatype = getDatatype();
        // Falls back to the target's local name, so a name is available even while the target
        // cannot be resolved.
        return (datatype != null) ? getDatatype().getName() : _targetNames[0].getNCName();
    }
    
    /* (non-Javadoc)
     * @see com.wm.lang.schema.SimpleType#getSourceName()
     */
    public String getSourceName() 
    {
  	    SimpleType datatype = getDatatype();
 	    return (datatype != null) ? getDatatype().getSourceName() : null;
    }

    /**
     * @see com.wm.lang.schema.ISimpleType#getPrimitiveQNames()
     */
    public QName[] getPrimitiveQNames()
    {
        SimpleType datatype = getDatatype();
        return (datatype != null) ? datatype.getPrimitiveQNames() : null;
    }

    /**
     * return the qualified name of the referenced datatype
     */
    public QName getTargetName()
    {
        return _targetNames[0];
    }

    void setTargetOwnerNSName(NSName name)
    {
        _targetOwnerNSName = name;
    }

    /**
     * a reference is always a proxy
     */
    public boolean isProxy()
    {
        return true;
    }

    /**
     * return the explicitly set target owner, else the owner's name
     */
    public NSName getTargetOwnerNSName()
    {
        // Order: the explicitly set target owner, then the owner's NSName, then null.
        return (_targetOwnerNSName != null) ? _targetOwnerNSName : ((_owner != null) ? ((NSNode)_owner).getNSName() : null);
    }
  
    /**
     * return the qualified name of the referenced datatype
     */
    public QName getQName()
    {
        return getTargetName();
    }

    /**
     * check that target is resolvable
     */
    public boolean targetExists()
    {
        // The target is looked up again on every call, so the result can change as types are added
        // or removed.
        return getDatatype() != null;
    }

    /**
     * return true if the referenced datatype is validly derived from the given name
     * (false when the target can't be resolved)
     */
    public boolean isValidlyDerivedFrom (QName qn) 
    {
  	    SimpleType type = getDatatype();
        return  (type != null) ? type.isValidlyDerivedFrom(qn) : false;
    }
       
    /**
     * @see com.wm.lang.schema.ISimpleType#validate(java.lang.String, java.lang.Object, java.lang.Object, java.lang.String)
     */
    public boolean validate(String s, Object node, Object validSpace, String location)
    {
        ElementNode eNode = (ElementNode)node;
        ValidationWorkspace workspace = (ValidationWorkspace) validSpace;
        
        // An xsi:type attribute on the element may override the declared type.
        String typeRef = Util.retrieveXSIType (eNode);
        
        // -- when type isn't already assigned
        if (typeRef == null) {
        	return validate(s, validSpace);
        }

        QName typeName = null;
        try {
            // The prefix in the xsi:type value is resolved against the element's namespace
            // declarations. A failure records NV-013.
            typeName = QName.computeQName(typeRef, eNode);
        } catch(Exception e) {
            workspace.addError("NV-013","Unable to resolve QName: " + typeRef);
            return false;
        }  

        // -- when the default type matches the override
        QName thisName = getTargetName();
        // An override naming the declared type needs no derivation check.
        if (thisName.equals(typeName))
        {
            return validate(s, validSpace);
        }
        // Try datatype type
        TypeDef typeDef = new DatatypeRef (typeName);           
        typeDef.setOwner (_owner);
        // A datatype of that name is tried first, then a complex type of the same name. DT-100 is
        // recorded only when neither resolves.
        if (!((DatatypeRef)typeDef).targetExists())
        {      
            typeDef = WmComplexType.create(typeName);
            typeDef.setOwner (getOwner());
            if (!((WmComplexTypeRef)typeDef).targetExists()) {
                workspace.addError("DT-100", "Unable to locate type definition");
                return false;
            }
        }
        // The override must derive from the declared type, or NV-014 is recorded.
        if (typeDef.isValidlyDerivedFrom(thisName))
        {
            // Type code 1 takes the SimpleType path. Any other code is validated as a complex
            // type, which reports its problems into the workspace.
            if (typeDef.getType() == 1)
                return ((SimpleType)typeDef).validate (s, (ValidationWorkspace)workspace);
            else
            {
                ((ComplexType)typeDef).validate (eNode, (NodeWorkspace)workspace, location);
                // The result here is true even when complex validation recorded errors. Callers
                // must inspect the workspace.
                return true;
            }
        }    
        else
        {
            workspace.addError (location,
                                "",
                                "NV-014", 
                                typeName.getNCName () + " " + "{" + typeName.getNamespace() + "}" +
                                " is not validly derived from " + 
                                thisName.getNCName () + " " + "{" + thisName.getNamespace() + "}");
        }
        // Reached only after NV-014 has been recorded.
        return false;
    }

    /**
     * @see com.wm.lang.schema.ISimpleType#getPrimitiveType()
     */
    public int getPrimitiveType() 
    {
  	    SimpleType datatype = getDatatype();
        // Returns -1 while the target cannot be resolved.
        return (datatype != null) ? datatype.getPrimitiveType() : -1;
    }
		
	/* (non-Javadoc)
	 * @see com.wm.lang.schema.datatype.Datatype#getTypeHeirarchy()
	 */
	public HashSet getTypeHeirarchy() {
  	    SimpleType datatype = getDatatype();
        return (datatype != null) ? datatype.getTypeHeirarchy() :  null;
	}

  /**
   * Return the target for this schema reference.
   */
  public SimpleType getTargetType() 
  {
    return getDatatype ();
  }
		
		
    /**
     * return the base datatype, if any, as the only edge
     */
    public XSNode[] edges () 
    {
        // -- base class first
        List temp = new ArrayList();
        Datatype base = getBase ();
        if (base != null)
            temp.add (base);
            
        // Holds at most one edge, the base, and none when there is no base.
        XSNode[] edges = new XSNode[temp.size ()];
        temp.toArray (edges);
        return edges;    
    }
    
    public String toFormattedString(int level)
    {
    	String spaces = "                                                                                      ";
        // The indent is cut from a fixed blank string. level times WmTag.formatWidth must not
        // exceed its length, or substring throws.
        String strSpace = spaces.substring(0, (level * WmTag.formatWidth));
        
        StringBuilder temp = new StringBuilder();        
        
        Constraint[] cons = null;
        
        SimpleType st = getDatatype();
        if(st == null){
        	// An unresolved target formats as an empty string.
        	return temp.toString();
        }
        
	    if ((cons = st.getConstraints()) != null && cons.length > 0) {
	        temp.append(strSpace + "Constraints " + "\n");
	        
	        for(Constraint c : cons)
	        {
	        	temp.append(c.toFormattedString(level+1));
	        }
	    }
        return temp.toString();
    }

	
}
