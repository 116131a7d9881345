/*
 * Models one field of a namespace document type: its name, kind (string, record, object or a
 * reference), dimension, occurrence bounds and, for XML content, namespace, schema role, wildcard
 * mode, fixed/default value and substitution group. The field converts itself to and from two
 * keyed forms: getValues/setValues for Values and getAsData/setFromData for IData, while the
 * static create factory reads the stored type string to pick the subclass to build. For XML
 * content, getName builds a composite "{particleId}name#namespace" name that setName splits apart
 * again, and particle ids are filled in lazily by the parent record for all of its children at
 * once. The occurrence setters keep min, max, opt and dim consistent with one another, and
 * anyURIList is shared storage: it holds wildcard namespace URIs or a schema fixed/default value,
 * depending on anyMode.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.ContentTypeFactory;
import com.wm.lang.schema.SchemaDoctypeRegistry;
import com.wm.lang.schema.TypeDef;
import com.wm.util.IntEnum;
import com.wm.util.JavaWrapperType;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Base field node; create returns NSRecord, NSRecordRef or NSFieldRef for the record and reference
 * kinds, and several methods here branch on instanceof those subclasses.
 */
public class NSField extends NSNode implements ValuesCodable, HasOriginURI, IDataPortable
{
	public static final String TYPE_KEY= "field";
	public static final NSType TYPE= NSType.create(TYPE_KEY);
	
	/**
	 * Field kind codes; fieldEnum maps them to the strings stored under KEY_NSF_TYPE, and
	 * isRecordType treats kinds 2 and 4 as records.
	 */
	public static final int FIELD_STRING=			1;
	public static final int FIELD_RECORD=			2;
	public static final int FIELD_OBJECT=			3;
	public static final int FIELD_RECORDREF=4;
	public static final int FIELD_FIELDREF=	5;
	public static final int FIELD_SUBTYPE_UNKNOWN = 0;
	/**
	 * Filled in the static block; lookups pass their own fallback, such as -1 in create and
	 * FIELD_STRING in setValues and setFromData.
	 */
	static final IntEnum fieldEnum= new IntEnum(FIELD_SUBTYPE_UNKNOWN);
	
	/**
	 * Record subtype codes kept in _subType when ftype is a record kind; isPrimary uses the
	 * subtype as an index into primaryList, so it only handles values 0 to 2.
	 */
	public static final int RECORD_SUBTYPE_UNKOWN = 0;
	public static final int RECORD_SUBTYPE_IDATA = 1;
	public static final int RECORD_SUBTYPE_XMLDATA = 2;
	
	/**
	 * All three entries are true, so isPrimary depends only on ftype being FIELD_RECORD.
	 */
	private static final boolean[] primaryList= {true,true,true};
	
	public static final int DIM_SCALAR=			0;
	public static final int DIM_ARRAY=			1;
	public static final int DIM_TABLE=			2;
	
	/**
	 * A max of OCCURS_UNBOUNDED (-1) means no upper limit; the occurrence setters test for it
	 * separately because -1 would otherwise compare as smaller than any min.
	 */
	public static final int OCCURS_EMPTY=       0;
	public static final int OCCURS_UNBOUNDED=-1;
	/**
	 * The first four values describe wildcard namespace matching in isAny and index anyModeNames;
	 * the two VALUEMODE values instead mark anyURIList as a schema fixed or default value, and
	 * anyMode() reports them as ANYMODE_NONE.
	 */
	public static final byte ANYMODE_NONE=0;
	public static final byte ANYMODE_ANY=1;
	public static final byte ANYMODE_OTHER=2;
	public static final byte ANYMODE_LIST=3;
	public static final byte VALUEMODE_FIXED=4;
	public static final byte VALUEMODE_DEFAULT=5;
	public static final String anyModeNames[]= {"none", "any","other", "list"};

	public static final byte TEXTMODE_NONE=0;
	public static final byte TEXTMODE_UNNAMED=1;
	public static final byte TEXTMODE_TRAILING=2;
	public static final byte TEXTMODE_LEADING=3;
	public static final String textModeNames[]= {"none", "unnamed", "trailing",
	                                             "leading"};
	/**
	 * Indexed by processContents in processName, matching PC_STRICT=0, PC_LAX=1 and PC_SKIP=2.
	 */
	public static final String processNames[]= {"strict", "lax", "skip"};
	public static final String SEPARATOR_PATH= "/";
	public static final String SEPARATOR_TYPE= ";";
	
	/**
	 * Translate _subType to and from the string stored under KEY_NSF_WRAPPER_TYPE; wrapperTypeEnum
	 * applies when ftype is FIELD_OBJECT and recordTypeEnum for all other kinds.
	 */
	static final IntEnum wrapperTypeEnum;
	static final IntEnum recordTypeEnum;
	
	/**
	 * Java wrapper type code for object fields or record subtype for record kinds; 0 means
	 * unspecified in both tables and is then written as null.
	 */
	private int _subType;
	
	/**
	 * Enclosing field; getParentRecord casts it to NSRecord, getRootRecord climbs through it and
	 * getParticleId asks it to number its children.
	 */
	protected NSField parent;
	protected String fname;
	int ftype;
	int dim;
	/**
	 * Kept in step with min by the setters: setMin sets opt exactly when min is 0, and
	 * setOptional(true) forces min to 0.
	 */
	boolean opt;
	Object options[];
	int min;
	int max;
	/**
	 * Only when this is set are min, max and the XML flags written by getValues and getAsData;
	 * setXml(true) turns it on and setEnhanced(false) clears isXmlContent.
	 */
	boolean enhanced;
	boolean isAttribute;
	boolean isText;
	boolean isXmlContent;
	byte anyMode;
	byte processContents;
	public static byte PC_SKIP = 2;
	public static byte PC_LAX = 1;
	public static byte PC_STRICT = 0;
	/**
	 * Space-separated namespace URIs tested by isAny, or the schema fixed/default value when
	 * anyMode is VALUEMODE_FIXED or VALUEMODE_DEFAULT.
	 */
	String anyURIList;
	protected String schemaDomain;
	private String docTypeDomain;
	String originURI;
	/**
	 * True unless a stored form explicitly says otherwise; both parsers default it to true when
	 * the key is absent.
	 */
	private boolean nillable;
	
	ContentType contenttype;
	boolean isUIEditable;
	
	// for xml only
	protected Name xmlns;
	
	/**
	 * Created on first write through getSubstitutionInfo, so readers use
	 * getExistingSubstitutionInfo and get null for fields without a group.
	 */
	private SubstitutionInfo subsInfo;
	
	/**
	 * Serialized only for non-scalar fields, and read back as true when absent.
	 */
	boolean soapArrayEncodingUsed;
	
	// form qualified flag and isGlobal flag for xml nodes
	boolean formQualified;
	boolean isGlobal;
	
	/**
	 * Schema role of an XML field; it picks the naming rule in getName, decides whether register
	 * and unregister reach SchemaDoctypeRegistry, and ROLE_SUBS makes getSchemaComponentName
	 * delegate to the first child.
	 */
	byte role;	
	public static final byte ROLE_NONE=0;
	public static final byte ROLE_ELEMENT=1;
	public static final byte ROLE_ELEMENTREF=2;
	public static final byte ROLE_TYPE=3;
	public static final byte ROLE_TYPEREF=4;
	public static final byte ROLE_ATTRIBUTE=5;
	public static final byte ROLE_ATTRIBUTEREF=6;
	public static final byte ROLE_GROUP=7;
	public static final byte ROLE_SIMPLE=8;
	/**
	 * Boxed unlike the other roles; comparisons such as role == ROLE_ANYATTRIBUTE in getName unbox
	 * them to 9 and 10.
	 */
	public static final Byte ROLE_ANY= Byte.valueOf((byte)9);
	public static final Byte ROLE_ANYATTRIBUTE= Byte.valueOf((byte)10);
	public static final byte ROLE_SUBS=11;
	public static final byte ROLE_ATTRIBUTE_BAG=12;
	public static final byte ROLE_RESERVED =13;
	
	
	// particle id of xml particles, unique per partial name within the parent record
	protected int particleId; // starts with 1; zero means uninitialized
	
	/**
	 * Static, so setAltRef changes it for every field in the same class loader.
	 */
	public static boolean altRef = true;
	
