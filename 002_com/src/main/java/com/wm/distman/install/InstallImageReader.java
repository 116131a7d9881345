package com.wm.distman.install;

import ch.enterag.utils.zip.FileEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads an install image: a (Zip64) zip whose first entry is install.prop,
 * followed by the jars under their node names and the build modules as
 * "e2ei,11,&lt;release&gt;,...,&lt;bm&gt;.zip". Plain zips and the Zip64 ones that
 * InstallImageWriter switches to for large images are both read.
 */
public class InstallImageReader extends InstallImageCommon {

	private File imageFile;
	private ZipFile zip = null;
	private Vector<String> contents = null;
	private String imagePlatform = null;
	private HashSet ignoreExceptionJars = null;

	public InstallImageReader(File imgFile) {
		imageFile = imgFile;
		DebugLog.println("IIR> image file is " + (imgFile == null ? null : imgFile.getPath()));
	}

	public File getImageFile() {
		return imageFile;
	}

	public synchronized void openImage() throws IOException {
		if (zip != null)
			return;
		ClientLog.println("IIR> openImage " + imageFile.getAbsolutePath());
		zip = new ZipFile(imageFile);
		contents = new Vector<String>();
		for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
			contents.add(e.nextElement().getName());
	}

	public synchronized void closeImage() throws IOException {
		if (zip == null)
			return;
		ClientLog.println("IIR> closeImage " + imageFile.getAbsolutePath());
		ZipFile z = zip;
		zip = null;
		z.close();
	}

	/**
	 * @param simpleTest the file is a readable zip whose first entry is install.prop
	 * @param entriesTest every entry can be read to its end
	 * @param platformTest the image was written for a platform this machine supports
	 * @return an error message, or null if the tests pass
	 */
	public String testImage(boolean simpleTest, boolean entriesTest, boolean platformTest) {
		String path = imageFile.getAbsolutePath();
		if (simpleTest) {
			String err = testImage(imageFile);
			if (err != null)
				return err;
			if (!imageFile.canRead() || imageFile.length() == 0)
				return msg("DistMan.readingImageError", path);
		}
		try {
			openImage();
			if (simpleTest && (contents.isEmpty() || !"install.prop".equals(contents.get(0))))
				return msg("InstallImageReader.noInstallProp", path);
			if (entriesTest) {
				byte[] buf = new byte[16384];
				for (String entry : getOrderedContents()) {
					InputStream is = readEntry(entry);
					try {
						while (is.read(buf) != -1) {
						}
					} finally {
						is.close();
					}
				}
			}
		} catch (IOException ioe) {
			ClientLog.warning("IIR> testImage: ", ioe.toString());
			return msg("DistMan.readingImageError2", path, ioe.getLocalizedMessage());
		}
		if (platformTest) {
			String platform = getImagePlatform();
			if (platform == null)
				return msg("AdvancedInstallPanel.installImageBadPlatformError", path);
			if (!DistManUtils.pkgSupported(platform))
				return msg("AdvancedInstallPanel.installImageWrongPlatformError", path,
						DistManUtils.getPlatformDescription(platform),
						DistManUtils.getPlatformDescription(DistManUtils.pkgString()));
		}
		return null;
	}

	/** @return the entry names in the order they were written */
	public synchronized Vector<String> getOrderedContents() {
		try {
			openImage();
		} catch (IOException ioe) {
			ClientLog.warning("IIR> cannot open image: ", ioe.toString());
			return new Vector<String>();
		}
		return new Vector<String>(contents);
	}

	/** @return the entry, null if the image has no such entry */
	public synchronized FileEntry getImageEntry(String name) throws IOException {
		openImage();
		ZipEntry ze = zip.getEntry(name);
		if (ze == null)
			return null;
		FileEntry fe = new FileEntry(name);
		fe.setSize(ze.getSize());
		fe.setCompressedSize(ze.getCompressedSize());
		fe.setCrc(ze.getCrc());
		fe.setMethod(ze.getMethod());
		fe.setTimeStamp(new Date(ze.getTime()));
		return fe;
	}

