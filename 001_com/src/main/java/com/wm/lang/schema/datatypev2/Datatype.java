/*
 * Abstract base for simple datatypes. It holds up to twelve kinds of facet (length, minLength,
 * maxLength, totalDigits, fractionDigits, whiteSpace, four range bounds, enumeration and pattern)
 * plus an optional base datatype, and validates string values against all of them. Facets enter
 * through setConstraints, which builds each new facet into a local and commits all of them only
 * when no error was collected; getConstraints turns the fields back into Constraint objects in a
 * form setConstraints accepts again. deriveFrom clones a type, merges its own and its base's
 * constraints into the clone's base, and then clears the clone's own facets. Static factories map
 * type names or stored class names to subclasses through two index-aligned tables, and
 * getValues/setValues and getAsData/setFromData serialize the whole state, nested base type
 * included.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Keys;
import com.wm.lang.schema.NodeWorkspace;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.W3CKeys;
import com.wm.lang.schema.WmFormattable;
import com.wm.lang.schema.WmTag;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VDecimal;
import com.wm.lang.schema.datatypev2.facet.FEnumeration;
import com.wm.lang.schema.datatypev2.facet.FFractionDigits;
import com.wm.lang.schema.datatypev2.facet.FLength;
import com.wm.lang.schema.datatypev2.facet.FMaxExclusive;
import com.wm.lang.schema.datatypev2.facet.FMaxInclusive;
import com.wm.lang.schema.datatypev2.facet.FMaxLength;
import com.wm.lang.schema.datatypev2.facet.FMinExclusive;
import com.wm.lang.schema.datatypev2.facet.FMinInclusive;
import com.wm.lang.schema.datatypev2.facet.FMinLength;
import com.wm.lang.schema.datatypev2.facet.FPattern;
import com.wm.lang.schema.datatypev2.facet.FTotalDigits;
import com.wm.lang.schema.datatypev2.facet.FWhiteSpace;
import com.wm.lang.schema.datatypev2.facet.Facet;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.lang.schema.util.Entry;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.Destroyable;
import com.wm.util.IntEnum;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Abstract base implementation of SimpleType.
 *
 */

public abstract class Datatype implements	SimpleType, Errors, W3CKeys, Keys, Datatype2Keys, Entry, Destroyable, ValuesCodable, Sortable, XSNonTerminal, WmFormattable {
    
    // -----------------------------------------------------------------------
    // Member data
    // -----------------------------------------------------------------------
    FLength			_length;
    /**
     * Each facet field stays null until setConstraints, setValues or setFromData assigns it. A
     * null facet produces no constraint in getConstraints and is skipped by validate, so null
     * simply means the restriction is absent.
     */
    FMinLength      _minLength;
    FMaxLength      _maxLength;
    FTotalDigits    _totalDigits;
    FFractionDigits _fractionDigits;
    FWhiteSpace     _whiteSpace;
    FMinInclusive	_minI;
    FMinExclusive	_minE;
    FMaxInclusive	_maxI;
    FMaxExclusive	_maxE;
    /**
     * One facet object per enumerated value, in the order they were supplied. Slots may be null
     * when setValues or setFromData meets a null element, and validate skips such slots rather
     * than treating them as a match or a mismatch.
     */
    FEnumeration	[] _enum;
    FPattern        _pattern;
    /**
     * Base type whose facets limit this type's facets: setConstraints checks new values against
     * its fixed flags and ranges, validate runs it before this type's own checks, and
     * getBaseConstraints creates it on demand as a clone of this type.
     */
    Datatype _base;
    /**
     * Set by the constructor to the same tag getVersion returns; getValues and getAsData write it
     * under the dataTypeVersion key.
     */
    String _version;
    
    //determine whether the datatype object is expanded after resolve ref
    boolean _isExpanded;
    
    /**
     * Returns the constant tag rather than reading _version, so the answer does not depend on that
     * field.
     */
    public String getVersion() {
    	return "dtVersion2"; 
    }
    
    // -----------------------------------------------------------------------
    // Interface implemenation
    // -----------------------------------------------------------------------
    public Datatype()
    {
        // Starts with no base, no facets and no expansion flag. _internalType and _typeIndex are
        // not set here and keep the int default 0 until create, createDatatype, setValues or
        // setFromData assigns them.
        _base = null;
        _length =null;
        _minLength = null;
        _maxLength = null;
        _totalDigits = null;
        _fractionDigits = null;
        _whiteSpace = null; 
        _minI = null;
        _minE = null;
        _maxI = null;
        _maxE = null;
        _enum = null;
        _pattern = null;
        _version = "dtVersion2";
        _isExpanded = false;
    }
    
      
    /**
     * Type names accepted by create(String). Position i pairs with _classNames[i], so both tables
     * must keep the same length and order. For example create("date") stops at index 8 and
     * instantiates the ninth class name, the date subclass; getSourceName later returns this
     * table's entry for the stored index.
     */
    static private String [] _typeNames =
	{
	"string",		"boolean",		"decimal",	
	"float",		"double",		"duration",
	"dateTime",		"time",			"date",
	"gYearMonth",	"gMonth",		"gYear",
	"gMonthDay",	"gDay",			"hexBinary",
	"base64Binary",	"QName",		"NOTATION",
	"anyURI",		"urSimpleType", "anySimpleType",
	"list",			"union",		"EdmNull",
	"EdmBinary",	"EdmBoolean",	"EdmByte",
	"EdmDateTime",	"EdmDecimal",	"EdmDouble",
	"EdmSingle",	"EdmGuid",		"EdmInt16",
	"EdmInt32",		"EdmInt64",		"EdmSByte",
	"EdmString",	"EdmTime",		"EdmDateTimeOffset"
	};

	/**
	 * Fully qualified subclass names, index-aligned with _typeNames. Some class names repeat:
	 * urSimpleType and anySimpleType both use the string class. Reverse lookups by class name, in
	 * createDatatype and deepClone, stop at the first match, so such a type is recorded with index
	 * 0 and its clone is created as string.
	 */
	static private String [] _classNames =
	{
	"com.wm.lang.schema.datatypev2.WmString",		"com.wm.lang.schema.datatypev2.WmBoolean",			"com.wm.lang.schema.datatypev2.WmDecimal",
	"com.wm.lang.schema.datatypev2.WmFloat",		"com.wm.lang.schema.datatypev2.WmDouble",			"com.wm.lang.schema.datatypev2.gcType.WmDuration",
	"com.wm.lang.schema.datatypev2.gcType.WmDateTime",
													"com.wm.lang.schema.datatypev2.gcType.WmTime",		"com.wm.lang.schema.datatypev2.gcType.WmDate",
	"com.wm.lang.schema.datatypev2.gcType.WmgYearMonth","com.wm.lang.schema.datatypev2.gcType.WmgMonth",	"com.wm.lang.schema.datatypev2.gcType.WmgYear",
	"com.wm.lang.schema.datatypev2.gcType.WmgMonthDay",	"com.wm.lang.schema.datatypev2.gcType.WmgDay",		"com.wm.lang.schema.datatypev2.WmHexBinary",
	"com.wm.lang.schema.datatypev2.WmBase64Binary",		"com.wm.lang.schema.datatypev2.WmQName",			"com.wm.lang.schema.datatypev2.WmNotation",
	"com.wm.lang.schema.datatypev2.WmAnyUri",			"com.wm.lang.schema.datatypev2.WmString",			"com.wm.lang.schema.datatypev2.WmString",
	"com.wm.lang.schema.datatypev2.WmList",				"com.wm.lang.schema.datatypev2.WmUnion",			"com.zallador.is.odata.datatype.WmEdmNull",
	"com.zallador.is.odata.datatype.WmEdmBinary",		"com.zallador.is.odata.datatype.WmEdmBoolean",	"com.zallador.is.odata.datatype.WmEdmByte",
	"com.zallador.is.odata.datatype.WmEdmDateTime",	"com.zallador.is.odata.datatype.WmEdmDecimal",	"com.zallador.is.odata.datatype.WmEdmDouble",
	"com.zallador.is.odata.datatype.WmEdmSingle",		"com.zallador.is.odata.datatype.WmEdmGuid",		"com.zallador.is.odata.datatype.WmEdmInt16",
	"com.zallador.is.odata.datatype.WmEdmInt32",		"com.zallador.is.odata.datatype.WmEdmInt64",		"com.zallador.is.odata.datatype.WmEdmSByte",
	"com.zallador.is.odata.datatype.WmEdmString",		"com.zallador.is.odata.datatype.WmEdmTime",		"com.zallador.is.odata.datatype.WmEdmDateTimeOffset"
	};


	// Index into _typeNames / _classNames of this datatype.
	private int _typeIndex;

    /**
     * <p>
     * The NCName used for referenced type resolution.
     * </p>
     */
    String _ncName;
    
    /**
     * <p>
     * Indicates whether "this" is an instance or 
     * &quot;prototype&quot; type, or whether "this" is 
     * a reference to one of these resources.
     * </p>
     */
    int _internalType;
    
    /**
     * <p>
     * The <code>Schema</code> owning this object.
     * </p>
     */
    Schema _owner;
    
    /**
     * <p>
     * <code>_internalType :: = 1</code> or
     * <code>DATATYPE_INSTANCE</code>
     * </p>
     */
    static final int DATATYPE_INSTANCE = 1;
    /**
     * <p>
     * <code>_internalType :: = 2</code> or
     * <code>DATATYPE_REFERENCE</code>
     * </p>
     */
    static final int DATATYPE_REFERENCE = 2;
    /**
     * <p>
     * <code>_internalType :: = 3</code> or
     * <code>DATATYPE_LIST</code>
     * </p>
     */
    static final int DATATYPE_LIST = 3;
    /**
     * <p>
     * <code>_internalType :: = 4</code> or
     * <code>DATATYPE_UNION</code>
     * </p>
     */
    static final int DATATYPE_UNION = 4;
    /**
     * <p>
     * <code>_internalType :: = 10</code> or
     * <code>DATATYPE_UNKNOWN</code>
     * </p>
     */
    static final int DATATYPE_UNKNOWN = 10;
    /**
     * <p>
     * Maps the internal types to <code>"instance", "reference", "list", "union", or "unknown"</code>
     * </p>
     */
    final static IntEnum internalTypeEnum;

    /**
     * Keys of the serialized form: ct_class names the subclass that createDatatype instantiates,
     * internalType selects the branch in create(IData), contentType is written as the string 1,
     * and isExpanded carries _isExpanded only when it is true.
     */
    public static final String KEY_DT_CLASS = "ct_class";
    public static final String KEY_DT_INTERNALTYPE = "internalType";
    public static final String KEY_DT_CONTENTTYPE = "contentType";
    public static final String KEY_DT_IS_EXPANDED = "isExpanded";
    // -----------------------------------------------------------------------
    // VDatatype Implementation
    // -----------------------------------------------------------------------
    /**
     * <p>
     * Returns the name of the datatype resource.
     * This is a valid NCName. 
     * </p>
     */
    public String getNCName()
    {
        // May be null or empty; getName then falls back to the built-in source name, and getQName
        // returns null only when this is null.
        return _ncName;
    }
    
    /**
     * <p>
     * Determine if "this" is an instance or
     * "prototype" type.
     * </p>
     * 
     * @return True if <code> _internalType == DATATYPE_INSTANCE</code>.
     */
    public boolean isInstance()
    {
        // False for references, lists, unions, unknown types and a type whose internal type was
        // never set.
        return _internalType == DATATYPE_INSTANCE;
    }
    
    /**
     * <p>
     * Determine if "this" is an reference to a 
     * previously defined datatype resource.
     * </p>
     * 
     * @return True if <code> _internalType == DATATYPE_REFERENCE</code>.
     */
    public boolean isRef()
    {
        return _internalType == DATATYPE_REFERENCE;
    }
    /**
     * <p>
     * Returns the "internalType"
     * </p>
     * 
     * @return <code>"not-set"</code> if <code>_internalType</code> is not known
     * to <code>internalTypeEnum</code>, otherwise its name:<br/>
     * <li><code>1: "instance"</code></li>
     * <li><code>2: "reference" (i.e. proxy)</code></li>
     * <li><code>3: "list"</code></li>
     * <li><code>4: "union"</code></li>
     * <li><code>10: "unknown"</code></li>
     */
    public String getInternalTypeName()
    {
        String deflt = "not-set";
        return internalTypeEnum.getString(_internalType, deflt);
    }
    /**
     * <p>
     * Facets of this type are handled through constraints; these
     * methods do nothing.
     * </p>
     */
    public void setFacets(IData facets)
	    throws NSException {}
    
	public void setFacets(IData facets, Locale locale)
	    throws NSException {}

    /**
     * Facets are exposed only through Constraint objects, so this always reports null.
     */
    public IData getFacets()
    {
	return null;
    }
    