	/**
	 * Populates the three lookup tables once at class load; the strings here are exactly what
	 * serialization writes and parsing accepts.
	 */
	static
	{
		fieldEnum.addInt("string",FIELD_STRING);
		fieldEnum.addInt("record",FIELD_RECORD);
		fieldEnum.addInt("object",FIELD_OBJECT);
		fieldEnum.addInt("recref",FIELD_RECORDREF);
		fieldEnum.addInt("fieldref",FIELD_FIELDREF);
		
		wrapperTypeEnum= new IntEnum(0);
		recordTypeEnum= new IntEnum(RECORD_SUBTYPE_UNKOWN);
		
		wrapperTypeEnum.addInt("UNKNOWN", 0);
		// The names are what getValues and getAsData store for object fields; the numbers are the
		// matching _subType codes.
		wrapperTypeEnum.addInt("java.lang.Byte", 2);
		wrapperTypeEnum.addInt("java.lang.Boolean", 1);
		wrapperTypeEnum.addInt("java.lang.Character", 3);
		wrapperTypeEnum.addInt("java.lang.Double", 4);
		wrapperTypeEnum.addInt("java.lang.Float", 5);
		wrapperTypeEnum.addInt("java.lang.Integer", 6);
		wrapperTypeEnum.addInt("java.lang.Long", 7);
		wrapperTypeEnum.addInt("java.lang.Short", 8);
		wrapperTypeEnum.addInt("java.util.Date", 9);
		wrapperTypeEnum.addInt("byte []", 10);
		wrapperTypeEnum.addInt("java.math.BigDecimal", 11);
		wrapperTypeEnum.addInt("java.math.BigInteger", 12);
		wrapperTypeEnum.addInt("com.wm.util.XOPObject", 13);
		
		recordTypeEnum.addInt("UNSPECIFIED", RECORD_SUBTYPE_UNKOWN);
		recordTypeEnum.addInt("IData", RECORD_SUBTYPE_IDATA);
		recordTypeEnum.addInt("XmlData", RECORD_SUBTYPE_XMLDATA);
	}
	/**
	 * Keys shared by the Values form and the IData form of a field.
	 */
	public static final String KEY_NSF_NAME=			"field_name";
	public static final String KEY_NSF_TYPE=			"field_type";
	public static final String KEY_NSF_DIM=				"field_dim";
	public static final String KEY_NSF_OPT=				"field_opt";
	public static final String KEY_NSF_OPTS=			"field_options";
	public static final String KEY_CONTENT_TYPE=		"field_content_type";
	public static final String KEY_NSF_ENCODINGSTYLE=	"field_encodingStyle";
	public static final String KEY_NSF_XMLNS=			"field_xmlns";
	public static final String KEY_NSF_WRAPPER_TYPE="wrapper_type";
	public static final String KEY_NSF_NILLABLE= "nillable";
	public static final String KEY_NSF_SUBSTITUTION_GROUP_NAME="substitution_group_name";
	public static final String KEY_NSF_SUBSTITUTION_GROUP_MEMBERS="substitution_group_members";	
	public static final String KEY_NSF_IS_SOAP_ARRAY_ENCODING_USED = "is_soap_array_encoding_used";
	public static final String KEY_NSF_FORM_QUALIFIED = "form_qualified";
	public static final String KEY_NSF_IS_GLOBAL = "is_global";

	public static final String KEY_NSF_MIN=			"field_min";
	public static final String KEY_NSF_MAX=			"field_max";
	/**
	 * These two are stored in the node's hints Values, not among the field's own keys.
	 */
	public static final String KEY_NSF_HINTS_FIXED="field_fixed";
	public static final String KEY_NSF_HINTS_DEFAULT="field_default_value";
	public static final String KEY_NSF_ENHANCED=			"field_enhanced";
	public static final String KEY_NSF_IS_TEXT=				"field_is_text";	
	public static final String KEY_NSF_IS_XML=				"field_is_xml_content";
	public static final String KEY_NSF_IS_ATTRIBUTE=        "field_is_attribute";	
	public static final String KEY_NSF_ANYMODE= "any_mode";
	public static final String KEY_NSF_ROLE= "role";
	public static final String KEY_NSF_PC="process";
	public static final String KEY_NSF_TEXTMODE= "text_mode";
	public static final String KEY_NSF_ANYMODE_URILIST=	"any_mode_uris";
	public static final String KEY_NSF_SCHEMA_DOMAIN= "schemaDomain";
	public static final String KEY_NSF_DOCTYPE_DOMAIN= "docTypeDomain";
	public static final String KEY_NSF_ORIGIN_URI= "originURI";
	public static final String KEY_NSF_MODIFIABLE= "modifiable";

	String encodingStyle;
	
	public static void setAltRef(boolean altRef){
		NSField.altRef = altRef;
	}

	public NSField(Namespace ns, String fname, int ftype, int dim)
	{
		this(ns,TYPE,fname,ftype,dim);
	}
	
	public NSField(Namespace ns, String fname)
	{
		this(ns, TYPE, fname, FIELD_STRING, DIM_SCALAR);
	}
	/**
	 * A scalar starts at min=max=1 and an array or table at min=1, max unbounded. Since
	 * isXmlContent is still false when setName runs, the name is stored verbatim, without
	 * splitting off a particle prefix or "#namespace".
	 */
	public NSField(Namespace ns, NSType ntype, String fname, int ftype, int dim)
	{
		super(ns,null,null,ntype);
		setName(fname);
		this.ftype=ftype;
		this.dim=dim;
		this.max=(dim>0)?(OCCURS_UNBOUNDED):(1);
		this.opt = false;
		this.min = ((opt)?(0):(1));
		isUIEditable = true;
		this.nillable = true;
		this.particleId = 0;
	}
	
	/**
	 * Used by createField and create for string and object kinds; the stored form goes to the
	 * superclass constructor.
	 */
	protected NSField(Namespace ns, IData values)
	{
		super(ns, values);
	}
	
	protected NSField(Namespace ns, Values values)
	{
		super(ns, values);
	}
	
	/**
	 * Returns null for null values instead of building an empty field.
	 */
	public static NSField createField(Namespace ns, IData values)
	{
		return ( values==null) ? null: new NSField(ns, values);
	}
	public static NSField createField(Namespace ns, Values values)
	{
		return ( values==null) ? null: new NSField(ns, values);
	}

	
	/**
	 * Creates a field of the kind recorded under the field type key,
	 * or null if the type is unknown.
	 */
	public static NSField create(Namespace ns,IData val)
	{
		// Returns null for null input.
		if(val==null) return null;
		
		// The cursor is only needed for the type lookup and is released before any constructor
		// reads the same data.
		IDataCursor ic= val.getCursor();
		// An absent or unrecognized type string maps to -1, which matches no case below, so create
		// returns null; string and object kinds both become a plain NSField.
		int ftype=fieldEnum.getInt(IDataUtil.getString(ic, KEY_NSF_TYPE),-1);
		ic.destroy();
		
		switch(ftype)
		{
			case FIELD_STRING:
			case FIELD_OBJECT:
				return new NSField(ns, val);
			case FIELD_RECORD:
				return NSRecord.createRecord(ns, val);
			case FIELD_RECORDREF:
				return NSRecordRef.createRecordRef(ns, val);
			case FIELD_FIELDREF:
				return NSFieldRef.createFieldRef(ns, val);
		}
		return null;
	}
	
	/**
	 * Values is passed on as IData, so both overloads share one type dispatch.
	 */
	public static NSField create(Namespace ns,Values val)
	{
		return create(ns,(IData)val);
	}
	
	
	
