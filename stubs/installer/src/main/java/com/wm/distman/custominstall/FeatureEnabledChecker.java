/*
 * Stand-in for the server-delivered feature checker com.wm.distman.custominstall.FeatureEnabledChecker,
 * which the client asks (InstallerAccess.isServerFeatureEnabled) about the features it does not know itself.
 * It answers from the features the installer server announces in install.prop, the comma list
 * <suite>/<version>/props/serverFeatures; without one (no server, an uninstall) every feature is off.
 * The client's InstallerAccess is held in DistMan, out of reach of the delivered classes but by reflection.
 */
package com.wm.distman.custominstall;

import java.lang.reflect.Field;
import java.util.Arrays;

import com.wm.distman.install.DistMan;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.InstallerAccess;
import com.wm.distman.install.InstallerProductProps;

public class FeatureEnabledChecker {

	public static boolean isServerFeatureEnabled(Object feature) throws ReflectiveOperationException {
		Field field = DistMan.class.getDeclaredField("installerAccess");
		field.setAccessible(true);
		InstallerAccess installerAccess = (InstallerAccess) field.get(null);
		InstallerProductProps ipp = installerAccess == null ? null : installerAccess.getInstallerProductProps();
		if (ipp == null) return false;
		String[] features = DistManUtils.scalarToArray(ipp.getProp(installerAccess.getInstallVar("distman/install/suite") + "/"
			+ installerAccess.getInstallVar("distman/install/version"), "serverFeatures"));
		return features != null && Arrays.asList(features).contains(feature);
	}
}