    /**
     * Rebuilds Constraint objects from the facet fields in a fixed order: enumeration, pattern,
     * length, minLength, maxLength, totalDigits, fractionDigits, minInclusive, minExclusive,
     * maxInclusive, maxExclusive, whiteSpace. The first argument of Constraint.create is the same
     * type code that setConstraints switches on, so this output can be passed straight back into
     * setConstraints. A single-valued facet whose value is null produces no constraint at all.
     */
    public Constraint[] getConstraints() {
       	Vector<Constraint> holder = new Vector<Constraint>();
    	Constraint temp = null;
    	String[] tArray = null;
    	QName[] qnArray = null;
    	CanonicalValue cValue = null;
		boolean hasQNameType = false;
    	// All enumeration values go into one constraint holding every string; the QName array runs
    	// parallel to it and keeps null slots for values without a QName and for entries whose
    	// value is null.
    	if(_enum!=null) {
    		tArray = new String[_enum.length]; 
			qnArray = new QName[_enum.length];
			for(int i=0; i<_enum.length; i++) {
    			cValue = _enum[i].getValue();
    			if(cValue!=null) {
    				tArray[i] = cValue.toString();
					// QName (17) and entity (18) values also carry their QName
					if(cValue!=null && (cValue.getType()==17 || cValue.getType()==18)) {
						qnArray[i] = cValue.getQName();
						hasQNameType = true;
					}
    			} else {
    				tArray[i] = null;
    			}
    		}
			// The QName form is chosen only when at least one value carried a QName, so plain
			// enumerations keep the shorter constraint form. Enumeration and pattern constraints
			// are never marked fixed here.
			if(hasQNameType) {
				temp = Constraint.create(4, tArray, false, qnArray);
			} else {
				temp = Constraint.create(4, tArray, false);
			}
    		holder.addElement(temp);
    	}
    	if(_pattern!=null) {
    		// Every pattern string of the facet goes into a single constraint; several patterns
    		// stay together rather than becoming separate constraints.
    		tArray = _pattern.getStringPatterns();
    		temp = Constraint.create(3, tArray, false);
    		holder.addElement(temp);    		
    	}
    	// For the single-valued facets the fixed flag is carried over, so a type derived from this
    	// one can later be checked against it in setConstraints.
    	if(_length!=null) {
    		tArray = new String[1];
    		cValue = _length.getValue();
    		if(cValue!= null) {
    			tArray[0] = cValue.toString();
    			temp = Constraint.create(0, tArray, _length.isFixed());
    			holder.addElement(temp);    			
    		}
    	}
    	if(_minLength!=null) {
    		tArray = new String[1];
    		cValue = _minLength.getValue();
    		if(cValue!= null) {
    			tArray[0] = cValue.toString();
    			temp = Constraint.create(1, tArray, _minLength.isFixed());
    			holder.addElement(temp);    			
    		}
    	}
    	if(_maxLength!=null) {
    		tArray = new String[1];
    		cValue = _maxLength.getValue();
    		if(cValue!= null) {
    			tArray[0] = cValue.toString();
    			temp = Constraint.create(2, tArray, _maxLength.isFixed());
    			holder.addElement(temp);    			
    		}   		
    	}
       	if(_totalDigits!=null) {
    		tArray = new String[1];
    		cValue = _totalDigits.getValue();
    		if(cValue!= null) {
    			tArray[0] = cValue.toString();
    			temp = Constraint.create(9, tArray, _totalDigits.isFixed());
    			holder.addElement(temp);    			
    		}   		      		
    	}
        if(_fractionDigits!=null) {
    		tArray = new String[1];
    		cValue = _fractionDigits.getValue();
    		if(cValue!= null) {
    			tArray[0] = cValue.toString();
    			temp = Constraint.create(10, tArray, _fractionDigits.isFixed());
    			holder.addElement(temp);    			
    		}   		      		
    	}
       	if(_minI!=null) {
    		tArray = new String[1];
    		cValue = _minI.getValue();
    		if(cValue!= null) {
    			tArray[0] = cValue.toString();
    			temp = Constraint.create(5, tArray, _minI.isFixed());
    			holder.addElement(temp);    			
    		}   		      		
    	}
       	if(_minE!=null) {
    		tArray = new String[1];
    		cValue = _minE.getValue();
    		if(cValue!= null) {
    			tArray[0] = cValue.toString();
    			temp = Constraint.create(6, tArray, _minE.isFixed());
    			holder.addElement(temp);    			
    		}   		      		
    	}   	
       	if(_maxI!=null) {
    		tArray = new String[1];
    		cValue = _maxI.getValue();
    		if(cValue!= null) {
    			tArray[0] = cValue.toString();
    			temp = Constraint.create(7, tArray, _maxI.isFixed());
    			holder.addElement(temp);    			
    		}   		      		
    	}   
       	if(_maxE!=null) {
    		tArray = new String[1];
    		cValue = _maxE.getValue();
    		if(cValue!= null) {
    			tArray[0] = cValue.toString();
    			temp = Constraint.create(8, tArray, _maxE.isFixed());
    			holder.addElement(temp);    			
    		}   		      		
    	}   	
       	if(_whiteSpace!=null) {
    		// The whitespace constraint carries the stored numeric code, for example "1" for
    		// collapse, not the keyword. setConstraints accepts this back because any text other
    		// than the three keywords is passed through unchanged and parsed as a decimal.
    		tArray = new String[1];
    		cValue = _whiteSpace.getValue();
    		if(cValue!= null) {
    			tArray[0] = cValue.toString();
    			temp = Constraint.create(11, tArray, _whiteSpace.isFixed());
    			holder.addElement(temp);    			
    		}   		      		
    	}

    	// Copies the Vector into an array; a type with no facets yields an empty array, not null,
    	// so callers such as edges and toFormattedString can loop without a null check.
    	Constraint[] cArray = new Constraint[holder.size()];
    	for(int i=0; i<cArray.length; i++) {
    		cArray[i] = holder.elementAt(i);
    	}
    	return cArray; 
    } 
    
    /*
     * internal use: return the constraints for displaying purpose
     */
    public Constraint[] getDisplayableConstraints() {
    	// Returns exactly what getConstraints returns; being public and non-final it can be
    	// overridden where displayed constraints should differ.
    	Constraint[] cArray = getConstraints();
    	return cArray;
    }
    
    public void setConstraints(Constraint[] constraints) throws NSException {
    	// Any error text in the resulting exception is rendered in the JVM's default locale.
    	setConstraints(constraints, Locale.getDefault());
    }
    