	/**
	 * Builds key/value rows for this class and copies them into the superclass's Values, so the
	 * result holds both sets of keys.
	 */
	public Values getValues()
	{
		// Seventeen base rows; opt is written as "true" or null, and the wrapper type string comes
		// from the table chosen by ftype, or null when _subType is 0.
		Object o[][]= 
		{
				{KEY_NSF_NAME,getNCName()},
				{KEY_NSF_TYPE,fieldEnum.getString(getType(),"unknown")},
				{KEY_NSF_DIM,Integer.toString(getDimensions())},
				{KEY_NSF_OPT,((opt)?("true"):(null))},
				{KEY_NSF_OPTS,options},
				{KEY_CONTENT_TYPE,((contenttype!=null)?(contenttype.getValues()):(null))},
				{KEY_NSF_ENCODINGSTYLE, encodingStyle},
				{KEY_NSF_WRAPPER_TYPE, (_subType == 0 ? null : ((ftype == NSField.FIELD_OBJECT) ? wrapperTypeEnum.getString(_subType, "UNKNOWN") : recordTypeEnum.getString(_subType, "UNKNOWN")))},				
				{KEY_NSF_NILLABLE, (nillable ? "true" : "false")},
				{KEY_NSF_XMLNS, ((xmlns != null && xmlns.toString().length() > 0) ? xmlns.toString() : null)},
				{KEY_NSF_SUBSTITUTION_GROUP_NAME,  getSubstitutionGroupName()},
				{KEY_NSF_SUBSTITUTION_GROUP_MEMBERS,  getSubstitutionGroupParents()},
				{KEY_NSF_FORM_QUALIFIED, formQualified ? "true" : "false"},
				{KEY_NSF_IS_GLOBAL, isGlobal ? "true" : "false"},
				{KEY_NSF_SCHEMA_DOMAIN, schemaDomain},
				{KEY_NSF_DOCTYPE_DOMAIN, docTypeDomain},
				{KEY_NSF_ORIGIN_URI, originURI}
		};
				
		// only non-scalar fields carry the soap array encoding flag
		Object[][] o1 = null;
		if (dim != DIM_SCALAR)
		{
			o1 = new Object[1][2];
			o1[0][0] = KEY_NSF_IS_SOAP_ARRAY_ENCODING_USED;
			o1[0][1] = soapArrayEncodingUsed ? "true" : "false";
		}
		// Appends the single extra row, so a non-scalar field has 18 base rows instead of 17.
		if (o1 != null)
		{
			Object[][] tempA = new Object[o.length + 1][2];
			System.arraycopy(o, 0, tempA, 0, o.length);
			System.arraycopy(o1, 0, tempA, o.length, o1.length);
			o = tempA;
		}

		// Adds ten rows for bounds and XML settings; without enhanced they are left out and
		// setValues rebuilds min and max from opt and dim. An enhanced array field therefore
		// yields 28 rows.
		if (enhanced)
		{
			Object o2[][]=
			{
				{KEY_NSF_MIN,Integer.toString(min)},
				{KEY_NSF_MAX,Integer.toString(max)},
				{KEY_NSF_ENHANCED, ((enhanced)?("true"):("false"))},
				{KEY_NSF_IS_ATTRIBUTE, ((isAttribute)?("true"):("false"))},
				{KEY_NSF_IS_TEXT, ((isText)?("true"):("false"))},
				{KEY_NSF_IS_XML, ((isXmlContent)?("true"):("false"))},		
				{KEY_NSF_ANYMODE,Integer.toString(anyMode)},
				{KEY_NSF_ROLE,Integer.toString(role)},
				{KEY_NSF_ANYMODE_URILIST, (anyURIList != null ? anyURIList : "")},
				{KEY_NSF_PC,Integer.toString(processContents)}
			};

			Object tempA[][]= new Object[o.length+o2.length][2];
			System.arraycopy(o, 0, tempA, 0, o.length);
			System.arraycopy(o2, 0, tempA, o.length, o2.length);
			o= tempA;
		}
		return super.getValues().copyFrom(new Values(o));
	}
	
	/**
	 * False when the node has no hints at all.
	 */
	public boolean isFixedField() {
		boolean isFixed = false;
		Values theHints = this.getHints();
		if(theHints != null){
			isFixed = theHints.getBoolean(KEY_NSF_HINTS_FIXED);
		}
		return isFixed;
	}

	/**
	 * Creates and attaches an empty hints Values when none exists, so the flag is never dropped.
	 */
	public void setFixedField(boolean isFixed) {
		Values theHints = this.getHints();
		if(theHints == null){
			theHints = new Values();
			this.setHints(theHints);
		}
		theHints.put(KEY_NSF_HINTS_FIXED, Boolean.valueOf(isFixed));
	}

	/**
	 * Null both when no hints exist and when no default was stored.
	 */
	public Object getDefaultValue(){
		Values theHints = this.getHints();
		if(theHints != null){
			return theHints.get(KEY_NSF_HINTS_DEFAULT);
		}
		return null;		
	}
	
	/**
	 * Creates the hints Values on demand, as setFixedField does.
	 */
	public void setDefaultValue(Object defaultValue){
		Values theHints = this.getHints();
		if(theHints == null){
			theHints = new Values();
			this.setHints(theHints);
		}
		theHints.put(KEY_NSF_HINTS_DEFAULT, defaultValue);
	}
	
