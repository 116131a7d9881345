/*
 * Creates file helpers through the inherited generic creation and binds each one to a file before
 * handing it out.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.IFileHelper;
import com.wm.distman.helpers.IFileHelperFactory;

import java.io.File;

class FileHelperFactory extends GenericFactory implements IFileHelperFactory {

	FileHelperFactory() {
		implClassPath = "com.wm.distman.helpers.FileHelper";
	}

	public IFileHelper createFileHelper(File file) {
		IFileHelper fh = (IFileHelper) createGenericHelper(null, null);
		// A failed creation is logged and null is returned, so callers must check the result
		// before using it.
		if (fh == null) {
			DMLog.error(this, new String[] {"Cannot create FileHelper"});
			return null;
		}
		fh.setFile(file);
		return fh;
	}
}