    /**
     * Validates a whole set of constraints and replaces every facet of this type at once. Each
     * constraint is parsed into a local facet and, when _base is set, checked against the base's
     * fixed values and ranges; problems are collected as localized messages rather than thrown.
     * Cross-facet rules run after the loop, and enumeration values are checked last because they
     * must satisfy every other new facet. Only with zero errors are all twelve fields overwritten,
     * so any facet absent from the array is cleared.
     */
    public void setConstraints(Constraint[] cArray, Locale locale) throws NSException {
    	// A null array leaves every facet unchanged, whereas an empty array passes all checks and
    	// clears every facet to null.
    	if(cArray==null) {
    		return;
    	}

    	// create new facet objects, assigned to the fields only if there are no errors
    	FLength length =null;// differences with _length: used for holding possible value to avoid messing up original facet 
        FMinLength minLength = null;
        FMaxLength maxLength = null;
        FTotalDigits totalDigits = null; // use for validating min/maxExclusive/Inclusive
        FFractionDigits fractionDigits = null;
        FWhiteSpace whiteSpace = null;
       	FMinInclusive minI = null;
       	FMinExclusive minE = null;
       	FMaxInclusive maxI = null;
       	FMaxExclusive maxE = null;
       	FEnumeration[] enumvar = null;
        FPattern pattern = null;
        // canonical value for boundary checking, do not touch existing facets
        CanonicalValue vMinI = null;
        CanonicalValue vMinE = null;
        CanonicalValue vMaxI = null;
        CanonicalValue vMaxE = null;
        // The base type's own range values, read after the loop so new bounds can be compared
        // against the inherited ones.
        CanonicalValue pvminI = null; 
        CanonicalValue pvminE = null;
        CanonicalValue pvmaxI = null;
        CanonicalValue pvmaxE = null;
        // Decimal copies of the length and digit values, used for the min/max length and
        // total/fraction digit comparisons after the loop.
        VDecimal len = null;
        VDecimal minLen = null;
        VDecimal maxLen = null; 
        VDecimal td = null;
        VDecimal fd = null;
    	// check for MaxLen<MinLen, TotalDigits<FractionDigits, MinI>MaxI, MinI<MinE, MaxI<MaxE
    	boolean foundLen = false; 
    	boolean foundMinLen = false;
    	boolean foundMaxLen = false;
    	boolean foundMinI = false; 
    	boolean foundMinE = false;
      	boolean foundMaxI = false; 
    	boolean foundMaxE = false;
    	
    	Vector<LocalizedMessage> errors = new Vector<LocalizedMessage>();
    	// Primitive type code supplied by the subclass, passed to every facet so each value is
    	// parsed in this type's lexical space.
    	int pType = getPrimitiveType();

    	// used for handling QName and Entity, as QName array for enumeration facet need to be passed to createCanonicalValue()
    	String[] enumArray = null;
		QName[] enumQNameArray = null;
		ElementNode enumEnode = null;

		// check for invalid keys
    	int[] inValidKeys = getNumInValidKeys();
    	if(inValidKeys!=null) {
    		for(int i=0; i<inValidKeys.length; i++) {
    			for(int j=0; j<cArray.length; j++) {
    				int type = cArray[j].getFacetType();
    				if(type==inValidKeys[i]) { 
    					throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.SHOULD_NOT_HAVE_THIS_FACET, "");
    				}
    			}
    		}
    	}
    	// validation and create
    	for(int i=0; i<cArray.length; i++) {
    		int facetType = cArray[i].getFacetType();
    		// A constraint whose value array is null is skipped entirely: it neither creates a
    		// facet nor sets its found flag.
    		String[] temp = cArray[i].getValue();
       		ElementNode eNode = cArray[i].getElementNode();
       		QName[] tempQNarray = cArray[i].getQNameArray();
    		boolean fixed = cArray[i].getFixed();
    		if(temp!=null) {
    			switch(facetType) {
    				case 0: // length
    					foundLen = true;
    					try { 
							// The integer check only records a message; parsing continues and the
							// facet may still be built, but it is never committed because the
							// error list is no longer empty.
							if(!DTUtil.isNonNegInteger(temp[0])) {
    							errors.addElement(new LocalizedMessage(
										DatatypeMessageBundle.class.getName(),
										DatatypeMessageBundle.INVALID_LENGTH,
										DatatypeMessageBundle.class.getClassLoader()));
    						}
    						len = new VDecimal();
    						len.setCanonicalValue(temp[0]);
    						if(_base==null) {
    							length = (FLength)Facet.create("length");
								length.setFacetValue(temp[0], pType);
        						length.setFixed(fixed);
        					} else {
        						// checkLengthBoundary compares only with the base's minLength and
        						// maxLength. For example, with base bounds 2 and 5, a length of 7
        						// records LENGTH_OUT_OF_BOUNDARY and no length facet is created.
        						if(!checkLengthBoundary(_base, len)) {
        							errors.addElement(new LocalizedMessage(
        								    DatatypeMessageBundle.class.getName(),
        									DatatypeMessageBundle.LENGTH_OUT_OF_BOUNDARY,
        									DatatypeMessageBundle.class.getClassLoader()));
        						} else {
        							length = (FLength)Facet.create("length");
									length.setFacetValue(temp[0], pType);
        							length.setFixed(fixed);
        						}
        					}    						
        				} catch (Exception e) {
						    // Any failure in this case, including an empty value array where
						    // temp[0] cannot be read, is reported as an invalid length rather than
						    // propagated.
						    errors.addElement(new LocalizedMessage(
									DatatypeMessageBundle.class.getName(),
									DatatypeMessageBundle.INVALID_LENGTH,
									DatatypeMessageBundle.class.getClassLoader()));
    					}	
    				break;
    				
    				case 1: // minLength
    					foundMinLen = true;
    					try {
							if(!DTUtil.isNonNegInteger(temp[0])) {
    							errors.addElement(new LocalizedMessage(
        									DatatypeMessageBundle.class.getName(),
            						        DatatypeMessageBundle.INVALID_MIN_LENGTH,
            				    	        DatatypeMessageBundle.class.getClassLoader()));
    						}
    						minLen = new VDecimal();
    						minLen.setCanonicalValue(temp[0]);
    						if(_base==null) {
    							minLength = (FMinLength)Facet.create("minLength");
								minLength.setFacetValue(temp[0], pType);
        						minLength.setFixed(fixed);
        					} else {
	    						// A base with an exact length cannot gain a minLength. The message
	    						// is added but the later checks still run, so one constraint can
	    						// produce several messages.
	    						if (_base._length != null) {
    								errors.addElement(new LocalizedMessage(
            									DatatypeMessageBundle.class.getName(),
												DatatypeMessageBundle.LEN_BASE_MIN_CANNOT_CO_EXIST,
												DatatypeMessageBundle.class.getClassLoader()));
								}
            					// A fixed base minLength admits only an identical value; for
            					// example a fixed base value of 3 rejects a new minLength of 4
            					// even though 4 would otherwise be in range.
            					if(_base._minLength!=null&&_base._minLength.isFixed()&&!minLen.equals(_base._minLength.getValue())) {
            						errors.addElement(new LocalizedMessage(
        	        									DatatypeMessageBundle.class.getName(),
        	        									DatatypeMessageBundle.MIN_LENGTH_BASE_IS_FIXED,
        	        									DatatypeMessageBundle.class.getClassLoader()));
            					}  
  
        						// Same range check as for length, against the base's minLength and
        						// maxLength.
        						if(!checkLengthBoundary(_base, minLen)) {
        							errors.addElement(new LocalizedMessage(
        	        									DatatypeMessageBundle.class.getName(),
        	        									DatatypeMessageBundle.MIN_LENGTH_OUT_OF_BOUNDARY,
        	        									DatatypeMessageBundle.class.getClassLoader()));
        						} else {
        							minLength = (FMinLength)Facet.create("minLength");
									minLength.setFacetValue(temp[0], pType);
        							minLength.setFixed(fixed);
        						}
        					} // if(_base==null)    						
        				} catch (Exception e) {
						    errors.addElement(new LocalizedMessage(
								DatatypeMessageBundle.class.getName(),
								DatatypeMessageBundle.INVALID_MIN_LENGTH,
								DatatypeMessageBundle.class.getClassLoader()));
    					}
    				break;
    				
    				case 2: // maxLength
    					foundMaxLen= true;
    					try {
							if(!DTUtil.isNonNegInteger(temp[0])) {
								errors.addElement(new LocalizedMessage(
									DatatypeMessageBundle.class.getName(),
									DatatypeMessageBundle.INVALID_MAX_LENGTH,
									DatatypeMessageBundle.class.getClassLoader()));
    						}
    						maxLen = new VDecimal();
    						maxLen.setCanonicalValue(temp[0]);
       						if(_base==null) {
                                maxLength = (FMaxLength)Facet.create("maxLength");
								maxLength.setFacetValue(temp[0], pType);
        						maxLength.setFixed(fixed);
        					} else {
								// Mirrors minLength: an exact base length excludes a new
								// maxLength, and a fixed base maxLength accepts only the same
								// value.
								if (_base._length != null) {
            						errors.addElement(new LocalizedMessage(
	        									DatatypeMessageBundle.class.getName(),
												DatatypeMessageBundle.LEN_BASE_MAX_CANNOT_CO_EXIST,
	        									DatatypeMessageBundle.class.getClassLoader()));
								}
            					if(_base._maxLength!=null&&_base._maxLength.isFixed()&&!maxLen.equals(_base._maxLength.getValue())) {
            						errors.addElement(new LocalizedMessage(
	        									DatatypeMessageBundle.class.getName(),
	        									DatatypeMessageBundle.MAX_LENGTH_BASE_IS_FIXED,
	        									DatatypeMessageBundle.class.getClassLoader()));
            					}        				

                                if(!checkLengthBoundary(_base, maxLen)) {
    								errors.addElement(new LocalizedMessage(
	        									DatatypeMessageBundle.class.getName(),
	        									DatatypeMessageBundle.MAX_LENGTH_OUT_OF_BOUNDARY,
	        					        	    DatatypeMessageBundle.class.getClassLoader()));
            					} else {
                                    maxLength = (FMaxLength)Facet.create("maxLength");
									maxLength.setFacetValue(temp[0], pType);
        							maxLength.setFixed(fixed);
            					}	
        					} // if(_base==null)     						
        				} catch (Exception e) {
    						errors.addElement(new LocalizedMessage(
									DatatypeMessageBundle.class.getName(),
									DatatypeMessageBundle.INVALID_MAX_LENGTH,
									DatatypeMessageBundle.class.getClassLoader()));    						
    					}
    				break;
    			
    				case 3: // pattern
    					try {
							// All pattern strings are compiled into one facet. Only NSException is
							// caught here, so any other runtime failure leaves setConstraints
							// without committing anything.
							pattern = (FPattern)Facet.create("pattern");
    						pattern.setFacetValue(temp, pType); 
    					} catch (NSException e) {
    						errors.addElement(new LocalizedMessage(
									DatatypeMessageBundle.class.getName(),
									DatatypeMessageBundle.INVALID_VALUE,
									DatatypeMessageBundle.class.getClassLoader()));    						
    					}
    				break;
    	
    				case 4: // enumeration, checked after all other facets are known
						// Only the last enumeration constraint in the array is kept, together with
						// its element node and QName array, because each occurrence overwrites
						// these locals.
						enumArray = temp;
						enumEnode = eNode;
						enumQNameArray = tempQNarray;
    				break;
    				
    				case 5: // minInclusive
    					// Without a base the facet parses the value itself. With a base the value
    					// is first parsed with the base's primitive type into vMinI for the range
    					// checks after the loop, and a fixed base minInclusive then admits only an
    					// equal value.
    					foundMinI = true;
    					try {    						
    						if(_base==null) {
    							minI = (FMinInclusive)Facet.create("minInclusive");
								minI.setFacetValue(temp[0], pType, eNode);
        						minI.setFixed(fixed);
        					} else {
	       						// A value that cannot be parsed throws NSException, which the
	       						// catch below turns into INVALID_VALUE while the loop continues
	       						// with the next constraint.
	       						vMinI = CanonicalValue.createCanonicalValue(_base.getPrimitiveType(), temp[0], eNode);
								if(_base._minI!=null) {
									if(_base._minI.isFixed()&&!vMinI.equals(_base._minI.getValue())) {
		    							errors.addElement(new LocalizedMessage(
	    	    								DatatypeMessageBundle.class.getName(),
												DatatypeMessageBundle.MINI_BASE_IS_FIXED,
												DatatypeMessageBundle.class.getClassLoader()));
									} else {
    									minI = (FMinInclusive)Facet.create("minInclusive");
										minI.setFacetValue(temp[0], pType, eNode);
        								minI.setFixed(fixed);
									}
								}else {
									minI = (FMinInclusive)Facet.create("minInclusive");
									minI.setFacetValue(temp[0], pType, eNode);
        							minI.setFixed(fixed);
								}
            				}    						  						
        				} catch (NSException e) {
        					errors.addElement(new LocalizedMessage(
        					    	DatatypeMessageBundle.class.getName(),
        						    DatatypeMessageBundle.INVALID_VALUE,
        						    DatatypeMessageBundle.class.getClassLoader()));
        				}
    				break;
						
    				case 6: // minExclusive
    					// Same structure as minInclusive: parse against the base's primitive type,
    					// respect a fixed base value, otherwise build the facet.
    					foundMinE= true;
    					try {
    						if(_base==null) {
    							minE = (FMinExclusive)Facet.create("minExclusive");
								minE.setFacetValue(temp[0], pType, eNode);
        						minE.setFixed(fixed);
	    					} else {
    	   						vMinE = CanonicalValue.createCanonicalValue(_base.getPrimitiveType(), temp[0], eNode);
								if(_base._minE!=null) {
									if(_base._minE.isFixed()&&!vMinE.equals(_base._minE.getValue())) {
		    							errors.addElement(new LocalizedMessage(
	    									DatatypeMessageBundle.class.getName(),
											DatatypeMessageBundle.MINE_BASE_IS_FIXED,
											DatatypeMessageBundle.class.getClassLoader()));
									}else {
										minE = (FMinExclusive)Facet.create("minExclusive");
										minE.setFacetValue(temp[0], pType, eNode);
	        							minE.setFixed(fixed);
									}
								}else {
									minE = (FMinExclusive)Facet.create("minExclusive");
									minE.setFacetValue(temp[0], pType, eNode);
        							minE.setFixed(fixed);
								}
		
            				}    						
        				} catch (NSException e) {
        					errors.addElement(new LocalizedMessage(
        					    	DatatypeMessageBundle.class.getName(),
        						    DatatypeMessageBundle.INVALID_VALUE,
        				    	    DatatypeMessageBundle.class.getClassLoader()));
        				}
    				break;
						
    				case 7: // maxInclusive
    					// Same structure as the minimum bounds; the parsed value is kept in vMaxI
    					// for the comparisons after the loop.
    					foundMaxI = true;
    					try {
    						if(_base==null) {
    							maxI = (FMaxInclusive)Facet.create("maxInclusive");
								maxI.setFacetValue(temp[0], pType, eNode);
        						maxI.setFixed(fixed);
	    					} else {
    	   						vMaxI = CanonicalValue.createCanonicalValue(_base.getPrimitiveType(), temp[0]);
								if(_base._maxI!=null) {
									if(_base._maxI.isFixed()&&!vMaxI.equals(_base._maxI.getValue())) {
		    							errors.addElement(new LocalizedMessage(
	    									DatatypeMessageBundle.class.getName(),
											DatatypeMessageBundle.MAXI_BASE_IS_FIXED,
											DatatypeMessageBundle.class.getClassLoader()));
									}else {
										maxI = (FMaxInclusive)Facet.create("maxInclusive");
										maxI.setFacetValue(temp[0], pType, eNode);
	        							maxI.setFixed(fixed);
									}
								}else {
									maxI = (FMaxInclusive)Facet.create("maxInclusive");
									maxI.setFacetValue(temp[0], pType, eNode);
        							maxI.setFixed(fixed);
								}									
		
        					} 
						} catch (NSException e) {
							errors.addElement(new LocalizedMessage(
									DatatypeMessageBundle.class.getName(),
									DatatypeMessageBundle.INVALID_VALUE,
									DatatypeMessageBundle.class.getClassLoader()));
						}
    				break;
						
    				case 8: // maxExclusive
    					// Same structure as maxInclusive; the parsed value is kept in vMaxE.
    					foundMaxE = true;
    					try {    						
    						if(_base==null) {
    							maxE = (FMaxExclusive)Facet.create("maxExclusive");
								maxE.setFacetValue(temp[0], pType, eNode);
        						maxE.setFixed(fixed);
	    					} else {
    	   						vMaxE = CanonicalValue.createCanonicalValue(_base.getPrimitiveType(), temp[0]);
    	   						if(_base._maxE!=null) {
									if(_base._maxE.isFixed()&&!vMaxE.equals(_base._maxE.getValue())) {
		    							errors.addElement(new LocalizedMessage(
	    									DatatypeMessageBundle.class.getName(),
											DatatypeMessageBundle.MAXE_BASE_IS_FIXED,
											DatatypeMessageBundle.class.getClassLoader()));
									}else {
										maxE = (FMaxExclusive)Facet.create("maxExclusive");
										maxE.setFacetValue(temp[0],pType, eNode);
	        							maxE.setFixed(fixed);
									}
								}else {
									maxE = (FMaxExclusive)Facet.create("maxExclusive");
									maxE.setFacetValue(temp[0], pType, eNode);
        							maxE.setFixed(fixed);
								}        						
            				}    						
        				} catch (NSException e) {
        					errors.addElement(new LocalizedMessage(
        					        DatatypeMessageBundle.class.getName(),
        					        DatatypeMessageBundle.INVALID_VALUE,
        					        DatatypeMessageBundle.class.getClassLoader()));
        				}
    				break;
    				
    				case 9: // totalDigits
						try {
							// totalDigits must be a positive integer, so 0 is rejected here while
							// fractionDigits accepts 0. With a base, a fixed base value must match
							// exactly, and otherwise the new value may not exceed the base's; for
							// example base 10 allows 8 but rejects 12.
							if(!DTUtil.isPosInteger(temp[0])) {
	    						errors.addElement(new LocalizedMessage(
        						    DatatypeMessageBundle.class.getName(),
									DatatypeMessageBundle.INVALID_TOTAL_DIGIT,
									DatatypeMessageBundle.class.getClassLoader()));
							} 
							td = new VDecimal();
							td.setCanonicalValue(temp[0]);
							if(_base==null) {
								totalDigits = (FTotalDigits)Facet.create("totalDigits");
								totalDigits.setFacetValue(temp[0],pType);
        						totalDigits.setFixed(fixed);
							} else {
								if(null!=_base._totalDigits) {
									if(_base._totalDigits.isFixed()&&!td.equals(_base._totalDigits.getValue())) {
										errors.addElement(new LocalizedMessage(
											DatatypeMessageBundle.class.getName(),
											DatatypeMessageBundle.TOTAL_DIGIT_BASE_IS_FIXED,
											DatatypeMessageBundle.class.getClassLoader()));
									} else {
										VDecimal btd = (VDecimal)_base._totalDigits.getValue();
										if(null!=btd&&td.greaterThan(btd)) {
											errors.addElement(new LocalizedMessage(
												DatatypeMessageBundle.class.getName(),
												DatatypeMessageBundle.TOTAL_DIGIT_OUT_OF_BOUNDARY,
												DatatypeMessageBundle.class.getClassLoader()));
										} else {
											totalDigits = (FTotalDigits)Facet.create("totalDigits");
											totalDigits.setFacetValue(temp[0], pType);
            								totalDigits.setFixed(fixed);
										}
									}
								}else {
									totalDigits = (FTotalDigits)Facet.create("totalDigits");
                                    totalDigits.setFacetValue(temp[0], pType);
            						totalDigits.setFixed(fixed);
								}
							}						
            			} catch (Exception e) {
							errors.addElement(new LocalizedMessage(
							DatatypeMessageBundle.class.getName(),
							DatatypeMessageBundle.INVALID_TOTAL_DIGIT,
							DatatypeMessageBundle.class.getClassLoader()));
            			}		
    				break;
    				
    				case 10: // fractionDigits
    					try {
    						// fractionDigits must be a non-negative integer. A fixed base value
    						// must match exactly, and otherwise the new value may not exceed the
    						// base's; for example base 4 allows 2 but rejects 5.
    						if(!DTUtil.isNonNegInteger(temp[0])) {
								errors.addElement(new LocalizedMessage(
                                    DatatypeMessageBundle.class.getName(),
                                    DatatypeMessageBundle.INVALID_FRACTION_DIGIT,
								    DatatypeMessageBundle.class.getClassLoader()));
							}
    						fd = new VDecimal();
							fd.setCanonicalValue(temp[0]);
    						if(_base==null) {
    							fractionDigits = (FFractionDigits)Facet.create("fractionDigits");
								fractionDigits.setFacetValue(temp[0],pType);
        						fractionDigits.setFixed(fixed);
	    					} else {
    							if(_base._fractionDigits!=null) {
    								if(_base._fractionDigits.isFixed()&&!fd.equals(_base._fractionDigits.getValue())) {
        								errors.addElement(new LocalizedMessage(
                                            DatatypeMessageBundle.class.getName(),
                                            DatatypeMessageBundle.FRACTION_DIGIT_BASE_IS_FIXED,
        						            DatatypeMessageBundle.class.getClassLoader()));        									
    								} else {
	        							VDecimal bfd = (VDecimal)_base._fractionDigits.getValue();
    									if(bfd!=null&&fd.greaterThan(bfd)) {
	        								errors.addElement(new LocalizedMessage(
	            								DatatypeMessageBundle.class.getName(),
	            								DatatypeMessageBundle.FRACTION_DIGIT_OUT_OF_BOUNDARY,
	            								DatatypeMessageBundle.class.getClassLoader()));        									        							
	        								} else {
                                            fractionDigits = (FFractionDigits)Facet.create("fractionDigits");
    										fractionDigits.setFacetValue(temp[0], pType);
            								fractionDigits.setFixed(fixed);
	        							}
    								}
    							} else {
                                    fractionDigits = (FFractionDigits)Facet.create("fractionDigits");
                                    fractionDigits.setFacetValue(temp[0], pType);
            						fractionDigits.setFixed(fixed);
    							}
        					}    						
        				} catch (Exception e) {
        					errors.addElement(new LocalizedMessage(
                                DatatypeMessageBundle.class.getName(),
                                DatatypeMessageBundle.INVALID_FRACTION_DIGIT,
						        DatatypeMessageBundle.class.getClassLoader()));
        				}
    				break;
    			
    				case 11: // whiteSpace
    					try {
    					    // Keywords become numeric codes so they compare as decimals, and the
    					    // greaterThan check lets a derived type only tighten. For example a
    					    // base of replace (2) accepts collapse (1) or replace but rejects
    					    // preserve (3).
    					    VDecimal ws = new VDecimal();
                            String wsValue = null;
                            // collapse = 1, replace = 2, preserve = 3
                            if(temp[0].equals("collapse")) {
                            	wsValue = Integer.toString(1);
                            } else if(temp[0].equals("replace")) {
                            	wsValue = Integer.toString(2);
                            } else if(temp[0].equals("preserve")) {
                            	wsValue = Integer.toString(3);
                            } else {
                            	// Any other text, including a numeric code produced by
                            	// getConstraints, is kept as is and must parse as a decimal,
                            	// otherwise the catch records INVALID_VALUE.
                            	wsValue = temp[0];
                            }
                            ws.setCanonicalValue(wsValue);
    						if(_base==null) {
    							whiteSpace = (FWhiteSpace)Facet.create("whiteSpace");
								whiteSpace.setFacetValue(wsValue,pType);
        						whiteSpace.setFixed(fixed);
	    					} else {
    							if(_base._whiteSpace!=null) {
    								VDecimal bws = (VDecimal)_base._whiteSpace.getValue();
    								if(_base._whiteSpace.isFixed()&&!ws.equals(bws)) {
        								errors.addElement(new LocalizedMessage(
                                            DatatypeMessageBundle.class.getName(),
        						            DatatypeMessageBundle.WHITE_SPACE_BASE_IS_FIXED,
        						            DatatypeMessageBundle.class.getClassLoader()));
    								} else {    									
    									if(bws!=null&&ws.greaterThan(bws)) {
	        								errors.addElement(new LocalizedMessage(
	            								DatatypeMessageBundle.class.getName(),
	            								DatatypeMessageBundle.WHITE_SPACE_OUT_OF_BOUNDARY,
	            								DatatypeMessageBundle.class.getClassLoader()));        									        							
	        								} else {
        	        							whiteSpace = (FWhiteSpace)Facet.create("whiteSpace");
												whiteSpace.setFacetValue(wsValue, pType);
        										whiteSpace.setFixed(fixed);
	        								}
    								}
    							} else {
        							whiteSpace = (FWhiteSpace)Facet.create("whiteSpace");
									whiteSpace.setFacetValue(wsValue, pType);
        							whiteSpace.setFixed(fixed);
    							}
        					}    						
        				} catch (Exception e) {
        					errors.addElement(new LocalizedMessage(
        						    DatatypeMessageBundle.class.getName(),
        						    DatatypeMessageBundle.INVALID_VALUE,
        						    DatatypeMessageBundle.class.getClassLoader()));
        				}
    				break;
    			
    				default:
						// Unknown facet type codes are collected as messages rather than thrown,
						// so the other constraints are still checked and reported.
						errors.addElement(new LocalizedMessage(
							DatatypeMessageBundle.class.getName(),
							DatatypeMessageBundle.INVALID_FACET_TYPE,
							DatatypeMessageBundle.class.getClassLoader()));
    				break;				
    			}
    		
    		}
    	}

