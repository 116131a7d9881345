package com.wm.util.coder;

import com.wm.data.IData;

/**
 * An object that can be written as an IData and restored from one.
 */
public interface IDataCodable {

	IData getIData();

	void setIData(IData data);
}
