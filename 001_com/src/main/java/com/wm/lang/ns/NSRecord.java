package com.wm.lang.ns;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.lang.schema.SchemaDoctypeRegistry;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedExceptionInfo;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ProtobufUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The <b>NSRecord</b> represents a record, much like an Object in Java.
 * 
 */ 
public class NSRecord extends NSField implements UniversalNamedNSNode, Modifiable {
  /**
   * Name string for the record's NSType.
   */
  public static final String TYPE_KEY = "record";
  /**
   * The record's NSType.
    */
  public static final NSType TYPE = NSType.create(TYPE_KEY);
  
  public static final String NS_EXCEPTION_BUNDLE_BASE_NAME="com.wm.lang.ns.resources.NSExceptionBundle";
   
  public static final String WATT_SERVER_NS_SYNCHRONIZED = "watt.server.ns.synchronized";
  
  public static final String WATT_SERVER_PROTOBUF_DEFAULT = "watt.server.protobuf.disableByDefault";
  
  public static final boolean DEFAULT_PROTOBUF_DISABLED = true;
  
  public static final boolean DEFAULT_NS_SYNCHRONIZED = true;
  
  public static final String DEFAULT_SERVER_CONFIG_NS_SYNCHRONIZED = "false";
  
  /**
   * When true, the field access methods lock the field list while they run.
   */
   static boolean shouldSynchronize = Config.getBooleanProperty(DEFAULT_NS_SYNCHRONIZED, WATT_SERVER_NS_SYNCHRONIZED);
    
  /**
   * The serialized form of the descriptor for this document type.
   */
  private byte[] _protoBufDescriptor;
  
  /**
   * When set, protocol buffer encoding is not used for this document type.
   * 
   */
  private boolean _disableProtoBuf;
  
  /**
   * A map that speeds up indexing into the record.
   */
  
  TreeMap fieldHash;
  
  /**
   * The ArrayList of fields.
   */
  protected ArrayList<NSField> fields;

  /**
   * Does the record define all the fields it uses?
   */
  boolean closed;

  /**
   * The record's event description.
   */
  EventDescription eventDescription;
  
  /**
  * not used.
  */
  boolean expand;

  /**
   * Stores the Universal Name for the record.
   */
  QName universalName;
  
  /**
   * is this record strictly based on an XML schema definition?
   */
  boolean schemaCompliant;
  /**
   * when true, the record will preserve text content (mixed text).
   */
  boolean preserveText;
  /**
   * named text flag of the record.
   */
  boolean namedText;
  /**
   * value indicates record should preserve a leading text field.
   */
  boolean leadingText;
  /**
   * model type:
    // 0 unordered, 1=seq, 2=choice, 3=all, 4=empty, 5=simpleTyped, 6=*typeWithAttributes, 7=*attributes 8=*any 9=*anyAttribute
    */
   byte modelType;
   /**
    * stores the enhanced record map, created lazily.
    */
   EnhancedRecordMap enhMap;
    /**
    * Contains cached map of Schema's local elements. For internal use only!  
    */
    HashMap<String,NSField> localElements;
    
  /**
   * Whether the record may be modified; null or "true" means modifiable.
   */
  String modifiable;
  
	/**
	 * Indicates that this record is an XML element wrapper. The "wrapper" record is to
	 * be considered only as a container for the actual element record which is the
	 * first field of this record.
	 */
	private boolean isElementWrapper;

	/**
	 * Indicates whether this record represents an XML element wrapped in record -- that is, another
	 * record has constructed an "element wrapper" for this element.
	 */
	private boolean isWrappedElement;
	
	/**
	 * model type values; modelNames holds the name for each index.
	 */
    public static final byte MODEL_UNORDERED=0;
    public static final byte MODEL_SEQUENCE=1;
    public static final byte MODEL_CHOICE=2;
    public static final byte MODEL_ALL=3;
    public static final byte MODEL_EMPTY=4;
    public static final byte MODEL_SIMPLE=5;
    public static final byte MODEL_TYPEWITHATTRIBUTES=6;
    public static final byte MODEL_ATTRIBUTES=7;
    public static final byte MODEL_ANY=8;
    public static final byte MODEL_ANYATTRIBUTE=9;
    
    /**
     * Indexed by the MODEL_* constants, so the order must match them: MODEL_CHOICE (2) gives
     * "choice".
     */
    public static final String[] modelNames = {"unordered","sequence","choice","all","empty","simple","typeWithAttributes","attributesParent", "any", "anyAttribute"};

    /**
     * text names for the text modes.
     */
    public static final String[] textModeNames={"combine","preserve","preserveLeading","preserveTtrailing"};
    

  public static final String NAME_ATTRIBUTES = "*attributes";
  public static final String NAME_GROUP = "*group";
  public static final String NAME_SIMPLE = "*simple";
  public static final String NAME_ANY = "*any";
  public static final String NAME_ANYATTRIBUTE = "*anyAttribute";
  public static final String NAME_SUBS = "*substitution";
  public static final String NAME_NAME = "*name";
  public static final String NAME_NCNAME = "*ncName";
  public static final String NAME_NAMESPACE = "*namespace";
  public static final String NAME_CONTENT = "*content";
  
  

  /**
   * The currently selected field.
   */
  NSField currentField;

  public static final String KEY_NSR_NANO = "nanostamp";
  public static final String KEY_NSR_FIELDS = "rec_fields";
  public static final String KEY_NSR_CLOSED = "rec_closed";
  /**
   * The top level EventDescription key.
   */
  public static final String KEY_NSR_EVENT_DESCRIPTION = "eventDescription";
  public static final String KEY_NSR_EXPAND = "expand";
  public static final String KEY_NSR_SCHEMA_COMPLIANT = "schemaCompliant";
  public static final String KEY_NSR_PRESERVE_TEXT = "preserveText";
  public static final String KEY_NSR_NAMED_TEXT = "namedText";
  public static final String KEY_NSR_LEADING_TEXT = "leadingText";
  public static final String KEY_NSR_MODEL_TYPE = "modelType";
  public static final String KEY_NSR_ELEMENT_WRAPPER = "elementWrapper";
  public static final String KEY_NSR_WRAPPED_ELEMENT = "wrappedElement";
  
  /**
   * Contains the qualified name of the schema from which this type was created.
   */
  private QName schemaTypeName;

  /**
   * flag which is set to true if the record was registered in the schema registry.
   */
  private boolean schemaRegistered;

  public static final String KEY_NSR_SCHEMA_TYPE = "schemaType";
  public static final String KEY_NSR_SCHEMA_REGISTERED = "schemaRegistered";
  public static final String KEY_NSR_ORIGIN_URI = "originURI";
  public static final String KEY_NSR_MODIFIABLE = "modifiable";
  
  public static final String KEY_NSR_ENABLE_PROTOBUF = "enableProtoBuf";
  
  public static final String KEY_NSR_PROTOBUF_DESCRIPTOR = "protoBufDescriptor";
  
  

  /**
   * the search delimiter for path-based find.
   */
  public final static String SEARCH_DELIMITER = "/";
  

  /**
   * Create an empty NSRecord node in the given namespace.
   * @param ns The Namespace.
   */
  public NSRecord(Namespace ns) {
    this(ns, (String) null, 0);
  }

  /**
   * Create an NSRecord node with the given name and dimension.
   * @param ns The Namespace.
   * @param name The name of the new node.
   * @param dimensions The dimension (cardinality) of the new node.
   */
  public NSRecord(Namespace ns, String name, int dimensions) {
    super(ns, TYPE, name, 2, dimensions);

    fields = new ArrayList<NSField>();
    closed = false;
    modifiable = "true";
    // The default comes from the server property, and protobuf stays disabled when the property is
    // unset.
    _disableProtoBuf = Config.getBooleanProperty(DEFAULT_PROTOBUF_DISABLED, WATT_SERVER_PROTOBUF_DEFAULT);
  }

  /**
   * Create a new NSRecord from the given IData node, contained by the given
   * Namespace.
   * 
   * @param ns The Namespace.
   * @param values The IData source for this NSRecord.
   */
  NSRecord(Namespace ns, IData values) {
    super(ns, values);
  }

  /**
   * Create a new NSRecord from the given Values node, contained by the given
   * Namespace.
   * 
   * @param ns The Namespace.
   * @param values The Values source for this NSRecord.
   */
  NSRecord(Namespace ns, Values values) {
    super(ns, (IData)values);
  }

