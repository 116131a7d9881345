/*
 * Checks platform and list helpers: splitting package names into OS and encryption, matching
 * package platforms, splitting lists, and editing product flag strings.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlatformRulesTest {

	@Test
	public void packagesServeTheirOwnTheGenericAndTheAllPlatforms() {
		assertEquals("LNXAMD64", DistManUtils.pkgOS("Alpha-LNXAMD64-Domestic"));
		assertEquals("Domestic", DistManUtils.pkgEncryption("Alpha-LNXAMD64-Domestic"));
		// ALL matches any platform, and UNIX matches LNXAMD64 but not W64. W32 covers WNT, but LNX
		// does not cover LNXAMD64, and a null package OS matches nothing.
		assertTrue(DistManUtils.pkgSupported("ALL", "W64"));
		assertTrue(DistManUtils.pkgSupported("UNIX", "LNXAMD64"));
		assertFalse(DistManUtils.pkgSupported("UNIX", "W64"));
		assertTrue(DistManUtils.pkgSupported("W32", "WNT"));
		assertFalse(DistManUtils.pkgSupported("LNX", "LNXAMD64"));
		assertFalse(DistManUtils.pkgSupported("W64", "LNXAMD64"));
		assertFalse(DistManUtils.pkgSupported(null, "LNXAMD64"));
	}

	@Test
	public void listsWithATrailingCommaEndInAnEmptyValue() {
		// The trailing comma yields a third, empty element rather than being dropped.
		assertArrayEquals(new String[] { "Alpha", "Beta", "" }, DistManUtils.scalarToArray2("Alpha,Beta,"));
	}

	@Test
	public void productFlagsAreSetAndRemovedBesideBareFlags() {
		// A flag can be a name followed by its value. setVal replaces the value after the name,
		// and removeVal drops both the name and its value. A string without the name is returned
		// unchanged.
		assertEquals("CoreInstallerType,ExecuteOnDependency,true",
			InstallerProductFlags.setVal("CoreInstallerType,ExecuteOnDependency,false", "ExecuteOnDependency", "true"));
		assertEquals("CoreInstallerType", InstallerProductFlags.removeVal("ExecuteOnDependency,true,CoreInstallerType", "ExecuteOnDependency"));
		assertEquals("CoreInstallerType", InstallerProductFlags.removeVal("CoreInstallerType", "ExecuteOnDependency"));
	}
}
