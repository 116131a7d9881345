package com.wm.distman.install;

import java.io.File;
import java.util.ResourceBundle;

/**
 * What the install image reader and writer share: the messages and the
 * checks of the image file name that hold for both.
 */
public class InstallImageCommon {

	/**
	 * @return an error message if imageFile cannot be an install image,
	 *   null if it can
	 */
	public String testImage(File imageFile) {
		if (imageFile.isDirectory())
			return msg("InstallImageCommon.imageIsDirectory", imageFile.getPath());
		return null;
	}

	protected ResourceBundle bundle() {
		if (DistManUtils.resourceBundle == null && DistMan.installerAccess != null)
			return DistMan.installerAccess.getClientResourceBundle();
		return DistManUtils.resourceBundle;
	}

	public String msg(String key, String arg1) {
		return DistManUtils.msg(bundle(), key, arg1);
	}

	public String msg(String key, String arg1, String arg2) {
		return DistManUtils.msg(bundle(), key, arg1, arg2);
	}

	public String msg(String key, String arg1, String arg2, String arg3) {
		return DistManUtils.msg(bundle(), key, arg1, arg2, arg3);
	}
}
