package com.zallador.installer.utils;

import com.zallador.installer.updatemanager.FileUtil;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.MagicNumbers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipFileUtils {
	public static final String DISTMAN_LOCAL_PROPERTIES = "com/wm/distman/install/distmanlocal.properties";
	public static final String DISTMAN_BUILD_NO = "distman/install/buildNo";
	public static final String DISTMAN_JAR = "DistMan.jar";

	/**
	 * Merge Image to be merge into the basicImage Zip. 
	 * 
	 * It is possible to only merge image which has different name.
	 * 
	 * Basic image will be changed!
	 * 
	 * @param basicImage Image to where the images will be merged
	 * @param imageToMerge Image to be merged with basic image
	 * @throws IOException 
	 */
	public static void mergeTwoImages(File basicImage, File imageToMerge) throws IOException {
		if (basicImage != null && imageToMerge != null) {
			Map<String, String> env = new HashMap<>();
			// The basic image zip is created if it does not exist yet.
			env.put("create", "true");

			Path basicImageZip = Paths.get(basicImage.getAbsolutePath());
			URI uri = URI.create("jar:" + basicImageZip.toUri());
			try (FileSystem fileSystem = FileSystems.newFileSystem(uri, env);
					ZipFile zipFile = new ZipFile(imageToMerge);) {
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entryIn = entries.nextElement();
					String zipEntryName = entryIn.getName();
					ZipEntry ze = new ZipEntry(zipEntryName);
					if (ze.isDirectory()) {
						Files.createDirectories(fileSystem.getPath(ze.getName()));
					} else {
						// The zip filesystem needs parent directories in place before it can copy
						// a file there.
						if (zipEntryName.contains("/")) {
							String directories = zipEntryName.substring(0, zipEntryName.lastIndexOf("/"));
							Files.createDirectories(fileSystem.getPath(directories));
						}
						Path nf = fileSystem.getPath(zipEntryName);
						try (InputStream entryStream = zipFile.getInputStream(ze)) {
							// There is no REPLACE_EXISTING, so an entry name already in the basic
							// image throws FileAlreadyExistsException. That exception is rethrown
							// below, and entries copied before it stay in the image once the
							// filesystem closes.
							Files.copy(entryStream, nf);
						}
					}
				}

			} catch (IOException e) {
				throw new IOException(
						"Cannot merge image " + imageToMerge.getAbsolutePath() + " to image " + basicImageZip, e);
			}

		} else {

			String errorMsg = "Images cannot are null!";
			DebugLog.debug(DebugLog.SEVERITY_ERROR, errorMsg);
			throw new IllegalArgumentException(errorMsg);

		}
	}


        /**
         *  Extract zip file. 
         * 
         * Extract file which is pointed by zipFile parameter into its parent directory.
         * 
         * @param zipFile
         */
        public  static  Set<Path> extractFile(Path zipFile){
		
		if ( zipFile == null ) {
			throw new IllegalArgumentException("Passed file is null!");
		}
	
		if ( !Files.exists(zipFile)) {
			throw new IllegalArgumentException("File "+zipFile.toAbsolutePath().toString() +" does not exists!");
		}

		// Entries are extracted next to the zip itself.
		Path destDir = zipFile.getParent();
		Set<Path> filePaths = new HashSet<>();
		try {
			FileInputStream in = new FileInputStream(zipFile.toFile());
			filePaths = ZipFileUtils.extractStream(in, destDir);
		} catch (Exception ex) {
			DebugLog.debug(DebugLog.SEVERITY_ERROR, "Extract of "+zipFile.toAbsolutePath().toString()+" failed!");
		}

		return filePaths;
	}

	/**
	 * Extract Input Stream to specific destination.
	 * 
	 * @param is
	 *            - Zip File input stream
	 * @param destinationPath
	 * @throws IOException
	 */
	public static Set<Path> extractStream(InputStream is, Path destinationPath) throws IOException {
		Set<Path> filePaths = new HashSet<>();
		MagicNumbers magicNumbers = new MagicNumbers();
		try (ZipInputStream zipInputStream = new ZipInputStream(is)) {
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			while (zipEntry != null) {
				String dstName = zipEntry.getName();
				File destinationFilePath = resolveEntry(destinationPath.toFile(), dstName);
				File parent = destinationFilePath.getParentFile();
				FileUtil.mkdirs(parent, false);
				if (zipEntry.isDirectory()) {
					FileUtil.mkdirs(destinationFilePath, true);
				} else {
					FileUtil.mkdirs(destinationFilePath, false);
					// The buffer is never closed, because closing it would close zipInputStream
					// and end extraction. ZipInputStream returns end of stream at each entry
					// boundary, so the buffer cannot read into the next entry.
					BufferedInputStream bis = new BufferedInputStream(zipInputStream);
					try (FileOutputStream fileOutputStream = new FileOutputStream(destinationFilePath);
							BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);) {
						StreamUtil.copyStreamToStream(bis, fileOutputStream);
					}
					if (magicNumbers.isExecutable(destinationFilePath)) {
						FileUtil.setExectutePermissions(destinationFilePath.toPath());
					}
					// Only files are returned, never directories.
					filePaths.add(destinationFilePath.toPath());
				}
				zipEntry = zipInputStream.getNextEntry();
			}
		}
		return filePaths;
	}

	private static File resolveEntry(File baseDir, String entryName) throws IOException {
		File target = new File(baseDir, entryName);
		Path basePath = baseDir.getCanonicalFile().toPath();
		// Canonical paths resolve ".." and symbolic links before the check, and Path.startsWith
		// compares whole name elements. For example, with base /opt/img the entry "../other/f"
		// becomes /opt/other/f and is rejected, and /opt/imgX never counts as inside /opt/img.
		if (!target.getCanonicalFile().toPath().startsWith(basePath)) {
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		}
		return target;
	}

	public static Path newFile(Path destinationDir, ZipEntry zipEntry) throws IOException {
		if (!Files.exists(destinationDir)) {
			Files.createDirectories(destinationDir);
		}
		Path file = destinationDir.resolve(zipEntry.getName());
		// The normalization here is lexical, so symbolic links are not followed.
		if (!file.toAbsolutePath().normalize().startsWith(destinationDir.toAbsolutePath().normalize())) {
			throw new IOException("Zip entry is outside of the target directory: " + zipEntry.getName());
		}
		// An existing file is replaced by a new empty file.
		if (Files.exists(file)) {
			Files.delete(file);
		}
		Files.createFile(file);
		return file;
	}

	/**
	 * Extract specific file from image. An already existing target file is not
	 * replaced.
	 * 
	 * 
	 * @param destination
	 *            - target
	 * @param image
	 *            - image file
	 * @param fileName
	 *            - extract file name
	 * @return {@code true} if the image contains the file
	 * @throws IOException
	 */
	public static boolean extractFileFromImage(File destination, File image, String fileName) throws IOException {
		boolean isEntryExists = false;
		if (image.exists()) {
			Set<String> fileNamesToExtract = new HashSet<>();
			fileNamesToExtract.add(fileName);
			// This never overwrites. It also returns true when the entry exists but the target
			// file was already there and nothing was copied.
			isEntryExists = extractFilesFromZip(fileNamesToExtract, image.toPath(), destination.toPath(), false);
		} else {
			throw new IllegalStateException("Image file:" + image.toPath().toString() + "does not exist!");
		}
		return isEntryExists;
	}

	/**
	 * Extract specific files from zip archive. This is method is based on
	 * {@link ZipFile}
	 * 
	 * @param filesToCopy
	 *            - name of the files which will be extracted.
	 * @param zipFilePath
	 *            - zip file location.
	 * @param targetDirectoryPath
	 *            - target location.
	 * @return {@code true} if the zip contains at least one of the filesToCopy
	 */
	public static boolean extractFilesFromZip(Set<String> filesToCopy, Path zipFilePath, Path targetDirectoryPath,
			boolean override) {

		boolean oneEntryExists = false;
		if (Files.notExists(targetDirectoryPath)) {
			try {
				Files.createDirectories(targetDirectoryPath);
			} catch (IOException ioException) {
				DebugLog.debug(DebugLog.SEVERITY_ERROR,
						"Cannot create directory/directories " + targetDirectoryPath.toString() + " properly");
				return false;
			}
		}
		MagicNumbers magicNumbers = new MagicNumbers();
		try (ZipFile zipFile = new ZipFile(zipFilePath.toString());) {
			for (String fileToCopy : filesToCopy) {
				ZipEntry zipEntry = zipFile.getEntry(fileToCopy);
				if ((zipEntry) == null) {
					DebugLog.debug(DebugLog.SEVERITY_WARNING, "File " + fileToCopy + " does not exists in " + zipFilePath.toString());
				} else {
					oneEntryExists = true;

					try (InputStream entryStream = zipFile.getInputStream(zipEntry);) {
						// The entry name is also used as the relative target path. A name with
						// directories fails unless those directories already exist under the
						// target, and the whole call then returns false.
						Path fileToCopyPath = Paths.get(targetDirectoryPath.toString(), fileToCopy);
						if (!Files.exists(fileToCopyPath) || override) {
							Files.copy(entryStream, fileToCopyPath, StandardCopyOption.REPLACE_EXISTING);
							if (magicNumbers.isExecutable(fileToCopyPath.toFile())) {
								FileUtil.setExectutePermissions(fileToCopyPath);
							}
						}
					}
				}
			}
		} catch (IOException ioException) {
			String errorMsg = String.format("Cannot extract files %s from zip file %s",
					filesToCopy.stream().collect(Collectors.joining(System.lineSeparator())),
					zipFilePath.toString());
			DebugLog.debug(DebugLog.SEVERITY_ERROR, errorMsg);
			DebugLog.printStackTrace(ioException);
			// This returns false even if some files were already copied before the failure.
			return false;
		}
		return oneEntryExists;
	}

	/**
	 * Add file to zip archive. If you add file which already exists in the zip
	 * it will be overwritten!
	 * 
	 * @param zipFilePath
	 *            - path of the zip file.
	 * @param fileToAdd
	 *            - file to be added to the zip.
	 * @throws IOException
	 */
	public static void addFileToZip(Path zipFilePath, File fileToAdd) throws IOException {

		// The zip must already exist. The cast selects the ClassLoader overload of newFileSystem.
		try (FileSystem fileSystem = FileSystems.newFileSystem(zipFilePath, (ClassLoader) null)) {
			Path externalFile = Paths.get(fileToAdd.getPath());
			// The file is stored at the zip root under its bare name, and its source directories
			// are dropped.
			Path pathInZipFile = fileSystem.getPath(fileToAdd.getName());
			// copy a file into the zip file
			Files.copy(externalFile, pathInZipFile, StandardCopyOption.REPLACE_EXISTING);
		}

	}

	/**
	 * Check if exactly same file exists in the zip archive.
	 * 
	 * @param zipFilePath
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static boolean isFileExistsInZip(Path zipFilePath, String fileName) throws IOException {
		boolean isExist = false;
		try (ZipFile zipFile = new ZipFile(zipFilePath.toString());) {
			// Iterate zip entries in zip archive
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				String entryName = entries.nextElement().getName();
				// Names are compared exactly, so directory entries need their trailing slash.
				if (entryName.contentEquals(fileName)) {
					isExist = true;
					break;
				}
			}
		}

		return isExist;
	}

	/**
	 * Get build number from image.
	 * 
	 * @param imagePath
	 * @return build number or -1 if it is not found
	 */
	public static int getBuildNoFromImage(Path imagePath) {
		Optional<String> imageServerVersion = getLineFromFileInZip(imagePath,
				ZipFileUtils.DISTMAN_JAR, ZipFileUtils.DISTMAN_LOCAL_PROPERTIES,
					DISTMAN_BUILD_NO);
		if (imageServerVersion.isPresent()) {
			// A value that is not an integer throws NumberFormatException. A missing or unreadable
			// line gives -1.
			return Integer.parseInt(StringUtil.getPropertyValue(imageServerVersion.get()));
		} else {
			return -1;
		}

	}

	/**
	 * Return first line that starts with certain String in the zip file.
	 * 
	 * @param zipFile
	 *            - path to the zip file.
	 * @param innerZipFileName
	 *            - file inside zip file.
	 * @param searchedFile
	 *            - searched file inside of inner zip or zip file.
	 * @param startsWith
	 *            - line starting with value.
	 * @return
	 */
	public static Optional<String> getLineFromFileInZip(Path zipFile, String innerZipFileName, String searchedFile,
			String startsWith) {

		try (InputStream zipFileStream = Files.newInputStream(zipFile)) {
			Optional<String> optional = readZipFileStream(zipFileStream, innerZipFileName, searchedFile, startsWith);
			return optional;
		} catch (IOException ioException) {
			DebugLog.debug(DebugLog.SEVERITY_ERROR, "Cannot read zip file " + zipFile.toAbsolutePath().toString());
			DebugLog.printStackTrace(ioException);
		}
		return Optional.empty();
	}

	/**
	 * Return content of file in zip.
	 * 
	 * @param zipFilePath
	 * @param fileName
	 * @return return {@see Optional} file content. If found or empty optional is
	 *         not found.
	 */
	public static Optional<String> getFileContent(Path zipFilePath, String fileName) {
		try (ZipFile zipFile = new ZipFile(zipFilePath.toAbsolutePath().toString());) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			// find entry
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.getName().equals(fileName)) {
					try (InputStream stream = zipFile.getInputStream(entry);) {
						// Only the first entry with this name is read. Read errors give an empty
						// result.
						return Optional.of(StreamUtil.convertInputStreamToString(stream));
					}
				}

			}
		} catch (IOException ioException) {
			DebugLog.debug(DebugLog.SEVERITY_ERROR, "Cannot read zip file " + zipFilePath.toAbsolutePath().toString());
		}

		return Optional.empty();
	}

	/**
	 * Read zip file stream and return first line that starts with certain String.
	 * 
	 * @param zipFileStream
	 * @param innerZipFileName
	 * @param searchedFile
	 * @param startsWith
	 * @return
	 */
	private static Optional<String> readZipFileStream(InputStream zipFileStream, String innerZipFileName,
			String searchedFile, String startsWith) {
		ZipInputStream zipInputStream = new ZipInputStream(zipFileStream);
		ZipEntry zipEntry = null;
		try {
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				// The searched file is matched at the outer level as well as inside the inner jar,
				// so an outer copy that comes first wins.
				if (zipEntry.getName().equals(searchedFile)) {
					// Closing the Scanner also closes zipInputStream and the stream under it. So
					// if the searched file has no matching line, the search ends there: the next
					// getNextEntry fails and the result is empty.
					try (Scanner sc = new Scanner(zipInputStream);) {
						while (sc.hasNextLine()) {
							String line = sc.nextLine();
							// Leading whitespace is ignored when matching, but the line is
							// returned untrimmed.
							if (line.trim().startsWith(startsWith)) {
								return Optional.of(line);
							}
						}
					}
				}

				if (!zipEntry.isDirectory() && zipEntry.getName().equals(innerZipFileName)) {
					// The same stream is read as a nested zip from the inner jar's data. Only the
					// first inner jar with this name is searched, and outer entries after it are
					// never read.
					return readZipFileStream(zipInputStream, innerZipFileName, searchedFile, startsWith);
				}
			}
		} catch (IOException ioException) {
			DebugLog.debug(DebugLog.SEVERITY_ERROR, "Cannot read zip entry " + zipEntry.getName());
			DebugLog.printStackTrace(ioException);

		}

		return Optional.empty();
	}

}
