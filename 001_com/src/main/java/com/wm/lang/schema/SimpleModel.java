package com.wm.lang.schema;

import com.wm.util.QName;

/**
 * An element particle: the element named by its symbol, between its minimum
 * and maximum number of times.
 */
public class SimpleModel extends Model.Base
{
	QName _symbol;

	public SimpleModel(QName symbol)
	{
		_symbol= symbol;
	}

	public int getType()
	{
		return SIMPLE;
	}

	public QName getSymbol()
	{
		return _symbol;
	}

	int matchOnce(QName[] names, int pos, int[] far)
	{
		if(names[pos]==QName.END || !_symbol.equals(nameAt(names, pos))) return -1;
		far[0]= Math.max(far[0], pos+1);
		return pos+1;
	}
}