  /**
   * Create a new NSRecord with the given parameters.
   * 
   * @param ns The Namespace.
   * @param ntype The NSType for this record.
   * @param fname The name for this record.
   * @param role The field type for this record.
   * @param dims The dimension (cardinality) of this record.
   */
  NSRecord(Namespace ns, NSType ntype, String fname, int role, int dims) {
    // This constructor leaves the field list null until a field is added or values are loaded, so
    // getFields returns null until then.
    super(ns, ntype, fname, role, dims);
    closed = false;
    modifiable = "true";
    _disableProtoBuf = Config.getBooleanProperty(DEFAULT_PROTOBUF_DISABLED, WATT_SERVER_PROTOBUF_DEFAULT);
  }

  /**
   * Creates an NSRecord from an IData object.
   * <P>
   * This exists to handle nullness more gracefully than relying on the IData-
   * based constructor.
   * 
   * @param ns The namespace which will contain the record.
   * @param vals The values to use to build the record.
   * @return A new record or null.
   */
  public static NSRecord createRecord(Namespace ns, IData vals) {
    return (vals == null) ? null : new NSRecord(ns, vals);
  }
  
  /**
   * Creates an NSRecord from a Values object.
   * <P>
   * This exists to handle nullness more gracefully than relying on the Values-
   * based constructor.
   * 
   * @param ns The namespace which will contain the record.
   * @param vals The values to use to build the record.
   * @return A new record or null.
   */
  public static NSRecord createRecord(Namespace ns, Values vals) {
    return (vals == null) ? null : new NSRecord(ns, vals);
  }

  /**
   * Get a Values object that represents this NSRecord.
   * 
   * @return A Values object that represents this NSRecord.
   */
  public Values getValues() {
	  
    // Slots for null fields stay null, and idx advances anyway, so each entry keeps its list
    // position.
    Values[] fieldList = null;
    if (fields != null) {
      fieldList = new Values[fields.size()];
      int idx=0;
      for(NSField nsField : fields) {

    	  if (nsField != null) {
        	  fieldList[idx] = nsField.getValues();
          }
    	  
    	  idx++;
      }
    }
    // The nanostamp is written only for records with an event description. Null entries stand for
    // flags that are off.
    Object[][] o = new Object[][] {
        {KEY_NSR_NANO, eventDescription!=null?Long.valueOf(System.nanoTime()):null},
        {KEY_NSR_FIELDS, fieldList},
        {KEY_NSR_CLOSED, (closed) ? "true" : null},
        {KEY_NSR_SCHEMA_TYPE, (schemaTypeName!=null)?schemaTypeName.getValues():null},
        {KEY_NSR_EVENT_DESCRIPTION, (eventDescription != null) ? eventDescription.getValues() : null},
        {"svc_universal_name",(universalName!=null)?universalName.getValues():null},
        {KEY_NSR_SCHEMA_REGISTERED,schemaRegistered?"true":null},
        {KEY_NSR_SCHEMA_COMPLIANT,schemaCompliant?"true":null},
        {KEY_NSR_ELEMENT_WRAPPER, (isElementWrapper)?"true":null},
        {KEY_NSR_WRAPPED_ELEMENT, isWrappedElement?"true":null},
        {KEY_NSR_PRESERVE_TEXT,preserveText?"true":null},
        {KEY_NSR_ORIGIN_URI,originURI},
        {KEY_NSR_MODIFIABLE,modifiable},
     	{KEY_NSR_PROTOBUF_DESCRIPTOR,_protoBufDescriptor},
     	{KEY_NSR_ENABLE_PROTOBUF, _disableProtoBuf ? null : "true"}
    };
    // Enhanced records also carry the content model and text flags, here as "true" or "false"
    // strings.
    if(enhanced){
		Object[][] o2 = new Object[][] {
		        {KEY_NSR_MODEL_TYPE, String.valueOf(modelType)},
		        {KEY_NSR_PRESERVE_TEXT, String.valueOf(preserveText)},
		        {KEY_NSR_NAMED_TEXT, String.valueOf(namedText)},
		        {KEY_NSR_LEADING_TEXT, String.valueOf(leadingText)}
		    };
		Object[][] tempA=new Object[o.length+o2.length][2];
		System.arraycopy(o, 0, tempA, 0, o.length);
		System.arraycopy(o2, 0, tempA, o.length, o2.length);
		o=tempA;
    }
    // These entries are merged into the superclass's values.
    return super.getValues().copyFrom(new Values(o));
  }

  /**
   * Applies the values in the Values object to this NSRecord.
   * 
   * @param val The Values object to use to set this NSRecord.
   */
  public void setValues(Values val) {
    super.setValues(val);
    Values temp = val.getValues("svc_universal_name");
    if (temp != null)
      universalName = QName.create(temp);
    else
      universalName = null;
    
    closed = val.getBoolean(KEY_NSR_CLOSED);
    schemaRegistered = val.getBoolean(KEY_NSR_SCHEMA_REGISTERED);
    Object f = val.get(KEY_NSR_FIELDS);
    Values schemaType = val.getValues(KEY_NSR_SCHEMA_TYPE);
    Values ed = val.getValues(KEY_NSR_EVENT_DESCRIPTION);
    schemaCompliant = val.getBoolean(KEY_NSR_SCHEMA_COMPLIANT);
    isElementWrapper = val.getBoolean(KEY_NSR_ELEMENT_WRAPPER);
    isWrappedElement = val.getBoolean(KEY_NSR_WRAPPED_ELEMENT);
    preserveText = val.getBoolean(KEY_NSR_PRESERVE_TEXT);
    namedText=val.getBoolean(KEY_NSR_NAMED_TEXT);
    leadingText=val.getBoolean(KEY_NSR_LEADING_TEXT);
    modelType = (byte)val.getInt(KEY_NSR_MODEL_TYPE,MODEL_UNORDERED);
    originURI = val.getString(KEY_NSR_ORIGIN_URI);
    modifiable = val.getNonEmptyString(KEY_NSR_MODIFIABLE);
    // An explicit key wins. Without it, the flag follows the server property, so a record stored
    // without the key picks up the current server default on every load.
    if (val.containsKey(KEY_NSR_ENABLE_PROTOBUF)) {
    	_disableProtoBuf = !val.getBoolean(KEY_NSR_ENABLE_PROTOBUF);
    } else {
    	_disableProtoBuf = Config.getBooleanProperty(DEFAULT_PROTOBUF_DISABLED, WATT_SERVER_PROTOBUF_DEFAULT);
    }
    
    // A missing list gives an empty field list. The null test is needed because null fails every
    // instanceof check and would otherwise reach the exception.
    if (f instanceof Vector || f == null)
      fields = createFields((Vector) f);
    else if (f instanceof ArrayList)
      fields = createFields((ArrayList) f);
    else if (f instanceof IData[])
      fields = createFields((IData[]) f);
    else {
      LocalizedExceptionInfo lei = new LocalizedExceptionInfo(NS_EXCEPTION_BUNDLE_BASE_NAME, NSExceptionBundle.UNKNOWN_FIELD_TYPE, null);
      throw new RuntimeException(lei.formatMsgOnly());
    }

    // The schema type and event description are left unchanged when absent, unlike the universal
    // name, so a reused record keeps values from an earlier load.
    if (schemaType != null)
      schemaTypeName = QName.create(schemaType);
    
    if (ed != null)
      eventDescription = EventDescription.create(ed);
    
    Object pbd = val.get(KEY_NSR_PROTOBUF_DESCRIPTOR);
	if (pbd != null && pbd instanceof byte[]) {
		_protoBufDescriptor = (byte[]) pbd;
	} else {
		_protoBufDescriptor = null;
	}
    // The fields were replaced, so the name map is dropped and rebuilt on the next hashed lookup.
    fieldHash = null;
  }

