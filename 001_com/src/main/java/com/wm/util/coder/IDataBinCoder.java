package com.wm.util.coder;

import com.wm.data.IData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads IData documents from their binary (Java serialized) form. Only the classes a document
 * is made of (com.wm types, the values of java.lang, java.util and java.math, and arrays of them) are read.
 */
public class IDataBinCoder {

	private static final String DOCUMENT_CLASS = "(com\\.wm\\.[\\w.$]+|java\\.(lang|util|math)\\.[\\w$]+)";
	private static final String DOCUMENT_CLASSES = DOCUMENT_CLASS + "|\\[+([BCDFIJSZ]|L" + DOCUMENT_CLASS + ";)";

	public IData decode(InputStream in) throws IOException {
		try {
			return (IData) new ObjectInputStream(in) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!desc.getName().matches(DOCUMENT_CLASSES))
						throw new InvalidClassException(desc.getName(), "not a document class");
					return super.resolveClass(desc);
				}
			}.readObject();
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new IOException(e);
		}
	}
}
