/*
 * Turns compiled XML schemas into namespace records and fields that describe documents of those
 * schemas, and registers them in the namespace. Convert compiles the XSD sources first when no
 * schemas were passed in, then makes two passes over all schemas: one that collects substitution
 * groups into subsBy, and one that builds global elements, complex types and attributes into four
 * maps. getItems flattens those maps, formalize registers the result, and any recorded error
 * causes the compiled schema nodes to be deleted again. Every generated name is placed under the
 * path ifcName.cleanNamespace, with a folder per kind of component.
 */
package com.wm.lang.schema.conv;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSFieldRef;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSXmlHelper;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.Any;
import com.wm.lang.schema.AnyAttribute;
import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.Empty;
import com.wm.lang.schema.Mixed;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.Schema;
import com.wm.lang.schema.SimpleModel;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.SimpleTypeUtil;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmAttributeRef;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.schema.WmComplexTypeRef;
import com.wm.lang.schema.WmElement;
import com.wm.lang.schema.WmElementRef;
import com.wm.lang.schema.conv.resources.ConverterMessageBundle;
import com.wm.lang.schema.util.HashSet;
import com.wm.lang.schema.util.Iterator;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Values;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

public class XmlDocumentConverter
{
	static final QName BASE64BINARY_2001 = QName.create("http://www.w3.org/2001/XMLSchema", "base64Binary");
	static final QName BASE64BINARY_2000 = QName.create("http://www.w3.org/2000/10/XMLSchema", "base64Binary");

	public static final String SCHEMA_FOLDER	= "schemas";
	/**
	 * Last path segment for records built from global complex types; elements and attributes use
	 * the two segments below, while root wrappers sit directly under ifcName.cleanNamespace.
	 */
	public static final String TYPES_FOLDER		= "complexTypes";
	public static final String ELEMENTS_FOLDER	= "elements";
	public static final String ATTRIBUTES_FOLDER= "attributes";
	public static final String SCHEMA_NODENAME	= "schema";
	/**
	 * Key under which Convert stores the array returned by getItems in its result.
	 */
	public static final String NS_RECORDS		= "NSRECORDS";

	/**
	 * Namespace segment used by getCleanXmlNs for a null or empty target namespace, so such
	 * components land under ifcName.noNamespace.
	 */
	public static final String NOXMLNS			= "noNamespace";
	
	public static boolean merge = false;
	
    static final HashMap<String, String> wsCoding;
   
    static 
    {
        wsCoding = new HashMap<String, String>();
        wsCoding.put("1", "collapse");      // ws_collapse
        wsCoding.put("2", "replace");       // ws_replace
        wsCoding.put("3", "preserve");      // ws_preserve
    }

	
	/**
	 * Per-instance cache from a raw namespace URI to its sanitized path segment, filled lazily by
	 * getCleanXmlNs.
	 */
	HashMap<String, String> cleanXmlNs = new HashMap<String, String>();
	/**
	 * Matches any character that is not an ASCII letter, digit or underscore; each match is
	 * replaced by an underscore.
	 */
	Pattern pattern = Pattern.compile("[^A-Za-z0-9_]"); 

    Namespace _ns;
    NSPackage _pkg;
	String _ifcName;
	IData[] _xsdArray;
	boolean _verbose;
	Locale _locale;
	String _schemaDomain; 
	String _doctypeDomain;
	String _originURI;
	boolean _xercesValidation;

	NSSchema[] _schemas;
	NSXmlHelper _helper;

	/**
	 * Maps the QName of a substitution-group head to the space-separated names of the elements
	 * that can replace it. It must be complete before encoding, because createGlobalElement and
	 * populateComplexModel read it.
	 */
	HashMap<QName, String> subsBy = new HashMap<QName, String>();

	boolean _optimizeForBase64Binary;
	
	/**
	 * Global types and elements are keyed by QName.toString(); _roots uses the element's local
	 * name only.
	 */
	HashMap<String, NSField> _types			= new HashMap<String, NSField>();
	HashMap<String, NSField> _elements		= new HashMap<String, NSField>();
	HashMap<String, NSField> _roots			= new HashMap<String, NSField>();
	HashMap<String, NSField> _attributes	= new HashMap<String, NSField>();
	/**
	 * Each entry is a Values with errorCode and errorMessage. A single error makes isSuccessful
	 * false and blocks registration.
	 */
	Vector<Values>			_errors			= new Vector<Values>();
	Vector<Values>			_warnings		= new Vector<Values>();
	