  /**
   * @see IData
   */
  public IData getAsData() {
    // The record's own keys are inserted after the superclass's entries.
    IData val = super.getAsData();
    IDataCursor ic = val.getCursor();
    IData[] fieldList = null;
    if (fields != null) {
      fieldList = new IData[fields.size()];
      int idx=0;
      for(NSField nsField : fields) {

    	  if (nsField != null) {
    		  fieldList[idx] = nsField.getAsData();
          }
    	  
    	  idx++;
      }
    }
    if (eventDescription != null)
      ic.insertAfter(KEY_NSR_NANO, System.nanoTime());
    ic.insertAfter(KEY_NSR_FIELDS, fieldList);
    ic.insertAfter(KEY_NSR_CLOSED, (closed) ? "true" : null);
    ic.insertAfter(KEY_NSR_SCHEMA_REGISTERED, schemaRegistered?"true":null);
    if (schemaTypeName!=null)
      ic.insertAfter(KEY_NSR_SCHEMA_TYPE,schemaTypeName.getValues());
    if (eventDescription != null)
      ic.insertAfter(KEY_NSR_EVENT_DESCRIPTION, eventDescription.getValues());
    if (originURI != null)
      ic.insertAfter(KEY_NSR_ORIGIN_URI, originURI);
    if (modifiable != null)
      ic.insertAfter(KEY_NSR_MODIFIABLE, modifiable);
    ic.insertAfter(KEY_NSR_SCHEMA_COMPLIANT, schemaCompliant?"true":null);
    ic.insertAfter(KEY_NSR_ELEMENT_WRAPPER, (isElementWrapper)?"true":null);
    ic.insertAfter(KEY_NSR_WRAPPED_ELEMENT, isWrappedElement?"true":null);
    // Only enhanced records write the model type and text flags in this form.
    if(enhanced){
        ic.insertAfter(KEY_NSR_MODEL_TYPE, String.valueOf(modelType));
        ic.insertAfter(KEY_NSR_PRESERVE_TEXT, (preserveText)?"true":null);
        ic.insertAfter(KEY_NSR_NAMED_TEXT, (namedText)?"true":null);
        ic.insertAfter(KEY_NSR_LEADING_TEXT, (leadingText)?"true":null);
    }
    if (universalName!=null)
      ic.insertAfter("svc_universal_name", universalName.getAsData());
    
    if (_protoBufDescriptor != null) {
    	ic.insertAfter(KEY_NSR_PROTOBUF_DESCRIPTOR, _protoBufDescriptor);
    }
    if (!_disableProtoBuf) {
    	ic.insertAfter(KEY_NSR_ENABLE_PROTOBUF, "true");
    }
    
    ic.destroy();
    return val;
  }

  /**
   * Applies the values in the IData object to this NSRecord.
   * 
   * @param val The IData node to use to set this NSRecord.
   */
  public void setFromData(IData val) {
    super.setFromData(val);
    IDataCursor ic = val.getCursor();
    // Each flag below is set only when its key is present, so a reused record keeps its previous
    // value for any missing key. The exceptions are modifiable, the universal name, the descriptor
    // and the protobuf flag, which are reset when absent.
    if (ic.first(KEY_NSR_CLOSED))
    	closed = IDataUtil.getBoolean(ic);
    Object f = IDataUtil.get(ic, KEY_NSR_FIELDS);
    IData schemaType=(IData)IDataUtil.get(ic, KEY_NSR_SCHEMA_TYPE);
    IData ed = (IData)IDataUtil.get(ic, KEY_NSR_EVENT_DESCRIPTION);
    if (f instanceof Vector || f == null)
      fields = createFields((Vector) f);
    else if (f instanceof ArrayList)
      fields = createFields((ArrayList) f);
    else if (f instanceof IData[])
      fields = createFields((IData[]) f);
    else {
      LocalizedExceptionInfo lei = new LocalizedExceptionInfo(NSExceptionBundle.class, NSExceptionBundle.UNKNOWN_FIELD_TYPE, null);
      throw new RuntimeException(lei.formatMsgOnly());
    }
    if (schemaType!=null)
      schemaTypeName = QName.create(schemaType);
    if (ed != null)
      eventDescription = EventDescription.create(ed);
    if (ic.first(KEY_NSR_SCHEMA_REGISTERED))
      schemaRegistered = IDataUtil.getBoolean(ic);
    if (ic.first(KEY_NSR_SCHEMA_COMPLIANT))
      schemaCompliant = IDataUtil.getBoolean(ic);
    if (ic.first(KEY_NSR_ELEMENT_WRAPPER))
      isElementWrapper = IDataUtil.getBoolean(ic);
    if (ic.first(KEY_NSR_WRAPPED_ELEMENT))
      isWrappedElement = IDataUtil.getBoolean(ic);
    if (ic.first(KEY_NSR_PRESERVE_TEXT))
      preserveText = IDataUtil.getBoolean(ic);
    if (ic.first(KEY_NSR_NAMED_TEXT))
      namedText = IDataUtil.getBoolean(ic);
    if (ic.first(KEY_NSR_LEADING_TEXT))
      leadingText = IDataUtil.getBoolean(ic);
    if (ic.first(KEY_NSR_ORIGIN_URI))
      originURI= IDataUtil.getString(ic);
    // An absent key means modifiable.
    if (ic.first(KEY_NSR_MODIFIABLE))
      modifiable= IDataUtil.getNonEmptyString(ic, KEY_NSR_MODIFIABLE);
    else modifiable="true";
    if(ic.first(KEY_NSR_MODEL_TYPE))
      modelType= (byte)IDataUtil.getInt(ic,MODEL_UNORDERED);
    
    IData temp= (IData)IDataUtil.get(ic, "svc_universal_name");
    if (temp!=null)
      universalName = QName.create(temp);
    else
      universalName = null;
    
    Object pbd = IDataUtil.get(ic, KEY_NSR_PROTOBUF_DESCRIPTOR);
	if (pbd != null && pbd instanceof byte[]) {
		_protoBufDescriptor = (byte[]) pbd;
	} else {
		_protoBufDescriptor = null;
	}
	if (ic.first(KEY_NSR_ENABLE_PROTOBUF)) {
		_disableProtoBuf = ! IDataUtil.getBoolean(ic);
	} else {
		_disableProtoBuf = Config.getBooleanProperty(DEFAULT_PROTOBUF_DISABLED, WATT_SERVER_PROTOBUF_DEFAULT);
	}
    
    ic.destroy();
    fieldHash=null; // default to having it rebuild, in case this object is being reused.
  }

  
  /**
   * Is protocol buffer encoding disabled? 
   * @return
   */
	public boolean isDisableProtoBuf() {
		return _disableProtoBuf;
	}

	/**
	 * Set to true if the document type should not be protocol buffer encoded. 
	 * @param disable
	 */
	public void setDisableProtoBuf(boolean disable) {
		_disableProtoBuf = disable;
	}
  
  /**
   * Sets the serialized bytes content of the ProtoBuf descriptor .
   * 
   * @param pbd
   */
  public void setProtoBufDescriptorBytes(byte[] pbd) {
	  _protoBufDescriptor = pbd;
  }
  
  /**
   * Gets the serialized bytes content of the ProtoBuf descriptor.
   * @return
   */
  public byte[] getProtoBufDescriptorBytes() {
	  return _protoBufDescriptor;
  }
  
   /**
  * Returns the descriptor for the name defined for this record.
  * @return
  */
  public Descriptors.Descriptor getProtoBufDescriptor() {
	  // A record with no namespace name searches for the empty name.
	  String pbname = (getNSName() != null) ? getNSName().toString() : "";
	  return getProtoBufDescriptor(pbname);
  }
  
  /**
   * Obtain the ProtoBuf descriptor for the given full name.
   * @param descName
   * @return
   */
  public Descriptors.Descriptor getProtoBufDescriptor(String descName) {
	  Descriptors.Descriptor desc = null;
	  // The lookup name goes through ProtobufUtil.encodeISName before comparing, so callers pass
	  // the namespace name as it stands.
	  descName = ProtobufUtil.encodeISName(descName);
	  if (_protoBufDescriptor != null) {
		  try {
			  DescriptorProtos.FileDescriptorSet descriptorSet = 
		        		DescriptorProtos.FileDescriptorSet.parseFrom(_protoBufDescriptor);
			  for (DescriptorProtos.FileDescriptorProto fdp : descriptorSet.getFileList()) {
		          // Each file is built with no dependencies, so a file that imports types from
		          // another file fails to build. The exception is printed below, and the result is
		          // whatever was matched before it, or null.
		          Descriptors.FileDescriptor fd = Descriptors.FileDescriptor.buildFrom(fdp, new Descriptors.FileDescriptor[]{});
		          for (Descriptors.Descriptor descriptor : fd.getMessageTypes()) {
		        	  // Either the package-qualified full name or the simple message name is
		        	  // accepted as a match.
		        	  if (descName.equals(descriptor.getFullName()) || descName.equals(descriptor.getName())) {
		        		  desc = descriptor;
		        		  // The break leaves only the inner loop, and the remaining files are
		        		  // still scanned. When several files hold a matching message, the one in
		        		  // the last file wins.
		        		  break;
		        	  } else {
		        		  continue;
		        	  }
		          }
			  }
		  } catch(Exception ex) {
			  ex.printStackTrace();
		  }
	  }
	  return desc;
  }
  
