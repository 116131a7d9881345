package com.wm.data;

/**
 * An object that can be turned into an {@link IData} and restored from one.
 */
public interface IDataPortable {

	/**
	 * The object's state as an IData, in the form setFromData reads back.
	 */
	IData getAsData();

	void setFromData(IData data);
}