	/**
	 * Used when raw XSD sources are given. _schemas stays null, which tells Convert to compile
	 * them first.
	 */
	public XmlDocumentConverter(Namespace ns,
								NSPackage pkg,
								String ifcName,
								IData[] xsdArray,
								boolean verbose,
								Locale locale,
								String schemaDomain,
								String doctypeDomain,
								String originURI,
								boolean xercesValidation)
	{
		_ns = ns;
		_pkg = pkg;
		_ifcName = ifcName;
		_xsdArray = xsdArray;
		_verbose = verbose;
		_locale = locale;
		_doctypeDomain = doctypeDomain;
		_schemaDomain = schemaDomain;
		_originURI = originURI;
		_xercesValidation = xercesValidation;

		// The helper creates every record, field and reference built in this class, and uses the
		// same domains and origin URI.
		_helper = new NSXmlHelper(ns, schemaDomain, doctypeDomain);
		_helper.setURI(originURI);
	}
	
	/**
	 * Used when schemas are already compiled. _xsdArray stays null, and Convert goes straight to
	 * conversion.
	 */
	public XmlDocumentConverter(Namespace ns,
								NSPackage pkg,
								String ifcName,
								NSSchema[] schemaArray,
								boolean verbose,
								Locale locale,
								String schemaDomain, 
								String doctypeDomain,
								String originURI, 
								boolean xercesValidation)
	{
		_ns = ns;
		_pkg = pkg;
		_ifcName = ifcName;
		_schemas = schemaArray;
		_verbose = verbose;
		_locale = locale;
		_schemaDomain = schemaDomain; 
		_doctypeDomain = doctypeDomain;
		_originURI = originURI;
		_xercesValidation = xercesValidation;

		_helper = new NSXmlHelper(ns, schemaDomain, doctypeDomain);
		_helper.setURI(originURI);
	}
	
	/**
	 * Returns the compiler's Values, when compilation ran, merged with the conversion result:
	 * isSuccessful as "true" or "false", errors, converterWarnings, NSRECORDS, and schemaArray
	 * only when everything succeeded.
	 */
	public Values Convert() throws WMDocumentException, IOException, Exception
	{
		Values resultA = new Values();


		if ( _schemas == null ) // compile the schemas from the given XSD sources first
		{
			NSName schemaNodeName = NSName.create( _ifcName);

			resultA = XSDCompiler.compile( _ns, _pkg, schemaNodeName,  _xsdArray, 
			        false,
			        _verbose,
					true,
			        _locale,
			        _schemaDomain,
			        _originURI,
			        _xercesValidation, 
					true
					);

			// A failed compile returns the compiler's own result at once, and no conversion is
			// attempted.
			boolean successful = resultA.getBoolean("isSuccessful");
			 
    		if (!successful)
    		{
    			resultA.remove("schemaArray");
    			return resultA;
    		}
			// schemaArray is taken out of the compiler result. It is put back into the final
			// result only when registration succeeds.
			_schemas = (NSSchema[]) resultA.get("schemaArray");
			resultA.remove("schemaArray");
		}
 
		Values result = new Values();

 
		try
		{
			// Substitution info is gathered from every schema before any schema is encoded, since
			// an element in one schema may substitute a head declared in another.
			for (NSSchema schema: _schemas)
				createSubstitutionInfo( schema.elements(), schema.getTargetNamespace());
			
			for (NSSchema schema: _schemas)
			    encodeAsXmlRecords(schema);

			// Errors recorded while encoding, for example by createGlobalTypes, skip registration
			// completely.
			if (isSuccessful())
			{
				NSField[] items = getItems();
				result.put(NS_RECORDS, items);
				// formalize can add duplicate or registration errors, so success is checked again
				// before the schemas are handed back.
				formalize(_ns, items, _originURI);
				
				if (!isSuccessful())
					delete(_ns, _schemas);
				else
					result.put("schemaArray", _schemas);
			}
			else
				delete(_ns, _schemas);
		}
		catch (LocalizedException ex)
		{
			// The message is recorded as an error before the exception is rethrown, and the
			// compiled schema nodes are removed from the namespace.
			addError(ConverterMessageBundle.CONTENT_TYPE_RECURSION, ex.getLocalizedMessage());
			delete(_ns, _schemas);
			throw ex;
		}
		catch (Exception ex)
		{
			delete(_ns, _schemas);
			throw ex;
		}

		finally {
			// The status is derived from _errors: getErrors returns null only when no error was
			// recorded.
			IData[] errors = getErrors();
			if (errors != null)
			{
                result.put("isSuccessful", "false");
				result.put("errors", errors);
			}
			else
				result.put("isSuccessful", "true");
			
			IData[] warnings = getWarnings();
			if (warnings != null)
				result.put("converterWarnings", warnings);
		}
		// The conversion keys are copied onto the compiler's result, so the caller receives both
		// in one Values.
		resultA.copyFrom(result);
		return resultA;
	}
	
	/**
	 * Handles elements first, then complex types, then attributes. Each enumeration is tested for
	 * emptiness, and a fresh enumeration is passed on.
	 */
	void encodeAsXmlRecords(NSSchema schema) throws NSException
	{

		String xmlns = schema.getTargetNamespace();
		 
		if ( schema.elements().hasMoreElements())
			createGlobalElements(schema.elements(), xmlns);
		
		if (schema.types().hasMoreElements()) 
			createGlobalTypes(schema.types(), xmlns);

		if (schema.attributes().hasMoreElements()) 
			createGlobalAttributes(schema.attributes(), xmlns);	
	}
		