    	//  Check if boundary is valid for all facets
    	if(foundLen&&(foundMinLen||foundMaxLen)) {
			errors.addElement(new LocalizedMessage(
				DatatypeMessageBundle.class.getName(),
				DatatypeMessageBundle.LEN_CANNOT_CO_EXIST,
				DatatypeMessageBundle.class.getClassLoader()));    										
    	}
			
    	if(foundMinI&&foundMinE) {
			String[] sa = {"minInclusive", "minExclusive"};
			errors.addElement(new LocalizedMessage(
				DatatypeMessageBundle.class.getName(),
				DatatypeMessageBundle.CANNOT_CO_EXIST,
				sa,
				DatatypeMessageBundle.class.getClassLoader()));    										
		}
			
		if(foundMaxI&&foundMaxE) {
			String[] sa = {"maxInclusive", "maxExclusive"};
			errors.addElement(new LocalizedMessage(
				DatatypeMessageBundle.class.getName(),
				DatatypeMessageBundle.CANNOT_CO_EXIST,
				sa,
				DatatypeMessageBundle.class.getClassLoader()));    										
		}

	    // For example minLength 5 with maxLength 3 is rejected; equal values such as 4 and 4 are
	    // allowed.
	    if(minLen!=null&&maxLen!=null) {
	    	if(maxLen.lessThan(minLen)) {
    			errors.addElement(new LocalizedMessage(
					DatatypeMessageBundle.class.getName(),
					DatatypeMessageBundle.MAXLENGTH_LESS_THAN_MIN,
					DatatypeMessageBundle.class.getClassLoader()));    										
		    }
	    }
	    // For example totalDigits 3 with fractionDigits 4 is rejected, because the fraction digits
	    // would not fit in the total.
	    if(td!=null&&fd!=null) {
	    	if(td.lessThan(fd)) {
    			errors.addElement(new LocalizedMessage(
					DatatypeMessageBundle.class.getName(),
					DatatypeMessageBundle.TOTAL_D_LESS_THAN_FRACTION_D,
					DatatypeMessageBundle.class.getClassLoader()));    										
		    }
	    }
		
	    // Inherited bounds are read only when a base exists; without one they stay null and every
	    // comparison against them below is false.
	    if(_base!=null) { 
	    	if(_base._minI!=null) {
	    		pvminI = (CanonicalValue)_base._minI.getValue();
	    	}
	    	if(_base._minE!=null) {
	    		pvminE = (CanonicalValue)_base._minE.getValue();
	    	}
	    	if(_base._maxI!=null) {
	    		pvmaxI = (CanonicalValue)_base._maxI.getValue();
	    	}
			if(_base._maxE!=null) {
	    		pvmaxE = (CanonicalValue)_base._maxE.getValue();
	    	}
	    }
		
		//boundary check for minI
		if(vMinI!=null) {
			if(vMaxI!=null&&vMaxI.lessThan(vMinI)) {
	    		errors.addElement(new LocalizedMessage(
					DatatypeMessageBundle.class.getName(),
					DatatypeMessageBundle.MAXI_LESS_THAN_MINI,
					DatatypeMessageBundle.class.getClassLoader()));    										
			}
			if(vMaxE!=null&&vMaxE.lessThan(vMinI)) {
	    		errors.addElement(new LocalizedMessage(
					DatatypeMessageBundle.class.getName(),
					DatatypeMessageBundle.MAXE_LESS_THAN_MINI,
					DatatypeMessageBundle.class.getClassLoader()));    										
			}
			// Inside the base range means at least the base minInclusive, at most the base
			// maxInclusive, above the base minExclusive and below the base maxExclusive. For
			// example with a base minExclusive of 0, a minInclusive of 0 fails because c requires
			// a strictly greater value.
			boolean a = pvminI!=null&&vMinI.lessThan(pvminI)?true:false;
			boolean b = pvmaxI!=null&&vMinI.greaterThan(pvmaxI)?true:false;
			boolean c = pvminE!=null&&vMinI.lessThanOrEqualTo(pvminE)?true:false;
			boolean d = pvmaxE!=null&&vMinI.greaterThanOrEqualTo(pvmaxE)?true:false;
		
			if(a||b||c||d) {
				errors.addElement(new LocalizedMessage(
    	    			DatatypeMessageBundle.class.getName(),
						DatatypeMessageBundle.MINI_OUT_OF_BOUNDARY,
						DatatypeMessageBundle.class.getClassLoader()));    										
			}

			// boundary cannot exceed total digits and fraction digits
			boolean e = totalDigits!=null&&totalDigits.validate(null, vMinI)==false?true:false;
			boolean f = fractionDigits!=null&&fractionDigits.validate(null, vMinI)==false?true:false;
			if(e||f) {
				errors.addElement(new LocalizedMessage(
    	    		DatatypeMessageBundle.class.getName(),
					DatatypeMessageBundle.INVALID_MIN_I,
					DatatypeMessageBundle.class.getClassLoader()));    										
			}
		}
		
		//boundary check for minE
		if(vMinE!=null) {
		// Compared with the new upper bounds as for minInclusive.
		if(vMaxI!=null&&vMaxI.lessThan(vMinE)) {
    		errors.addElement(new LocalizedMessage(
				DatatypeMessageBundle.class.getName(),
				DatatypeMessageBundle.MAXI_LESS_THAN_MINE,
				DatatypeMessageBundle.class.getClassLoader()));    										
		}
		if(vMaxE!=null&&vMaxE.lessThan(vMinE)) {
    		errors.addElement(new LocalizedMessage(
				DatatypeMessageBundle.class.getName(),
				DatatypeMessageBundle.MAXE_LESS_THAN_MINE,
				DatatypeMessageBundle.class.getClassLoader()));    										
		}
		// Same range rule as minInclusive except that c uses lessThan, so an exclusive lower bound
		// may equal the base minExclusive; for example base minExclusive 0 allows a new
		// minExclusive of 0 but rejects -1.
		boolean a = pvminI!=null&&vMinE.lessThan(pvminI)?true:false;
		boolean b = pvmaxI!=null&&vMinE.greaterThan(pvmaxI)?true:false;
		boolean c = pvminE!=null&&vMinE.lessThan(pvminE)?true:false;
		boolean d = pvmaxE!=null&&vMinE.greaterThanOrEqualTo(pvmaxE)?true:false;
		if(a||b||c||d) {
			errors.addElement(new LocalizedMessage(
    	    	DatatypeMessageBundle.class.getName(),
				DatatypeMessageBundle.MINE_OUT_OF_BOUNDARY,
				DatatypeMessageBundle.class.getClassLoader()));    										
		}

		// boundary cannot exceed total digits and fraction digits
		boolean e = totalDigits!=null&&totalDigits.validate(null, vMinE)==false?true:false;
		boolean f = fractionDigits!=null&&fractionDigits.validate(null, vMinE)==false?true:false;
		if(e||f) {
			errors.addElement(new LocalizedMessage(
    	    	DatatypeMessageBundle.class.getName(),
				DatatypeMessageBundle.INVALID_MIN_E,
				DatatypeMessageBundle.class.getClassLoader()));    										
		}
	}

	//boundary check for maxI
	if(vMaxI!=null) {
		// An inclusive upper bound must be at least the base minInclusive, above the base
		// minExclusive, at most the base maxInclusive and below the base maxExclusive. Its
		// relation to the new lower bounds was already checked in the blocks above.
		boolean a = pvminI!=null&&vMaxI.lessThan(pvminI)?true:false;
		boolean b = pvmaxI!=null&&vMaxI.greaterThan(pvmaxI)?true:false;
		boolean c = pvminE!=null&&vMaxI.lessThanOrEqualTo(pvminE)?true:false;
		boolean d = pvmaxE!=null&&vMaxI.greaterThanOrEqualTo(pvmaxE)?true:false;
		if(a||b||c||d) {
			errors.addElement(new LocalizedMessage(
    	    	DatatypeMessageBundle.class.getName(),
				DatatypeMessageBundle.MAXI_OUT_OF_BOUNDARY,
				DatatypeMessageBundle.class.getClassLoader()));    										
		}

		// boundary cannot exceed total digits and fraction digits
		boolean e = totalDigits!=null&&totalDigits.validate(null, vMaxI)==false?true:false;
		boolean f = fractionDigits!=null&&fractionDigits.validate(null, vMaxI)==false?true:false;
		if(e||f) {
			errors.addElement(new LocalizedMessage(
    	    	DatatypeMessageBundle.class.getName(),
				DatatypeMessageBundle.INVALID_MAX_I,
				DatatypeMessageBundle.class.getClassLoader()));    										
		}
	}

	//boundary check for maxE
	if(vMaxE!=null) {
		// An exclusive upper bound must be above both base minimums and may equal but not exceed
		// the base maxInclusive or maxExclusive; for example base maxInclusive 10 allows a
		// maxExclusive of 10 and rejects 11.
		boolean a = pvminI!=null&&vMaxE.lessThanOrEqualTo(pvminI)?true:false;
		boolean b = pvmaxI!=null&&vMaxE.greaterThan(pvmaxI)?true:false;
		boolean c = pvminE!=null&&vMaxE.lessThanOrEqualTo(pvminE)?true:false;
		boolean d = pvmaxE!=null&&vMaxE.greaterThan(pvmaxE)?true:false;
		if(a||b||c||d) {
			errors.addElement(new LocalizedMessage(
    	    	DatatypeMessageBundle.class.getName(),
				DatatypeMessageBundle.MAXE_OUT_OF_BOUNDARY,
				DatatypeMessageBundle.class.getClassLoader()));    										
		}

		// boundary cannot exceed total digits and fraction digits
		boolean e = totalDigits!=null&&totalDigits.validate(null, vMaxE)==false?true:false;
		boolean f = fractionDigits!=null&&fractionDigits.validate(null, vMaxE)==false?true:false;
		if(e||f) {
			errors.addElement(new LocalizedMessage(
    	    	DatatypeMessageBundle.class.getName(),
				DatatypeMessageBundle.INVALID_MAX_E,
				DatatypeMessageBundle.class.getClassLoader()));    										
		}
	}
		
