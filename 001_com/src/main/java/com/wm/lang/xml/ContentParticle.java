package com.wm.lang.xml;

import com.wm.util.Name;

import java.util.Vector;

/**
 * A particle of an element's content model in a DTD: an element name or a
 * sequence or choice of particles, with how often it may occur.
 */
public abstract class ContentParticle
{
	public static final int NAME = 0;
	public static final int SEQUENCE = 1;
	public static final int CHOICE = 2;

	int _minOccurs = 1;
	int _maxOccurs = 1;

	/**
	 * Returns NAME, SEQUENCE or CHOICE.
	 */
	public abstract int getType();

	public int getMinOccurs()
	{
		return _minOccurs;
	}

	/**
	 * Returns the maximum number of occurrences, -1 for unbounded.
	 */
	public int getMaxOccurs()
	{
		return _maxOccurs;
	}

	/**
	 * Parses the particle starting at pos[0] of a content model written without blanks.
	 */
	static ContentParticle parse(String model, int[] pos) throws WMDocumentException
	{
		int len = model.length();
		ContentParticle cp;
		if (pos[0] >= len)
			throw ElementDef.badModel(model);
		if (model.charAt(pos[0]) == '(')
		{
			pos[0]++;
			Vector children = new Vector();
			char sep = 0;
			while (true)
			{
				children.addElement(parse(model, pos));
				if (pos[0] >= len)
					throw ElementDef.badModel(model);
				char c = model.charAt(pos[0]++);
				if (c == ')')
					break;
				if ((c != ',' && c != '|') || (sep != 0 && c != sep))
					throw ElementDef.badModel(model);
				sep = c;
			}
			cp = new ContentParticleSet(sep == '|' ? CHOICE : SEQUENCE, children);
		}
		else
		{
			int start = pos[0];
			while (pos[0] < len && ",|()?*+".indexOf(model.charAt(pos[0])) < 0)
				pos[0]++;
			if (start == pos[0])
				throw ElementDef.badModel(model);
			cp = new ContentParticleName(Name.create(model.substring(start, pos[0])));
		}
		if (pos[0] < len && "?*+".indexOf(model.charAt(pos[0])) >= 0)
		{
			char c = model.charAt(pos[0]++);
			cp._minOccurs = (c == '+') ? 1 : 0;
			cp._maxOccurs = (c == '?') ? 1 : -1;
		}
		return cp;
	}
}
