/*
 * Holds IData documents as IDataMap wrappers in an ArrayList; a null array gives an empty list,
 * and toIDataArray unwraps each element back in list order.
 */
package com.zallador.util;

import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

/**
 * Array of IData items wrapped in IDataMaps.
 */
public class IDataArray extends ArrayList<IDataMap> {

	public IDataArray() {
	}

	public IDataArray(IData[] ary) {
		if (ary != null) {
			for (IData d : ary) {
				add(new IDataMap(d));
			}
		}
	}

	public IData[] toIDataArray() {
		List<IData> ary = new ArrayList<IData>();
		for (IDataMap dm : this) {
			ary.add(dm.getIData());
		}
		return ary.toArray(new IData[ary.size()]);
	}

}