	/**
	 * Example: if elements b and c both list a as the head they may substitute, then after this
	 * pass subsBy holds a mapped to "b c", using each element's QName string. Any entry that is
	 * not a WmElement raises a RuntimeException.
	 */
	void createSubstitutionInfo(Enumeration en, String xmlns) throws NSException
	{
		while(en.hasMoreElements())
		{
			Object o = en.nextElement();
			if ( !(o instanceof WmElement) )
		      throw new RuntimeException("*** should never happen -- got an non element ***");

			WmElement e = (WmElement) o;
			HashSet hs = e.getSubstitutableFor();
			if ( hs != null )
			{
				 
				Iterator i = hs.iterator();
				while (i.hasNext())
				{
					QName q = (QName) i.next();

					String s = subsBy.get(q);
					if ( s == null )
						s = e.getQName().toString();
					else
						s += " " + e.getQName();

					subsBy.put( q, s ); // space-separated names of the elements that can substitute q
				}
			}
		}
	}

	 
	/**
	 * For each global element, builds its field (default, fixed, substitution parents, nillable)
	 * named under the elements folder and stores it in _elements. It also builds a root wrapper
	 * record under ifcName.cleanNamespace that holds a reference to that element.
	 */
	void createGlobalElements(Enumeration en, String xmlns) throws NSException
	{
		while (en.hasMoreElements())
		{
			Object o = en.nextElement();
			if (o instanceof WmElement)
			{
				WmElement e = (WmElement) o;

				NSField f = createGlobalElement(e.getName(), e.getType(), xmlns);

				if (e.getDefaultValue() != null)
					f.setSchemaDefaultValue(e.getDefaultValue());
				
				if (e.getFixedValue() != null)
					f.setSchemaFixedValue(e.getFixedValue());

				f.setNSName(getElementNSName(xmlns, e.getName()));

				HashSet hs = e.getSubstitutableFor();
				if ( hs != null )
				{
					Iterator i = hs.iterator();
					// Each parent name is appended with a leading space. Example: heads x and y
					// give " p.x p.y", which is cut to "p.x p.y" below.
					StringBuilder sb = new StringBuilder();
					while (i.hasNext())
					{
						QName q = (QName) i.next();
						sb.append (" " + getElementNSName( q.getNamespace(), q.getNCName()).toString());
					}
					if (sb.length() > 0)
						f.setSubstitutionGroupParents(sb.toString().substring(1)); // remove the first blank character
				}

				f.setNillable(e.isNullable());

				_elements.put(e.getQName().toString(), f);	

				// create "elementWrapper" for globally defined element (complex or simple)
				NSRecord rec = (NSRecord) _helper.createTypeStructure("", false, 2, (byte) 3);
				rec.setModelType(1);
				rec.setNSName(getRootNSName(xmlns, e.getName()));

				NSField elementRef = null;
				
				// An element built as a record (complex, wrapped or substitution) gets a complex
				// reference; any other field gets a simple one.
				if (f instanceof NSRecord)
					elementRef = _helper.createComplexElementRef("", f.getNSName());
				else // f is a NSField
					elementRef = _helper.createSimpleElementRef("", f.getNSName());
			
				rec.addField(elementRef);
				_roots.put(e.getName(), rec);
			}
			else
				System.out.println("*** aa roo gaah *** what is happening ???");
		}
	}

