package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class InstallImageReaderTest {

	private static File image(String... names) throws Exception {
		File f = File.createTempFile("image", ".zip");
		f.deleteOnExit();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f))) {
			for (String name : names) {
				zos.putNextEntry(new ZipEntry(name));
				zos.write(("data of " + name).getBytes("UTF-8"));
				zos.closeEntry();
			}
		}
		return f;
	}

	@Test
	public void readsAnImageAndTellsItsPlatform() throws Exception {
		InstallImageReader iir = new InstallImageReader(image("install.prop",
				"CustomInstall-LNXAMD64-Any.jar", "e2ei,11,WIR_11.0,IS,IS-W32-Domestic.zip",
				"e2ei,11,WIR_11.0,IS,IS-WNT-Domestic.zip", "e2ei,11,WIR_11.0,IS,Doc-ALL-Any.zip"));
		assertNull(iir.testImage(true, true, false));
		assertEquals("install.prop", iir.getOrderedContents().get(0));
		// the build modules name the platform: the one that can use all of them
		assertEquals("WNT", iir.getImagePlatform());
		assertTrue(iir.containsDomesticEncryptionBMs());
		assertFalse(iir.containsExportEncryptionBMs());
		try (InputStream is = iir.readEntry("install.prop"); Scanner s = new Scanner(is, "UTF-8")) {
			assertEquals("data of install.prop", s.nextLine());
		}
		assertEquals(20, iir.getImageEntrySize("install.prop"));
		assertNull(iir.getImageEntry("missing.jar"));
		iir.closeImage();
	}

	@Test
	public void refusesAZipWithoutInstallPropFirst() throws Exception {
		InstallImageReader iir = new InstallImageReader(image("readme.txt", "install.prop"));
		assertNotNull(iir.testImage(true, false, false));
		assertEquals(Arrays.asList("readme.txt", "install.prop"), iir.getOrderedContents());
		iir.closeImage();
	}

	@Test
	public void refusesAnImageOfAnotherPlatformAndTakesAPlatformIndependentOne() throws Exception {
		InstallerAccess ia = new InstallerAccess();
		DistMan.installerAccess = ia;
		ia.setCommandLineArgs(new CommandLineArgs(true, new String[] {"-fakePlatform", "LNXAMD64"}));
		InstallImageReader other = new InstallImageReader(image("install.prop", "e2ei,11,WIR_11.0,IS-W64-Domestic.zip"));
		assertEquals("W64", other.getImagePlatform());
		assertNotNull(other.testImage(false, false, true));
		InstallImageReader all = new InstallImageReader(image("install.prop", "DistMan.jar", "e2ei,11,WIR_11.0,AlphaCore.zip"));
		assertEquals("ALL", all.getImagePlatform());
		assertNull(all.testImage(true, true, true));
		other.closeImage();
		all.closeImage();
	}
}
