/*
 * Each overload reads the bundle from DistMan.installerAccess at call time and forwards the key
 * and parameters to the matching DistManUtils.msg overload, so a bundle changed later is used at
 * once.
 */
package com.wm.distman.install;

/**
 * Superclass for client side helpers; gives them the messages of the
 * installer client resource bundle.
 */
public class GenericClientSide {

	/**
	 * DistMan.installerAccess must be non-null before any call here; unlike
	 * InstallImageCommon.bundle, nothing checks it first.
	 */
	public String msg (String key, String[] params) {
		return DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle (), key, params);
	}

	public String msg (String key) {
		return DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle (), key);
	}

	public String msg (String key, String param1) {
		return DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle (), key, param1);
	}

	public String msg (String key, String param1, String param2) {
		return DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle (), key, param1, param2);
	}

	public String msg (String key, String param1, String param2, String param3) {
		return DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle (), key, param1, param2, param3);
	}

}
