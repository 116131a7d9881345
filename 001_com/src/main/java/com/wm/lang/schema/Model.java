package com.wm.lang.schema;

import com.wm.util.QName;

/**
 * A particle of a content model: an element (1), a sequence (2), a choice (3),
 * a wildcard (4), an all group (5), empty content (7) or mixed content (8).
 * A model matches the names of an element's children, in order.
 */
public interface Model
{
	int SIMPLE= 1;
	int SEQUENCE= 2;
	int CHOICE= 3;
	int ANY= 4;
	int ALL= 5;
	int EMPTY= 7;
	int MIXED= 8;
	int UNBOUNDED= -1;

	/** The model of an element particle named <code>symbol</code>. */
	static Model create(QName symbol)
	{
		return new SimpleModel(symbol);
	}

	int getType();

	/** The element name of an element particle, else null. */
	QName getSymbol();

	int getMinOccurs();

	int getMaxOccurs();

	void setMinOccurs(int min);

	void setMaxOccurs(int max);

	/**
	 * Matches the names from <code>pos</code> on, ended by <code>QName.END</code>.
	 * Returns the position after the match, or -1; <code>far[0]</code> keeps the
	 * furthest position a name was matched up to.
	 */
	int match(QName[] names, int pos, int[] far);

	/** The occurrence bounds shared by the particles. */
	abstract class Base implements Model
	{
		int _min= 1;
		int _max= 1;

		public QName getSymbol()
		{
			return null;
		}

		public int getMinOccurs()
		{
			return _min;
		}

		public int getMaxOccurs()
		{
			return _max;
		}

		public void setMinOccurs(int min)
		{
			_min= min;
		}

		public void setMaxOccurs(int max)
		{
			_max= max;
		}

		public int match(QName[] names, int pos, int[] far)
		{
			int n= 0;
			int p= pos;
			while(_max<0 || n<_max)
			{
				int q= matchOnce(names, p, far);
				if(q<0) break;
				n++;
				if(q==p)
				{
					n= Math.max(n, _min);
					break;
				}
				p= q;
			}
			return (n>=_min)?(p):(-1);
		}

		/** One occurrence of the particle. */
		abstract int matchOnce(QName[] names, int pos, int[] far);

		static QName nameAt(QName[] names, int pos)
		{
			QName n= names[pos];
			return (n instanceof QNamePacket)?(((QNamePacket)n).getQName()):(n);
		}
	}
}
