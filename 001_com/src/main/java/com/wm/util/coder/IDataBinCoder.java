package com.wm.util.coder;

import com.wm.data.IData;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Reads IData documents from their binary (Java serialized) form.
 */
public class IDataBinCoder {

	public IData decode(InputStream in) throws IOException {
		try {
			return (IData) new ObjectInputStream(in).readObject();
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new IOException(e);
		}
	}
}