	/**
	 * Reads every key with a fallback so a partial map still yields a usable field. Any exception
	 * ends parsing early and keeps the members assigned up to that point.
	 */
	public void setValues(Values val)
	{
		super.setValues(val);
		try
		{
			fname= val.getString(KEY_NSF_NAME);
			ftype=fieldEnum.getInt(val.getString(KEY_NSF_TYPE),FIELD_STRING);
			dim=val.getInt(KEY_NSF_DIM,DIM_SCALAR);
			enhanced = val.getBoolean(KEY_NSF_ENHANCED);
			isText= val.getBoolean(KEY_NSF_IS_TEXT);
			isXmlContent= val.getBoolean(KEY_NSF_IS_XML);
			isAttribute = val.getBoolean(KEY_NSF_IS_ATTRIBUTE);
			String req=val.getString(KEY_NSF_OPT);
			opt = (req != null && req.equalsIgnoreCase("true"));
			// min and max are read after opt and dim because their fallbacks depend on them: an
			// array (dim=1) with no opt and no bounds gets min=1, max=-1.
			min=val.getInt(KEY_NSF_MIN,(opt)?(0):(1));
			max=val.getInt(KEY_NSF_MAX,(dim>0)?(OCCURS_UNBOUNDED):(1));
			// Stored as numeric strings; the narrowing casts hold because the stored values came
			// from byte fields.
			anyMode= (byte)val.getInt(KEY_NSF_ANYMODE,0);
			role= (byte)val.getInt(KEY_NSF_ROLE,0);
			processContents= (byte)val.getInt(KEY_NSF_PC, PC_STRICT);
			schemaDomain= val.getString(KEY_NSF_SCHEMA_DOMAIN);
			docTypeDomain= val.getString(KEY_NSF_DOCTYPE_DOMAIN);
			originURI= val.getString(KEY_NSF_ORIGIN_URI);
			anyURIList= val.getString(KEY_NSF_ANYMODE_URILIST);
			// Normalized to "" so isAny can call indexOf on it without a null check.
			if(anyURIList == null){
				anyURIList = "";
			}
			options= (Object[])val.get(KEY_NSF_OPTS);
			Object values= val.get(KEY_CONTENT_TYPE);
			
			// The content type is rebuilt only from a nested Values; any other value, including
			// absence, clears it.
			if(values instanceof Values)
				contenttype= ContentTypeFactory.create(getNamespace(), (Values)values);
			else
				contenttype=null;
			
			encodingStyle= val.getString(KEY_NSF_ENCODINGSTYLE);
			String tmpNS= val.getString(KEY_NSF_XMLNS);
			// An absent or empty namespace leaves xmlns as it was rather than clearing it.
			if(tmpNS!=null && tmpNS.length()>0)
				xmlns= Name.create(tmpNS);
			// Uses the ftype parsed above to pick the table; an unknown name maps to 0.
			String strWrapperType=val.getString(KEY_NSF_WRAPPER_TYPE);
			if(strWrapperType==null)
				_subType= 0;
			else
				_subType= (ftype == NSField.FIELD_OBJECT ? wrapperTypeEnum.getInt(strWrapperType,
			    0) : recordTypeEnum.getInt(strWrapperType, 0));
			    
			    
			String strNillable = val.getString(KEY_NSF_NILLABLE);
			if (strNillable == null)
				nillable = true;
			else
				nillable = strNillable.equalsIgnoreCase("true");
				
			String substitutionGroupNameString
			    = val.getString(KEY_NSF_SUBSTITUTION_GROUP_NAME);
			// Empty strings are ignored; the parents call adds to any existing member set instead
			// of replacing it.
			if(substitutionGroupNameString != null && 
			   substitutionGroupNameString.length() > 0)
				setSubstitutionGroupName(substitutionGroupNameString);
				
			String substitutionGroupMembersString
			    = val.getString(KEY_NSF_SUBSTITUTION_GROUP_MEMBERS);
			if(substitutionGroupMembersString != null && 
			   substitutionGroupMembersString.length() > 0)
				setSubstitutionGroupParents(substitutionGroupMembersString);

			// Absent means true, and getValues writes the key only for non-scalar fields, so a
			// scalar field reads back as true.
			String strSoapArray = val.getString(KEY_NSF_IS_SOAP_ARRAY_ENCODING_USED);
			if (strSoapArray == null)
				soapArrayEncodingUsed = true;
			else
				soapArrayEncodingUsed = strSoapArray.equalsIgnoreCase("true");
				
			// Honoured only when a non-empty namespace was parsed above, so xmlns must be read
			// first; otherwise the flag is forced false.
			String strFormQualified = val.getString(KEY_NSF_FORM_QUALIFIED);
			if (strFormQualified != null && xmlns != null && xmlns.toString().length() > 0)
				formQualified = strFormQualified.equalsIgnoreCase("true");
			else
				formQualified = false;
				
			String strIsGlobal = val.getString(KEY_NSF_IS_GLOBAL);
			if (strIsGlobal == null)
				isGlobal = false;
			else
				isGlobal = strIsGlobal.equalsIgnoreCase("true");
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * Inserts this class's keys after the superclass entries through one cursor. Unlike getValues,
	 * the domain and origin strings are written only when non-null, and the enhanced booleans are
	 * written as "true" or null instead of "false".
	 */
	public IData getAsData()
	{
		IData val= super.getAsData();
		IDataCursor ic= val.getCursor();
		
		ic.insertAfter(KEY_NSF_NAME,getNCName());
		ic.insertAfter(KEY_NSF_TYPE,fieldEnum.getString(getType(),"unknown"));
		ic.insertAfter(KEY_NSF_DIM,Integer.toString(getDimensions()));
		if (this.schemaDomain != null) {
			ic.insertAfter(KEY_NSF_SCHEMA_DOMAIN, this.schemaDomain);
		}
		if (this.docTypeDomain != null) {
			ic.insertAfter(KEY_NSF_DOCTYPE_DOMAIN, this.docTypeDomain);
		}
		if(this.originURI != null){
			ic.insertAfter(KEY_NSF_ORIGIN_URI, this.originURI);
		}

		if(enhanced)
		{
			ic.insertAfter(KEY_NSF_MIN,Integer.toString(min));
			ic.insertAfter(KEY_NSF_MAX,Integer.toString(max));
			ic.insertAfter(KEY_NSF_ENHANCED, ((enhanced)?("true"):(null)));
			ic.insertAfter(KEY_NSF_IS_ATTRIBUTE, ((isAttribute)?("true"):(null)));
			ic.insertAfter(KEY_NSF_IS_TEXT, ((isText)?("true"):(null)));
			ic.insertAfter(KEY_NSF_IS_XML, ((isXmlContent)?("true"):(null)));
			ic.insertAfter(KEY_NSF_ANYMODE,Byte.toString(anyMode));
			ic.insertAfter(KEY_NSF_ROLE,Byte.toString(role));
			ic.insertAfter(KEY_NSF_ANYMODE_URILIST, (anyURIList != null ? anyURIList : ""));
			ic.insertAfter(KEY_NSF_PC,Byte.toString(processContents));
		}
		// Written as "true" or null, so a required field reads back as opt=false.
		ic.insertAfter(KEY_NSF_OPT,((opt)?("true"):(null)));
		if(options!=null)
			ic.insertAfter(KEY_NSF_OPTS,options);
		if(contenttype!=null)
			ic.insertAfter(KEY_CONTENT_TYPE,contenttype.getAsData());
		if(encodingStyle != null)
			ic.insertAfter(KEY_NSF_ENCODINGSTYLE, encodingStyle);
		ic.insertAfter(KEY_NSF_WRAPPER_TYPE, (_subType == 0 ? null : ((ftype == NSField.FIELD_OBJECT) ? wrapperTypeEnum.getString(_subType, "UNKNOWN") : recordTypeEnum.getString(_subType, "UNKNOWN"))));	
		ic.insertAfter(KEY_NSF_NILLABLE, (nillable ? "true" : "false"));
		ic.insertAfter(KEY_NSF_XMLNS, ((xmlns != null && xmlns.toString().length() > 0) ? xmlns.toString() : null));
		if(this.getSubstitutionGroupName() != null)
		{
			ic.insertAfter(KEY_NSF_SUBSTITUTION_GROUP_NAME,  this.getSubstitutionGroupName());
		}	
		if(this.getSubstitutionGroupParents() != null)
		{
			ic.insertAfter(KEY_NSF_SUBSTITUTION_GROUP_MEMBERS,  this.getSubstitutionGroupParents());
		}	
		// Same rule as getValues: only non-scalar fields carry this flag.
		if (dim != DIM_SCALAR)
			ic.insertAfter(KEY_NSF_IS_SOAP_ARRAY_ENCODING_USED, ((soapArrayEncodingUsed)?("true"):("false")));
		// Written as true only when a non-empty namespace exists, mirroring the check setValues
		// applies on read.
		ic.insertAfter(KEY_NSF_FORM_QUALIFIED, (formQualified && (xmlns != null && xmlns.toString().length() > 0) ? "true" : "false"));
		ic.insertAfter(KEY_NSF_IS_GLOBAL, ((isGlobal)?("true"):("false")));
		ic.destroy();
		return val;
	}
	
	/**
	 * Mirrors setValues for the IData form, with booleans defaulting to false. Here formQualified
	 * is read without the namespace check, and the domain and origin strings are overwritten only
	 * when their keys are present.
	 */
	public void setFromData(IData val)
	{
		super.setFromData(val);
		IDataCursor ic= val.getCursor();
		try
		{
			fname= IDataUtil.getString(ic,KEY_NSF_NAME);
			ftype=fieldEnum.getInt(IDataUtil.getString(ic,KEY_NSF_TYPE),FIELD_STRING);
			dim=IDataUtil.getInt(ic,KEY_NSF_DIM,DIM_SCALAR);
			enhanced = IDataUtil.getBoolean(ic,KEY_NSF_ENHANCED, false);
			isText= IDataUtil.getBoolean(ic,KEY_NSF_IS_TEXT, false);
			isXmlContent= IDataUtil.getBoolean(ic,KEY_NSF_IS_XML, false);			
			isAttribute = IDataUtil.getBoolean(ic,KEY_NSF_IS_ATTRIBUTE, false);						
			anyMode= (byte)IDataUtil.getInt(ic, KEY_NSF_ANYMODE,0);
			role= (byte)IDataUtil.getInt(ic, KEY_NSF_ROLE,0);
			processContents= (byte)IDataUtil.getInt(ic, KEY_NSF_PC, PC_STRICT);
			// first() positions the cursor on the key, and getString(ic) then reads the value at
			// that position.
			if(ic.first(KEY_NSF_SCHEMA_DOMAIN))
				schemaDomain= IDataUtil.getString(ic);
			if(ic.first(KEY_NSF_DOCTYPE_DOMAIN))
				docTypeDomain= IDataUtil.getString(ic);
			String req=IDataUtil.getString(ic,KEY_NSF_OPT);
			opt = (req != null && req.equalsIgnoreCase("true"));
			options= (Object[])IDataUtil.get(ic,KEY_NSF_OPTS);
			// Same fallbacks as setValues: min is 0 when optional, max is unbounded for non-scalar
			// fields.
			min=IDataUtil.getInt(ic,KEY_NSF_MIN,(opt)?(0):(1));
			max=IDataUtil.getInt(ic,KEY_NSF_MAX,(dim>0)?(OCCURS_UNBOUNDED):(1));
			anyURIList= IDataUtil.getString(ic,KEY_NSF_ANYMODE_URILIST);
			if(anyURIList == null){
				anyURIList = "";
			}
			if(ic.first(KEY_NSF_ORIGIN_URI))
				originURI= IDataUtil.getString(ic);
			Object values= IDataUtil.get(ic,KEY_CONTENT_TYPE);
			// The nested content type must be IData here; any other value clears it.
			if(values instanceof IData)
				contenttype= ContentTypeFactory.create(getNamespace(), (IData)values);
			else
				contenttype=null;
			encodingStyle= IDataUtil.getString(ic,KEY_NSF_ENCODINGSTYLE);
			
			String tmpNS= IDataUtil.getString(ic,KEY_NSF_XMLNS);
			// As in setValues, an absent or empty namespace keeps the current xmlns.
			if(tmpNS!=null && tmpNS.length()>0) xmlns= Name.create(tmpNS);
			String strWrapperType=IDataUtil.getString(ic,KEY_NSF_WRAPPER_TYPE);
			if(strWrapperType==null)
				_subType= 0;
			else
				_subType = (ftype == NSField.FIELD_OBJECT ? wrapperTypeEnum.getInt(strWrapperType, 0) : recordTypeEnum.getInt(strWrapperType, RECORD_SUBTYPE_UNKOWN)) ;
				
			String strNillable = IDataUtil.getString(ic,KEY_NSF_NILLABLE );
			if (strNillable == null)
				nillable = true;
			else
				nillable = strNillable.equalsIgnoreCase("true");
				
			String substitutionGroupNameString
			    = IDataUtil.getString(ic,KEY_NSF_SUBSTITUTION_GROUP_NAME);
			if(substitutionGroupNameString != null && 
			   substitutionGroupNameString.length() > 0)
				setSubstitutionGroupName(substitutionGroupNameString);

			String substitutionGroupMemberString = IDataUtil.getString(ic,KEY_NSF_SUBSTITUTION_GROUP_MEMBERS);
			if(substitutionGroupMemberString != null &&
			   substitutionGroupMemberString.length() > 0)
				setSubstitutionGroupParents(substitutionGroupMemberString);
				
			// Absent means true, as in setValues.
			String strSoapArray = IDataUtil.getString(ic,KEY_NSF_IS_SOAP_ARRAY_ENCODING_USED );
			if (strSoapArray == null)
				soapArrayEncodingUsed = true;
			else
				soapArrayEncodingUsed = strSoapArray.equalsIgnoreCase("true");
				
			String strFormQualified = IDataUtil.getString(ic,KEY_NSF_FORM_QUALIFIED);
			if (strFormQualified == null)
				formQualified = false;
			else
				formQualified = strFormQualified.equalsIgnoreCase("true");
				
			String strIsGlobal = IDataUtil.getString(ic,KEY_NSF_IS_GLOBAL);
			if (strIsGlobal == null)
				isGlobal = false;
			else
				isGlobal = strIsGlobal.equalsIgnoreCase("true");
				
		}
		catch (Exception e)
		{
			;
		}
		// Placed after the try/catch so the cursor is released whether or not parsing failed.
		ic.destroy();
	}
	
	public String getOriginURI(){
		return originURI;
	}
	
	public void setOriginURI(String originURI){
		this.originURI = originURI;
	}
	
	/*
	 * Returns the field name
	 */
	public String getName() 
	{
		// Plain fields return fname. XML fields build a composite name: an element "order" in
		// namespace "urn:a" with particle id 2 gives "{2}order#urn:a", while an attribute "id"
		// without a namespace gives just "id".
		if ( isXmlContent )
		{
			String tempFname = fname;
			Name tempXmlns = xmlns;
			
			// take for role ROLE_ELEMENTREF the name and namespace from the references object
			if (role == ROLE_ELEMENTREF || role == ROLE_ATTRIBUTEREF)
			{
				if (this instanceof NSRecordRef) {
					tempFname = ((NSRecordRef) this).getNSRecord().fname;
					tempXmlns = ((NSRecordRef) this).getNSRecord().xmlns;
				} else if (this instanceof NSFieldRef) {
					tempFname = ((NSFieldRef) this).getNSField().fname;
					tempXmlns = ((NSFieldRef) this).getNSField().xmlns; 
				}
			}
			
			// A wrapper record is named after its first actual field.
			if (role == ROLE_ELEMENT && this instanceof NSRecord && ((NSRecord)this).isWrapper() )
			{
				NSField child= ((NSRecord)this).getActualField(0);
				tempFname = child.fname;
				tempXmlns = child.xmlns; 
			}
			
			// use only partial name (without namespaces and particle prefix) as name for the following roles
			if(role == ROLE_ATTRIBUTE || 
		       role == ROLE_TYPE || 
		       role == ROLE_ANYATTRIBUTE || 
		       role == ROLE_SIMPLE || 
		       role == ROLE_ATTRIBUTEREF || 
		       role == ROLE_ATTRIBUTE_BAG ||
		       role == ROLE_RESERVED )
			{
				if ( tempXmlns == null )
					return tempFname;
				else if( fname == null )
					return null;
				else
					return  tempFname + "#" + tempXmlns;
			}
			else
			{
				// getParticleId may trigger numbering of all siblings in the parent record.
				if ( tempXmlns == null )
					return "{" + getParticleId() + "}" + tempFname;
				else if( tempFname == null )
					return null;
				else
					return  "{" + getParticleId() + "}" + tempFname + "#" + tempXmlns;				
			}
		}
		else
			return fname;		
	}
	
	/**
	 * Returns the field name without namespace qualification and particle numbering.
	 * 
	 * @return display name of the field
	 */
	public String getDisplayName()
	{
		// Same reference lookup as getName, but returns only the local name, never the namespace
		// or particle prefix.
		if ( isXmlContent )
		{
			String tempFname = fname;
			
			// take for role ROLE_ELEMENTREF or ROLE_ATTRIBUTEREF the name from the references object
			if (role == ROLE_ELEMENTREF || role == ROLE_ATTRIBUTEREF)
			{
				if (this instanceof NSRecordRef) {
					tempFname = ((NSRecordRef) this).getNSRecord().fname;
				} else if (this instanceof NSFieldRef) {
					tempFname = ((NSFieldRef) this).getNSField().fname;
				}
			}
			
			return tempFname;
		}
		else
		{
			return fname;
		}
	}
	
	/**
	 * This methods return the partial name for a field
	 * @return Return the field name without particle identifier
	 */
	public String getPartialName()
	{
		// Yields "name#namespace" without the particle prefix; computeParticleIds groups siblings
		// by this value.
		if ( isXmlContent )
		{
			String tempFname = fname;
			Name tempXmlns = xmlns;

			// take for role ROLE_ELEMENTREF or ROLE_ATTRIBUTEREF the name and namespace from the references object
			if (role == ROLE_ELEMENTREF || role == ROLE_ATTRIBUTEREF)
			{
				if (this instanceof NSRecordRef) {
					tempFname = ((NSRecordRef) this).getNSRecord().fname;
					tempXmlns = ((NSRecordRef) this).getNSRecord().xmlns;
				} else if (this instanceof NSFieldRef) {
					tempFname = ((NSFieldRef) this).getNSField().fname;
					tempXmlns = ((NSFieldRef) this).getNSField().xmlns; 
				}
			}			
			if ( tempXmlns == null )
				return tempFname;
			else if( tempFname == null )
				return null;
			else
				return  tempFname + "#" + tempXmlns;
		}
		else
			return fname;		
	}
	
	/**
	 * Returns the plain field name, without namespace or particle number
	 */
	public String getNCName()
	{
		// Raw stored name, even for reference roles whose getName comes from the target.
		return fname;
	}
	
	public int getType()
	{
		return ftype;
	}
	
	public int getDimensions()
	{
		return dim;
	}

	public boolean isOptional()
	{
		return opt;
	}
	
	public int getMin()
	{
		return min;
	}
	
	public int getMax()
	{
		return max;
	}
	
	public boolean isAttribute()
	{
		return isAttribute;
	}
	
	public boolean isText()
	{
		return isText;
	}
	
	public boolean isXml()
	{
		return isXmlContent;
	}
	
	public byte role()
	{
		return role;
	}
	
	public byte process()
	{
		return processContents;
	}
	/**
	 * Indexes processNames directly, so processContents must be 0, 1 or 2.
	 */
	public String processName()
	{
		return processNames[processContents];
	}
	
	public byte anyMode()
	{
		// Folds the value modes into ANYMODE_NONE, which keeps anyModeName's index within 0..3.
		if(anyMode>=VALUEMODE_FIXED) return ANYMODE_NONE;
		return anyMode;
	}
	
	public String getAnyURIList(){
		// Null while anyURIList holds a fixed or default value rather than URIs.
		if(anyMode == VALUEMODE_FIXED || anyMode == VALUEMODE_DEFAULT)
			return null;
		else
			return anyURIList;
	}
	
	public String getSchemaDefaultValue()
	{
		if (anyMode == VALUEMODE_DEFAULT )
			return anyURIList;
		else
			return null;
	}

	public String getSchemaFixedValue()
	{
		if (anyMode == VALUEMODE_FIXED)
			return anyURIList;
		else
			return null;
	}
	
	public void setSchemaFixedValue(String value)
	{
		// Fixed and default values share anyURIList with the wildcard URIs, so setting one
		// discards the others.
		anyURIList = value;
		anyMode = VALUEMODE_FIXED;
	}

	public void setSchemaDefaultValue(String value)
	{
		anyURIList = value;
		anyMode = VALUEMODE_DEFAULT;
	}
	
	public String anyModeName()
	{
		return anyModeNames[anyMode()];
	}
	
	public boolean isEnhanced()
	{
		return enhanced;
	}
	
	/**
	 * Casts parent, so a parent that is a plain field rather than a record throws
	 * ClassCastException.
	 */
	public NSRecord getParentRecord()
	{
		return (NSRecord)parent;
	}
	
	public NSField getParentField()
	{
		return parent;
	}
	
	public NSRecord getRootRecord()
	{
		// Climbs to the topmost record; a parentless field that is not itself a record yields
		// null.
		NSField root = this;
		while(root.getParentRecord()!=null)
			root= root.getParentRecord();
		
		return root instanceof NSRecord? ((NSRecord)root):(null);
	}
	
	public String[] getStringOptions()
	{
		// Only a String[] is returned; options stored as another array type give null.
		return (options instanceof String[])?((String[])options):(null);
	}
	
	public ContentType getContentType()
	{
		return contenttype;
	}
	
	// XML
	public Name getXmlNamespace()
	{
		// An empty namespace counts as none.
		return (  xmlns == null || xmlns.toString().length()==0 ) ? null : xmlns;
	}
	
	/**
	 * Returns the name of the substitution group this field is a member of,
	 * or null if there is none.
	 */
	public String getSubstitutionGroupName()
	{
		// Uses the existing info so that reading never allocates one.
		SubstitutionInfo subsInfo = this.getExistingSubstitutionInfo();
		if(subsInfo == null)
		{
			return null;
		}
		return subsInfo.getMemberOf();
	}
	
	public String getSubstitutionGroupParents()
	{
		SubstitutionInfo subsInfo = this.getExistingSubstitutionInfo();
		if(subsInfo == null)
		{
			return null;
		}
		return subsInfo.getMemberList();
	}
	
	/**
	 * Sorted so the result does not depend on HashSet iteration order, unlike
	 * getSubstitutionGroupParents.
	 */
	public String getSortedSubstitutionGroupParents()
	{
		SubstitutionInfo subsInfo = getExistingSubstitutionInfo();
		if(subsInfo == null)
		{
			return null;
		}
		return subsInfo.getSortedMemberList();
	}

	
	public void setXmlNamespace(Name name)
	{
		xmlns= name;
	}
	
	public void setXmlNamespaceFromString(String name)
	{
		xmlns= Name.create(name);
	}
	
	/**
	 * Splits composite names only when isXmlContent is already set, so setXml(true) must come
	 * before setName. For example, "{3}item#urn:x" gives fname "item" and xmlns urn:x, while a
	 * name starting with "#" is kept whole.
	 */
	public void setName(String name)
	{
		// if this is a namespaced name, break it up into name and namespace
		// But only if this is xml
		if ( isXmlContent && name != null )
		{
			// strip a particle prefix
			if (name.indexOf("{") == 0) {
				int h = name.indexOf("}");
				// Without a closing brace the prefix is left in place and the whole string is
				// parsed as the name.
				if(h > 0){
					name = name.substring(h+1);
				}
			}
			int i = name.indexOf("#");
			if ( i > 0 )
			{
				fname = name.substring(0,i);
				xmlns = Name.create(name.substring(i+1));
			}
			else
			{
				fname = name;
				xmlns = null;
			}
			
		}
		else
			this.fname= name;
	}
	
	/**
	 * Sets the local name without any parsing, even for XML fields.
	 */
	public void setNCName(String name)
	{
		this.fname= name;
	}
	
	public void setType(int ftype)
	{
		this.ftype= ftype;
	}
	
	public void setSchemaDomain(String s) {
		this.schemaDomain = s;
	}
	
	public void setDocTypeDomain(String s) {
		this.docTypeDomain = s;
	}
	
	public String getSchemaDomain() {
		return this.schemaDomain;
	}
	
	public String getDocTypeDomain() {
		return this.docTypeDomain;
	}

	/**
	 * Only for XML content; otherwise throws. A ROLE_SUBS field is treated as an NSRecord and
	 * answers with its first field's name.
	 */
	public QName getSchemaComponentName()
	{
		if ( ! this.isXmlContent )
			throw new RuntimeException("internal error");
		
		if(role() != ROLE_SUBS)
		{
			if(xmlns == null)
				return QName.create(null,fname);
			else
				return QName.create(xmlns.toString(),fname);
		}
		else
		{
			NSField actualField = ((NSRecord)this).getField(0);
			return actualField.getSchemaComponentName();
		}
	}
	
	/**
	 * Adjusts max to fit: a scalar with max 5 or unbounded drops to max 1, and an array with max 0
	 * or 1 becomes unbounded. DIM_TABLE leaves max unchanged.
	 */
	public void setDimensions(int dim)
	{
		this.dim=dim;
		if(dim==DIM_SCALAR && (max>1 || max==OCCURS_UNBOUNDED)) max=1;
		if(dim==DIM_ARRAY && (max==0 || max==1)) max=OCCURS_UNBOUNDED;
	}
	
	/**
	 * Clearing the flag leaves min unchanged.
	 */
	public void setOptional(boolean opt)
	{
		this.opt= opt;
		if(opt)min= 0;
	}
	
	/**
	 * For example, min=3 with max=2 raises max to 3 and, on a scalar, switches dim to array. An
	 * unbounded max (-1) is kept because only non-negative maxima are compared.
	 */
	public void setMin(int i)
	{
		min=i; opt= (min==0);
		if(max>=0 && min>max) max=min;
		if(max>1 && dim==DIM_SCALAR) dim=DIM_ARRAY;
	}
	
	/**
	 * For example, max=5 with min=7 lowers min to 5; max=1 or 0 makes the field scalar; an
	 * unbounded max turns a scalar into an array. opt is not updated even when min drops to 0.
	 */
	public void setMax(int i)
	{
		max=i;
		if(max!=OCCURS_UNBOUNDED && max<min) min=max;
		if( (max==OCCURS_UNBOUNDED || max>1) && dim==DIM_SCALAR) dim= DIM_ARRAY;
		if( (max==1 || max==0) && dim!=DIM_SCALAR) dim=DIM_SCALAR;
	}
	
	public void setAttribute(boolean b)
	{
		isAttribute=b;
	}
	
	/**
	 * Text content is always made optional when switched on.
	 */
	public void setText(boolean b)
	{
		isText=b;
		if(b) setOptional(true);
	}
	
	public void setXml(boolean b)
	{
		// XML fields must be enhanced so their bounds and flags are serialized.
		isXmlContent=b;
		if(isXmlContent) enhanced=true;
	}
	
	public void setRole(byte b)
	{
		role=b;
	}
	
	public void setProcess(byte b)
	{
		processContents= b;
	}
	
	public void setAnyMode(byte m)
	{
		anyMode=m;
	}
	
	public void setAnyMode(byte m, String URIs)
	{
		anyMode=m;
		anyURIList= URIs;
	}
	
	public void setAnyURIList(String s){
		anyURIList = s;
	}
	
	public void setEnhanced(boolean b)
	{
		// Turning enhanced off also clears isXmlContent, the reverse link of setXml.
		enhanced = b;
		if( ! enhanced) isXmlContent = false;
	}
	
	public void setStringOptions(String opt[])
	{
		options=opt;
	}
	
	public void setParent(NSRecord parent)
	{
		this.parent= parent;
	}
	
	public void setParent(NSField parent)
	{
		this.parent= parent;
	}
	
	public void setContentType(ContentType contenttype)
	{
		this.contenttype= contenttype;
	}

	/**
	 * Allocates the substitution info on first use.
	 */
	public void setSubstitutionGroupName(String name)
	{
		SubstitutionInfo subsInfo = this.getSubstitutionInfo();
		subsInfo.setMemberOf(name);
	}

	/**
	 * Adds the space-separated names to existing members; earlier members stay.
	 */
	public void setSubstitutionGroupParents(String list)
	{
		SubstitutionInfo subsInfo = this.getSubstitutionInfo();
		subsInfo.setMemberList(list);
	}
	
	/**
	 * For example, a required scalar string named qty gives "n=qty;t=1;d=0;m/m=1/1".
	 */
	public String toString()
	{
		String str;
		if(fname==null) str= Strings.cat("<unnamed>",";t=",Integer.toString(ftype),";d=",Integer.toString(dim),";m/m="+min+"/"+max);
		else str= Strings.cat("n=",fname,";t=",Integer.toString(ftype),";d=",Integer.toString(dim),";m/m="+min+"/"+max);
		return str;
	}

	/**
	 * Returns null for unnamed fields. For example, an input, required, scalar string "qty" at
	 * depth 2 gives "[i] -- field:0:required qty"; FIELD_FIELDREF gets no kind label.
	 */
	public String getSigString(boolean in, int depth)
	{
		if(getName()==null) return null;
		
		StringBuffer sb= new StringBuffer(30); 
		sb.append(in?"[i] ":"[o] ");
		if(depth>0){ for(int i=0;i<depth;i++)sb.append('-');sb.append(' '); }
		
		switch(getType())
		{
			case FIELD_STRING: sb.append("field:");break;
			case FIELD_RECORD: sb.append("record:");break;
			case FIELD_OBJECT: sb.append("object:");break;
			case FIELD_RECORDREF: sb.append("recref:");break;
		}
		
		sb.append(Integer.toString(getDimensions()));
		sb.append(':');
		sb.append(isOptional()?"optional ":"required ");
		sb.append(getName());
		// Record-reference fields are cast to NSRecordRef to append the target name.
		if(getType()==NSField.FIELD_RECORDREF) sb.append(" "+((NSRecordRef)this).getTargetName());
		
		String s[]= getStringOptions();
		if(s!=null && s.length>0)
		{
			sb.append(" {");
			for(int i=0;i<s.length;i++)
			{
				if(i>0)sb.append(',');
				sb.append('"');
				sb.append(s[i]);
				sb.append('"');
			}
			sb.append('}');
		}
		
		return sb.toString();
	}
	
	public String getPath()
	{
		return WmPathInfo.createPath(this);
	}
	public static String getPath(String name, int type, int dim)
	{
		return WmPathInfo.getPath(name, type, dim);
	}
	public static String getPath(String[] paths,int[] types, int[] dims)
	{
		return WmPathInfo.getPath(paths, types, dims);
	}
	
	public static String getPath(String name, int type, int dim, NSName referenceName)
	{
		return WmPathInfo.getPath(name, type, dim, referenceName);
	}
	
	/**
	 * Returns four parallel arrays (names, types, dims, namespace names) in that order, or null
	 * when the path cannot be parsed.
	 */
	public static Object[] parsePath(String path)
	{
		WmPathItem[] pathInfo = WmPathInfo.parsePath(path);
		if (pathInfo == null)
		{
			return null;
		}
		
		String[] names = new String[pathInfo.length];
		int[] types = new int[pathInfo.length];
		int[] dims = new int[pathInfo.length];
		String[] nsNames = new String[pathInfo.length];
		int iSize = pathInfo.length;
		for (int i=0; i < iSize; i++)
		{
			WmPathItem item = pathInfo[i];
			names[i] = item.getName();
			types[i] = item.getType();
			dims[i] = item.getDimension();
			nsNames[i] = item.getNSName();
		}
		Object[] result = new Object[4];
		result[0] = names;
		result[1] = types;
		result[2] = dims;
		result[3] = nsNames;
		return result;
	}
	
	public final static boolean isRecordType(int type)
	{
		return type==FIELD_RECORD || type==FIELD_RECORDREF;
	}
	public static String encodePathName(String name) {
		return WmPathInfo.encodePathName(name);
	}
	
	/**
	 * Validates the given value against the content type, if one is set.
	 * 
	 * @param value
	 * @param workspace
	 */
	public void validateContent(String value, Object workspace)
		
	{
		// Without a content type every value passes.
		if (contenttype != null)
			contenttype.validate(value, workspace);
	}

	public String getMPath() {
		// Same path builder as getPath, with -1 as the extra argument.
		return WmPathInfo.createPath(this,-1);
	}
	public boolean isUIEditable(){
		return isUIEditable;
	}
	public void setUIEditable(boolean b){
		isUIEditable = b;
	}
	
	/**
	 * The content type is rebuilt from its IData form so the clone owns its own copy; the parent
	 * reference is shared, not cloned, and _subType is copied directly.
	 */
	public Object deepClone()
	{
		NSField clone = (NSField)super.deepClone();
		clone.setUIEditable(isUIEditable());
		clone.setParent(parent);
		if(contenttype != null){
			// Built and then filled from the same data, so the copy carries every stored setting.
			ContentType contentTypeClone = ContentTypeFactory.create(getNamespace(),contenttype.getAsData()); 
			contentTypeClone.setFromData(contenttype.getAsData());
			clone.contenttype = contentTypeClone;
		}
		// preserve the sub type
		clone.setSubType(_subType);
		return clone;
	}
	
	public Object clone()
	{
		NSField clone = (NSField)super.clone();
		clone.setUIEditable(isUIEditable());
		clone.setParent(parent);
		if(contenttype != null){
			ContentType contentTypeClone = ContentTypeFactory.create(getNamespace(),contenttype.getAsData());
			contentTypeClone.setFromData(contenttype.getAsData());
			clone.contenttype = contentTypeClone;
		}
		// preserve the sub type
		clone.setSubType(_subType);
		return clone;
	}
	
	/**
	 * Goes through deepClone, so the content type is copied as well.
	 */
	public Object fastDeepClone(){
		NSField clone = (NSField)deepClone();
		clone.setUIEditable(isUIEditable());
		clone.setParent(parent);
		// preserve the sub type
		clone.setSubType(_subType);
		return clone;
	}
	
	/**
	 * Unlike clone, does not rebuild the content type.
	 */
	public Object fastClone(){
		NSField clone = (NSField)super.clone();
		clone.setUIEditable(isUIEditable());
		clone.setParent(parent);
		// preserve the sub type
		clone.setSubType(_subType);
		return clone;
	}
	
	
	/**
	 * Clones this field, reusing clones of nodes already seen by name.
	 *
	 * @param cloneContentType is content type should clone
	 * @return the clone
	 */
	public Object deepCloneField(boolean cloneContentType) {
		return deepCloneField(new HashMap<NSName,NSField>(), cloneContentType);
	}
	
	/**
	 * Memoizes clones by NSName so a node reached twice, or through a cycle, maps to a single
	 * clone; unnamed fields are cloned on every visit.
	 */
	protected NSField deepCloneField(HashMap<NSName, NSField> stack, boolean cloneContentType)
	{
		NSName nsname = getNSName();
		if ( nsname != null && stack.containsKey(nsname) )
			return stack.get(nsname);

		NSField clone = (NSField) clone(); // shallow clone, nothing nested is cloned
		if (nsname != null)
			stack.put(nsname, clone);
		return clone;
	}
	
	public NSField deepCloneForDeveloper(){

		NSField clone = (NSField)clone();
		return clone;
		
	}
	
	public void setEncodingStyle(String encodingStyle) {
		this.encodingStyle = encodingStyle;
	}

	public String getEncodingStyle() {
		return encodingStyle;
	}

	public void setSchemaTypeName(QName schemaTypeName){
		//do nothing.
	}
	/**
	 * Returns a QName only when the content type is a proxy type definition; otherwise null.
	 */
	public QName getSchemaTypeName(){
		TypeDef typeDefinition = (TypeDef) contenttype;
		if(typeDefinition != null){
			if(typeDefinition.isProxy()){
				return typeDefinition.getQName();
			}
		}
		return null;
	}

	public String[] getJavaWrapperTypes() {
		return JavaWrapperType.getNames();
	}
	
	public String getJavaWrapperTypeString(){
		String[] javaWrapperTypes = JavaWrapperType.getNames();
		// Indexes the name array by getJavaWrapperType, so records always map to entry 0.
		return javaWrapperTypes[getJavaWrapperType()];
	}
	
	public int getJavaWrapperType(){
		
		if ((this instanceof NSRecord) )
			return 0;
		else 
			return _subType;
	}
	
	public String getRecordTypeString(){
	
		return recordTypeEnum.getString(getRecordType(), "undefined");
	}
	
	public int getRecordType(){
		
		return _subType;

	}
	
	public int getSubType(){
		return _subType;
	}
	
	/**
	 * Records keep their subtype; non-object fields reset it to 0, so setType must come first.
	 */
	public void setJavaWrapperType(int wrapperType) {
		if (this instanceof NSRecord)
		{
		}
		else
			_subType = ftype == NSField.FIELD_OBJECT ? wrapperType : 0;
	}

	public void setRecordType(int recordType) {
		// Non-record kinds reset the subtype to unspecified, so ftype must already be set.
		_subType = (ftype == NSField.FIELD_RECORD) || (ftype == NSField.FIELD_RECORDREF) ? recordType : RECORD_SUBTYPE_UNKOWN;
	}
	
	/**
	 * Raw setter used by the clone methods to copy _subType whatever ftype is.
	 */
	void setSubType(int subType)
	{
		_subType= subType;
	}

	public boolean isNillable()
	{
		return nillable;
	}
	
	public void setNillable(boolean isNillable)
	{
		nillable = isNillable;
	}

	public void setSoapArrayEncodingUsed(boolean isSoapArrayEncodingUsed)
	{
		soapArrayEncodingUsed = isSoapArrayEncodingUsed;
	}
	
	public boolean isSoapArrayEncodingUsed()
	{
		return soapArrayEncodingUsed;
	}
	
	public void setFormQualified(boolean formQualified)
	{
		this.formQualified = formQualified;
	}
	
	public boolean isFormQualified()
	{
		return this.formQualified;
	}
	
	public void setGlobal(boolean isGlobal)
	{
		this.isGlobal = isGlobal;
	}
	
	public boolean isGlobal()
	{
		return isGlobal;
	}


	/**
	 * This method tries to produce a QName from the fields name. It assumes that
	 * if the fields name has a namespace prefix it can match that prefix to
	 * the namespace declared in the xmlns. If there is no namespace prefix then
	 * assume the name is the local name and there is no namespace
	 * @return QName
	 */
	public QName getQName()
	{
		QName retval = null;
		// XML fields use fname and xmlns directly, with no prefix handling.
		if ( isXmlContent )
		{
			if ( xmlns == null )
				return QName.create(null,fname);
			else
				return QName.create(xmlns.toString(),fname);
		}
		Name xmlNamespace = getXmlNamespace();
		String fName = getName();
		// For other fields a prefix is dropped only when a namespace is set: "ns:order" with
		// namespace urn:a gives QName(urn:a, "order"); without a namespace the whole "ns:order" is
		// the local part.
		int index = fName == null ? -1 : fName.indexOf(':');
		
		if(xmlNamespace != null && index > 0)
		{
			String n = fName.substring(index+1);
			retval = QName.create(xmlNamespace.toString(),n);
		}
		else
		{
			retval = QName.create(null,fName);
		}
		
		return retval;
	}
	
	/**
	 * 
	 * @return QName built from the namespace and name of an xml field. Returns null
	 * if this is not xml content or the field has no name.
	 */ 
	public QName getXmlQName()
	{
		if ( ! isXmlContent )
			return null;
		
		String tempns = null;
		if (xmlns != null)
		{
			tempns = xmlns.toString();
		}
		if(fname == null)
			return null;
		
		return QName.create(tempns,fname);
	}
	
	/**
	 * This is a utility method used when trying to determine if any can
	 * include the given namespace.
	 * @param namespace xml namespace name, null namespace indicates 
	 * unqualified.
	 * @return true if this namespace is valid for this any namespace.
	 */
	public boolean isAny(String namespace)
	{
		// Matches " ns " with spaces on both sides, so the URI list must be space-padded. With
		// list " urn:a $$unqualified ", a null namespace matches: true in LIST mode, false in
		// OTHER mode. The value modes fall through to true.
		if (anyMode == ANYMODE_NONE)
			return false;
		
		if ( namespace == null )
			namespace = "$$unqualified";
		
		if ( anyMode == ANYMODE_ANY )
			return true;
		else if ( anyMode == ANYMODE_OTHER )
			return ! ((anyURIList.indexOf(" " + namespace +" ") >= 0 )?true:false);
		else if ( anyMode == ANYMODE_LIST)
			return (anyURIList.indexOf(" " + namespace + " ") >= 0)?true:false;
		else
			return true;
	}
	
	/*
	 * Tells whether this field is a record of a primary record sub type
	 */
	public boolean isPrimary()
	{
		// Uses _subType as an index into primaryList.
		return ftype == FIELD_RECORD && primaryList[ _subType];
	}
	
	public boolean register()
	{
		// Fields without a role are never registered and count as success.
		if ( this.role != ROLE_NONE )
			return SchemaDoctypeRegistry.register(this);
		return true;
	}
	
	public boolean unregister()
	{
		if ( this.role != ROLE_NONE )
			return SchemaDoctypeRegistry.unregister(this);
		return true;
	}
	
	SubstitutionInfo getSubstitutionInfo()
	{
		if(subsInfo == null)
		{
			subsInfo = new SubstitutionInfo();
		}
		return subsInfo;
	}
	
	SubstitutionInfo getExistingSubstitutionInfo()
	{
		return subsInfo;
	}
	
	/**
	 * Zero means not yet numbered; asking the parent numbers all siblings at once, while a
	 * parentless field keeps 0.
	 */
	public int getParticleId()
	{
		if ( particleId == 0 && parent != null)
			parent.computeParticleIds();
		
		return particleId;
	}
	
	/**
	 * Numbers children in getFields order within each partial name: children a, b, a get 1, 1, 2.
	 * Does nothing unless this is a record.
	 */
	void computeParticleIds()
	{
		if ( ! (this instanceof NSRecord) )
			return;

		NSField fa[] = ((NSRecord) this).getFields();
		HashMap<String,Integer> particleMap = new HashMap<String,Integer>();
		
		for ( NSField f : fa)
		{
			String name = f.getPartialName();
			Integer i = particleMap.get(name);
			if ( i == null )
				i = 1;
			
			f.particleId = i;			
			particleMap.put(name, i+1);
		}
		
	}
	
	/**
	 * Inner class holding the group a field belongs to and the names of its member groups.
	 */
	class SubstitutionInfo
	{
		// is member of this group then this is the name of the group.
		String name;
		
		// members of the substitution group
		HashSet<String> members = new HashSet<String>();

		void setMemberOf(String groupName)
		{
			this.name = groupName;
		}
		
		String getMemberOf()
		{
			return name;
		}
		
		/**
		 * Space-joined in HashSet iteration order, so {x, y} may come out as "x y" or "y x"; null
		 * when empty.
		 */
		String getMemberList()
		{
			if(members.size() == 0)
			{
				return null;
			}
			Iterator<String> i = members.iterator();
			boolean trailing = false;
			StringBuilder sb = new StringBuilder();
			while(i.hasNext())
			{
				if(trailing)
				{
					sb.append(" ");
				}
				else
				{
					trailing = true;
				}
				
				String s = i.next();
				sb.append(s);
			}
			return sb.toString();
		}
		
		/**
		 * Same join over sorted names: {b, a} gives "a b".
		 */
		String getSortedMemberList()
		{
			if(members.size() == 0)
			{
				return null;
			}
			String[] sa = members.toArray(new String[members.size()]);
			Arrays.sort(sa);
			
			boolean trailing = false;
			StringBuilder sb = new StringBuilder();
			for(String s : sa)
			{
				if(trailing)
				{
					sb.append(" ");
				}
				else
				{
					trailing = true;
				}
				
				sb.append(s);
			}
			return sb.toString();
		}
		
		 /**
		  * Adds the members of the supplied list to the member set.
		  * 
		  * The supplied list is a space delimited list of names.
		  * 
		  * @param list space delimited list of name strings of members
		  */
		 void setMemberList(String list)
		 {
			 if(list == null || list.isEmpty() )
			 {
				 return;
			 }
			 // Runs of spaces yield no empty tokens, and repeated names collapse in the set.
			 StringTokenizer st = new StringTokenizer(list, " ", false);
			 while(st.hasMoreTokens())
			 {
				 String s = st.nextToken();
				 members.add(s);
			 }
		 }
		 
		 /**
		  * Adds the givin name to its member list
		  * @param name the name to be added
		  */
		 void addMember(String name)
		 {
			 // Duplicates are ignored by the set.
			 members.add(name);
		 }
	}
}
