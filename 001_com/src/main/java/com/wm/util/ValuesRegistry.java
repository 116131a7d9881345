/*
 * Mirrors a Values table in an XML file: the constructor loads the file's elements when it exists,
 * and each *WithWrite call changes the table, then rewrites the whole file through XMLCoder.
 */
package com.wm.util;

import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.IOException;

/**
 * A Values table kept in an XML file: loaded when created, written back by
 * the *WithWrite methods.
 */
public class ValuesRegistry extends Values {
	private static final long serialVersionUID = 1L;

	final File file;

	public ValuesRegistry(File file) throws ServerException {
		this.file = file;
		if (file.exists()) {
			try {
				Values v = new XMLCoder(true).readFromFile(file);
				// Loaded elements go into this table itself, so a missing file leaves it empty.
				items.addAll(v.items);
			} catch (IOException e) {
				throw new ServerException(e);
			}
		}
	}

	public synchronized void putWithWrite(String key, Object value) {
		put(key, value);
		try {
			// The table change is already made, so it stays in memory even when the write fails
			// and surfaces as a RuntimeException.
			write();
		} catch (ServerException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized void removeWithWrite(String key) throws ServerException {
		remove(key);
		write();
	}

	void write() throws ServerException {
		try {
			new XMLCoder(true).writeToFile(file, this);
		} catch (IOException e) {
			throw new ServerException(e);
		}
	}
}
