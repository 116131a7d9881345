package com.wm.distman.install;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * This class does the install image discovery, that is, trying to
 * determine where the install image is.
 *
 */
public class InstallImageDiscovery
{
    /**
     * A Vector of installImages
     */
    protected Vector installImages;

    /**
     * A filter to accept *.zip files
     */
    protected static class ZipFilenameFilter
        implements FilenameFilter
    {
	/**
	 * 
	 * This accepts anything that ends with .zip.
	 */
	@Override
	public boolean accept (File dir, String name)
	{
	    // The match is case-sensitive, so "IMAGE.ZIP" is not picked up.
	    if(name.endsWith(".zip"))
	    {
		return true;
	    }
	    else
	    {
		return false;
	    }
	}
    }

    /**
     * 
     * This method discovers the install image.  It prompts the user
     * to pick one of the install images found.
     *
     * @return the File object of the discovered install image.  Returns null
     * if one was not found or the user opted to not use an install image.
     */
    public File discoverInstallImages ()
    {
	// The list is rebuilt on each call so results from an earlier call are not offered again.
	this.installImages = new Vector();

	// look in current directory.
	discoverInDir(".");

	// Look in classpath entries.
	Properties props = System.getProperties();
	String classPath = props.getProperty("java.class.path");

	// Empty tokens are skipped by StringTokenizer. Entries that are jar files are handled by
	// discoverInDir, where listFiles returns null for a file that is not a directory.
	StringTokenizer tokenizer = new StringTokenizer(classPath, File.pathSeparator, false);
	
	while (tokenizer.hasMoreElements ())
	{
	    discoverInDir(tokenizer.nextToken());
	}

	// 
	// Now we have discovered possible install images.
	// If we found none, we should return null
	//
	if(this.installImages.isEmpty())
	{
	    return null;
	}

	//
	// Prompt the user to pick one
	//
	String okChoice = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "InstallImageDiscovery.okChoice");
	String cancelChoice = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "InstallImageDiscovery.cancelChoice");
	
	// choices[i] is built from installImages element i, so the combo box index maps straight back
	// to the File.
	String[] choices = new String[this.installImages.size()];
	
	for(int i = 0; i < choices.length; i++)
	{
	    try {
		choices[i] = ((File)this.installImages.elementAt(i)).getCanonicalPath();
	    } catch (IOException e) {
		choices[i] = ((File)this.installImages.elementAt(i)).getAbsolutePath();
	    }
	}

  	JComboBox jcb = new JComboBox(choices);
	jcb.setMinimumSize(DeliteCustomPainter.getButtonPreferredSize());
	jcb.setEditable(false);

	// The combo box sits at index 0, so the OK button returns 1 and the Cancel button returns 2.
	Object[] options = new Object[3];
	options[0] = jcb;
	options[1] = okChoice;
	options[2] = cancelChoice;

	String message = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "InstallImageDiscovery.choiceMessage");
	String title = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "InstallImageDiscovery.choiceTitle");

	int option =
	    DMOptionPane.showOptionDialog(
						 DistMan.installerAccess.getPanel(),
						 message,
						 title,
						 JOptionPane.YES_NO_OPTION,
						 JOptionPane.QUESTION_MESSAGE, 
						 null, // icon
						 options,
						 options[0]);
	
	// Any other value, that is OK, uses the combo box selection.
	if (option == -1 || option == 2) // -1 is if they try to hit the close X key.
	{
	    return null;
	}

	// The combo box is non-editable and has at least one entry here, so the index defaults to 0
	// and stays in range.
	int jcbSelectedIndex = jcb.getSelectedIndex();

	return (File)this.installImages.elementAt(jcbSelectedIndex);
    }


    /**
     * 
     * Look in the specified dirName for zip files and add those that are
     * install images to the list of install images.
     * 
     * @param dirName the directory to look in
     */
    protected void discoverInDir (String dirName)
    {
	DebugLog.println(DebugLog.SEVERITY_CRITICAL, "IID> Check in " + dirName + " for install images");

	File dir = new File(dirName);

	if(!dir.exists())
	{
	    return;
	}
	
	if(!dir.canRead())
	{
	    return;
	}

	// Now check for install zips
	File[] contents = dir.listFiles(new ZipFilenameFilter());

	// listFiles returns null when dir is not a directory or cannot be listed.
	if(contents == null)
	{
	    return;
	}

	for(int i = 0; i < contents.length; i++)
	{

	    if(isInstallImage(contents[i]))
	    {
		this.installImages.add(contents[i]);
	    }
	}
	
    }


    /**
     * 
     * Determine if the file given to us is a install image, that is, whether
     * its first entry is install.prop.  If it cannot be opened, read, etc. it is not.
     *
     * @param potential the file that may be an install image.
     *
     * @return true if it appears to be an install image, false if not.
     */
    protected boolean isInstallImage(File potential)
    {
	DebugLog.println(DebugLog.SEVERITY_CRITICAL, "IID> Check " + potential + " to see if it is an install image");

	if(!potential.canRead())
	{
	    return false;
	}

	ZipInputStream zipStream;
	ZipEntry entry;

	DebugLog.println(DebugLog.SEVERITY_CRITICAL, "IID> Open up " + potential + " and check it out");
	
	boolean retVal = false;
	
	try {
	    zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(potential)));
	    entry = zipStream.getNextEntry();

	    // An empty file or a non-zip file yields no entry.
	    if(entry == null)
	    {
		DebugLog.println("IID> ZipEntry is null ...");
		retVal = false;
	    }
	    else if(entry.getName().equals("install.prop"))
	    {
		retVal = true;
		zipStream.closeEntry();
	    }

	    zipStream.close();

	    return retVal;
	} catch (IOException e) {
	    return false;
	}
    }

}
