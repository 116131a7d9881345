package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * A content particle naming an element.
 */
public class ContentParticleName extends ContentParticle
{
	Name _name;

	public ContentParticleName(Name name)
	{
		_name = name;
	}

	public int getType()
	{
		return NAME;
	}

	/**
	 * Returns the element name as written, with its prefix if it has one.
	 */
	public Name getName()
	{
		return _name;
	}

	public Name getNSPrefix()
	{
		return DocumentTreeBuilder.prefixOf(_name.toString());
	}

	public Name getLocalName()
	{
		return DocumentTreeBuilder.localOf(_name.toString());
	}
}