	public long getImageEntrySize(String name) throws IOException {
		FileEntry fe = getImageEntry(name);
		if (fe == null)
			throw new FileNotFoundException(imageFile.getAbsolutePath() + ": " + name);
		return fe.getSize();
	}

	/** @return the uncompressed data of the entry */
	public synchronized InputStream readEntry(String name) throws IOException {
		if (getImageEntry(name) == null) {
			if (isIgnoreExceptionJar(name))
				ClientLog.println("IIR> optional entry " + name + " is not in the image");
			else
				ClientLog.warning("IIR> entry is not in the image: ", name);
			throw new FileNotFoundException(imageFile.getAbsolutePath() + ": " + name);
		}
		return zip.getInputStream(zip.getEntry(name));
	}

	/** Jars (canonical names) whose absence from the image is not an error. */
	public void setIgnoreExceptionJars(HashSet ignoreJars) {
		ignoreExceptionJars = ignoreJars;
	}

	private boolean isIgnoreExceptionJar(String name) {
		if (ignoreExceptionJars == null)
			return false;
		for (Iterator i = ignoreExceptionJars.iterator(); i.hasNext();) {
			String jar = String.valueOf(i.next());
			String node = jar.substring(jar.lastIndexOf('/') + 1);
			if (name.equals(node) || name.equals(node + ".jar"))
				return true;
		}
		return false;
	}

	/**
	 * The platform the image was written for, taken from the platform part
	 * of its build module names (&lt;name&gt;-&lt;platform&gt;-&lt;encryption&gt;),
	 * or of its jar names if it has no platform specific build modules: the
	 * one that can use all the others.
	 *
	 * @return the platform, "ALL" if the image holds only platform
	 *   independent parts, null if it is empty
	 */
	public synchronized String getImagePlatform() {
		if (imagePlatform != null)
			return imagePlatform;
		Vector<String> bms = new Vector<String>();
		Vector<String> jars = new Vector<String>();
		for (String entry : getOrderedContents()) {
			String os = DistManUtils.pkgOS(baseName(entry));
			if (os == null || os.equals("ALL") || os.equals("UNIX"))
				continue;
			Vector<String> v = isBuildModule(entry) ? bms : jars;
			if (!v.contains(os))
				v.add(os);
		}
		Vector<String> candidates = bms.isEmpty() ? jars : bms;
		for (String platform : candidates) {
			boolean all = true;
			for (String other : candidates)
				all &= DistManUtils.pkgSupported(other, platform);
			if (all) {
				imagePlatform = platform;
				break;
			}
		}
		if (imagePlatform == null && !candidates.isEmpty())
			imagePlatform = candidates.get(0);
		// only platform independent parts: any platform can use the image
		if (imagePlatform == null && contents != null && contents.size() > 1)
			imagePlatform = "ALL";
		ClientLog.println("IIR> image platform is " + imagePlatform);
		return imagePlatform;
	}

	public boolean containsDomesticEncryptionBMs() {
		return containsBMs("Domestic");
	}

	public boolean containsExportEncryptionBMs() {
		return containsBMs("Export");
	}

	private boolean containsBMs(String encryption) {
		for (String entry : getOrderedContents()) {
			if (isBuildModule(entry) && encryption.equals(DistManUtils.pkgEncryption(baseName(entry))))
				return true;
		}
		return false;
	}

	public InstallImageValidator validateImage(InstallImageValidatorListener listener) {
		return new InstallImageValidator(this, listener);
	}

	private static boolean isBuildModule(String entry) {
		return entry.startsWith("e2ei,") && entry.endsWith(".zip");
	}

	/** @return the entry name without its path and .zip/.jar suffix */
	private static String baseName(String entry) {
		String name = entry.substring(Math.max(entry.lastIndexOf(','), entry.lastIndexOf('/')) + 1);
		if (name.endsWith(".zip") || name.endsWith(".jar"))
			name = name.substring(0, name.length() - 4);
		return name;
	}
}
