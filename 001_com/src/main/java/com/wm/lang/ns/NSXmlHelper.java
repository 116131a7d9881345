package com.wm.lang.ns;

import com.wm.util.Name;

public class NSXmlHelper
{
	String _schemaDomain;
	String _doctypeDomain;
	Namespace _ns;
	String _originURI;


	/**
	 * The helper stamps every node it creates with the namespace, the two domain strings and the
	 * current origin URI, so nodes from one helper stay consistent.
	 */
	public NSXmlHelper(Namespace ns, String schemaDomain, String doctypeDomain)
	{
		_ns = ns;
		_schemaDomain = schemaDomain;
		_doctypeDomain = doctypeDomain;
	}

	/**
	 * This helper method creates the record structure for a type definition. If the type has attributes, the record
	 * is a type model record holding an attributes record and, depending on the structure, a simple content field or
	 * a group record. If structure == 3 the record is marked as having mixed content.
	 *
	 * Without attributes, a plain record is created; for simple content it gets a single simple field.
	 *
	 * @param name  the name used to register the type
	 * @param hasAttributes  whether an attributes record should be added
	 * @param structure  the content structure: 0 none, 1 simple, 2 or more group, 3 mixed
	 * @param role  the role set on the returned field
	 */
	public NSField createTypeStructure(String name, boolean hasAttributes, int structure, byte role)
	{
		NSField r = null; // always return NSField, because NSRecord is a NSField, we don't care what we return so long as role is correct

		if (hasAttributes)
		{
			NSRecord rec = new NSRecord(_ns, name, 0);
			setCommonProps(rec);
			// Model type 6 marks the wrapper shape that getXmlModel, getAttributes and
			// removeAttributeRecord look for; records without attributes never get it.
			rec.setModelType(6);
			if (structure == 3)
			{
				rec.setMixedText(true);
			}

			NSRecord child = new NSRecord(_ns, "*attributes", 0);
			setCommonProps(child);
			child.setRole((byte) 12);
			child.setModelType(7);
			rec.addField(child);

			if (structure == 0)
			{
				// done
				r = rec;
			}
			else if (structure == 1)
			{
				NSField body = createSimpleField();
				rec.addField(body);
				r = rec;
			}
			else if (structure >= 2)
			{
				// Structure 3 also takes this branch, so a mixed type with attributes gets both
				// the mixed flag and a group child.
				child = new NSRecord(_ns, "*group", 0);
				setCommonProps(child);
				child.setRole((byte) 7);
				rec.addField(child);
				r = rec;
			}
		}
		else
		{
			// no attributes, type with or without content
			NSRecord rec = new NSRecord(_ns, name, 0);
			setCommonProps(rec);
			// Without attributes, only structure 1 adds a child; structure 2 yields an empty plain
			// record and structure 3 only sets the mixed flag.
			if (structure == 1)
			{
				rec.setModelType(5);
				NSField body = new NSField(_ns, "*simple", 1, 0);
				body.setRole((byte) 8);
				setCommonProps(body);
				rec.addField(body);
			}
			else if (structure == 3)
			{
				rec.setMixedText(true);
			}
			r = rec;
		}
		r.setRole(role);
		return r;
	}

	/**
	 * Creates a group record
	 */
	public NSRecord createGroupRecord()
	{
		return createGroupRecord("");
	}

	public NSRecord createGroupRecord(String suffix)
	{
		NSRecord r = new NSRecord(_ns, "*group", 0);
		setCommonProps(r);
		r.setRole((byte) 7);
		return r;
	}

	/**
	 * Creates a group record that is not bound to a namespace.
	 */
	public static NSRecord createTempGroupRecord()
	{
		// Built without a helper instance, so setCommonProps is not applied: no domains, no origin
		// URI, and no modifiable or record-type settings.
		NSRecord r = new NSRecord(null, "*group", 0);
		r.setXml(true);
		r.setRole((byte) 7);
		return r;
	}

	public NSRecord getXmlModel(NSRecord rec)
	{
		if (!rec.isXml()) // if not xmlized record
		{
			return null;
		}
		// For a wrapper record the content model is the group child, not the record itself; any
		// other XML record is its own model.
		if (rec.modelType() == 6)
		{
			return (NSRecord)rec.getFieldByName("{1}*group");
		}
		return rec;

	}

	public NSRecord getAttributes(NSRecord rec)
	{
		if (!rec.isXml()) // if not xmlized record
		{
			return null;
		}
		// Only wrapper records carry an attributes child; every other record yields null here, and
		// so also in getAttributeFields, addAttribute and removeAttributeRecord.
		if (rec.modelType() != 6)
		{
			return null;
		}
		return (NSRecord)rec.getFieldByName("*attributes");
	}

	public NSField[] getAttributeFields(NSRecord rec)
	{
		NSRecord attribs = getAttributes(rec);
		if (attribs == null)
		{
			return null;
		}
		return attribs.getFields();
	}

	public boolean addAttribute(NSRecord rec, NSField attrib)
	{
		NSRecord attribs = getAttributes(rec);
		if (attribs == null)
		{
			return false;
		}
		NSField[] atrs = attribs.getFields();
		// References are compared by qualified name and plain fields by name; a reference and a
		// plain field are never compared, so both may coexist.
		for (NSField atr : atrs)
		{
			if (attrib instanceof NSFieldRef && atr instanceof NSFieldRef)
			{
				if (attrib.getQName().equals(atr.getQName()))
				{
					return false;
				}
			}
			else if (!(attrib instanceof NSFieldRef) && !(atr instanceof NSFieldRef))
			{
				if (attrib.getName().equals(atr.getName()))
				{
					// duplicate attribute name
					return false;
				}
			}
		}
		attribs.addField(attrib);
		return true;
	}

