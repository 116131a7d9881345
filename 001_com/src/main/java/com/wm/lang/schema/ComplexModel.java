/*
 * Matches a group of particles against a run of element names by calling each child's match and
 * combining the results by group kind. The inherited match repeats this between the group's
 * occurrence bounds, and every child updates the shared far[0].
 */
package com.wm.lang.schema;

import com.wm.util.QName;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A model group: a sequence (2), a choice (3) or an all group (5) of particles.
 */
public class ComplexModel extends Model.Base
{
	int _type;
	Vector<Model> _children= new Vector<Model>();

	public ComplexModel(int type)
	{
		_type= type;
	}

	public int getType()
	{
		return _type;
	}

	public void addModel(Model model)
	{
		if(model!=null) _children.addElement(model);
	}

	public Enumeration children()
	{
		return _children.elements();
	}

	int matchOnce(QName[] names, int pos, int[] far)
	{
		int p= pos;
		if(_type==SEQUENCE)
		{
			// When a child fails, p becomes -1, which ends the loop and fails the whole sequence.
			for(int i= 0; i<_children.size() && p>=0; i++)
				p= _children.elementAt(i).match(names, p, far);
			return p;
		}
		if(_type==CHOICE)
		{
			boolean empty= false;
			for(Model m : _children)
			{
				int q= m.match(names, pos, far);
				// The first child that consumes names wins, and later alternatives are never
				// tried.
				if(q>pos) return q;
				empty|= (q==pos);
			}
			// If no child consumes anything, the choice matches empty when some child allowed
			// empty or there are no children; otherwise it fails.
			return (empty || _children.isEmpty())?(pos):(-1);
		}
		// all: each particle once at most, in any order
		boolean[] done= new boolean[_children.size()];
		// Passes repeat until one consumes nothing. For example, with all(a,b) over the names b,a:
		// pass one matches b (p=1), pass two matches a (p=2), pass three makes no progress, so the
		// result is 2.
		for(boolean progress= true; progress; )
		{
			progress= false;
			for(int i= 0; i<done.length; i++)
			{
				if(done[i]) continue;
				int q= _children.elementAt(i).match(names, p, far);
				if(q>p)
				{
					done[i]= true;
					p= q;
					progress= true;
				}
			}
		}
		for(int i= 0; i<done.length; i++)
			if(!done[i] && _children.elementAt(i).getMinOccurs()>0) return -1;
		return p;
	}
}