	/**
	 * Has three outcomes. When NSField.altRef is set and the element is a record with no
	 * substitutes, it is returned inside a wrapper record. With no substitutes, the plain field is
	 * returned. Otherwise a substitution record named "-" plus the local name is returned, holding
	 * the element followed by one reference per substitute.
	 */
	NSField createGlobalElement(String ncName, ContentType ct, String xmlns) throws NSException
	{
		QName qn = QName.create( xmlns, ncName );
		String subs = subsBy.get(qn);

		NSField f = createElement(ncName, ct, xmlns);

		if (NSField.altRef && (f instanceof NSRecord) && (subs == null) )
		{
			// wrap it
			NSRecord wrapper = (NSRecord) _helper.createTypeStructure(f.getNCName(), 
                                                                      false,        // no attributes
                                                                      2,
                                                                      (byte) 1);
			wrapper.setXmlNamespaceFromString(xmlns);
			wrapper.addField(f);
			if (f instanceof NSRecord)
				((NSRecord)f).setWrapped(true);
			
			wrapper.setWrapper(true);
			return wrapper;
		}

		if ( subs == null )
			return f;

		// we have substitutions -- build a substitution record holding the element and its substitutes
		NSRecord r = _helper.createSubstitutionRecord("-" + ncName);
		r.addField(f);
		
		// Splits the list built by createSubstitutionInfo, for example "b c" into b and c.
		String[] names = subs.split(" ");

		for (String name: names)
		{
			// look up the original element in the schemas
			WmElement substitute = findElement(name);
			// A name that resolves to no element in any schema is skipped without an error.
			if ( substitute != null )
			{
			    // create the ref accordingly
				ContentType substituteType = substitute.getType();

				NSField substituteRef = null;

				// qn now holds the substitute's own QName. It is used to check whether the
				// substitute is itself a head, and it also names the reference.
				qn = stringToQName(name);
				
				String substitutes = subsBy.get(qn);

				if (substitutes == null) // we have a very simple case
			    {
					if (substituteType instanceof SimpleType)
						substituteRef = _helper.createSimpleElementRef(qn.toString(), 
								getElementNSName(substitute.getQName().getNamespace(), substitute.getName()));
					else
						substituteRef = _helper.createComplexElementRef(qn.toString(), 
								getElementNSName(substitute.getQName().getNamespace(),substitute.getName()));
			    }
				else // the substitute has substitutes of its own, so it is referenced as a complex record
					substituteRef = _helper.createComplexElementRef(qn.toString(), 
							getElementNSName(substitute.getQName().getNamespace(), substitute.getName()));
				
				r.addField(substituteRef);

			}
					
		}

		return r;
	}
	
	/**
	 * Only WmComplexType entries are handled. A failure for one type is recorded as a CONV-003
	 * error and that type is left out, which later makes Convert skip registration.
	 */
	void createGlobalTypes(Enumeration en, String xmlns)
	{
		while(en.hasMoreElements())
		{
			Object o = en.nextElement();
			if ( o instanceof WmComplexType )
			{
				WmComplexType ct = (WmComplexType) o;
				try
				{
					NSField r = createGlobalComplexType(ct.getName(), ct, xmlns);
					r.setNSName(getTypeNSName(xmlns, ct.getName()));
					r.setRole( (byte) 3);				
					_types.put(ct.getQName().toString(), r);
				}
				catch (Exception e)
				{
					addError("CONV-003", new LocalizedMessage(
							ConverterMessageBundle.class,
							ConverterMessageBundle.MESSAGE_ANGRY_SERVER,
							"", e.getLocalizedMessage()));
				}
			}
		}
	}
	
	/**
	 * Each entry is cast to WmAttribute. Its simple type is cloned onto the field, and the field
	 * is keyed by its QName string.
	 */
	void createGlobalAttributes(Enumeration en, String xmlns)
	{
		while(en.hasMoreElements())
		{
			Object o = en.nextElement();
			WmAttribute at = (WmAttribute) o;
			NSField atr = _helper.createAttribute(at.getName(), xmlns);
			populateAttributeType(atr, at.getType());
			atr.setNSName(getAttributeNSName(xmlns, at.getName()));
			_attributes.put(atr.getQName().toString(), atr);
		}	
	}

	/**
	 * The name parameter is not used; the type's own name and role 3 are passed on, while local
	 * element types use role 1.
	 */
	NSField createGlobalComplexType(String name, WmComplexType wmct, String xmlns) throws NSException
	{
		return createComplexType(wmct.getName(), wmct, (byte) 3, xmlns);
	}

	/**
	 * Mixed content is unwrapped to its first model before its type is read. Category is 1 for
	 * model type 1; for type 7 it is 1 when the type has simple content or is mixed, else 0; for
	 * any other type it is 3 when mixed, else 2. Example: a non-mixed model of type 2 gives
	 * category 2. Attributes and content are filled only when the helper returns a record.
	 */
	NSField createComplexType(String name, WmComplexType wmct, byte role, String xmlns)
	{
		NSField result = null;
		boolean hasAttributes = wmct.attributes().hasMoreElements();

		boolean mixed = false;
		int category;

		Model m = wmct.getContentModel();

		if (m instanceof Mixed)
		{
			m = ((Mixed)m).first();
			mixed = true;
		}

		int type = m.getType();
		
		// map the content model type to the record category
		if (type == 1)
			category = 1;
		else if (type == 7)
			category = (wmct.hasSimpleType() || mixed) ? 1 : 0;  
		else
			category = mixed ? 3 : 2;
		
		result = _helper.createTypeStructure(name, hasAttributes, category, role);

		if (result instanceof NSRecord)
			populateComplexType((NSRecord) result, wmct, xmlns);

		result.setXmlNamespaceFromString(xmlns);
		return result;
	}
	
