package com.wm.lang.schema;

import com.wm.util.QName;

/**
 * Mixed content: text allowed between the children its model matches.
 */
public class Mixed extends Model.Base
{
	Model _model;

	public Mixed(Model model)
	{
		_model= model;
	}

	public int getType()
	{
		return MIXED;
	}

	/** The model of the child elements. */
	public Model first()
	{
		return _model;
	}

	int matchOnce(QName[] names, int pos, int[] far)
	{
		return _model.match(names, pos, far);
	}
}
