package com.zallador.installer.updatemanager;

import java.io.File;

/**
 * Result of the Update Manager download: whether Update Manager is ready, and the bootstrapper
 * archives (the one for this platform and, when writing an image for another platform, the one for the image).
 */
public class DownloadUMResult {

	public boolean exitcode;

	public File bootstrapperFile;

	public File bootstrapperForImage;
}