	/**
	 * A simple type is cloned into a plain element, and a failed clone leaves the element without
	 * a content type. A reference to anyType in any of the three schema namespaces becomes an
	 * any-type field. Other type references point to the type's name under the types folder, an
	 * inline complex type is built here with role 1, and anything else raises NSException.
	 */
	NSField createElement(String name, ContentType ct, String xmlns) throws NSException
	{
		NSField result = null;
		
		if (ct instanceof SimpleType)
		{
			result = _helper.createSimpleElement(name, xmlns);
			
			try
			{
				SimpleType st = SimpleTypeUtil.cloneSmartly(_ns, (SimpleType)ct, _schemaDomain);
				
				result.setContentType(st);
			}
			catch (Exception e) {}
		}
		else if (ct instanceof ComplexType )
		{
			if (ct instanceof WmComplexTypeRef)
			{
				QName q = ((WmComplexTypeRef)ct).getQName();
				
				if (q.getNCName().equals("anyType") && 
					(q.getNamespace().equals("http://www.w3.org/2001/XMLSchema") ||
					 q.getNamespace().equals("http://www.w3.org/2000/10/XMLSchema") ||
					 q.getNamespace().equals("http://www.w3.org/2000/08/XMLSchema")))
				{
					result = _helper.createAnyType(name);
					result.setXmlNamespaceFromString(xmlns);
				}
				else
				{
					((WmComplexTypeRef)ct).getName();

					NSName target = getTypeNSName(q.getNamespace(), q.getNCName());
					
					result = _helper.createElementComplexTypeRef(name, target, xmlns);
				}
			}
			else if (ct instanceof WmComplexType)
			{
				WmComplexType wmct = (WmComplexType) ct;
				result = createComplexType(name, wmct, (byte) 1, xmlns);
			}

		}
		else
			throw new NSException("invalid content type");
			
		result.setXmlNamespaceFromString(xmlns);
		return result;
	}
	
	/**
	 * Attributes are added before the content model. An Empty model stops here, after mixed text
	 * has been flagged.
	 */
	void populateComplexType(NSRecord rec, WmComplexType comType, String xmlns)
	{
		populateLocalAttributes(rec, comType, xmlns);
		NSRecord modelRec = _helper.getXmlModel(rec);

		Model model = comType.getContentModel();
		if (model instanceof Mixed)
		{
			rec.setMixedText(true);
			model = ((Mixed)model).first();
		}

		if (model instanceof Empty)
			return;

		// Unless the model record has model type 6, a model that does not occur exactly once gets
		// a group record in between that carries its bounds. Example: minOccurs 0 and maxOccurs 1
		// give a group with min 0 and max 1, and the children go into that group.
		if (rec.modelType() != 6)
		{
			if (model.getMaxOccurs() != 1 || model.getMinOccurs() != 1)
			{
				modelRec.setModelType(1);
				NSRecord g = _helper.createGroupRecord();
				g.setMax(model.getMaxOccurs());
				g.setMin(model.getMinOccurs());
				modelRec.addField(g);
				modelRec = g;
			}
		}
		else
		{
			modelRec.setMax(model.getMaxOccurs());
			modelRec.setMin(model.getMinOccurs());
		}
		
		populateComplexModel(modelRec, (ComplexModel) model, comType, xmlns);
	}
	
	/**
	 * Attribute references and local attributes are counted only when the helper accepts them;
	 * any-attribute wildcards are added directly to the record and are not counted. With a count
	 * of zero, the attribute record is removed. Otherwise its min is 1 when at least one attribute
	 * is required, else 0.
	 */
	void populateLocalAttributes(NSRecord ctRecord, WmComplexType comType, String xmlns)
	{
		Enumeration ats = comType.attributes();

		boolean outcome;
		int added = 0;
		int required = 0;

		while (ats.hasMoreElements())
		{
			Object o = ats.nextElement(); 
			
			if (o instanceof WmAttributeRef)
			{
				WmAttributeRef ar = (WmAttributeRef) o;
				
				NSName target = getAttributeNSName(ar.getQName().getNamespace(), ar.getName());
				NSFieldRef fr = _helper.createAttributeRef(ar.getName(), target);
				
				if (ar.isRequired())
				{
					fr.setMin(1);
					required ++;
				}
				else 
					fr.setMin(0);
				
				outcome = _helper.addAttribute(ctRecord, fr);
				if (outcome)
					added++;
			}
			else if (o instanceof AnyAttribute)
			{
				NSField f = _helper.createAnyAttribute();
				setAnyInfo(f, ((AnyAttribute)o).getModel());
				ctRecord.addField(f);
			}
			else
			{
				WmAttribute attr = (WmAttribute) o;
				NSField f = _helper.createAttribute(attr.getName(), attr.getQName().getNamespace());
				populateAttributeType(f, attr.getType());
				if (attr.isRequired())
				{
					f.setMin(1);
					required ++;
				}
				else 
					f.setMin(0);
				outcome = _helper.addAttribute(ctRecord, f);
				if (outcome)
					added++;
			}
		}
		
		if (added == 0)
			_helper.removeAttributeRecord(ctRecord);
		else
		{
			NSRecord atts = _helper.getAttributes(ctRecord);
			atts.setMin( required > 0 ? 1 : 0);
		}
	}
	