  /**
   * Returns true if this IS document has a descriptor and is available to be ProtoBuf
   * encoded. 
   * @return
   */
  public boolean isProtobuf() {
	  // Both a descriptor and the enable flag are needed.
	  return   _protoBufDescriptor != null && !_disableProtoBuf;
  }
  /**
   * Use this method to return a new ArrayList of NSFields for a given IData[].
   * <P>
   * Note: this method will NOT return a null. If IData[] is null, this method
   * will return an empty ArrayList.
   * 
   * @param v
   * @return
   */
  private ArrayList<NSField> createFields(IData[] v) {
    if (v == null)
      return(new ArrayList());
    ArrayList<NSField> nv = new ArrayList<NSField>(v.length);
    for(IData idata : v) {
      // Entries for which NSField.create returns null are dropped, so the result can be shorter
      // than the input. Each kept field gets this record as parent.
      NSField fld = NSField.create(ns, idata);
      if (fld != null) { 
        fld.setParent(this);
        nv.add(fld);
      }
    }
    return(nv);
  }

  /**
   * Use this method to return a new ArrayList of NSFields for a given Vector.
   * <P>
   * Note: this method will NOT return a null. If Vector is null, this method
   * will return an empty ArrayList.
   * 
   * @param v
   * @return
   */
  private ArrayList<NSField> createFields(Vector v) {
    if (v == null)
      return(new ArrayList());
    int vSize=v.size();
    ArrayList<NSField> nv = new ArrayList<NSField>(vSize);
    for(int i=0;i<vSize;i++) {
      Object o=v.get(i);
      NSField fld = null;
      
      // Entries that are not IData are skipped.
      if (o instanceof IData)
        fld = NSField.create(ns, (IData)o);
      
      if (fld != null) { 
        fld.setParent(this);
        nv.add(fld);
      }
    }
    return(nv);
  }

  /**
   * Use this method to return a new ArrayList of NSFields for a given ArrayList.
   * <P>
   * Note: this method will NOT return a null. If ArrayList is null, this method
   * will return an empty ArrayList.
   * 
   * @param v
   * @return
   */
  @SuppressWarnings("unchecked")
  private ArrayList<NSField> createFields(ArrayList v) {
    if (v == null)
      return(new ArrayList());
    int vSize=v.size();
    ArrayList nv = new ArrayList(vSize);
    for(int i=0;i<vSize;i++) {
      Object o=v.get(i);
      NSField fld = null;
      
      if (o instanceof IData)
        fld = NSField.create(ns, (IData)o);
      
      if (fld != null) { 
        fld.setParent(this);
        nv.add(fld);
      }
    }
    return(nv);
  }


  /**
   * Builds the name-to-field map; fields are added last to first so that
   * the first field with a given name wins.
   */
  private synchronized void createFieldHash() {
    if (fields == null) {
      fieldHash = new TreeMap<String, NSField>();
      return;
    }
    
    int fSize=fields.size();
    TreeMap<String, NSField> myFieldHash = new TreeMap<String, NSField>();
    for(int i=fSize-1;i>=0;i--) {
      NSField fld = fields.get(i); 
      // Every field needs a non-null name, because a TreeMap with natural ordering rejects null
      // keys.
      myFieldHash.put(fld.getName(), fld);
    }
    // The map is built in a local variable and published in one assignment, so an unsynchronized
    // reader never sees it half filled.
    fieldHash = myFieldHash;
  }

  /**
   * A record has no string options.
   */
  public String[] getStringOptions() {
    return null;
  }

  /**
   * Return the predetermined acceptable values for the field.
   * 
   * @return The options if they are an IData[], otherwise null.
   */
  public IData[] getValueOptions() {
    return((options instanceof IData[]) ? (IData[])options : null);
  }

  /**
   * Returns the fields of the record.
   * @return
   */
  public NSField[] getFieldNodes(){
	  if(shouldSynchronize && fields != null){
		  synchronized (fields) {
	    	  return getFields();
	      }
	  }else{
		  return getFields();
	  }
  }
  
  /**
   * Method to obtain an array of children of the record, if they exist.
   * Always returns a copy of array.
   * @return
   */
  public NSField[] getFields() {
	// A wrapper reports the fields of its wrapped element, which must be an NSRecord at index 0.
	// An empty wrapper makes get(0) throw.
	if(isElementWrapper){
		NSRecord r=(NSRecord)fields.get(0);
		return r.getFields();
	}
    return (fields == null) ? null : fields.toArray(new NSField[fields.size()]);
  }
  
  /**
   * Method to obtain an array of children of the record, if they exist.
   * Always returns a copy of array.
   * @return
   */
  public NSField[] getActualFields() {
    // Unlike getFields, this ignores wrapping and copies this record's own list.
    return (fields == null) ? null : fields.toArray(new NSField[fields.size()]);
  }

  /**
   * Obtain the number of fields in the record by returning the size of the
   * fields arrayList.
   * 
   * @return The size of the field list or 0 if it is null.
   */
  public int getFieldCount() {
    if(shouldSynchronize && fields != null){
	    synchronized (fields) {
		   return getFieldCountUnsychronized();
	    }
    }else{
    	return getFieldCountUnsychronized();
    }
  }
  
  /**
   * Obtain the number of fields in the record by returning the size of the
   * fields arrayList.
   * 
   * @return The size of the field list or 0 if it is null.
   */
  private int getFieldCountUnsychronized() {
    // A wrapper counts its wrapped element's fields, which takes that record's own lock.
    if(isElementWrapper){
		NSRecord r=(NSRecord)fields.get(0);
		return r.getFieldCount();
	}
    return (fields == null) ? 0 : fields.size();
  }
  
  /**
   * Obtain the number of fields in the record by returning the size of the
   * fields arrayList.
   * 
   * @return The size of the field list or 0 if it is null.
   */
  public int getActualFieldCount() {
    if(shouldSynchronize && fields != null){
	    synchronized (fields) {
		   return getActualFieldCountUnsychronized();
	    }
    }else{
    	return getActualFieldCountUnsychronized();
    }
  }
 
  /**
   * Obtain the number of fields in the record by returning the size of the
   * fields arrayList.
   * 
   * @return The size of the field list or 0 if it is null.
   */
  private int getActualFieldCountUnsychronized() {
    return (fields == null) ? 0 : fields.size();
  }
  
  /**
   * Obtain the first child node of the record whose name is the given string.
   * If multiple fields in the record share its partial name, this returns only
   * the first one encountered.
   * 
   * @param name a node name
   * @return first node whose name is given name
   */
  public NSField getFieldByName(String name) {
	if(isElementWrapper){
		NSRecord r=(NSRecord)fields.get(0);
		return r.getFieldByName(name);
	}else{
		// With synchronization on, lookups scan the list under its lock and never touch the name
		// map. With it off, the lazily built map is used instead. The lock needs a non-null field
		// list.
		if(shouldSynchronize){
		    synchronized (fields) {
				return getFieldByNameUnsynchronized(name);
			}
		}else{
			return getFieldByNameHash(name);
		}
	}
  }

  /**
   * Obtain the first child node of the record whose name is the given string.
   * If multiple fields in the record share its partial name, this returns only
   * the first one encountered.
   * 
   * @param name a node name
   * @return first node whose name is given name
   */
  private NSField getFieldByNameUnsynchronized(String name) {
    if (fields == null)
      return(null);
    int iSize=fields.size();
    for(int i=0;i<iSize;i++) {
      NSField nsf = fields.get(i);
      String nm = nsf.getName();
      if (nm!=null) {
        if (nm.equals(name))
         return(nsf);
      }
    }
    return(null);    
  }

 
  
  
  /**
   * Obtain the first child node of the record whose name is the given string,
   * using the field map.
   * 
   * @param name a node name
   * @return first node whose name is given name
   */
  private NSField getFieldByNameHash(String name) {
    if (fieldHash == null) 
      createFieldHash();
    return((NSField)fieldHash.get(name));
  }
  
