/*
 * Holds only the qualified name of an element declared elsewhere and finds the real declaration
 * when it is first needed. Names with no namespace are looked up in the owner schema, then in the
 * supplied schemas that have no target namespace. Names with a namespace go through SchemaRegistry
 * and the owner's namespace. Type, default, fixed, abstract and substitution queries, validation,
 * augmentation and ID creation all pass through to the declaration that is found, and the setters
 * ignore their arguments. Serialization adds targetName on top of the superclass data.
 * createRecord builds a namespace record and can wrap complex-typed content in a type record
 * shared by name.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.conv.Builder;
import com.wm.lang.schema.conv.Context;
import com.wm.lang.schema.conv.Profiler;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.util.Config;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Showable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 * This class implements WmElement for XML element references.
 */
public class WmElementRef extends WmElement  implements ValuesCodable, Showable {

    static final boolean debug = false;
    private static final String PROPERTY_ALLOW_NONAMESPACE_REFERENCE_VALIDATION = "watt.core.validation.skipNoNamespaceReference"; 
    /**
     * Qualified name of the referenced declaration. Every lookup and the serialized targetName
     * entry come from it, and the lookup reads its namespace without a null check.
     */
    QName _targetName;
    /**
     * Result of the last successful lookup. It is cleared and looked up again once the cached
     * element reports isDestroyed.
     */
    WmElement _target;
    
    public static final String KEY_ELEMENT_TARGETNAME = "targetName";

    public WmElementRef(Schema owner, IData values)
    {
	super(owner, values);
    }

    /**
     * Leaves _targetName null, so setValues or setFromData must run before anything resolves the
     * reference.
     */
    public WmElementRef()
    {
      _internalType = 2;
    }

    /**
     * Builds a reference with no owner. A namespaced name then finds no node, because node lookup
     * needs _owner, and getWmElement returns null.
     */
    public WmElementRef(QName targetName)
    {
      super(null, 2);
      _targetName = targetName;
    }

    // Resolves the referenced element, looking in the owner schema first and then in the given schemas.
    WmElement getWmElement()
    {
      // Passing null skips the scan of extra schemas after the owner lookup.
      return getWmElement(null);
    }
    
    WmElement getWmElement(Schema[] schemas)
    {
      // Drops a destroyed cached element so the search below runs again instead of returning it.
      if(_target != null && _target.isDestroyed() ) {
	_target = null;
      }
      if(_target == null) { // lazy evaluation...
	
	// For a name with no namespace, the owner schema comes first, then the first supplied schema
	// that has no target namespace and declares the NCName. Example: 'item' is missing from the
	// owner and schemas is [A with namespace x, B with none], so A is skipped and B's element is
	// used.
	if( _targetName.getNamespace() == null ) {
	  _target = _owner.getElement(_targetName.getNCName());
	  if( _target == null) {		
	      if( schemas != null )
		  {
		      for(int i=0; i < schemas.length; i++ ) {
			  if( schemas[i].getTargetNamespace() == null ) {
			      _target = schemas[i].getElement(_targetName.getNCName());
			      if( _target != null )
				{
				    break;
				}
			  }
		      }
		  }	    
	  }
	}
	else {

	  NSName[] qnames = null;   
		
	  // For a namespaced name, the registry maps the URI to candidate node names, limited to the
	  // owner's schema domain when there is an owner. Each candidate is fetched from the owner's
	  // namespace, non-schema nodes are skipped, and the first schema that declares the NCName
	  // wins.
	  if(_owner != null)
	    qnames = SchemaRegistry.resolve(_targetName.getNamespace(), _owner.getSchemaDomain()) ;
	  else 
	    qnames = SchemaRegistry.resolve(_targetName.getNamespace()) ;
	  if(qnames != null) {
	    for(int index = 0; index < qnames.length; index++) {
	      NSNode node = _owner != null ? _owner.getNamespace().getNode(qnames[index]) : null;
	      if ( node != null && node.getNodeTypeObj().equals(NSSchema.TYPE) ) {
		Schema schema = (Schema)node;
		_target = schema.getElement(_targetName.getNCName());
		if( _target != null )
		{
		    break;
		}
	      }
	    }
	  }	
	}
      }
      // Stays null when nothing matches. A miss is not cached, so the next call searches again.
      return _target;
    }

    public String getName()
    {
      // The name accessors read the stored target name directly and need no lookup.
      return _targetName.getNCName();
    }

    public QName getQName()
    {
      return _targetName;
    }

    public ContentType getType()
    {
      // getSchemas supplies the fallback list for unqualified names; createRecord fills it from
      // the conversion context.
      WmElement element = getWmElement(getSchemas());
      return element != null ? element.getType() : null;
    }

    public String getDefaultValue()
    {
      WmElement element = getWmElement(getSchemas());
      return element != null ? element.getDefaultValue() : null;
    }