	// CONTENT MODEL
	void populateComplexModel( NSRecord modelRec, ComplexModel model, WmComplexType comType, String xmlns)
	{
		int mod = model.getType();			

		switch (mod)
		{
			case 2:
				modelRec.setModelType(1);
				break;

			case 3:
				modelRec.setModelType(2);			
				break;

			case 5:
				modelRec.setModelType(3);
				break;

			default:
				break;
		}

		int groupId = 0;
		int subsId = 0;
		Enumeration en = model.children();
		
		while (en.hasMoreElements())
		{
			Object o = en.nextElement(); 
			
			Model ch = (Model) o;

			if (o instanceof SimpleModel)
			{
				QName qn = ch.getSymbol();

				WmElement e = comType.getElement(qn);
				// A reference to a global element points to that element's name under the elements
				// folder and is named by the QName string.
				if (e instanceof WmElementRef)
				{

					ContentType ct = e.getType();

					NSField f = null;
					String subs = subsBy.get(qn);
					
					if (subs == null)
					{
						if (ct instanceof SimpleType)
							f = _helper.createSimpleElementRef(qn.toString(), 
									getElementNSName(e.getQName().getNamespace(), e.getName()));
						else
							f = _helper.createComplexElementRef(qn.toString(), 
									getElementNSName(e.getQName().getNamespace(), e.getName()));
					}
					else  // element with substitutes is referenced as a complex record
					{
						f = _helper.createComplexElementRef(qn.toString(), 
								getElementNSName(e.getQName().getNamespace(), e.getName()));
					}

					f.setMax(ch.getMaxOccurs());
					f.setMin(ch.getMinOccurs());
					
					modelRec.addField(f);
				}
				else	// local element
				{
					// A local element takes the namespace of the model symbol. Any exception is
					// only printed, and no error is recorded.
					try
					{
						NSField f = createElement(ch.getSymbol().getNCName(), e.getType(), ch.getSymbol().getNamespace());

						f.setMax(ch.getMaxOccurs());
						f.setMin(ch.getMinOccurs());
						
						modelRec.addField(f);
						f.setNillable(e.isNullable()); 
						
						if (e.getDefaultValue() != null)
							f.setSchemaDefaultValue(e.getDefaultValue());
						
						if (e.getFixedValue() != null)
							f.setSchemaFixedValue(e.getFixedValue());
					}
					catch (Exception ex) 
					{	
						System.out.println("** badness *** fix me *** ");
					}
				}
			}
			else if (o instanceof Any)
			{
				NSRecord rec = _helper.createAnyElement();
				rec.setMax(ch.getMaxOccurs());
				rec.setMin(ch.getMinOccurs());
				setAnyInfo(rec, (Any)o);
				modelRec.addField(rec);
			}
			else if (o instanceof ComplexModel)
			{
				// Pre-increment names nested groups "-1", "-2" and so on. Numbering restarts in
				// each recursive call, so groups at different depths can share a name.
				NSField f = _helper.createGroupRecord("-" + ++groupId);
				f.setMax(ch.getMaxOccurs());
				f.setMin(ch.getMinOccurs());
				populateComplexModel((NSRecord)f, (ComplexModel)o, comType, xmlns);
				modelRec.addField(f);
			}
		}		
	}
		
	/**
	 * Example: "item#urn:x" gives namespace "urn:x" and local name "item"; "item#null" gives a
	 * null namespace; a string with no '#', or with '#' first, is used whole as the local name
	 * with a null namespace. The first schema whose target namespace matches decides the result,
	 * even when its getElement returns null.
	 */
	WmElement findElement(String name)
	{
		// name is in the form of name#ns // could be, name, name#null
		String ncname = null;
		String nsuri = null;
		
		int i = name.indexOf("#");
		if (i > 0)
		{
			nsuri = name.substring(i + 1);
			if ( nsuri.equals("null")) nsuri = null;
			ncname = name.substring(0, i);
		}
		else
			ncname = name;

		NSSchema[] candidates = _schemas;
		for (Schema s: candidates
			)
		{
			// compare the given name (+ ns) to the schema's name (+ns)
			String tns = s.getTargetNamespace();

			if ( tns != null )
				{ if (tns.equals(nsuri)) return s.getElement(ncname); }
			else if (nsuri == null)
				return s.getElement(ncname);
		}

		return null;
	}
	
	/**
	 * Splits the same "name#ns" text as findElement, but keeps the text after '#' exactly as it
	 * is.
	 */
	QName stringToQName(String s)
	{
		String ncname = null;
		String nsuri = null;
				
		int i = s.indexOf("#");
		if (i > 0)
		{
			nsuri = s.substring(i + 1);
			ncname = s.substring(0, i);
		}
		else
		{
			ncname = s;
		}
		
		return QName.create( nsuri, ncname );
	}
	