  /**
   * method to obtain a list of fields with this name.
   * @param name
   * @return
   */
  public NSField[] getFieldsByName(String name){	  
	  	ArrayList v;
	    if(shouldSynchronize && fields != null){
		    synchronized (fields) {
				v = getFieldsByNameUnsynchronized(name);
			}
	    }else{
	    	v = getFieldsByNameUnsynchronized(name);
	    }
	    // No matches gives null, not an empty array.
	    return (v==null || v.isEmpty()) ? null : (NSField[])v.toArray(new NSField[v.size()]);
	  	
  }
  /**
   * method to obtain a list of fields with this name.
   * @param name
   * @return
   */
  private ArrayList getFieldsByNameUnsynchronized(String name) {
    // An empty wrapper returns null before the wrapped element is looked up.
    if (fields == null || fields.isEmpty())
      return(null);
    if(isElementWrapper){
      NSRecord r=(NSRecord)fields.get(0);
      return r.getFieldsByNameUnsynchronized(name);
    }else{
      ArrayList v=new ArrayList(fields.size());
      int iSize=fields.size();
      for(int i=0;i<iSize;i++) {
        NSField nsf = fields.get(i);
        String nm = nsf.getName();
        if (nm!=null)
          if (nm.equals(name))
            v.add(nsf);
      }
      return(v);    
    }
}
  
  
  /**
   * Does the record define all the fields it uses?
   * 
   * @return true if the record is closed.
   */
  public boolean isClosed() {
    return closed;
  }
  
  /**
   * is this record strictly based on an XML schema definition?
   * @return  value of data member schemaCompliant
   */
  public boolean isSchemaCompliant() {
    return this.schemaCompliant;
  }
  /**
   * when true, the record will preserve text content.
   */
  public boolean isPreserveText() {
    return this.preserveText;
  }
  /**
   * returns the preserve text flag, of the wrapped element if this is a wrapper.
   */
  public boolean isMixedText() {
    if(isElementWrapper){
		NSRecord r=(NSRecord)fields.get(0);
		return r.isPreserveText();
    }else
    	return isPreserveText();
  }
  public boolean isNamedText() {
      return this.namedText;
  }
  public boolean isLeadingText(){
	  return leadingText;
  }
  public byte modelType(){
	  if(isElementWrapper){
			NSRecord r=(NSRecord)fields.get(0);
			// A record reference is asked through its modelType() method, while a plain record's
			// own field is read directly.
			byte mt= (r instanceof NSRecordRef)?r.modelType():r.modelType;
			return mt;
	  }
	  else return this.modelType;
  }
  
  
  
  public byte role(){
		if(isElementWrapper){
		  NSRecord r=(NSRecord)fields.get(0);
		  return r.role();
		}else
		  return super.role();
  }
  public String modelTypeName(){
	   // modelType() must be between 0 and 9, the bounds of modelNames.
	   return modelNames[modelType()];
  }
  
  /**
   * Static convenience method to determine if modelName refers to a valid
   * content model.
   * 
   * @param name the model name
   * @return index of the model, if name is a valid model name, otherwise -1
   */
  public static int getModelType(String name) {
    // mod is incremented before comparing so that it equals the index of s; "all" returns 3.
    int mod = -1;
    for(String s : modelNames) {
      mod++;
      if (s.equals(name))
        return(mod);
    }
    return(-1);
  }
  
  /**
   * @return true if the model type name is not "unordered".
   */
  public boolean isCanonicalModelType(){
	  String modelTypeName=modelTypeName();
	  return modelTypeName!=null && !modelTypeName.equals("unordered");
  }
   

  /**
   * Returns the currently selected field.
   * 
   */
  public NSField getSelectedField() {
    return currentField;
  }

  /**
   * Created once, under this record's lock.
   */
  public synchronized EnhancedRecordMap getEnhancedRecordMap(){
      if(enhMap==null) enhMap=new EnhancedRecordMap(this);
      return enhMap;
  }

  /**
   * Sets the acceptable values for the field.
   * 
   * @param val
   */
  public void setValueOptions(IData[] val) {
    options = val;
  }

  /**
   * Add a field to an existing compound field (typically a record). The new
   * field will have the given data type and dimensions.
   * 
   * @param name The name of the field to add.
   * @param type The type of the field to add.
   * @param dims The dimensions of the field to add.
   * @return The new field, or null if an error occured.
   */
  public NSField addField(String name, int type, int dims) {
    return addField(name, type, dims, null);
  }
  
  /**
   * Add a field to an existing compound field (typically a record). The new
   * field will have the given data type and dimensions.
   * 
   * @param name The name of the field to add.
   * @param type The type of the field to add.
   * @param dims The dimensions of the field to add.
   * @param nsname The XML namespace name that corresponds to the field name.
   * @return The new field, or null if an error occured.
   */
  public NSField addField(String name, int type, int dims, String nsname) {
	NSField field = createField(name, type, dims, nsname);
    return(addField(field));
  }

  /**
   * Create a new field with the given parameters.
   * 
   * @param name The field's name.
   * @param type The field's type.
   * @param dims The field's dimensions (cardinality).
   * @param nsname The namespace corresponding to this field.
   * @return The new field.
   */
  public NSField createField(String name, int type, int dims, String nsname) {
	return(NSRecordUtil.createField(name, type, dims, getNamespace(), nsname));
  }

  /**
   * Add a field to an existing compound field (typically a record).
   * 
   * @param field The field to add.
   * @return The field, or null if <code>field == null</code>.
   */
  public NSField addField(NSField field) {
	  // Synchronized method
	  if (fields == null) {
		  fields = new ArrayList<NSField>();
	  }
	  synchronized(fields) {
		if (field == null)
			return (null);

		// A field added to an enhanced record is itself marked enhanced.
		if (enhanced)
			field.setEnhanced(true);
		
		field.setParent(this);
		
		if (fields == null) {
			fields = new ArrayList<NSField>();
		}

		fields.add(field);
		fieldHash = null; // reset
		return (field);	  
  	  
	  }
	
  }

  /**
   * Adds a field at the given index in the fields list.
   * 
   * @param field
   * @param index
   * @return
   */
  public NSField insertFieldAt(NSField field, int index) {
	//Synchronized method
	if (fields == null)
		fields = new ArrayList<NSField>();
	synchronized(fields){
		
		if (field == null)
			return (null);
		
		field.setParent(this);
		if (fields == null)
			fields = new ArrayList<NSField>();	
		// The index must lie between 0 and the current size; otherwise add throws after the
		// field's parent has already been set.
		fields.add(index, field);
		fieldHash = null; // reset
		return (field);
	}
  }

  /**
   * Remove this field from this record. This operation is not applied to the
   * actual document type, just from the record in memory.
   * 
   * @param field The field to be removed.
   */
  public void removeField(NSField field) {
    if (fields == null)
      return;
    
    //Synchronized method
    synchronized (fields) {
      fields.remove(field);
      fieldHash = null; // rebuild hash field
    }
  }

  /**
   * Removes all the fields of this record. This operation is not applied to the
   * actual document type, just from the record in memory.
   *
   */
  public void removeAllFields(){
	  if (fields == null)
	      return;
	    
	    //Synchronized method
	    synchronized (fields) {
	      fields.clear();
	      fieldHash = null; // rebuild hash field
	    }
	  
  }
  
  /**
   * Moves this field relative to its current position in this record.
   * 
   * @param field The field to be ordered.
   * @param delta The number of positions (positive or negative) relative to the 
   * 		current position.
   */
  public void orderField(NSField field, int delta) {
	if (fields == null)
	  return;
	  
		//Synchronized method
		synchronized(fields) {
		  try {
			  int idx = fields.indexOf(field);
			  if (idx >= 0) {
				  // With the field at 2 and delta 3, it is inserted at 6 and the original at 2 is
				  // removed, leaving it at 5. With the field at 4 and delta -2, it is inserted at
				  // 2 and the old entry, now shifted to 5, is removed. A target outside the list
				  // makes add throw before anything changes, and the exception is swallowed.
				  int newIdx = idx + delta;
				  if (newIdx > idx) {
					  fields.add(newIdx + 1, field);
					  fields.remove(idx);
				  }
				  else if (newIdx < idx) {
					  fields.add(newIdx, field);
					  fields.remove(idx+1);
				  }
			  }
		  }
		  catch (Exception e){
			  return;
		  }
	  }
  }  
  

  /**
   * Sets whether the record defines all the fields it uses.
   * @param b
   */
  public void setClosed(boolean b) {
    this.closed = b;
  }
  
