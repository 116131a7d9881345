package com.wm.distman.install;

import ch.enterag.utils.zip.EntryInputStream;
import ch.enterag.utils.zip.FileEntry;
import ch.enterag.utils.zip.Zip64File;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * 
 * Reads, displays and validates the contents of an install image.
 */
public class InstallImageDisplay
  implements InstallImageValidatorListener
{

  /**
   * The File referencing the image that we setup
   */
  private File imageFile;

  /**
   * Whether this class is running in consoleMode or not.
   */
  private boolean consoleMode;

  /**
   * The validator of the image
   */
  private InstallImageValidator validator;
  /**
   * Console mode only; used to skip printing a message identical to the previous one.
   */
  private String lastValidateMsg;
  /**
   * Null until the first GUI progress message, which creates both the label and validateFrame.
   */
  private DMLabel validateLabel;
  private JFrame validateFrame;

  /**
   * Constructor
   */
  public InstallImageDisplay(File imageFile, boolean consoleMode)
  {
    this.imageFile = imageFile;
    this.consoleMode = consoleMode;
    this.validator = null;
    this.lastValidateMsg = null;
    this.validateLabel = null;
  }

  /**
   * 
   * sets the file to look at.
   *
   * @param imageFile the file to look at.
   */
  public void setImageFile(File imageFile)
  {
    this.imageFile = imageFile;
  }

  /**
   * 
   * Gets the file to look at.
   *
   * @return the file being looked at.
   */
  public File getImageFile()
  {
    return this.imageFile;
  }

  /**
   * 
   * gets whether console mode is on
   * @return true if console mode on, else false.
   */
  public boolean getConsoleMode()
  {
    return this.consoleMode;
  }

  /**
   * 
   * Sets console mode
   *
   */
  public void setConsoleMode(boolean consoleMode)
  {
    this.consoleMode = consoleMode;
  }

  /**
   * 
   * Read the TOC from the installImage for later display 
   *
   * @param wantContent if true, return complete content, else return an empty buffer
   * if the TOC exists
   * @return the content, as a StringBuffer, or null if the TOC could not be found or read.
   * 
   */
  public StringBuffer getImageTOC(boolean wantContent)
  {
    if(this.imageFile == null)
    {
      return null;
    }

    ClientLog.println(new String[]{"IIR>> getImageTOC: ", imageFile.getAbsolutePath(), " read TOC? ", Boolean.toString(wantContent)});

    StringBuffer retBuf = new StringBuffer();

    if(!this.imageFile.exists())
    {
      DebugLog.println("IIR>> image File doesn't exist");
      return null;
    }

    Zip64File zipFile = null;
    EntryInputStream tocStream = null;
    try {
      zipFile = new Zip64File(this.imageFile);
    
      FileEntry ze = null;
      Iterator i = zipFile.getListFileEntries().iterator();
      while (i.hasNext()) 
      {
        ze = (FileEntry) i.next();
        DebugLog.println("IIR>> Entry: " + ze.getName());
        if(ze.isDirectory() == false)
        {
          // The name must match exactly, so the TOC is only found at the archive root.
          if(ze.getName().equals("ImageContents.html"))
          {
            DebugLog.println("IIR>> found ImageContents.html");
            tocStream = zipFile.openEntryInputStream(ze.getName());
            break;
          }
        }
      }
      
    } catch (Exception e) {
      // A scan failure leaves tocStream null, so the check below returns null.
      ClientLog.println(new String[]{"IIR>> exception scanning zip: ", e.toString()});
    }

    if(tocStream == null)
    {
      ClientLog.println("IIR>> TOC not found in image");
      closeZip(zipFile);
      return null;
    }
    
    // An empty buffer tells the caller the TOC exists without reading it. Only null means it is
    // missing.
    if(!wantContent) {
      closeZip(zipFile);
      return retBuf;
    }
    
    BufferedReader reader = null;
    try {
      // The TOC is always decoded as UTF-8, whatever the platform default.
      reader = new BufferedReader(new InputStreamReader(tocStream, "UTF-8"));
      String line = null;

      while((line = reader.readLine()) != null)
      {
        ClientLog.println("IIR>> TOC line: " + line);
        // Line endings are normalised to "\n" whatever the entry used.
        retBuf.append(line + "\n");
      }
      closeZip(zipFile);
    } catch (Exception e) {
      DebugLog.println("IIR>> exception reading zip: ", e.toString());
      return null;
    } finally {
      // close the reader always
      if(null != reader) {
        try {
          reader.close();
        } catch (IOException e1) {
          ClientLog.println(new String[]{"IIR>> exception closing the stream: ", e1.toString()});
        }
      }
    }

    return retBuf;
  }

  /**
   * 
   * utility method to close the zipFile
   * @param zipFile may be null
   */
  private void closeZip(Zip64File zipFile) {
    if(null == zipFile) {
      return;
    }
    
    try {
      zipFile.close();
    } catch (Exception e) {
      // failures on close are ignored
    }
  }
  
  /**
   * 
   * Display the TOC for the installer
   *
   * @param toc the TOC as a String (which is HTML).
   */
  public void displayTOC(String toc)
  {
    if(toc == null)
    {
      return;
    }

    if(this.consoleMode)
    {
      // strip the HTML tags and entities, and collapse runs of empty lines
      toc = toc.replaceAll("\\<.*?>","");
      toc = toc.replaceAll("[&]+[a-zA-Z_0-9]+", "");

      String[] tocLines = toc.split("\\r?\\n");

      // Starting as true drops leading empty lines. Each later run of empty lines prints as a
      // single one.
      boolean lastLineEmpty = true;
      for(int i = 0; i < tocLines.length; i++)
      {
        if(tocLines[i].equals(""))
        {
          if(lastLineEmpty)
          {
            continue;
          }
          lastLineEmpty = true;
        }
        else
        {
          lastLineEmpty = false;
        }

        System.out.println(tocLines[i]);
      }

      return;
    }

    JTextPane textPane = new JTextPane();

    textPane.setEditable(false);
    textPane.setContentType("text/html");
    textPane.setText(toc);

    JScrollPane scrollPane = new JScrollPane();      
    scrollPane.getViewport().add(textPane);

    DistManGUIUtils.displayMessage(scrollPane);
  }

  /**
   * 
   * A pretty comprehensive test of whether the installImage is really
   * an install image.  Exits if the simple test fails.
   *
   * @return the problem flag of the validator once it has stopped.
   */
  public boolean validateImage()
  {
    InstallImageReader imageReader = new InstallImageReader(this.imageFile);

    // First do a simple fast test.
    String simpleTestString = imageReader.testImage(true, false, false);
    
    // A non-null result is the message describing why the fast test failed.
    if(simpleTestString != null)
    {
      DistManGUIUtils.displayMessage(simpleTestString);
      Cleanup.exit();
    }

    this.validator = imageReader.validateImage(this);

    this.validator.start();

    // wait for the validator to finish
    while(this.validator.getStop() == false)
    {
      try {
	Thread.sleep(10);
      } catch (InterruptedException e) {
      }
    }

    return this.validator.getProblem();
  }

  //
  // Implementation of InstallImageValidatorListener
  //

  @Override
  public void setValidateText(String text, int progress)
  {
    String msg = null;

    if(text == null)
    {
      // A null text marks the final call, and the message comes from the validator.
      msg = this.validator.getFinalText();
    }
    else
    {
      msg = text;
    }

    if(this.consoleMode)
    {
      if((this.lastValidateMsg == null) || (!DistManUtils.safeEquals(this.lastValidateMsg, msg)))
      {
	System.out.println("");
	System.out.println(msg);
      }

      this.lastValidateMsg = msg;
      return;
    }

    // The first GUI message builds the frame. A later null text disposes it and shows the final
    // message in a dialog instead.
    if(this.validateLabel == null)
    {
      this.validateLabel = new DMLabel(msg);

      this.validateFrame = new JFrame();
      this.validateFrame.getContentPane().add(this.validateLabel);
      this.validateFrame.pack();
      this.validateFrame.setMinimumSize(this.validateFrame.getPreferredSize());
      DistManUtils.centerWindow(this.validateFrame);
      this.validateFrame.show();
    }
    else if(text == null)
    {
      this.validateFrame.dispose();
      this.validateLabel = new DMLabel(msg);
      DistManGUIUtils.displayMessage(this.validateLabel);
      this.validateLabel.setText(msg);
    }
    else
    {
      this.validateLabel.setText(msg);
      this.validateLabel.validate();
    }
  }
}