	/**
	 * Creates a field for an attribute.
	 */
	public NSField createAttribute(String name, String xmlNamespace)
	{
		NSField at = new NSField(_ns, name);
		setCommonProps(at);
		at.setXmlNamespace(Name.create(xmlNamespace));
		at.setAttribute(true);
		at.setRole((byte) 5);
		return at;
	}

	public NSField createAnyAttribute()
	{
		NSField at = new NSField(_ns, "*anyAttribute");
		setCommonProps(at);
		at.setAttribute(true);
		at.setRole(NSField.ROLE_ANYATTRIBUTE);
		return at;
	}

	public NSFieldRef createAttributeRef(String name, NSName targetName)
	{
		NSFieldRef at = new NSFieldRef(_ns, name, targetName, 0);
		at.setRole((byte) 6);
		setCommonProps(at);
		return at;
	}

	/**
	 * Creates a record modelling anyType.
	 *
	 * @param name
	 * @return a record representing the model
	 */
	public NSRecord createAnyType(String name)
	{
		// Structure 3 guarantees a group child, which getXmlModel returns as the parent for the
		// wildcard content below.
		NSRecord result = (NSRecord) createTypeStructure(name, true, 3, (byte) 1);
		NSRecord parent = getXmlModel(result);
		parent.setModelType(2);
		NSField any = createAnyElement();
		any.setMin(0);
		// Max -1 with min 0 allows zero or more wildcard elements.
		any.setMax(-1);
		any.setAnyMode((byte) 1);
		any.setProcess(NSField.PC_LAX);
		parent.addField(any);

		NSField simple = createSimpleField();
		simple.setMin(0);
		simple.setMax(1);
		parent.addField(simple);

		NSField anya = createAnyAttribute();
		anya.setAnyMode((byte) 1);
		// The attribute wildcard goes on the outer record, beside the attributes record rather
		// than inside it.
		result.addField(anya);

		return result;
	}

	public NSField createSimpleElementRef(String name, NSName targetName)
	{
		NSFieldRef fr = new NSFieldRef(_ns, name, targetName, 0);
		fr.setRole((byte) 2);
		setCommonProps(fr);
		return fr;
	}

	public NSField createSimpleElement(String name, String xmlns)
	{
		NSField f = new NSField(_ns, name, 1, 0);
		f.setRole((byte) 1);
		f.setXmlNamespaceFromString(xmlns);
		setCommonProps(f);
		return f;
	}

	public NSField createComplexElementRef(String name, NSName targetName)
	{
		NSRecordRef fr = new NSRecordRef(_ns, name, targetName, 0);
		fr.setRole((byte) 2);
		setCommonProps(fr);
		return fr;
	}

	/**
	 * Element with a complexType defined for it (always a recordRef)
	 */
	public NSField createElementComplexTypeRef(String name, NSName targetName, String xmlns)
	{
		NSRecordRef fr = new NSRecordRef(_ns, name, targetName, 0);
		fr.setRole((byte) 1);
		setCommonProps(fr);
		fr.setXmlNamespaceFromString(xmlns);
		return fr;
	}

	public NSRecord createAnyElement()
	{
		NSRecord rec = new NSRecord(_ns, "*any", 0);
		rec.setRole(NSField.ROLE_ANY);
		setCommonProps(rec);
		rec.setModelType(8);

		NSField name = new NSField(_ns, "*ncName", 1, 0);
		setCommonProps(name);
		name.setRole((byte) 13);
		rec.addField(name);

		name = new NSField(_ns, "*namespace", 1, 0);
		setCommonProps(name);
		name.setRole((byte) 13);
		rec.addField(name);

		NSField content = new NSField(_ns, "*content", 3, 0);
		setCommonProps(content);
		content.setRole((byte) 13);
		rec.addField(content);

		return rec;
	}

	public NSField createSimpleField()
	{
		NSField body = new NSField(_ns, "*simple", 1, 0);
		setCommonProps(body);
		body.setRole((byte) 8);
		return body;
	}

	public void removeAttributeRecord(NSRecord parent)
	{
		NSRecord atts = getAttributes(parent);
		if (atts != null)
		{
			parent.removeField(atts);
		}
	}

	public NSRecord createSubstitutionRecord(String suffix)
	{
		// The suffix is appended to the name as is, e.g. suffix "2" gives "*substitution2".
		NSRecord rec = new NSRecord(_ns, "*substitution" + suffix, 0);
		rec.setRole((byte) 11);
		rec.setModelType(2);
		setCommonProps(rec);
		return rec;
	}

	void setCommonProps(NSField f)
	{
		f.setDocTypeDomain(_doctypeDomain);
		f.setSchemaDomain(_schemaDomain);
		f.setXml(true);
		f.setNillable(false);
		if (f instanceof NSRecord)
		{
			((NSRecord)f).setModifiable(false);
			((NSRecord)f).setRecordType(2);
		}
		// The URI is read at call time, so setURI affects only nodes created after it.
		f.setOriginURI(_originURI);
	}

	public void setURI(String uri)
	{
		_originURI = uri;
	}

}