  /**
   * is this record strictly based on an XML schema definition?
   * @param b
   */
  public void setSchemaCompliant(boolean b) {
    this.schemaCompliant = b;
  }
  /**
   * when true, the record will preserve text content.
   */
  public void setPreserveText(boolean b) {
    this.preserveText = b;
  }
  /**
   * sets the preserve text flag.
   */
  public void setMixedText(boolean b){
      preserveText=b;
  }
  public void setNamedText(boolean b){
      this.namedText=b;
  }
  /**
   * value indicates record should preserve a leading text field.
   */
  public void setLeadingText(boolean b){
	  leadingText=b;
  }
  public void setModelType(int i){
        // For non-XML records, changing the model type while fields exist discards them and leaves
        // an empty list. Any non-zero model type marks the record as enhanced.
        if(!isXml() && modelType != i && fields!=null && !fields.isEmpty()) fields=new ArrayList<NSField>();
        modelType=(byte)i;
        enhanced=modelType!=0;
  }
  /**
   * treat this record as an XML element wrapper.
   */
  public void setWrapper(boolean b){
      isElementWrapper=b;
  }
  /**
   * treat this record as an wrapped element.
   */
  public void setWrapped(boolean b){
      isWrappedElement=b;
  }

  
  /**
   * Sets the currently selected field.
   * 
   * @param field
   */
  public void setSelectedField(NSField field) {
    currentField = field;
  }

  /**
   * Creates a field for a sample object.
   * 
   * @param value the sample value
   * @return a new field based upon the sample, or null if the
   *                 sample could not be processed
   */
  public static NSField createFromSample(Object value) {
    return(createFromSample(null, value, null));
  }
  
  public static NSField createFromSample(Object o, String name) {
    return(createFromSample(null, o, name));
  }
  
  public static NSField createFromSample(Namespace ns, Object o, String name) {
    return NSRecordUtil.createFromSample(ns, o, name);
  }

  /**
   * Moves the field to the given index.
   */
  public void reorderField(NSField field, int to){
	  if(fields !=null){
		  //Synchronized method
		  synchronized(fields) {
			  try {
				  int from = fields.indexOf(field);
				  // Moving the field at 1 to 3 in a list of five removes it first, shifting later
				  // fields down, then inserts at 3, so it ends at index 3. The target must be
				  // below the current size.
				  if (from > -1 && from != to && to<fields.size()) {
					  fields.remove(from);
					  fields.add(to,field);
				  }
			  }
			  catch (Exception e){
				  
			  }
		  }
	  }  
  }
  
  /**
   * Finds a field using the given path.
   * This method is instance specific while the static class method requires a record specification.
   * 
   * @param path
   */
  public NSField findFromPath(String path) {
	  return NSRecordWmPathProcessor.get(this, path);
  }
  
  /**
   * Performs a merge of the record to this record instance.
   * 
   * @param other
   */
  public void mergeRecord(NSRecord other) {
	  NSRecordUtil.mergeRecord(other, this);
  }
  
  /**
   * Finds a field using path syntax, adding nodes found to the path if not present.
   * This method is instance specific while the static class method requires a record specification.
   * 
   * @param fieldPath
   * @param ns 
   */
  public void mergePath(String fieldPath, Namespace ns) {
	  mergePath(this, fieldPath, ns);
  }

  /**
   * method for finding a field in a record
   * 
   * @param name the name of the field
   * @param type the type of the field
   * @param dims the dimensions of the field
   * @return the field requested, or null if no field matches
   */
  @SuppressWarnings("unchecked")
  public NSField getField(String name, int type, int dims) {
    // Same split as getFieldByName: a locked linear scan, or the hashed lookup.
    if (shouldSynchronize) {
    	synchronized (fields) {
    		return getFieldUnsychronized(name, type, dims);
    	}
    } else {
    	return getFieldHash(name, type, dims);
    }
  }
  
  /**
   * method for finding a field in a record
   * 
   * @param name the name of the field
   * @param type the type of the field
   * @param dims the dimensions of the field
   * @return the field requested, or null if no field matches
   */
  @SuppressWarnings("unchecked")
  private NSField getFieldUnsychronized(String name, int type, int dims) {
    if (fields == null)
      return(null);
    int iSize=fields.size();
    for(int i=0;i<iSize;i++) {
      NSField field = fields.get(i);
      String nm = field.getName();
      if (nm!=null) {
        if ((nm.equals(name)) &&  
            (type==field.getType()) &&
            (dims==field.getDimensions()))
          return(field);
      }
    }
    return(null);
  }

  /**
   * method for finding a field in a record
   * 
   * @param name the name of the field
   * @param type the type of the field
   * @param dims the dimensions of the field
   * @return the field requested, or null if no field matches
   */
  private NSField getFieldHash(String name, int type, int dims) {
    NSField field;
    if (fields == null)
      return(null);
    // The map holds only the first field per name. If that field has a different type or
    // dimension, a later field with the same name can still match, so the linear scan runs.
    field = getFieldByNameHash(name);
    if (field == null)
      return(null);
    else if ((type==field.getType()) && (dims==field.getDimensions()))
      return(field);
    else
      return(getFieldUnsychronized(name, type, dims)); // default to linear search from here on out
  }

  /**
   * Returns the field at the given index.
   * 
   * @param index the zero-based index of the field
   * @return the field requested or null if no field at that index
   */
  public NSField getField(int index) {
	if(isElementWrapper){
	    NSRecord r=(NSRecord)fields.get(0);
	    return r.getField(index);
	}
    if (fields == null || index<0 || index>=fields.size())
      return(null);
    return(fields.get(index));
  }
  
  /**
   * Returns the field at the given index.
   * 
   * @param index the zero-based index of the field
   * @return the field requested or null if no field at that index
   */
  public NSField getActualField(int index) {
    if (fields == null || index<0 || index>=fields.size())
      return(null);
    return(fields.get(index));
  }
  

  /**
   * Given a field index, this removes a field from the record at that index.
   * 
   * @param index the field index to the doomed field
   */
  public void removeField(int index) {
    if (fields == null)
      return;
    
    //Synchronized method
    synchronized (fields) {
      if (index>=0 && index<fields.size()) {
        fields.remove(index);
        fieldHash = null; // rebuild hash field
      }
    }
  }

  /**
   * Merges the given field into the given record.
   * 
   * @param parent
   * @param srcRec
   */
  public static void mergeField(NSRecord parent, NSField srcRec) {
    mergeField(parent, srcRec, parent);
  }
 

  /**
   * Merges the given field into the given record.
   * 
   * @param parent
   * @param srcRec
   * @param dest
   */
  private static void mergeField(NSRecord parent, NSField srcRec, NSRecord dest) {
	NSRecordUtil.mergeField(srcRec, parent, dest);
  }

  /**
   * Use a path query to delete a field.
   * 
   * @param path the path to the field
   */
  public static void deletePath(NSRecord record, String path) {
    NSRecordWmPathProcessor.delete(record, path);
  }
  
  /**
   * Use a path query to dynamically add a field.
   * 
   * @param path the path to the field
   */
  public static void mergePath(NSRecord record, String path, Namespace ns) {
    NSRecordWmPathProcessor.create(record, path);
  }

  /**
   * Use a path query to traverse a record and retrieve field
   * specified by the path.
   * 
   * @param record the target Record.
   * @param path the path query to use as the selector.
   * 
   * @return the field from the record that corresponds to the structure
   * specified by the path.
   */
  public static NSField findFromPath(NSRecord record, String path) {
	return NSRecordWmPathProcessor.get(record, path);
  }
  
  /**
   * Finds a field in this record by path name.
   * 
   * @param path the path query to use as the selector.
   * @return NSField representation of the node below hierarchy.
   */
  public NSField findFromPathName(String path) {
	return NSRecordWmPathProcessor.getByPathName(this, path);
  }

  public String toString() {
    StringBuilder sb = new StringBuilder("{");
    sb.append(super.toString());
    sb.append("}[M=");
    sb.append(modelNames[modelType]);
    sb.append(']');
    sb.append(fields);
    return(sb.toString());
  }
  
  /**
   * @see NSField
   */
  @SuppressWarnings("unchecked")
  public Object clone() {
    NSRecord clone = (NSRecord)super.clone();
    if (fields != null) {
    	if(shouldSynchronize){
	    	synchronized (fields) {
	    		// The list is copied, but its field objects are shared with the original until
	    		// deepClone replaces them.
	    		clone.fields = (ArrayList)fields.clone();
	    	}
    	}else{
    		clone.fields = (ArrayList)fields.clone();
    	}
    }
    if (eventDescription != null) {
        clone.eventDescription = (EventDescription)eventDescription.clone();
    }
    
    return(clone);
  }

  /**
   * @see NSField
   */  
  public Object deepClone() {
	  return deepClone(new HashMap<NSName, NSRecord>(), false);
  }
  