	/**
	 * A null type leaves the field unchanged. Otherwise the type is cast to SimpleType and cloned,
	 * and a failure is only printed.
	 */
	void populateAttributeType(NSField f, ContentType ct)
	{
		if (ct != null)
		{
			try {
		
				SimpleType st = SimpleTypeUtil.cloneSmartly(_ns, (SimpleType)ct, _schemaDomain);
				f.setContentType(st);
			}
			catch (Exception e) {
				System.out.println("*** whoa *** hit the dirt; something nasty is going down ***");
			}
		}
	}

 
	String getCleanXmlNs(String in)
	{
		if (in == null) return NOXMLNS;
		if (in.isEmpty()) return NOXMLNS;
		String out = cleanXmlNs.get(in);
		if (out != null)
			return out;
		else
			out = pattern.matcher(in).replaceAll("_");

		cleanXmlNs.put(in, out);
		return out;
	}
	
	/**
	 * Applies the same replacement without the cache or the noNamespace mapping, and compiles its
	 * pattern on each call.
	 */
	public  static String getSafeXmlNs(String in)
	{
		Pattern localPat = Pattern.compile("[^A-Za-z0-9_]");  
		return localPat.matcher(in).replaceAll("_");
	}
	
	/**
	 * Example: with ifcName "my.ifc" and namespace "urn:a", the path is
	 * "my.ifc.urn_a.complexTypes".
	 */
	public String getTypesPath(String xmlns)
	{
		String cleanXmlns = getCleanXmlNs(xmlns);
		return _ifcName + "." + cleanXmlns + "." + TYPES_FOLDER;
	}

	public NSName getTypeNSName(String xmlns, String name)
	{
		return NSName.create(getTypesPath(xmlns), name);
	}
	
	public String getAttributesPath(String xmlns)
	{
		String cleanXmlns = getCleanXmlNs(xmlns);
		return _ifcName + "." + cleanXmlns + "." + ATTRIBUTES_FOLDER;
	}
	
	public NSName getAttributeNSName(String xmlns, String name)
	{
		return NSName.create(getAttributesPath(xmlns), name);	
	}
	
	public String getElementsPath(String xmlns)
	{
		String cleanXmlns = getCleanXmlNs(xmlns);
		return _ifcName + "." + cleanXmlns + "." + ELEMENTS_FOLDER;
	}

	/**
	 * Unlike the other paths, this one has no folder segment, so root wrappers sit beside the
	 * three folders.
	 */
	public String getRootsPath(String xmlns)
	{
		String cleanXmlns = getCleanXmlNs(xmlns);
		return _ifcName + "." + cleanXmlns;
	}

	public NSName getElementNSName(String xmlns, String name)
	{
		return NSName.create(getElementsPath(xmlns), name);
	}
	
	public NSName getRootNSName(String xmlns, String name)
	{
		return NSName.create(getRootsPath(xmlns), name);
	}

	/**
	 * The array lists types, then elements, then attributes, then roots, and each item is assigned
	 * to _pkg. Within each group, the order follows HashMap iteration, not schema order.
	 */
	public NSField[] getItems() 
	{
		// _types, _elements, _attributes, _roots
		int typeNum = _types.size();
		int attrNum = _attributes.size();
		int fieldNum = _elements.size();
		int rootNum = _roots.size();

		NSField[] list = new NSField[typeNum + attrNum + fieldNum + rootNum];
		int index = 0;

		for (java.util.Iterator<NSField> tIter = _types.values().iterator();tIter.hasNext();) 
		{
			list[index] = tIter.next();
			list[index++].setPackage(_pkg);
		}

		for (java.util.Iterator<NSField> eIter = _elements.values().iterator();eIter.hasNext();) 
		{
			list[index] = eIter.next();
			list[index++].setPackage(_pkg);
		}

		for (java.util.Iterator<NSField> aIter = _attributes.values().iterator();aIter.hasNext();) 
		{
			list[index] = aIter.next();
			list[index++].setPackage(_pkg);
		}

		for (java.util.Iterator<NSField> rIter = _roots.values().iterator();rIter.hasNext();) 
		{
			list[index] = rIter.next();
			list[index++].setPackage(_pkg);
		}

		return list;
	}
	
