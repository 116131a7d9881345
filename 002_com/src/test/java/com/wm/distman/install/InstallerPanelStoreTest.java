/*
 * Checks how InstallerPanelStore maps panel type and stage names to numbers, and how it reads its
 * props and flags fields.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

public class InstallerPanelStoreTest {

	@Test
	public void parsesThePanelPropertiesOfInstallProp() {
		// Known type names map to fixed codes. An unknown name such as Wizard, like a null stage
		// name, gives 0, and stages() lists the codes 1 to 15 in order.
		assertEquals(1, InstallerPanelStore.stringToInstallerPanelType("InstallerWizardPanel"));
		assertEquals(4, InstallerPanelStore.stringToInstallerPanelType("InstallerProgressGroupPanel"));
		assertEquals(5, InstallerPanelStore.stringToInstallerPanelType("InstallerConditionPanel"));
		assertEquals(0, InstallerPanelStore.stringToInstallerPanelType("Wizard"));
		assertEquals(12, InstallerPanelStore.stringToInstallerPanelStage("FileCopy"));
		assertEquals(0, InstallerPanelStore.stringToInstallerPanelStage(null));
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, InstallerPanelStore.stages());
	}

	@Test
	public void keepsTheInstallersOwnPanelsAndReadsFlags() {
		InstallerPanelStore ips = new InstallerPanelStore();
		// Sets the package-visible fields directly. props 2 counts as static type and 0 does not,
		// and a flag matches only when it appears in the comma list.
		ips.props = 2;
		ips.flags = "CoreInstallerType,SkipInstallConsoleOptions";
		assertTrue(ips.isStaticType());
		assertTrue(ips.isFlagType("SkipInstallConsoleOptions"));
		assertFalse(ips.isFlagType("NoGoBackType"));
		ips.props = 0;
		assertFalse(ips.isStaticType());
	}
}
