package com.wm.lang.xml;

import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.util.Name;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The declaration of an element in a DTD: its content and its attributes.
 */
public class ElementDef
{
	public static final int CONTENT_EMPTY = 0;
	public static final int CONTENT_ANY = 1;
	public static final int CONTENT_MIXED = 2;
	public static final int CONTENT_CHILDREN = 3;

	Name _prefix;
	Name _localName;
	int _contentType;
	ContentParticle _particle;
	Vector _attributeDefs;
	boolean _declared;

	ElementDef(String name)
	{
		_prefix = DocumentTreeBuilder.prefixOf(name);
		_localName = DocumentTreeBuilder.localOf(name);
	}

	public Name getNSPrefix()
	{
		return _prefix;
	}

	public Name getLocalName()
	{
		return _localName;
	}

	/**
	 * Returns CONTENT_EMPTY, CONTENT_ANY, CONTENT_MIXED or CONTENT_CHILDREN.
	 */
	public int getContentType()
	{
		return _contentType;
	}

	/**
	 * Returns the content model: null for EMPTY, ANY and (#PCDATA); for mixed
	 * content, the choice of the element names allowed among the text.
	 */
	public ContentParticle getContentParticle()
	{
		return _particle;
	}

	/**
	 * Returns the attribute declarations, or null when there are none.
	 */
	public Enumeration getAttributeDefs()
	{
		return (_attributeDefs == null) ? null : _attributeDefs.elements();
	}

	void addAttributeDef(AttributeDef def)
	{
		if (_attributeDefs == null)
			_attributeDefs = new Vector();
		for (int i = 0; i < _attributeDefs.size(); i++)
		{
			AttributeDef a = (AttributeDef) _attributeDefs.elementAt(i);
			if (a.getLocalName().equals(def.getLocalName()) && ElementNodeBase.same(a.getNSPrefix(), def.getNSPrefix()))
				return; // the first declaration of an attribute is binding
		}
		_attributeDefs.addElement(def);
	}

	void setContentModel(String model) throws WMDocumentException
	{
		model = model.replaceAll("\\s", "");
		_particle = null;
		if (model.equals("EMPTY"))
			_contentType = CONTENT_EMPTY;
		else if (model.equals("ANY"))
			_contentType = CONTENT_ANY;
		else
		{
			int[] pos = { 0 };
			ContentParticle cp = ContentParticle.parse(model, pos);
			if (pos[0] != model.length() || !(cp instanceof ContentParticleSet))
				throw badModel(model);
			ContentParticleSet set = (ContentParticleSet) cp;
			Object first = set.getChildren().elementAt(0);
			if (first instanceof ContentParticleName && "#PCDATA".equals(((ContentParticleName) first).getName().toString()))
			{
				_contentType = CONTENT_MIXED;
				set.getChildren().removeElementAt(0);
				if (set.getChildren().size() > 0)
					_particle = set;
			}
			else
			{
				_contentType = CONTENT_CHILDREN;
				_particle = set;
			}
		}
	}

	static WMDocumentException badModel(String model)
	{
		return new WMDocumentException(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ANGRY_PARSER, null, "content model " + model);
	}
}