  /**
   * @see NSField
   */  
  public Object deepClone(boolean cloneContentType) {
	  return deepClone(new HashMap<NSName, NSRecord>(), cloneContentType);
  }
  
  /**
   * make a deep copy of this record and its subordinates; records already
   * cloned under the same name are reused.
   */
  @SuppressWarnings("unchecked")
  protected NSRecord deepClone(HashMap<NSName, NSRecord> stack, boolean cloneContentType) {
    NSName nsname = getNSName();
	// Records are cached by name before their fields are copied. A record reached again, through
	// itself or through another branch, therefore yields the same clone, which also ends the
	// recursion on cyclic structures. Unnamed records are never cached.
	if (nsname != null && stack.containsKey(nsname)) {
		return stack.get(nsname);
	}
    int i, count;
    NSRecord clone = (NSRecord)clone();
    if (nsname != null) {
    	stack.put(nsname, clone);
    }
    
    count = getActualFieldCount();
    if (count == 0)
        return(clone);

    // The clone starts with a shallow copy of this record's list, so clearing it empties only the
    // clone's copy. The loop then refills it with deep copies in the same order.
    clone.removeAllFields();
    for(i=0; i<count; i++) {
		NSField field = getActualField(i);
		if (field instanceof NSRecord) {
			// Nested records share the same name cache, so repeated types resolve to one clone.
			field = ((NSRecord)field).deepClone(stack, cloneContentType);
		}
		else {
			if (cloneContentType) {
				// cloneContentType selects the full deepClone for non-record fields; otherwise
				// fastDeepClone is used.
				field = (NSField) field.deepClone();
			}
			else {
				field = (NSField) field.fastDeepClone();
			}
		}
		clone.addField(field);
    }

    return(clone);
  }
  

	/**
	 * make a deep copy of this record and its subordinates.
	 * 
	 *    ******* FOR INTERNAL DEVELOPER USE ONLY!!!!!!!!!! ********
	 *    
	 * (NOT A PUBLIC API!)
	 */
	@SuppressWarnings("unchecked")
	public NSRecord deepCloneForDeveloper() {
		NSRecord clone = (NSRecord) clone();
		int count = getActualFieldCount();
		if (count == 0) {
			return clone;
		} else {
			clone.removeAllFields();
			for (int i = 0; i < count; i++) {
				NSField field = getActualField(i);
				if (field instanceof NSRecord) {
					// Each nested record is cloned afresh with no cache of earlier clones, and
					// other fields get fastClone.
					field = ((NSRecord) field).deepCloneForDeveloper();
				} else {
					field = (NSField) field.fastClone();
				}
				clone.addField(field);
			}
		}
		return clone;
	}
  
  /**
   * answer true if this record has same identity as another record.
   * if anotherRecord is null, then this returns false.
   */
  public boolean isIdenticalTo(NSRecord anotherRecord){
	   if(anotherRecord==null) return false;
	   // Names are compared by reference, so two records are identical only when they share one
	   // NSName instance. A null name never matches.
	   return getNSName()!=null && getNSName()==anotherRecord.getNSName();
  }
  
  /**
   * Set the qualified schema type name for this record
   * @param schemaTypeName
   */
  public void setSchemaTypeName(QName schemaTypeName) {
	this.schemaTypeName = schemaTypeName;
  }
  
  /**
   * Get the schema type name for this record.
   * @return The qualified name of the schema used to generate this record
   */
  public QName getSchemaTypeName() {
	return schemaTypeName;
  }

  /**
   * Set the flag indicating that this record was registered 
   * in the schema type registry.
   * @param b
   */
  public void setSchemaRegistered(boolean b) {
	  schemaRegistered = b;
  }

  /**
   * Get the flag indicating if that this record was registered 
   * in the schema type registry.
   * @return
   */
  
  public boolean isSchemaRegistered() {
	  return schemaRegistered;
  }
 
  
  /**
   * Indicates whether this record is a container of a single field representing
   * an XML element.
   * 
   * @return
   */
  public boolean isWrapper() {
	  return this.isElementWrapper;
  }

  /**
   * Indicates whether this record represents (is wrapping) an XML element or not. 
   * @return
   */
  public boolean isWrapped() {
	  return this.isWrappedElement;
  }
  
  /**
   * Use this method in selects to find local elements. if this is not
   * XML content, returns null.
   * @return
   */
  public HashMap getLocalElements(){
	  if(isElementWrapper){
		    NSRecord r=(NSRecord)fields.get(0);
		    return r.getLocalElements();
	  }
	  if(localElements!=null) return localElements;
	  // Non-XML records return null without caching, so the check runs again on each call. XML
	  // records build the map once and reuse it, even after their fields change.
	  if(!isXmlContent) return null;
	  localElements=new HashMap<String,NSField>();
	  this.addLocalElements(this);
	  return localElements;
  }
  private void addLocalElements(NSRecord r){
	 NSField[] fields=r.getFields();
   	 // The record must have a field list; getFields returns null otherwise and the loop fails.
   	 for(NSField f:fields){
 		 // Later fields with the same partial name replace earlier ones. Fields with role 7 are
 		 // cast to NSRecord and walked for their own entries.
 		 if(f.role()==1)
 			 localElements.put(f.getPartialName(), f);
 		 else if(f.role()==7)
 		     this.addLocalElements((NSRecord)f);
 	 }
  }
  
  @Override
  public String getOriginURI() {
	return originURI;
  }
  
  @Override
  public void setOriginURI(String originURI) {
	this.originURI = originURI;
  } 
  
  @Override
  public boolean isModifiable() {
	// Only null or exactly "true" count as modifiable; any other text, including "TRUE", does not.
	return (modifiable == null || modifiable.equals("true"))? true : false;
  } 

  @Override
  public void setModifiable(boolean modifiable) {
	this.modifiable = Boolean.toString(modifiable);
  } 

  
  /***** VISITOR ROUTINES *********/
  
  public NSField[] findAll(String test, boolean isCase, boolean isWholeWord, boolean includeStart){
      ArrayList nodes=new ArrayList();
      NSField found=find(test, null, isCase, isWholeWord, includeStart);
      while(found!=null){
          nodes.add(found);
          // Later searches start at the previous hit and exclude it, so the walk keeps moving
          // forward.
          found=find(test, found,isCase, isWholeWord, false);
      }
      // No matches gives null, not an empty array.
      return (nodes.isEmpty()?null:(NSField[])nodes.toArray(new NSField[nodes.size()]));
  }
  
  public NSField find(String test, NSField start, boolean isCase, boolean isWholeWord, boolean includeStart){
      if(test==null) return null;
      // The search text is uppercased once here, and test() uppercases each name the same way.
      if(!isCase) test=test.toUpperCase(Locale.getDefault());
      // before continuing, we have to determine based on the delimiter
      // whether or not a tree structure is being searched for.  find out the
      // fields of interest.
      String[] tokens=getTokens(test);
      // The last token is matched against field names and the earlier ones against ancestors, so
      // "a/b/c" finds fields named c whose parent matches b and grandparent matches a. The text
      // must contain a character other than the delimiter, or be "/" alone, because an empty token
      // array makes this index fail.
      test=tokens[tokens.length-1];
      if(start==null) start=this;
      
      if(includeStart){
          String compare=start.getName();
          if(test(compare,test,isCase,isWholeWord)){
              if(tokens.length==1)
                  return start;
              else if(checkPath(start,tokens,isCase,isWholeWord)) return start;
          }
      }

      for(;;){
          NSField fndField=find(test,start,isCase,isWholeWord);
          if(fndField==null) return null;
          else if(tokens.length==1) return fndField;
          else if(checkPath(fndField,tokens,isCase,isWholeWord)) return fndField;
          
          start=fndField;
        }
  }
  
  boolean checkPath(NSField fndField, String[] tokens, boolean isCase, boolean isWholeWord){
      // if the tokens are more than one, then we have to check that the
      // parents match against the node name.
      
      for(int i=tokens.length-2;i>=0;i--){

          NSRecord rec=fndField.getParentRecord();
          String recName=rec.getName();
          // An unnamed record inside a record reference takes the reference's name.
          if(recName==null && rec.getParentRecord() instanceof NSRecordRef) recName=rec.getParentRecord().getName(); 
          if(!test(recName,tokens[i],isCase, isWholeWord)) return false;
          fndField=rec; // roll up
      }
      return true;
  }
  
