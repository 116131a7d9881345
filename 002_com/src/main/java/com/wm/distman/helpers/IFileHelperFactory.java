/*
 * Declares one factory method returning an IFileHelper for a given File.
 */
package com.wm.distman.helpers;

import java.io.File;

public interface IFileHelperFactory {

	public IFileHelper createFileHelper(File file);
}