    public String getFixedValue()
    {
      WmElement element = getWmElement(getSchemas());
      return element != null ? element.getFixedValue() : null;
    }

    public boolean isAbstract()
    {
      WmElement element = getWmElement(getSchemas());
      return element != null ? element.isAbstract() : false;
    }

    /**
     * Always true, because this element forwards to another declaration instead of carrying its
     * own properties.
     */
    public boolean isProxy()
    {
	return true;
    }

    public HashSet getSubstitutableFor()
    {
      WmElement element = getWmElement(getSchemas());
      return element != null ? element.getSubstitutableFor() : null;
    }

    /**
     * Every setter from here through setNamespaceURI ignores its argument; the matching getters
     * read from the resolved target.
     */
    public void setName(String ncName)
    {
      // NOTHING
    }

    public void setType(ContentType type)
    {
      // NOTHING
    }

    public void setDefaultValue(String defaultValue)
    {
      // NOTHING
    }

    public void setFixedValue(String fixedValue)
    {
      // NOTHING
    }

    public void setTagType(int tagType)
    {
      // NOTHING
    }

    public void setAbstract(boolean isAbstract)
    {
      // NOTHING
    }

    public void setSubstitutableFor(HashSet substitutableFor)
    {
      // NOTHING
    }
	
    public void setNamespaceURI(String xmlns)
    {
      // NOTHING
    }
	

    /** ValuesCodable **/
    public Values getValues()
    {
	// Writes the name as nested values, or a null entry when there is none, so setValues can
	// rebuild it with QName.create.
	Object[][] rows = 
	{
    	    {KEY_ELEMENT_TARGETNAME, _targetName != null ? _targetName.getValues() : null }
	};
	return super.getValues().copyFrom(new Values(rows));
    }

    public void setValues(Values values)
    {
	super.setValues(values);
	// Superclass state is restored before the target name is read.
	_targetName = QName.create(values.getValues(KEY_ELEMENT_TARGETNAME));
    }

    public IData getAsData()
    {
	IData values = super.getAsData();
	IDataCursor ic = values.getCursor();
	// Unlike getValues, a null name leaves the key out entirely.
	if(_targetName != null) ic.insertAfter(KEY_ELEMENT_TARGETNAME, _targetName.getAsData());
	ic.destroy();
	return values;
    }

    public void setFromData(IData values)
    {
	super.setFromData(values);
	IDataCursor ic = values.getCursor();
	_targetName = QName.create((IData)IDataUtil.get(ic, KEY_ELEMENT_TARGETNAME));
	ic.destroy();		
    }

    /** WmTypeBase **/

    /**
     * Validate
     *
     * @param itemToValidate_ ,
     * @param context_ ,
     * @param location_
     */
    public void validate(ElementNodeBase itemToValidate_, NodeWorkspace context_, String location_)
    {
      // Passes validation to the resolved declaration. When the reference cannot be resolved, an
      // NV-012 lost-declaration error is recorded at location_. The exception is when the owner
      // has a target namespace, the reference has none, and the configured skip setting parses as
      // true; then the item is accepted without an error.
      WmElement element = getWmElement(getSchemas());
      if( element != null ) {
	element.validate(itemToValidate_, context_, location_);
      }
      else {
	if (_owner != null && _targetName.getNamespace() == null && _owner.getTargetNamespace() != null
	    && Boolean.valueOf(Config.getProperty("false", PROPERTY_ALLOW_NONAMESPACE_REFERENCE_VALIDATION))) 
	    return;
	else
	  context_.addError(location_, getName(), "NV-012", new LocalizedMessage (ValidationMessageBundle.class.getName(), ValidationMessageBundle.MESSAGE_LOST_ELEMENT_DECL, ValidationMessageBundle.class.getClassLoader()));
      }
    }

    /**
     * Augment
     *
     * @param node_ ,
     * @param workspace_
     */
    public void augment(ElementNodeBase node_, NodeWorkspace workspace_)
    {
      // An unresolved reference leaves the node as it is and records nothing.
      WmElement element = getWmElement(getSchemas());
      if (element != null) { 
	element.augment(node_, workspace_);
      }
    }
	
    public String toString() {

	StringBuffer sb = new StringBuffer(";");
	sb.append(" targetName = [" + _targetName + ']');
	return sb.toString();
    }
	
    public Values getView()
    {
	Object[][] rows = 
        {
         { "ref", _targetName != null ? _targetName.getView() : null }
        };
	return super.getView().copyFrom(new Values(rows));
    }

    public WmElement getTargetElement() {
      return getWmElement(getSchemas());
    }

