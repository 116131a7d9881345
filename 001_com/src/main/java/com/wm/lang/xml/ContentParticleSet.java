package com.wm.lang.xml;

import java.util.Vector;

/**
 * A sequence (a,b) or choice (a|b) of content particles.
 */
public class ContentParticleSet extends ContentParticle
{
	int _type;
	Vector _children;

	public ContentParticleSet(int type, Vector children)
	{
		_type = type;
		_children = children;
	}

	public int getType()
	{
		return _type;
	}

	public Vector getChildren()
	{
		return _children;
	}
}