	/**
	 * Registers each item, using registerRecord for records and registerField otherwise. A false
	 * result is recorded as a CONV-002 duplicate error, and exceptions become CONV-003 errors; in
	 * both cases the loop continues.
	 */
	private final void formalize(Namespace ns, NSField[] itemArray, String originURI)
	{
		int i = 0;
		ArrayList<NSField> list = new ArrayList<NSField>();
		boolean cleanup = false;
		
		while(i < itemArray.length)
		{
			try
			{
				boolean successful = false;
				
				if (itemArray[i] instanceof NSRecord)
				{
					successful = ns.registerRecord((NSRecord)itemArray[i]);
					if (successful)
						list.add(itemArray[i]);
				}
				else if (itemArray[i] instanceof NSField)
				{
					successful = ns.registerField(itemArray[i]);
					
					if (successful)
						list.add(itemArray[i]);
				}
				else
					cleanup = true;

				if (!successful)
					addError("CONV-002", 
						new LocalizedMessage( 	ConverterMessageBundle.class,
												ConverterMessageBundle.MESSAGE_DUPLICATE_RECORD, 
												"", itemArray[i].getNSName().toString()));
				
				// cleanup is set only for an entry that is neither a record nor a field. The items
				// registered in the loop are then deleted below.
				if (cleanup) break;
			}
			catch (NSException nse)
			{
	 
				addError("CONV-003", new LocalizedMessage(
						ConverterMessageBundle.class,
						ConverterMessageBundle.MESSAGE_ANGRY_SERVER,
						"", nse.getLocalizedMessage(_locale)));
			}
			catch (Throwable t)
			{
				addError("CONV-003", new LocalizedMessage(
						ConverterMessageBundle.class,
						ConverterMessageBundle.MESSAGE_ANGRY_SERVER,
						"", t.getLocalizedMessage()));
			}
			i++;
		}
		
		if (cleanup)
		{
			for (java.util.Iterator<NSField> iter = list.iterator(); iter.hasNext();)
			{
				NSField rec = iter.next();
				try
				{
					ns.deleteNode(rec);
				}
				catch (NSException nse)
				{
					addError("CONV-003", new LocalizedMessage(
							ConverterMessageBundle.class,
							ConverterMessageBundle.MESSAGE_ANGRY_SERVER,
							"", nse.getLocalizedMessage(_locale)));
				}
			}
		}
	}

	/**
	 * Removes every compiled schema node and ignores deletion failures. A null array does nothing.
	 */
	private static final void delete(Namespace ns, NSSchema[] schemaArray)
	{
		if (schemaArray == null) return;
		
		for (int i = 0; i < schemaArray.length; i++)
		{
			try
			{
				ns.deleteNode(schemaArray[i]);
			}
			catch (NSException e) {}
		}
	}

	public void addError(final String errorCode, final String errorMessage)
	{
		Object[][] o = new Object[][] { { "errorCode", errorCode }, { "errorMessage", errorMessage }};
		Values error = new Values(o);
		_errors.addElement(error);
	}
	
	/**
	 * The message is rendered in _locale when it is added, so later locale changes do not affect
	 * it.
	 */
	public void addError(final String errorCode, final LocalizedMessage errorMessage)
	{
		Object[][] o = new Object[][] { { "errorCode", errorCode }, { "errorMessage", errorMessage.getLocalizedMessage(_locale) }};
		Values error = new Values(o);
		_errors.addElement(error);
	}	

	public void addWarning(final String errorCode, final LocalizedMessage errorMessage)
	{
		Object[][] o = new Object[][] { { "errorCode", errorCode }, { "errorMessage", errorMessage.getLocalizedMessage(_locale) }};
		Values error = new Values(o);
		_warnings.addElement(error);
	}	
	
	/**
	 * Returns null rather than an empty array when there are no errors; Convert depends on this to
	 * set isSuccessful.
	 */
	public IData[] getErrors()
	{
		if (_errors.isEmpty())	return null;	
	
		IData[] idataArray = new IData[ _errors.size()];
		_errors.copyInto(idataArray);
		return idataArray;
	}
	
	public IData[] getWarnings()
	{
		if (_warnings.isEmpty())	return null;	
	
		IData[] idataArray = new IData[ _warnings.size()];
		_warnings.copyInto(idataArray);
		return idataArray;
	}
		
	public boolean isSuccessful()
	{
		return _errors.isEmpty();
	}	

	/**
	 * The qualifier maps 0 to mode 1, 1 to 2 and 2 to 3, and any other value leaves mode 0. Each
	 * URI is followed by a space, and the list is then prefixed with one. Example: URIs a and b
	 * give " a b ", in set iteration order; an empty set gives null.
	 */
	public void setAnyInfo(NSField f, Any any)
	{
		byte anyMode = 0;
		
		f.setProcess((byte)any.getProcessContents());
		int q = any.getQualifier();

		// map the wildcard qualifier to the field's any mode
		if (q == 0)
			anyMode = 1;
		else if (q == 1)
			anyMode = 2;
		else if (q == 2)
			anyMode = 3;
		
		HashSet uris = any.getURIs();
		String list = null;
		
		if ( uris != null)
		{
			Iterator i = uris.iterator();
			
			list = "";
			while (i.hasNext())
				list += i.next() + " ";

			if (list.length() > 0)
				list = " " + list;
			else
				list = null;
		}
		
		f.setAnyMode(anyMode);
		f.setAnyURIList(list);
	}	
}