	//check for enumeration values, stopping at the first invalid one
	if(enumArray!=null) {
		try {
			CanonicalValue cValue = null;
			enumvar = new FEnumeration[enumArray.length];
			String tempS = null;
			QName tempQ = null;
			for(int j=0; j<enumArray.length; j++) { 
				tempS = enumArray[j];
				// The QName array is index-aligned with the value strings; when it is absent every
				// value is parsed without a QName.
				tempQ = (enumQNameArray!=null ? enumQNameArray[j] : null);   				
    			cValue = CanonicalValue.createCanonicalValue(pType, tempS, enumEnode, tempQ);	
    			if(cValue==null) {
					errors.addElement(new LocalizedMessage(
			    	    	DatatypeMessageBundle.class.getName(),
						DatatypeMessageBundle.INVALID_ENUM,
						enumArray[j],
						DatatypeMessageBundle.class.getClassLoader()));
					break;
    			} else {			    			
					if(length!=null&&!length.validate(enumArray[j], cValue)) {
    					errors.addElement(new LocalizedMessage(
    	    	    	    DatatypeMessageBundle.class.getName(),
    						DatatypeMessageBundle.ENUM_NOT_EQUAL_LENGTH,
    						enumArray[j],
    						DatatypeMessageBundle.class.getClassLoader()));
						break;
					} else {				
						if(minLength!=null&&!minLength.validate(enumArray[j], cValue)) {
    						errors.addElement(new LocalizedMessage(
		    	    		    DatatypeMessageBundle.class.getName(),
								DatatypeMessageBundle.ENUM_SHORTER_THAN_LENGTH,
								enumArray[j],
								DatatypeMessageBundle.class.getClassLoader()));
							break;
						} else {				
							if(maxLength!=null&&!maxLength.validate(enumArray[j], cValue)) {
    							errors.addElement(new LocalizedMessage(
    		    	    			DatatypeMessageBundle.class.getName(),
									DatatypeMessageBundle.ENUM_LONGER_THAN_LENGTH,
									enumArray[j],
									DatatypeMessageBundle.class.getClassLoader()));
								break;
							} else {
								if(totalDigits!=null&&!totalDigits.validate(enumArray[j], cValue)) {
    								errors.addElement(new LocalizedMessage(
    		    	    	    		DatatypeMessageBundle.class.getName(),
										DatatypeMessageBundle.ENUM_INVALID_TOTAL_DIGIT,
										enumArray[j],
										DatatypeMessageBundle.class.getClassLoader()));
									break;
								} else {
									if(fractionDigits!=null&&!fractionDigits.validate(enumArray[j], cValue)) {
    									errors.addElement(new LocalizedMessage(
    		    	    			    	DatatypeMessageBundle.class.getName(),
        			    	                DatatypeMessageBundle.ENUM_INVALID_FRACTION_DIGIT,
											enumArray[j],
											DatatypeMessageBundle.class.getClassLoader()));
										break;
									} else {
										if(minI!=null&&!minI.validate(enumArray[j], cValue)) {
    										errors.addElement(new LocalizedMessage(
		    	    	    					DatatypeMessageBundle.class.getName(),
										    	DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
										    	enumArray[j],
										    	DatatypeMessageBundle.class.getClassLoader()));
											break;
										} else {
											if(minE!=null&&!minE.validate(enumArray[j], cValue)) {
    											errors.addElement(new LocalizedMessage(
    		    	    	    						DatatypeMessageBundle.class.getName(),
											            DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
											            enumArray[j],
											            DatatypeMessageBundle.class.getClassLoader()));
												break;
											} else {
												if(maxI!=null&&!maxI.validate(enumArray[j], cValue)) {
    												errors.addElement(new LocalizedMessage(
    	    	    	    							DatatypeMessageBundle.class.getName(),
														DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
											            enumArray[j],
												        DatatypeMessageBundle.class.getClassLoader()));
													break;
												} else {
													if(maxE!=null&&!maxE.validate(enumArray[j], cValue)) {
    													errors.addElement(new LocalizedMessage(
    	    	    	    								DatatypeMessageBundle.class.getName(),
                                		                    DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                        				   	                    enumArray[j],
													        DatatypeMessageBundle.class.getClassLoader()));
														break;
													} else {
														if(pattern!=null&&!pattern.validate(enumArray[j], cValue)) {
    														errors.addElement(new LocalizedMessage(
                        		    	    					DatatypeMessageBundle.class.getName(),
														        DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN,
											        	        enumArray[j],
												        	    DatatypeMessageBundle.class.getClassLoader()));
															break;
														} else {														
    														if(_base==null) {                                                                
        														FEnumeration fe = (FEnumeration)Facet.create("enumeration");
																fe.setFacetValue(enumArray[j], pType, enumEnode, tempQ);
															    enumvar[j] = fe;
    														} else {
    															// the value must also be valid for the base's primitive type
    															CanonicalValue.createCanonicalValue(_base.getPrimitiveType(), enumArray[j], enumEnode, tempQ);
																FEnumeration fe = (FEnumeration)Facet.create("enumeration");
																fe.setFacetValue(enumArray[j], pType, enumEnode, tempQ);
																enumvar[j] = fe;
            			                    				}
														}
													}
												}
											}
										}
									}
								}
							}        					   	
						}
					}
				}
			}
		} catch (NSException e) {
			// A parse failure ends enumeration checking with one generic message; the partly
			// filled enumvar is then never committed.
			errors.addElement(new LocalizedMessage(
    			DatatypeMessageBundle.class.getName(),
				DatatypeMessageBundle.INVALID_VALUE,
				DatatypeMessageBundle.class.getClassLoader()));
		}

	}

    	
		// All-or-nothing commit: every facet field is overwritten, and those that were rejected or
		// absent become null, so the type reflects exactly the accepted array.
		if(errors.size()==0){
    		_length = length;
    		_minLength = minLength;
    		_maxLength = maxLength;
    		_totalDigits = totalDigits;
	    	_fractionDigits = fractionDigits;
	    	_whiteSpace = whiteSpace;
    		_minI = minI;
    		_minE = minE;
    		_maxI = maxI;
    		_maxE = maxE;
    		_enum = enumvar;
    		_pattern = pattern;
		}else {
      		// Throws in every case, with one message line per collected error rendered in the
      		// given locale.
      		throwNSException(errors, locale);
		}
	}
    
    public IData getFixedFacets() {
    	if(_base==null) {
    		// With no base yet, one is created as a deep clone of this type with its ancestor
    		// hierarchy cleared, and this type keeps that base afterwards.
    		_base = (Datatype)deepClone();
    		_base._typeHeirarchy = null;
    	}
    	return _base.getFacets();
    }
    
    public void setFixedFacets(IData facets)
        throws NSException{
    	// Does nothing when there is no base, unlike getFixedFacets, which creates one.
    	if(_base!=null) {
    		_base.setFacets(facets);
    		return;
    	}
    }
    
    public Constraint[] getBaseConstraints() {
    	if(_base==null) {
    		// Same on-demand base creation as getFixedFacets, then the base's constraints are
    		// returned; the call therefore also changes this object when it had no base.
    		_base = (Datatype)deepClone();
    		_base._typeHeirarchy = null;
    	}
    	return _base.getConstraints();
     }
    
    public void setBaseConstraints(Constraint[] constraints) throws NSException {
    	// The base validates the constraints against its own base, since setConstraints reads
    	// _base of the object it runs on; without a base this is a no-op and no error is raised.
    	if(_base!=null) {
    		_base.setConstraints(constraints);
    		return;
    	}
    }
    
    /**
     * <p>
     * Derive a new type from this datatype; this datatype is used as the "base
     * type".
     * </p>
     * @return SimpleType. Derived type.
     */
    public static final SimpleType deriveFrom(SimpleType datatype) throws NSException {
    	// All changes are made to a deep clone of the argument; the argument's own facets are only
    	// read through deepClone.
    	Datatype customizedObject = (Datatype)datatype.deepClone();
    	// Calling getBaseConstraints first also creates the clone's base when it had none, so
    	// setBaseConstraints at the end has a base to write into.
    	Constraint[] baseFacets = customizedObject.getBaseConstraints();
    	Constraint[] facets = customizedObject.getConstraints();
    	Constraint childPattern = null;
    	Constraint finalPattern = null;
    	boolean foundLen = false; 
    	boolean foundMinLen = false;
    	boolean foundMaxLen = false;
    	boolean foundMinI = false; 
    	boolean foundMinE = false;
      	boolean foundMaxI = false; 
    	boolean foundMaxE = false;
    	boolean foundTD= false;
    	boolean foundFD= false;
    	boolean foundEnum = false;
    	boolean foundPattern = false;
    	boolean foundBasePattern = false;
    	boolean foundWS = false;
    	Vector<Constraint> bholder = new Vector<Constraint>();
    	if(facets==null) {
    		return customizedObject;    		
    	} else {
	    	// The child's own constraints all go into the merged list except the pattern, which is
	    	// held back to be combined with the base pattern; the flags record which facet kinds
	    	// the child supplied.
	    	for(int i=0; i<facets.length; i++) {
	    		int type = -1;
	    		if(facets[i]!=null) {
	    			type = facets[i].getFacetType();
	    			if(type==3) { // pattern
	    				foundPattern = true;
	    				childPattern = facets[i];	    		
	    			} else {
	    				bholder.addElement(facets[i]);
	    				switch(type) {
	    					case 0: // length
	    						foundLen = true;
	    					break;
	    					case 1: // minLength
	    						foundMinLen = true;
	    					break;
	    					case 2: // maxLength
	    						foundMaxLen = true;
	    					break;
	    					case 4: // enumeration
	    						foundEnum = true;
	    					break;
	    					case 5: // minInclusive
	    						foundMinI = true;
	    					break;
	    					case 6: // minExclusive
	    						foundMinE = true;
	    					break;
	    					case 7: // maxInclusive
	    						foundMaxI = true;
	    					break;
	    					case 8: // maxExclusive
	    						foundMaxE = true;
	    					break;
	    					case 9: // totalDigits
	    						foundTD= true;
	    					break;
	    					case 10: // fractionDigits
	    						foundFD= true;	
	    					break;
	    					case 11: // whiteSpace
	    						foundWS = true;	    						
	    					break;
	    					default:
	    					break; 			
	    				}
	    			}
	    		}
	    	}
    	}
		
			// Base constraints are added only when the child did not supply an overriding facet.
			// Any child length facet hides the base length; a base minLength or maxLength is
			// hidden by the same kind or by length; either bound on one end hides both base bounds
			// on that end; enumeration, digits and whitespace are replaced one for one.
			if(baseFacets!=null) {
				for(int i=0; i<baseFacets.length; i++) {
					int type = -1;
					if(baseFacets[i]!=null) {
						type = baseFacets[i].getFacetType();
						if(type==3) { // pattern: child and base patterns are combined
							foundBasePattern = true;
							String[] childValue = foundPattern ? childPattern.getValue() : null;
							String[] baseValue = baseFacets[i].getValue();
							String[] tArray = null;
				    		if(childValue!=null) {
				    			if(baseValue==null) {
				    				finalPattern = childPattern;
				    			} else {
				    				// Child and base patterns are concatenated child first into
				    				// one constraint; for example child [a] and base [b, c] become
				    				// [a, b, c].
				    				int alen = childValue.length+baseValue.length;
				    				tArray = new String[alen];
				    				System.arraycopy(childValue, 0, tArray, 0, childValue.length);
									System.arraycopy(baseValue, 0, tArray, childValue.length, baseValue.length);
									finalPattern = Constraint.create(3, tArray, false);
				    			}				    			
				    		} else {
				    			// With no child pattern the base pattern constraint is used
				    			// unchanged.
				    			finalPattern = baseFacets[i];
				    		}
				    		bholder.addElement(finalPattern); 
						} else {
							switch(type) {
		    					case 0: // length
		    						if(!foundLen&&!foundMinLen&&!foundMaxLen) {
										bholder.addElement(baseFacets[i]);	
		    						}	 	    						
		    					break;
		    					case 1: // minLength
		    						if(!foundMinLen&&!foundLen) {
		    							bholder.addElement(baseFacets[i]);
		    						}	      						
		    					break;
		    					case 2: // maxLength
		    						if(!foundLen&&!foundMaxLen) {
		    							bholder.addElement(baseFacets[i]);
		    						} 		    						
		    					break;
		    					case 4: // enumeration
		    						if(!foundEnum) {
		    							bholder.addElement(baseFacets[i]);
		    						} 
		    					break;
		    					case 5: // minInclusive
		    						if(!foundMinI&&!foundMinE) {
										bholder.addElement(baseFacets[i]);
		    						}		 		    						
		    					break;
		    					case 6: // minExclusive
		    						if(!foundMinE&&!foundMinI) {
		    							bholder.addElement(baseFacets[i]);
		    						} 	    						
		    					break;
		    					case 7: // maxInclusive
		    						if(!foundMaxI&&!foundMaxE) {
										bholder.addElement(baseFacets[i]);
		    						} 	    						
		    					break;
		    					case 8: // maxExclusive
		    						if(!foundMaxE&&!foundMaxI) {
										bholder.addElement(baseFacets[i]);
		    						} 	   						
		    					break;
		    					case 9: // totalDigits
		    						if(!foundTD) {
		    							bholder.addElement(baseFacets[i]);
		    						}	    						
		    					break;
		    					case 10: // fractionDigits
		    						if(!foundFD) {
		    							bholder.addElement(baseFacets[i]);
		    						}    						
		    					break;
		    					case 11: // whiteSpace
		    						if(!foundWS) {
										bholder.addElement(baseFacets[i]);
		    						}
		    					break;
		    					default:
		    					break;
		    				}
						}
					}
		    	}
			
				// A child pattern with no base pattern to join is added on its own, after the base
				// constraints.
				if (foundPattern&&!foundBasePattern) {		    				
	    			bholder.addElement(childPattern);
		    	}					
		}	

    	Constraint[] cumtomizedFacets = new Constraint[bholder.size()];
		Constraint[] emptyFacets = new Constraint[0];
		for(int i=0; i<bholder.size(); i++ ) {
			cumtomizedFacets[i] = bholder.elementAt(i);
		}
		// The merged list becomes the base's facets, validated against the base's own base, and
		// the empty array then clears every facet on the clone, so all of the derived type's
		// restrictions now live in its base.
		customizedObject.setBaseConstraints(cumtomizedFacets);
		customizedObject.setConstraints(emptyFacets);
		return customizedObject;
    } 
    
    /**
     * <p>
     * Returs an array of valid facets supported by the current object instance.
     * </p>
     *
     * @return int An array of integers representing the facet types.
     */
    public abstract int[] getNumValidKeys();
    /**
     * <p>
     * Returs an array of invalid facets supported by the current object instance.
     * </p>
     *
     * @return int An array of integers representing the facet types.
     */
    public abstract int[] getNumInValidKeys();
    
    /**
     * <p>
     * Gets an <code>NSRecord</code> object used to describe 
     * the facets that can be specified for this type. 
     * </p>
     *
     * @return NSRecord
     *
     * @see com.wm.lang.ns.NSRecord
     * @see com.wm.lang.ns.NSField
     */
    public abstract NSRecord getFacetsMetadata();
    
	/**
	 * Returns the source name of this content type, one of the names
	 * in <code>_typeNames</code>.
	 */
	public String getSourceName()
    {
		// Uses the index set by create or createDatatype; a type built by its constructor alone
		// reads index 0.
		return _typeNames[_typeIndex];
    }

	public String getTypeName()
    {
		return null;
    }

	
	/**
	 * The <b>TypeDef</b> object name.
	 */
    public String getName()
    {
		// Prefers a non-empty NCName and otherwise the built-in source name, so an unnamed type
		// created as date reports date.
		if(_ncName != null && _ncName.length() > 0)
            return _ncName;
        return getSourceName();
    }

	/**
	 * Datatype builtin = 1
	 */
    
    public int getType()
    {
        return 1;
    }
 	
    /**
	* Returns the base type.
	*/
    public Datatype getBase()
    {
        return _base;
    }

	/**
	* Returns boolean. Is proxy?
	*/
    public boolean isProxy()
    {
        return false;
    }
    
	/**
	* Returns Schema. Owner.
	*/
    public Schema getOwner()
    {
        return _owner;
    }

    public void setName(String ncName)
    {
        _ncName = ncName;
    }

    public void setOwner(Schema owner)
    {
        _owner = owner;
    }
    
	/**
	 * Provides programmatic schema validation of a String data value against
	 * this SimpleType definition. 
	 *
	 * @param inString	The data value to be validated against this simple type.
	 * @param context	The validation workspace.
	 *
	 * @return True if the value is valid, false otherwise.  In the case it is
	 * false, the list of errors accumulated during validation is obtained by
	 * calling <code>ValidationWorkspace.getErrors()</code>.
	 *
	 * @see ValidationWorkspace
	 */
    public boolean validate(String inString, Object context)
    {
    	// Without a workspace the value is invalid and nothing is recorded.
    	if(context == null)
    		return false;
    	ValidationWorkspace workspace = (ValidationWorkspace) context;
    	
    	int pType = getPrimitiveType();
    	// QName (17) and entity (18) values are not checked in validator (1) and preferred-id-store (3) workspaces
    	if((pType == 17 || pType == 18) && (workspace.getWorkspaceType() == 1
    			|| workspace.getWorkspaceType() == 3) ) {
    		return true;
    	}
    	
    	// The base checks the original, unnormalized string first; if it fails, validation stops
    	// here with only the base's errors in the workspace.
    	if(_base != null && !_base.validate(inString, context))
    	{
    	    return false;
    	}
    		
    	
    	String s = inString;
    	int ws = -1;
    	VDecimal vd = null;
    	// This type's whitespace facet is used if present, otherwise the base's. An unreadable
    	// value is reported as DT-013 for this type but silently ignored for the base.
    	if (_whiteSpace != null) {
    		try {
    			vd = (VDecimal)_whiteSpace.getValue();
    			if(vd!=null) {
    				ws = vd.getIntValue();
    			}
    		} catch (Exception e) {
    		    workspace.addError("DT-013", new LocalizedMessage(
						DatatypeMessageBundle.class.getName(),
						DatatypeMessageBundle.INVALID_WHITE_SPACE_VALUE,
						DatatypeMessageBundle.class.getClassLoader()));
    		}
    	} else if (_base != null) {
    		if(_base._whiteSpace != null) {
    			try {
    				vd = (VDecimal)_base._whiteSpace.getValue();
    				if(vd!=null) {
    					ws = vd.getIntValue();
    				}
    			} catch (Exception e) {}
    		}
    	}

    	// non-string types default to collapse (1)
    	if(ws == -1 && pType != 0) {
    		ws = 1;
    	}
    	// Whitespace is normalized before the pattern check and parsing, so patterns and facets
    	// see the processed text; a string type (primitive 0) with no whitespace facet is left as
    	// is.
    	if(ws != -1) {
    		s = DTUtil.handleWhiteSpace(s, ws);
    	}

    	boolean valid = true;
        // check pattern restriction
    	if (_pattern != null && !_pattern.validate(s, null)) {
    	    workspace.addError("DT-012",
			       new LocalizedMessage(
				 DatatypeMessageBundle.class.getName(),
				 DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG,
				 DatatypeMessageBundle.class.getClassLoader()));
	    valid = false;
    	}
    	// When the workspace reports itself complete, the result so far is returned without the
    	// remaining checks; the same test follows each facet below.
    	if (workspace.isCompleted())
    	    return valid;
    		
    	CanonicalValue cValue = null;
    	
    	ElementNodeBase eNode = null;
    	// a node workspace (2) supplies the current node for resolving QName prefixes
    	if((pType == 17 || pType == 18) && workspace.getWorkspaceType() == 2) {
    		eNode = ((NodeWorkspace)workspace).getCurrentNode();
    	}
    	try {
    		// The normalized text is parsed with the NCName supplied. An NSException contributes
    		// its own message while any other exception becomes a generic invalid-value message;
    		// either ends validation with false.
    		cValue = CanonicalValue.createCanonicalValue(pType, s, eNode, _ncName);
    	} catch (NSException n) {
    		workspace.addError("DT-001",
    				n.getLocalizedMessage()); 	
    		return false;
    	} catch (Exception e) {
    		workspace.addError("DT-001",
    				new LocalizedMessage(
        				DatatypeMessageBundle.class.getName(),
        				DatatypeMessageBundle.INVALID_VALUE,
        				DatatypeMessageBundle.class.getClassLoader()));
    		return false;
    	}
    		
    	// A null canonical value is treated like a parse failure and ends validation.
    	if(cValue == null) {
    		workspace.addError("DT-001",
						   new LocalizedMessage(
						       DatatypeMessageBundle.class.getName(),
						       DatatypeMessageBundle.INVALID_VALUE,
						       DatatypeMessageBundle.class.getClassLoader()));
    		return false;
	    }
	        
		// When an enumeration is present the length, digit and range facets are not consulted; a
		// matching entry returns at once, and if none matches DT-002 is recorded.
		if (_enum != null) {
			for (int i = 0; i < _enum.length; i++) {
				FEnumeration f = _enum[i];
				if (f != null) {
					valid = f.validate(s, cValue);
				}
				if (valid)
					return valid;
			}
			workspace.addError("DT-002",
					new LocalizedMessage(
                        DatatypeMessageBundle.class.getName(),
						DatatypeMessageBundle.NO_MATCH_CHOICE,
						DatatypeMessageBundle.class.getClassLoader()));
			return valid;
		} else {
			// The remaining facets are checked in the same order getConstraints lists them, each
			// failure recorded under its own code.
			if (_length!=null) {
			    // check length restriction
			    valid = _length.validate(s, cValue);
			    if(!valid)
			        workspace.addError("DT-003",
						   new LocalizedMessage(
						    DatatypeMessageBundle.class.getName(),
						    DatatypeMessageBundle.NOT_EQUAL_LENGTH, 
						    DatatypeMessageBundle.class.getClassLoader()));
			}

			if (workspace.isCompleted())
			    return valid;
			if (_minLength!=null) {
			    // check minLength restriction
				valid = _minLength.validate(s, cValue);
				if(!valid)
				    workspace.addError("DT-004",
				    		new LocalizedMessage(
				    				DatatypeMessageBundle.class.getName(),
				    				DatatypeMessageBundle.SHORTER_THAN_LENGTH, 
				    				DatatypeMessageBundle.class.getClassLoader()));
				}
			
			if (workspace.isCompleted())
			    return valid;
			if (_maxLength!=null) {
			    // check maxLength restriction
			    valid = _maxLength.validate(s, cValue);
			    if(!valid)
			        workspace.addError("DT-005",
			        		new LocalizedMessage(
			        		    	DatatypeMessageBundle.class.getName(),
			        			    DatatypeMessageBundle.LONGER_THAN_LENGTH, 
                                    DatatypeMessageBundle.class.getClassLoader()));
			}
	
			if (workspace.isCompleted())
			    return valid;
			
			if(_totalDigits!=null) {
				valid = _totalDigits.validate(s, cValue);
				if(!valid)
				    workspace.addError("DT-006",
				            new LocalizedMessage(
				                    DatatypeMessageBundle.class.getName(),
								    DatatypeMessageBundle.EXCEEDS_TOTAL_DIGIT,
								    DatatypeMessageBundle.class.getClassLoader()));
			}
	
			if (workspace.isCompleted())
			    return valid;
			    
			if(_fractionDigits!=null) {
				valid = _fractionDigits.validate(s, cValue);
				if(!valid)
				    workspace.addError("DT-007",
				            new LocalizedMessage(
				                    DatatypeMessageBundle.class.getName(),
								    DatatypeMessageBundle.EXCEEDS_FRACTION_DIGIT, 
								    DatatypeMessageBundle.class.getClassLoader()));
			}
	
			if (workspace.isCompleted())
			    return valid;
			    
			if(_minI!=null) {
				valid = _minI.validate(s, cValue);
				if(!valid)
				    workspace.addError("DT-008",
				            new LocalizedMessage(
				                    DatatypeMessageBundle.class.getName(),
								    DatatypeMessageBundle.LESS_THAN_MIN_I,
								    DatatypeMessageBundle.class.getClassLoader()));
			}
	
			if (workspace.isCompleted())
			    return valid;
    
			if(_minE!=null) {
				valid = _minE.validate(s, cValue);
				if(!valid)
				    workspace.addError("DT-009",
				            new LocalizedMessage(
				                    DatatypeMessageBundle.class.getName(),
								    DatatypeMessageBundle.LESS_THAN_MIN_E,
								    DatatypeMessageBundle.class.getClassLoader()));
			}
	
			if (workspace.isCompleted())
			    return valid;
    
			if(_maxI!=null) {
				valid = _maxI.validate(s, cValue);
				if(!valid)
				    workspace.addError("DT-010",
				            new LocalizedMessage(
				                    DatatypeMessageBundle.class.getName(),
								    DatatypeMessageBundle.GREATER_THAN_MAX_I,
								    DatatypeMessageBundle.class.getClassLoader()));
			}
	
			if (workspace.isCompleted())
			    return valid;
    
			if(_maxE!=null) {
				valid = _maxE.validate(s, cValue);
				if(!valid)
				    workspace.addError("DT-011",
				            new LocalizedMessage(
				                    DatatypeMessageBundle.class.getName(),
								    DatatypeMessageBundle.GREATER_THAN_MAX_E,
								    DatatypeMessageBundle.class.getClassLoader()));
			}
		}
	return valid;
    }
    
    /**
     * <p>
     * Creates an instance of a <code>Datatype</code> sub-class 
     * as "instance" type.</p>
     * 
     * @param type The name of the content Type.  Cannot be null.
     * @return Datatype. Instance of new object.
     * @exception com.wm.lang.ns.NSException 
     *  Not a valid <code>String</code> type
     */
    
    public static Datatype create(String type) throws NSException {
		Datatype ret = null;

		int size = _typeNames.length;
		int index = 0;

		// Linear search of _typeNames. A null type throws NullPointerException from equals, and a
		// name not in the table, such as integer, throws NSException.
		for (; index < size && !type.equals(_typeNames[index]); ++index) {
			// Keep searching
		}

		if (index == size) {
			throw new NSException("Unknown content type: " + type);
		}
		try {
			// Instantiation goes through reflection, so each listed class needs a public
			// no-argument constructor; loading or access failures are rethrown as NSException
			// carrying the cause's text.
			final Class<?> clazz = Class.forName(_classNames[index]);
			ret = (Datatype) clazz.newInstance();
		} catch (final ClassNotFoundException e) {
			throw new NSException(e.toString());
		} catch (final SecurityException e) {
			throw new NSException(e.toString());
		} catch (final IllegalAccessException e) {
			throw new NSException(e.toString());
		} catch (final InstantiationException e) {
			throw new NSException(e.toString());
		}

		ret._typeIndex = index;
            // list and union get their own internal types; every other name becomes an instance.
            if (type.equalsIgnoreCase("list"))
                ret._internalType = DATATYPE_LIST;
            else if (type.equalsIgnoreCase("union"))
                ret._internalType = DATATYPE_UNION;
            else 
                ret._internalType = DATATYPE_INSTANCE;
        return ret;
    }

    /**
     * <p>
     * Creates an instance of a Datatype sub-class 
     * as "instance" type.
     * </p>
     *
     * @param val Values parameter describing the Datatype to create.
     * Cannot be null. Must include a "ct_class" key describing the actual
     * Datatype to create.
     *
     * @exception com.wm.lang.ns.NSException 
     *  In case of non-existing, illegal class.
     *
     */
    public static Datatype createDatatype(Values val)
	throws NSException {
	return createDatatype((IData)val);
    }
    
    /**
     * <p>
     * Creates an instance of a Datatype sub-class 
     * as "instance" type.
     * </p>
     *
     * @param val IData parameter describing the Datatype to create.
     * Cannot be null. Must include a "ct_class" key describing the actual
     * Datatype to create.
     *
     * @exception com.wm.lang.ns.NSException 
     *  In case of non-existing, illegal class.
     *
     */
    public static Datatype createDatatype(IData val)
	throws NSException {
        Datatype ret = null;
	IDataCursor ic = val.getCursor();
	// A missing ct_class key returns null rather than throwing; a present one must equal a
	// _classNames entry exactly, otherwise NSException is thrown.
	String clazzName = IDataUtil.getString(ic, KEY_DT_CLASS);
        if(clazzName == null)
                return null;
	int size = _classNames.length;
        int index = 0;
        for(; index<size && !clazzName.equals(_classNames[index]); ++index)
                ;
        if(index == size)
            throw new NSException("Unknown content type class: "+clazzName);
	try
	{
	    final Class<?> clazz = Class.forName(clazzName);
	    ret = (Datatype) clazz.newInstance();
	} catch (final ClassNotFoundException e) {
	    throw new NSException(e.toString());
	} catch (final SecurityException e) {
	    throw new NSException(e.toString());
	} catch (final IllegalAccessException e) {
	    throw new NSException(e.toString());
	} catch (final InstantiationException e) {
	    throw new NSException(e.toString());
	}

        // The index of the first matching class name is stored, so for a class listed more than
        // once the first type name wins.
        ret._typeIndex = index;
        // setFromData then fills facets, name, internal type, base and hierarchy from the same
        // data; the cursor is released afterwards.
        ret.setFromData(val);
	ic.destroy();
        return ret;
    }
    
    /*
     * methods about validating/converting to stream or string or object based on
     * primitive type
     */
    public abstract int getPrimitiveType();
    public abstract boolean equals(String in1, String in2);
    
   /**
    * Creates a <code>Datatype</code> object from <code>Values</code>.
    *
    * @param values Values describing the descriminated Datatype to create.
    * Cannot be null. Must include key
    *   <br/><code>&quot;internalType&quot; : one of [instance, reference, list, union].</code>
    * @return Datatype newly created object. Null in case of erroneous Values.
    * @exception com.wm.lang.ns.NSException In case of erroneous <code>Values</code>.
    */
    public static final Datatype create(Values values)
	    throws NSException
    {
    	return create((IData)values);
    }    

   /**
    * Creates a <code>Datatype</code> object from <code>IData</code>.
    *
    * @param values IData describing the descriminated Datatype to create.
    * Cannot be null. Must include key
    *   <br/><code>&quot;internalType&quot; : one of [instance, reference, list, union].</code>
    * @return Datatype newly created object. Null in case of erroneous values.
    * @exception com.wm.lang.ns.NSException In case of erroneous <code>IData</code>.
    */
    public static final Datatype create(IData values)
	    throws NSException
    {
        IDataCursor ic = values.getCursor();
        // An absent or unrecognized internalType maps to DATATYPE_UNKNOWN, which matches no case,
        // so null is returned.
        int internalType = internalTypeEnum.getInt(
		IDataUtil.getString(ic, KEY_DT_INTERNALTYPE), DATATYPE_UNKNOWN);
        ic.destroy();
        switch( internalType ) {
          case DATATYPE_INSTANCE: return createDatatype( values );
          // References become DatatypeRef proxies; list and union use their own classes directly
          // and so do not need a ct_class key.
          case DATATYPE_REFERENCE: return new DatatypeRef( values );
          case DATATYPE_LIST: WmList wl = new WmList();
            wl.setFromData( values );
            return wl;
          case DATATYPE_UNION: WmUnion wu = new WmUnion();
            wu.setFromData( values );
            return wu;
        }
        return null;
    }

    /**
     * <p>
     * Do additional setup from a Values parameter. 
     * This is used by subclasses to do additional setup.
     * </p>
     *
     * @param val Values parameter describing the 
     * Datatype to setup with. May not be null.
     *
     * @see getValues 
     */
    public void setValues(Values val)
    {
    	// Facets are replaced only for keys present; a facet already set and absent from val is
    	// kept. Name, internal type, base, hierarchy, abstract and expanded flags are written
    	// every time, becoming null or false when their keys are missing.
    	Values temp = null;
    	
    	temp = (Values)val.get("length");
    	if(temp!=null) {
    		_length = new FLength();
    		_length.setValues(temp);
    	}
    	
    	temp = (Values)val.get("minLength");
    	if(temp!=null) {
    		_minLength = new FMinLength();
    		_minLength.setValues(temp);
    	}
    	
    	temp = (Values)val.get("maxLength");
    	if(temp!=null) {
    		_maxLength = new FMaxLength();
    		_maxLength.setValues(temp);
    	}
    	
    	temp = (Values)val.get("totalDigits");
    	if(temp!=null) {
    		_totalDigits = new FTotalDigits();
    		_totalDigits.setValues(temp);
    	}
    	
    	temp = (Values)val.get("fractionDigits");
    	if(temp!=null) {
    		_fractionDigits = new FFractionDigits();
    		_fractionDigits.setValues(temp);
    	}
    	
    	temp = (Values)val.get("whiteSpace");
    	if(temp!=null) {
    		_whiteSpace = new FWhiteSpace();
    		_whiteSpace.setValues(temp);
    	}
    	
    	temp = (Values)val.get("minInclusive");
    	if(temp!=null) {
    		_minI = new FMinInclusive();
    		_minI.setValues(temp);
    	}
    	
		temp = (Values)val.get("minExclusive");
		if(temp!=null) {
			_minE = new FMinExclusive();
			_minE.setValues(temp);
		}
    	
		temp = (Values)val.get("maxInclusive");
		if(temp!=null) {
			_maxI = new FMaxInclusive();
			_maxI.setValues(temp);
		}
    	
		temp = (Values)val.get("maxExclusive");
		if(temp!=null) {
			_maxE = new FMaxExclusive();
			_maxE.setValues(temp);
		}
    	
		temp = (Values)val.get("pattern");
		if(temp!=null) {
			_pattern = new FPattern();
			_pattern.setValues(temp);
		}
    	
		// Null elements keep a null slot so indices match the stored array.
		Values[] tempArray = (Values[])val.get("enumeration");
    	if(tempArray!=null) {
    		_enum = new FEnumeration[tempArray.length];
    		FEnumeration fe = null;
    		for(int i=0; i<tempArray.length; i++) {
        		fe = new FEnumeration();
    			if(tempArray[i]!=null) {
    				fe.setValues(tempArray[i]);
    				_enum[i] = fe;
    			} else {
    				_enum[i] = null;
    			}
    		}
    	}
    	
    	_ncName = val.getString( "name" );
        _internalType = internalTypeEnum.getInt(val.getString( KEY_DT_INTERNALTYPE ), DATATYPE_UNKNOWN);
    	// The base is rebuilt recursively through create(Values); an NSException is ignored and
    	// leaves _base as it was, while a missing or non-Values entry clears it.
    	Object values = val.get("baseType");
        if(values != null && values instanceof Values) {
            try{
        		_base = create((Values)values);
            }catch(NSException n){
            }
        } else{
        	_base = null; 
        }    	
	    // Each stored entry is decoded into a QName and added to the set; an existing set is
	    // extended rather than replaced, and a missing key clears it.
	    Object[] in = (Object[])val.get( KEY_DT_PARENT_ANCESTORS_HEIRARCHY );
	    if(in!=null) {
	    	if(_typeHeirarchy==null) {
	    		_typeHeirarchy = new HashSet();
	    	}
	    	for( int i=0; i < in.length; ++i )
	    	{
	    		_typeHeirarchy.add(QName.create( (Values)in[i] ));
	    	}
	    } else {
	    	_typeHeirarchy = null;
	    }	    
        _isAbstract = val.getBoolean( "abstract" );
        _isExpanded = val.getBoolean(KEY_DT_IS_EXPANDED);
    }
     
    /**
     * <p>
     * Get the <code>Values</code> describing this type,
     * including all setting.
     * </p>
     *
     * @return A <code>Values</code> object describing this type.
     *
     * @see setValues
     */
    public Values getValues()
    {
		// Key/value pairs turned into a Values object, with null standing for an unset facet. The
		// class name is written only for instances, the only kind create(IData) passes to
		// createDatatype, and the base type is nested as its own Values.
		Object[][] o = {
				{"enumeration", facetsToValueArray(_enum)},
				{"pattern", _pattern!=null?_pattern.getValues():null},
				{"minInclusive", _minI != null ? _minI.getValues() : null},
				{"minExclusive", _minE != null ? _minE.getValues() : null},
				{"maxInclusive", _maxI != null ? _maxI.getValues() : null},
				{"maxExclusive", _maxE != null ? _maxE.getValues() : null},
				{"totalDigits", _totalDigits != null ? _totalDigits.getValues() : null},
				{"fractionDigits", _fractionDigits != null ? _fractionDigits.getValues() : null},
				{"length", _length != null ? _length.getValues() : null},
				{"minLength",_minLength != null ? _minLength.getValues() : null},
				{"maxLength", _maxLength != null ? _maxLength.getValues() : null},
				{"whiteSpace", _whiteSpace != null ? _whiteSpace.getValues() : null},
				{KEY_DT_CONTENTTYPE, Integer.toString(1)},
				{KEY_DT_INTERNALTYPE, internalTypeEnum.getString(_internalType, "unknown")},
				{KEY_DT_CLASS, _internalType == DATATYPE_INSTANCE ? _classNames[_typeIndex] : null},
				{"name", _ncName},
				{KEY_DT_PARENT_ANCESTORS_HEIRARCHY, toArray(_typeHeirarchy)},
				{"abstract", _isAbstract?"true":null},
				{"baseType", _base != null ? _base.getValues() : null},
				{"dataTypeVersion", _version},
				{KEY_DT_IS_EXPANDED, _isExpanded?"true":null}
			};
		return new Values( o );
    }
    
    /**
     * <p>
     * Do additional setup from an IData parameter. 
     * This is used by subclasses to do additional setup.
     * </p>
     *
     * @param val IData parameter describing the 
     * Datatype to setup with. May not be null.
     *
     * @see getAsData 
     */
    public void setFromData( IData val )
    {
    	IData temp = null;
    	// IData counterpart of setValues following the same rules, read through one cursor that is
    	// destroyed at the end.
    	IDataCursor ic = val.getCursor();
    	
    	temp = (IData)IDataUtil.get(ic, "length");
    	if(temp!=null) {
    		_length = new FLength();
    		_length.setFromData(temp);
    	}
    	
    	temp = (IData)IDataUtil.get(ic, "minLength");
    	if(temp!=null) {
    		_minLength = new FMinLength();
    		_minLength.setFromData(temp);
    	}
    	
    	temp = (IData)IDataUtil.get(ic, "maxLength");
    	if(temp!=null) {
    		_maxLength = new FMaxLength();
    		_maxLength.setFromData(temp);
    	}
    	
    	temp = (IData)IDataUtil.get(ic, "totalDigits");
    	if(temp!=null) {
    		_totalDigits = new FTotalDigits();
    		_totalDigits.setFromData(temp);
    	}
    	
    	temp = (IData)IDataUtil.get(ic, "fractionDigits");
    	if(temp!=null) {
    		_fractionDigits = new FFractionDigits();
    		_fractionDigits.setFromData(temp);
    	}
    	
    	temp = (IData)IDataUtil.get(ic, "whiteSpace");
    	if(temp!=null) {
    		_whiteSpace = new FWhiteSpace();
    		_whiteSpace.setFromData(temp);
    	}
    	
    	temp = (IData)IDataUtil.get(ic, "minInclusive");
    	if(temp!=null) {
    		_minI = new FMinInclusive();
    		_minI.setFromData(temp);
    	}
    	
		temp = (IData)IDataUtil.get(ic, "minExclusive");
		if(temp!=null) {
			_minE = new FMinExclusive();
			_minE.setFromData(temp);
		}
    	
		temp = (IData)IDataUtil.get(ic, "maxInclusive");
		if(temp!=null) {
			_maxI = new FMaxInclusive();
			_maxI.setFromData(temp);
		}
    	
		temp = (IData)IDataUtil.get(ic, "maxExclusive");
		if(temp!=null) {
			_maxE = new FMaxExclusive();
			_maxE.setFromData(temp);
		}
    	
		temp = (IData)IDataUtil.get(ic, "pattern");
		if(temp!=null) {
			_pattern = new FPattern();
			_pattern.setFromData(temp);
		}
    	
		IData[] tempArray = (IData[])IDataUtil.get(ic, "enumeration");
    	if(tempArray!=null) {
    		_enum = new FEnumeration[tempArray.length];
    		FEnumeration fe = null;
    		for(int i=0; i<tempArray.length; i++) {
    			fe = new FEnumeration();
    			if(tempArray[i]!=null) {
				    fe.setFromData(tempArray[i]);
				    _enum[i] = fe;
			    } else {
				    _enum[i] = null;
			    }
		    }
    	}
    	
    	_ncName = IDataUtil.getString( ic, "name" );
        _internalType = internalTypeEnum.getInt(IDataUtil.getString(ic, KEY_DT_INTERNALTYPE), DATATYPE_UNKNOWN);
    	Object values = IDataUtil.get(ic, "baseType");
        if(values != null && values instanceof IData) {
            try{
        		_base = create((IData)values);
            }catch(NSException n){
            }
        } else{
        	_base = null; 
        }    	
	    Object[] in = (Object[])IDataUtil.get(ic, KEY_DT_PARENT_ANCESTORS_HEIRARCHY);
	    if(in!=null) {
	    	if(_typeHeirarchy==null) {
	    		_typeHeirarchy = new HashSet();
	    	}
	    	for( int i=0; i < in.length; ++i )
	    	{
	    		_typeHeirarchy.add( QName.create( (IData)in[i] ) );
	    	}
	    } else {
	    	_typeHeirarchy = null;
	    }	    
        // abstract defaults to false and is read only when the key is present; isExpanded becomes
        // true only for a case-insensitive "true" string.
        _isAbstract = false;
        if (ic.first("abstract")) {
            _isAbstract = IDataUtil.getBoolean(ic);
        }
        String isExpanded = IDataUtil.getString(ic, KEY_DT_IS_EXPANDED);
        _isExpanded = isExpanded != null && isExpanded.equalsIgnoreCase("true") ? true : false;
        ic.destroy();
    }
     
    /**
     * <p>
     * Get the <code>IData</code> describing this type,
     * including all setting.
     * </p>
     *
     * @return An <code>IData</code> object describing this type.
     *
     * @see setFromData
     */
    public IData getAsData()
    {
		// Builds the same pairs as getValues, with the pattern taken from its IData form.
		Object[][] o = {
				{"enumeration", facetsToValueArray(_enum)},
				{"pattern", _pattern!=null?_pattern.getAsData():null},
				{"minInclusive", _minI != null ? _minI.getValues() : null},
				{"minExclusive", _minE != null ? _minE.getValues() : null},
				{"maxInclusive", _maxI != null ? _maxI.getValues() : null},
				{"maxExclusive", _maxE != null ? _maxE.getValues() : null},
				{"totalDigits", _totalDigits != null ? _totalDigits.getValues() : null},
				{"fractionDigits", _fractionDigits != null ? _fractionDigits.getValues() : null},
				{"length", _length != null ? _length.getValues() : null},
				{"minLength",_minLength != null ? _minLength.getValues() : null},
				{"maxLength", _maxLength != null ? _maxLength.getValues() : null},
				{"whiteSpace", _whiteSpace != null ? _whiteSpace.getValues() : null},
				{KEY_DT_CONTENTTYPE, Integer.toString(1)},
				{KEY_DT_INTERNALTYPE, internalTypeEnum.getString(_internalType, "unknown")},
				{KEY_DT_CLASS, _internalType == DATATYPE_INSTANCE ? _classNames[_typeIndex] : null},
				{"name", _ncName},
				{KEY_DT_PARENT_ANCESTORS_HEIRARCHY, toArray(_typeHeirarchy)},
				{"abstract", _isAbstract?"true":null},
				{"baseType", _base != null ? _base.getValues() : null},
				{"dataTypeVersion", _version},
				{KEY_DT_IS_EXPANDED, _isExpanded?"true":null}
			};
		return new Values( o );
    }

	public void addTo(Hashtable<String, Datatype> ht)
	{
		// A type whose getName is null or empty is not added; an existing entry under the same
		// name is replaced.
		if (getName() != null && getName().length() > 0)
			ht.put(getName(), this);
	}
    

 	/**
	 * This instance is a Schema entry.
	 */

	boolean	_isDestroyed = false;

	static final String VALUE_DT_CONTENTTYPE = "simple";

    /**
     * Set of ancestor type QNames consulted by isValidlyDerivedFrom; null means no ancestry is
     * recorded.
     */
    HashSet _typeHeirarchy;
    boolean _isAbstract;

	// The type's heirarchy of all inherited types.
	public static final String	KEY_DT_PARENT_ANCESTORS_HEIRARCHY = "parent-ancestors";
   
	static
    {
        // Registers the name-to-code pairs used when reading and writing the internalType key.
        internalTypeEnum = new IntEnum(0);  
        internalTypeEnum.addInt("instance", DATATYPE_INSTANCE);
        internalTypeEnum.addInt("reference", DATATYPE_REFERENCE);
        internalTypeEnum.addInt("list", DATATYPE_LIST);
        internalTypeEnum.addInt("union", DATATYPE_UNION);
        internalTypeEnum.addInt("unknown", DATATYPE_UNKNOWN);
    }
    
    // -----------------------------------------------------------------------
	// Entry
	// -----------------------------------------------------------------------

	/**
	 * Returns a boolean indicating if this entry has been destroyed by the
	 * schema or not.
	 */

	public boolean isDestroyed()
	{
		return _isDestroyed;
	}

	public void setDestroyed()
	{
		// One-way flag; nothing in this class clears it again.
		_isDestroyed = true;
	}

    // -----------------------------------------------------------------------
	// TypeDef
	// -----------------------------------------------------------------------

	public void setTypeHeirarchy( HashSet typeHeirarchy )
	{
		_typeHeirarchy = typeHeirarchy;
	}

	public void setAbstract( boolean isAbstract )
	{
       _isAbstract = isAbstract;
	}
    
	/**
	
	  Returns the set of QNames of type definitions from which this type is
	  derived, in the order of the heirarchy.  For instance, given a heirarchy
	  like "a b c d", where "a" is the name of this type and "d" is the
	  ultimate base type, "b", "c", and "d" would be included in the set, but
	  not "a", since "a" is not derived from itself.

	 */

	public HashSet getTypeHeirarchy()
	{
		return _typeHeirarchy;
	}

    
	/**
	 * Returns whether or not this type definition is abstract.
	 */

	public boolean isAbstract()
	{
       return _isAbstract;
	}
    
	/**
	 * Determines whether this type definition validly derives from the one
	 * identified by <code>name</code>.
	 */

	public boolean isValidlyDerivedFrom( QName name )
	{
		// A type with no recorded hierarchy derives from nothing, so the answer is false for any
		// name.
		if ( _typeHeirarchy == null )
			return false;

	    boolean result = _typeHeirarchy.contains( name );
		return result;
	}

	// Delegates to validate(String, Object).

    public boolean validate( String data, Object node, Object context, String baseLocationPath )
    {
		   // The node and location path are ignored; only the string and the workspace affect the
		   // result.
		   return validate( data, context );
    }

	// -----------------------------------------------------------------------
	// Object
	// -----------------------------------------------------------------------

    /**
     * <p>
     * Deep Clone of this object. All facets and the base type
     * are deep cloned.
     * </p>
     */
    public Object deepClone() {
    	// Clones by round-tripping through getValues into a fresh instance. The subclass is found
    	// by reverse lookup of this object's class name, so a class not in _classNames, or an
    	// NSException from create, yields null.
    	Values values = getValues();
    	Datatype clone = null;
	    String type = null;
	    String className = getClass().getName();

	    int index = 0;
	    int size = _classNames.length;

	    for(; index < size; index++) {
             if (className.equals(_classNames[index])) {
	          type = _typeNames[index];
		      break;
	        }
	    }
        try {
		    if(type != null) {
		        // create sets the type index and internal type first; setValues then overwrites
		        // internal type, facets, name, base and hierarchy with the copied state.
		        clone = Datatype.create(type);
		        clone.setValues(values);
		    }
        }catch (NSException n) {}
    	return clone;
    }

	// -----------------------------------------------------------------------
	// Static Methods
	// -----------------------------------------------------------------------


    static final Values[] facetsToValueArray( Facet[] facets )
    {
        // A null array maps to null so the enumeration key is written without a value.
        if ( facets == null )
            return null;

        Values[] valArray = new Values[facets.length];
        for ( int i=0; i<facets.length; ++i )
        {
            valArray[i] = facets[i].getValues();
        }
        return valArray;
    }


    // Supplies the values from a HashSet that is a set of QNames, null-safe.

    private static final Values[] toArray( HashSet set )
    {
        // Elements follow the set's iteration order, and each must implement ValuesCodable for the
        // cast below.
        if ( set == null )
            return null;

		Values[] valArray = new Values[set.size()];

		Iterator it = set.iterator();
		int i = 0;
		while ( it.hasNext() )
		{
			valArray[i] = ((ValuesCodable)it.next()).getValues();
			++i;
		}
		return valArray;
    }
    
	/**
	* Namespace of this datatype; when none is set the owner's namespace is used.
	*/
	Namespace _ns;
	/**
	 * Records whether an explicit namespace was set, so getNamespace knows whether to fall back to
	 * the owner's.
	 */
	boolean _namespaceIsAvailable;
	public void setNamespace(Namespace ns) {
		_ns = ns;
		if(_ns != null) {
			_namespaceIsAvailable = true;
		} else {
			_namespaceIsAvailable = false;
		}
	}
	
	protected boolean isNamespaceAvailable(){
		return _namespaceIsAvailable;
	}
	
	protected Namespace getNamespace() {
		// An explicit namespace wins; otherwise the owner's namespace is returned.
		if(isNamespaceAvailable()){
			return _ns;
        }else{
            return _owner.getNamespace(); //Defaults to owner's namespace
		}
	}
	
	/**
	 * Creates an instance of a Datatype sub-class 
	 * as "instance" type.
	 *
	 * @param type The name of the content Type.  Cannot be null.
	 * @return Datatype. Instance of new object.
	 * @exception com.wm.lang.ns.NSException Not a valid <code>String</code> type.
	 */

	public static Datatype create(Namespace ns, String type) throws NSException {
		Datatype dt = create(type);
		if (dt != null)
			dt.setNamespace(ns);
		return dt;
	}

	/**
	* Creates a <code>Datatype</code> object from <code>IData</code>.
	*
	* @param values IData describing the descriminated Datatype to create.
	* Cannot be null. Must include key
	*   <br/><code>&quot;internalType&quot; : one of [instance, reference, list, union].</code>
	* @return Datatype newly created object. Null in case of erroneous values.
	* @exception com.wm.lang.ns.NSException In case of erroneous <code>IData</code>.
	*/
	public static final Datatype create(Namespace ns, IData values) throws NSException {
		// create(IData) returns null for an unknown internal type, in which case null is returned
		// without a namespace.
		Datatype dt = create(values);
		if (dt != null)
			dt.setNamespace(ns);
		return dt;
	}

	/**
	 * Creates a <code>Datatype</code> proxy object.
	 *
	 * @param targetName QName for the target resource.
	 * Cannot be null.
	 * @return DatatypeRef. Instance of new object.
	 */

	public static final Datatype create(Namespace ns, QName targetName) {
		// Builds a reference proxy to the named type and attaches the namespace.
		Datatype dt = new DatatypeRef(targetName);
		dt.setNamespace(ns);
		return dt;
	}

	/**
	* Creates a <code>Datatype</code> proxy object.
	*
	* @param targetName QName for the target resource.
	* Cannot be null.
	* @param schemaDomain A qualified schemaDomain to lookup the target namespace.
	* May be null.
	* @return DatatypeRef. Instance of new object.
	*/

	public static final Datatype create(Namespace ns, QName targetName, String schemaDomain) {
		Datatype dt = new DatatypeRef(targetName);
		dt.setNamespace(ns);
		((DatatypeRef) dt).setSchemaDomain(schemaDomain);
		return dt;
	}

	// ------------------------------------------------------------------------
	// Sortable
	// ------------------------------------------------------------------------
	public int compare(Sortable compareTo, boolean reverse, int column) {
	    // Orders type definitions by case-insensitive name; any other sortable compares equal. The
	    // reverse and column arguments do not affect the result.
	    if(compareTo instanceof TypeDef) {
		    return ((getName().toLowerCase()).compareTo(((TypeDef)compareTo).getName().toLowerCase()));
	    }
	    else {
		    return 0;
	    }
	}

    /*
     * utility methods
     */
    public static void throwNSException(Vector<LocalizedMessage> errors, Locale locale) throws NSException
    {
        // Each message is rendered in the given locale and ends with a newline, so two collected
        // errors give a two-line exception message.
        StringBuffer sb = new StringBuffer();
        int size = errors.size();
        for(int i = 0; i < size; i ++)
        {
            sb.append(errors.elementAt(i).getLocalizedMessage(locale));
            sb.append('\n');
        }
        throw new NSException(sb.toString());
    }
    
    /**
     * Returns true when there is no base, false for a null value, and otherwise whether the value
     * lies within the base's minLength and maxLength inclusive; for example base bounds 2 and 5
     * accept 2 and 5 but reject 1 and 6. A failure reading a base value leaves that side
     * unchecked.
     */
    boolean checkLengthBoundary(Datatype baseType, VDecimal lenValue) {
		if(baseType==null) {
			return true;
		}
        if(lenValue==null) {
            return false;
        }
        boolean withinBoundary = true;
        VDecimal minL = null;
        VDecimal maxL = null;

        try {
        	if(baseType._minLength!=null) {
        		minL = (VDecimal)baseType._minLength.getValue();
        	}
        	if(baseType._maxLength!=null) {
        		maxL = (VDecimal)baseType._maxLength.getValue();
        	}
        } catch (Exception e) {}
       	  
        if (minL!=null&&lenValue.lessThan(minL)) {
        	withinBoundary = false;
        }
       	if (maxL!=null&&lenValue.greaterThan(maxL)) {
       		withinBoundary = false;
        }
       	    
        return withinBoundary;
    }
    
    public boolean targetExists() {
    	return true;
    }

	public QName getQName() {
		// A nameless type has no QName; without an owner the name gets no namespace, otherwise the
		// owner's target namespace is used.
		if(_ncName==null) {
			return null;
		}
		if(getOwner()==null) {
			return QName.create(null, _ncName);
		}
		return QName.create(getOwner().getTargetNamespace(), _ncName);
	}
	
	/**
	 * Indexed by the code from getPrimitiveType; its order differs from _typeNames, for example
	 * float is 2 here and decimal is 4.
	 */
	private static String [] primitiveTypeNames = {
		"string", "boolean", "float", "double",
		"decimal", "duration", "dateTime", "time",
		"date", "gYearMonth", "gYear", "gMonthDay",
		"gDay", "gMonth", "hexBinary", "base64Binary",
		"anyURI", "QName", "NOTATION"
	};
	
	public String getPrimitiveName() {
		int type = getPrimitiveType();
		// A code of -1 or one past the end of the table gives null.
		if(type!=-1 && type<primitiveTypeNames.length) {
			return primitiveTypeNames[type];
		}
		return null;
	}
	
	public boolean isUnionType() {
		return false;
	}
	
	public boolean isListType() {
		return false;
	}

	public QName getPrimitiveQName() {
		String name = getPrimitiveName();
		QName qName = null;
		if(name!=null) {
			// The primitive name is placed in the XML Schema namespace, for example code 4 becomes
			// decimal in that namespace.
			qName = QName.create("http://www.w3.org/2001/XMLSchema", name);
		}
		return qName;
	}
	
	public QName[] getPrimitiveQNames() {
		QName qName = getPrimitiveQName();
		if(qName==null) {
			return null;
		}
		// Wraps the single primitive QName in a one-element array; null is returned when there is
		// none.
		QName[] qnArray = new QName[1];
		qnArray[0] = qName;
		return qnArray;
	}	
    
	public static void main(String[] args) {
		SimpleType st = null;
		try {
			st = Datatype.create("integer");
		}catch (Exception e) {}     

		SimpleType stclone = (SimpleType)st.deepClone();
		System.out.println(st);
		System.out.println("------");
		System.out.println(stclone);
		
	}
    
    /**
     * Set whether this is an expanded datatype
     *
     */
    public void setExpanded(boolean isExpanded) {
    	_isExpanded = isExpanded;
    }
    
    /**
     * To check whether it this is an expanded datatype
     *
     */
    public boolean isExpanded() {
    	return _isExpanded;
    }

    public NSName getTargetOwnerName() {
    	// do nothing
    	return null;
    }

    public void setTargetOwnerName(NSName name) {
    	// do nothing
    }

    // Return all constraints and Base Type as children nodes
    public XSNode[] edges() {
       	// Child nodes for graph traversal: the base type first when present, then each constraint
       	// in getConstraints order.
       	List<XSNode> c = new ArrayList<XSNode>();

    	Datatype baseType = getBase();
    	if (baseType != null) {
	    	c.add(baseType);
    	}
    	
    	
    	Constraint[] constraints = getConstraints();
    	for(int i = 0;i < constraints.length;i++) {
    		c.add(constraints[i]);
    	}
    	
    	XSNode[] edges = new XSNode[c.size()];
    	c.toArray(edges);
    	
    	return edges;
    }
    
    /**
     * Returns true if this node is "terminal" or "atomic" and cannot be
     * considered as a composite.
     *
     */
    public boolean isTerminal() {
    	return false;
    }
    
    //WmFormattable implementation
    public String toFormattedString() {
        return toFormattedString(0);
    }
    
    public String toFormattedString(int offset) {
    	// Indentation is offset times WmTag.formatWidth spaces taken from a fixed run of spaces; a
    	// type with no constraints yields an empty string.
    	String pad = "                                                                                      ".substring(0,(offset) * WmTag.formatWidth);
    	StringBuilder sb = new StringBuilder();
        Constraint[] cons = getConstraints();
        if ( cons != null && cons.length > 0) {
        	sb.append(pad + "Constraints \n");
        	for(Constraint c : cons) {
        		sb.append(c.toFormattedString(offset + 1));
        	}        	
        }
    	return sb.toString();
    }
    
}//class