    public NSField createRecord(Builder builder, Context context) {
	// The context's schemas are stored first so that every later getWmElement(getSchemas()) call,
	// including the one inside getType, can fall back to them.
	setSchemas(context.getSchemas());
	WmElement element = getTargetElement();
	// A target flagged for SOAP arrays builds its own record and the builder is not used.
	if (element != null && element.useSoapArray()) {
	    return element.createSoapArrayRecord(builder, context);
	}
	NSField nsf = builder.build(this,context);
	// The remote-record flag is reset before populate runs, so references built during population
	// see it cleared.
	if (nsf.getType()==NSField.FIELD_RECORDREF && context.isCreatingRemoteRecord()) {
	    context.resetCreatingRemoteRecord();
	    NSRecordRef nsrr = (NSRecordRef) nsf;
	    populate(nsrr.getNSRecord(), builder, context);
	} else if (nsf.getType()==NSField.FIELD_RECORD) {
	    NSRecord nsr = (NSRecord) nsf;
	    ContentType type = getType();
	    // Only a content type whose getType() is 2 takes the type-record path; any other record is
	    // returned as the builder made it.
	    if (type!=null && type.getType() == 2) {

	        // Set up the record that captures all the fields for the extended doctype
	        NSRecord typeRec  = null;

		boolean populateTypeRec = false;
		// With per-type documents enabled and a complex type reference, type records are shared
		// under 'docTypeRef_' plus the computed namespace name. A name the context already holds
		// reuses its record. Otherwise a new record is created, marked for filling, and the type
		// is registered with updateExtended.
		if (context.createDocsForTypes() && type instanceof WmComplexTypeRef) {
		    WmComplexTypeRef ctref = (WmComplexTypeRef) type;
		    QName target = ctref.getQName();		    
		    String typeRecordName = "docTypeRef_" +computeNamespaceName(target, context);
		    if (context.containsTypeRecord(typeRecordName)) {
			typeRec = context.getTypeRecord(typeRecordName);
		    } else {
			typeRec = (NSRecord)createTypeRecord(context);
			populateTypeRec = true;
			context.updateExtended(ctref);
		    }
		}

		// Fields are built into the builder's record only when there is no type record or a new
		// one needs filling; a reused type record skips this step.
		if (typeRec==null || populateTypeRec) {
		    // Build the fields from which the raw type will be created
		    populate((NSRecord) nsf, builder, context);
		}

		// Fill a newly created type record and refer to it
		if (typeRec != null) {

		    // Fills a new type record with the model type and every field, in order, from the
		    // builder's record.
		    if (populateTypeRec) {		    
		        typeRec.setModelType(nsr.modelType());
			int fieldCount = nsr.getFieldCount();
			for (int i=0; i < fieldCount; i++) {
			    NSField f = nsr.getField(i);
			    typeRec.addField(f);
			}
		    }

		    // Replace the original record with the one containing the fields
		    String name = nsf.getName();
		    // The result becomes a reference to the type record under the builder's field name. It
		    // takes this element's namespace and copies nillable, max, min, global and closed from
		    // the builder's record.
		    NSRecord rec = new NSRecordRef(context.getNamespace(), name, typeRec, 0);
		    
		    Name xmlns = getQName().getNamespaceName();
		    Util.setXmlNamespace(rec, xmlns);

		    // Set remaining attributes
		    rec.setModelType(typeRec.modelType());
		    rec.setNillable(nsf.isNillable());
		    rec.setMax(nsf.getMax());
		    rec.setMin(nsf.getMin());
		    rec.setGlobal(nsf.isGlobal());
		    rec.setClosed(nsr.isClosed());

		    // Return resulting record
		    nsf = rec;
		}
	    }
	}

	return nsf;
    }       


    public Integer createID() {
	// The reference flag is set first, then the target's ID is combined in when the target
	// resolves. An unresolved reference gets an ID built from the flag alone.
	Profiler profiler = Profiler.create();
	profiler.setReferenceFlag();
	WmElement element = getWmElement(getSchemas());
	if (element != null) {
	    profiler.combine(element.createID());
	}
	return profiler.createID();
    }

    public void collectRepeatingQNames(Context context,  HashSet repeatableQNames, HashSet repeatingQNames, Schema[] schemas, HashSet repeatableCTypes) throws LocalizedException {
	// Uses the schemas passed in, not getSchemas, for the fallback lookup.
	WmElement element = getWmElement(schemas);
	if (element != null) {
	    element.collectRepeatingQNames(context, repeatableQNames, repeatingQNames, schemas, repeatableCTypes);
	}
    }
    public boolean isEligible(Context context) {
	// Returns false only when per-type documents are enabled and the target's type is a complex
	// type reference. Unresolved targets count as eligible.
	WmElement element = getWmElement(getSchemas()); 
	ContentType type = element != null ? element.getType() : null;
	if( type != null && type instanceof WmComplexTypeRef && context.createDocsForTypes()) {
	    return false;
	}
	return true;
    }
}
