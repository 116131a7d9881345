/*
 * Describes a fix repository on local disk, either a zip image or a plain directory, and fixes its
 * identifying URI in the constructor. The full metadata location is looked up on first request and
 * kept once found.
 */
package com.zallador.installer.updatemanager;

import com.wm.distman.install.DebugLog;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.ZipFile;

public class FixRepoDescLocal extends FixRepoDesc {

	private File imageFile;
	private URI uri;
	private URI fullMetadaUri;
	private boolean isImage;

	public FixRepoDescLocal(String displayName, File imageFile) {
		this(displayName, imageFile, true);
	}

	/**
	 * isImage picks the URI form: an image at /tmp/img.zip gets the id jar:file:/tmp/img.zip!/,
	 * which points inside the archive, while a directory keeps its plain file URI. If building the
	 * URI fails, the stack trace is printed and the id stays null.
	 */
	public FixRepoDescLocal(String displayName, File imageFile, boolean isImage) {
		this.displayName = displayName;
		this.imageFile = imageFile;
		this.isImage = isImage;
		try {
			if (isImage) {
				uri = new URI("jar:file", null, imageFile.toURI().getPath() + "!/", null);
			} else {
				uri = imageFile.toURI();
			}
		} catch (URISyntaxException e) {
			DebugLog.printStackTrace(e);
		}
		// The base class hashes and compares on its own uri field, which this class's private uri
		// hides, so the value must be copied up.
		super.uri = uri;
	}

	/**
	 * An image counts only when its archive holds full_repo/content.jar, which gives a jar URI
	 * ending in !/full_repo. Otherwise a full_repo subdirectory of the path is used if it exists,
	 * so an image file that does not exist yields null.
	 */
	private URI getFullMetadataRepository(File image, boolean isImage)
			throws IOException, URISyntaxException {
		URI fullMetaRepo = null;
		if (isImage && image.exists()) {
			try (ZipFile zip = new ZipFile(image)) {
				if (zip.getEntry("full_repo/content.jar") != null) {
					fullMetaRepo = new URI("jar:file", null, image.toURI().getPath()
							+ "!/full_repo", null);
				}
			}
		} else {
			File fullRepoDir = new File(image, "full_repo");
			fullMetaRepo = fullRepoDir.exists() ? fullRepoDir.toURI() : null;
		}

		return fullMetaRepo;
	}

	public File getImageFile() {
		return imageFile;
	}

	@Override
	public URI getId() {
		return uri;
	}

	@Override
	public boolean isLocal() {
		return true;
	}

	@Override
	public File getLocation() {
		return imageFile;
	}

	@Override
	public URI getFullMetadataID() {
		// A null result is not cached, so a missing full repo is searched for again on each call;
		// I/O or URI errors print a trace and return null.
		if (fullMetadaUri != null) {
			return fullMetadaUri;
		}
		try {
			fullMetadaUri = getFullMetadataRepository(imageFile, isImage);
		} catch (IOException | URISyntaxException e) {
			e.printStackTrace();
		}
		return fullMetadaUri;
	}

	@Override
	public FixRepoType getRepoType() {
		return FixRepoType.IMAGE;
	}
}