  String[] getTokens(String str){
      // A lone delimiter is kept as one token, because StringTokenizer would return none for it.
      if(str.equals(SEARCH_DELIMITER)){
          String[] tokens={str};
          return tokens;
      }
      
      StringTokenizer tknzr=new StringTokenizer(str,SEARCH_DELIMITER);
      String[] tokens=new String[tknzr.countTokens()];
      for(int i=0;tknzr.hasMoreTokens();i++)
        tokens[i]=tknzr.nextToken();
      return tokens;
  }
  
  NSField find(String test, NSField start, boolean isCase, boolean isWholeWord){
            HashMap recurs=null;
            // Open references are tracked only when this record is recursive, since only then can
            // the walk reach a target it is already inside.
            if(isRecursive()) recurs=new HashMap();
            for(;;){
                // Fields are visited depth first in document order, starting after start itself.
                start=getNextField(start, recurs);
                if(start==null) return null;
                String compare=start.getName();
    
                if(test(compare,test,isCase,isWholeWord))
                    return start;
            }
        }

 private NSField getNextField(NSField current, HashMap recurs){      
        if(current instanceof NSRecordRef){
            ((NSRecordRef)current).getNSRecord().setParent((NSRecord)current);
            if(recurs!=null){
                String refName=((NSRecordRef)current).getTargetName().getFullName();
                // A reference whose target is already open on the current path is not entered
                // again. The search moves past it instead, which keeps recursive structures from
                // looping forever.
                if(recurs.containsKey(refName))
                    return getNextRecurs(current, recurs);
                recurs.put(refName, current.getPath());
            }
        }
        
        if (current instanceof NSRecord) {
            NSRecord currentRec=(NSRecord)current;
            NSField next = currentRec.getField(0); 
            if(next!=null) return next;
        } 				
       		
       		return getNextRecurs(current, recurs);  
        
    }

    private NSField getNextRecurs(NSField current, HashMap recurs){
    	NSRecord parent=current.getParentRecord();
        if(parent==null) return null;
        if(parent instanceof NSRecordRef){
            if(recurs!=null){
                String refName=((NSRecordRef)parent).getTargetName().getFullName();
                // Leaving a reference closes its target, so the same target can be entered again
                // from a different branch.
                recurs.remove(refName);
            }
            return getNextRecurs(parent, recurs);
        }
        
        // The walk moves to the next sibling, and climbs another level when there is none.
        int count=parent.indexOfField(current)+1;
        
        NSField next = parent.getField(count);
        if(next!=null) return next;
       	else return getNextRecurs(parent, recurs);
    }
    
    boolean test(String compare, String test, boolean isCase, boolean isWholeWord){
        if(compare==null) return false;
        if(!isCase) compare=compare.toUpperCase(Locale.getDefault());
        if(!isWholeWord){
            // Without whole-word matching, any substring counts, so "ID" matches "ORDERID".
            return compare.indexOf(test)>=0;
            }
        else return test.equals(compare);
    }

/**
 * method retrieves index of field.
 * @param field
 * @return
 */
public int indexOfField(NSField field){
	return fields.indexOf(field);
}

/**
 * Checks whether this record refers back to itself through record refs.
 */

public boolean isRecursive(){
    // The parent is cleared so the upward walk stops at this record instead of leaving it. It is
    // restored before each return.
    NSRecord parentRef=(NSRecord)parent;
    parent=null;
    HashMap hs=new HashMap();
    NSName thisName=getNSName();
    if(thisName!=null) 
        hs.put(thisName.getFullName(),this.getPath());

    NSField start=this;
      
      for(;;){
          NSRecordRef next=getNextRecordRef(start);
          if(next==null){ 
              parent=parentRef;
              return false;
          }
          
          String path=next.getPath();
          String nextTarget=next.getTargetName().getFullName();
          // hs maps each target's full name to the path where it was seen. A reference counts as
          // recursive only when it lies under that path, so the same type used in two sibling
          // branches is not recursive.
          if(hs.containsKey(nextTarget)){
                String path1=(String)hs.get(nextTarget);
                 if(path!=null && path.startsWith(path1)){
                     parent=parentRef;
                 return true;
                 }
              }
              hs.put(nextTarget, path);

          start=next;
      }

}


NSRecordRef getNextRecordRef(NSField current){
    if (current instanceof NSRecord) {
        NSRecord currentRec=(NSRecord)current;
        NSField next = currentRec.getField(0); 
        // References are returned, not descended into. A record without fields continues with
        // whatever follows it.
        if(next==null) return getNextRecordRefRecurs(currentRec);
        else if(next instanceof NSRecordRef) return (NSRecordRef)next;
        else  return getNextRecordRef(next);
    }else if(current==null) return null;
    else return getNextRecordRefRecurs(current);
}
  

NSRecordRef getNextRecordRefRecurs(NSField current){
  NSRecord parent=current.getParentRecord();        
  if(parent==null) return null;
  if(parent instanceof NSRecordRef) return getNextRecordRefRecurs(parent);
  
  int count=parent.indexOfField(current);
  count++;
  
  // Non-record siblings are skipped. The first sibling record is searched and its result returned,
  // and that search continues past it when it holds no reference.
  for(NSField next=parent.getField(count);next!=null;){
      if(next instanceof NSRecordRef) return (NSRecordRef)next;
      else if(next instanceof NSRecord) return getNextRecordRef(next);
      count++;
      next=parent.getField(count);
  }
  return getNextRecordRefRecurs(parent);
}
 /**
  * indicates whether this record has an event description.
  * @return
  */
 public boolean isPublishable() {
   return eventDescription!=null;
 }

 /**
  * @return
  */
 public EventDescription getEventDescription() {
   return eventDescription;
 }
 
 /**
  * returns the client validation flag of the event description.
  * @return
  */
 public boolean isClientValidation() {
   // Requires an event description; check isPublishable() first.
   return this.eventDescription.isClientValidation();
 }

 /**
  * not used.
  */
 public void setExpanded(boolean expand) {
   this.expand=expand;
 }
 /** 
 *  not used.
 */ 
 public boolean isExpanded(){
   return this.expand;
 }
 
  /**
   * Registers this record in the event, schema and universal name registries.
   */
  public boolean register() {
	if (isPublishable()) {
      EventTypeRegistry.current().register(this);
    }
    if (isSchemaRegistered()) {
      SchemaDoctypeRegistry.register(this);
    }
    // This check runs independently of isSchemaRegistered(), so both may register the same record.
    if ( role != 0 ) {
    	SchemaDoctypeRegistry.register(this);
    }
    return registerUUID();
  }

  /**
   * @return
   */
  public boolean registerUUID(){
	try {
		return UIDRegistry.register(getUniversalName(), getNSName());
	}
    catch( Exception e ) {
  		// Any exception from the registry is reported as false.
  		return false;
	}
  }

  
  /**
   * Unregisters this record from the event, schema and universal name registries.
   */
  public boolean unregister() {
	if (isPublishable()) {
      EventTypeRegistry.current().unregister(this);
    }
    if (isSchemaRegistered()) {
      SchemaDoctypeRegistry.unregister(this);
    }
    if ( role != 0 ) {
    	SchemaDoctypeRegistry.unregister(this);
    }
    return unregisterUUID();
  }

  /**
   * @return
   */
  public boolean unregisterUUID() {
    QName uid = getUniversalName();
    if (uid != null) {
      NSName other = UIDRegistry.find(uid);
      // Only an entry that maps to this record's name is removed. An entry held by another name is
      // logged and left in place, and false is returned. A missing universal name or a missing
      // entry counts as success.
      if (other != null) {
        if (other.equals(getNSName())) {
      	  return UIDRegistry.unregister(uid);
        }
        else {
          JournalLogger.logError(
        	4, 81,
        	new Object[] { uid.toString(), other.toString(), getNSName().toString() } 
          );
          return false;
        }
      }
    }
    
    return true;
  }
  
  /**
   * @return
   */
  public QName getUniversalName() {
    return universalName;
  }

  /**
   * @param qname
   */
  public void setUniversalName(QName qname) {
    universalName = qname;
  }

  /**
   * @return true if this NSNode's Universal Name is unique
   */
  public boolean validateUniversalName() {
    boolean valid = true;
    QName universalName = this.getUniversalName();
    if (universalName != null) {
      // Any existing registration fails validation, including one made by this same record.
      if (UIDRegistry.find(universalName) != null) {
        valid = false;
      } else if (universalName.getNamespace() != null) {
        NSName name = NSName.create(universalName.getNamespace(),universalName.getNCName());
        if (this.getNamespace().nodeExists(name)) {
          valid = false;
        } 
      } 
    }
    return valid;
  }

}
