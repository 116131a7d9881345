/*
 * A Swing settings tab that decides whether an install reads an existing install image zip or
 * writes a new image for a chosen platform. init must run before populateGUI: it merges the
 * command-line state in cla with any imageFile property from a silent script, and it builds the
 * parallel platform choice and description arrays that populateGUI loads into the combo box. The
 * listeners only flip named flags through setDisabled, and disableElements then applies every flag
 * to the components at once. okToContinue checks the entries and attaches an image reader or
 * writer to DistMan.installerAccess, and commitChanges copies the final choices back into cla and
 * installerAccess. Image validation runs through a validator object obtained from
 * InstallImageReader; it reports back through setValidateText, which pushes label updates onto the
 * event queue.
 */
package com.wm.distman.install;

import ch.enterag.utils.zip.Zip64File;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * Besides its panel role, the tab is its own key listener on both path fields. It is also passed
 * to the image validator as the object that receives progress text.
 */
public class AdvancedInstallPanelTabImages extends AdvancedInstallPanelTab implements KeyListener, 
                                                  ActionListener, InstallImageValidatorListener {

  /**
   * Path of the image to install from, taken from cla in init and updated by commitChanges. It is
   * null when init found no reader install.
   */
  protected String launchImage;
  /**
   * Path of the image to create; it is set only for a writer install and replaced in commitChanges
   * when the write field changes.
   */
  protected String createImage;
  /**
   * Platform code of the image being written. It comes from cla for writer installs, and
   * commitChanges replaces it with the combo choice.
   */
  protected String imagePlatform;
  /**
   * Index into platformChoices that populateGUI preselects in the combo box.
   */
  protected int platformIndex;
  /**
   * platformChoices and platformDescriptions are parallel arrays sorted together by description,
   * so the same index names one platform in both. The combo shows descriptions, and its selected
   * index is mapped back through platformChoices.
   */
  protected String[] platformChoices;
  protected String[] platformDescriptions;

  private DMLabel descriptionLabel;

  protected JCheckBox imageBox;

  protected JRadioButton writeButton;
  protected JLabel writeLabel;
  protected JTextField writeField;
  protected DMButton writeBrowseButton;
  protected JLabel writePlatformLabel;
  protected JComboBox writeComboBox;

  protected JRadioButton readButton;
  protected JLabel readLabel;
  protected JTextField readField;
  protected DMButton readBrowseButton;

  protected DMButton tocButton;

  protected ButtonEventHandler buttonHandler;
  protected CheckBoxListener checkBoxListener;

  protected ActionListener enterHandler;
  protected String titleString;

  private DMButton validateButton;
  private DMLabel validateLabel;

  /**
   * Non-null while a validation started from this tab is in progress. setValidateText clears it
   * when the final result arrives, and a new validate click stops it before starting another.
   */
  private InstallImageValidator installImageValidator;
  /**
   * lastValidateProgress and lastValidateText hold the last values pushed to the label, so
   * repeated identical reports skip the event queue. Starting at -1 makes the first real progress
   * value always count as a change.
   */
  private int lastValidateProgress;
  private String lastValidateText;

  // needed for displaying the TOC
  private InstallImageDisplay tocDisplay;

  /**
   * Only stores references here; the components are built later by populateGUI. The enter handler
   * is attached to both path fields, so pressing Enter in either field fires it.
   */
  public AdvancedInstallPanelTabImages(JPanel parentPanel, Hashtable disableHash, 
                                         ActionListener enterHandler) {
    super();
    this.disableHash = disableHash;
    this.parentPanel = parentPanel;
    this.enterHandler = enterHandler;
    titleString = DistManUtils.msg(resourceBundle,
                                   "DistMan.installMainTitle");
    lastValidateProgress = -1;
  }

  /**
   * Sets launchImage, createImage, imagePlatform, the platform arrays and platformIndex, and
   * populateGUI depends on all of them.
   */
  public void init() {

    // check silent script to see if an image is specified
    if (DistMan.installerAccess.isEditScriptInstall()) {
      DistMan.installerAccess.setInstalling(false);
      SilentInstallManager sim = DistMan.installerAccess.getSilentInstallManager();
      if (sim != null) {
        Properties silentProps = sim.getSilentProperties();
        if (silentProps != null) {
          String imageFileProp = silentProps.getProperty("imageFile");
          if (imageFileProp != null) {
            // check that file exists
            ClientLog.println(new String[] { "AIPTI> script contains imageFile property", " set to ", imageFileProp });
            InstallImageReader iir = testReadImage(new File(imageFileProp), true, true, false);
            if (iir != null) {
              ClientLog.println("AIPTI> image is good");
              cla.setImageFile(imageFileProp);
              cla.setImageReaderInstall(true);
              cla.setImageWriterInstall(false);
            } else {
              ClientLog.println("AIPTI> image is bad");
            }
          }
        }
      }
    }

    // The reader flag is tested first, so if cla reports both modes, the install is treated as a
    // reader. Only a reader install marks installerAccess as installing.
    if (cla.isImageReaderInstall()) {
      ClientLog.println("AIPTI> image reader install");
      launchImage = cla.getImageFile();
      createImage = null;
      DistMan.installerAccess.setInstalling(true);
    } else if (cla.isImageWriterInstall()) { 
      ClientLog.println("AIPTI> image writer install");     
      launchImage = null;
      createImage = cla.getImageFile();
      imagePlatform = cla.getImagePlatform();
      DistMan.installerAccess.setInstalling(false);
    }

    // These two arrays are taken as parallel: entry i of the descriptions describes entry i of the
    // platforms.
    String[] unsortedChoices = DistManUtils.supportedPlatforms();
    String[] unsortedDescriptions = DistManUtils.supportedPlatformDescriptions();

    // for interactive installs and silent image writes, the user must pick the platform
    // otherwise, it picks itself
    if (installerAccess.isInteractiveInstall()
          || (installerAccess.isImageWriterInstall() && installerAccess.isSilentInstall())
    ) {

      //  sort the choices to make life nicer
      String[] sortedChoices = sortImageBox(unsortedChoices,unsortedDescriptions, true);
      String[] sortedDescriptions = sortImageBox(unsortedChoices,unsortedDescriptions, false);

      // prepend the blank
      platformChoices = new String[sortedChoices.length + 1];
      platformChoices[0] = "";
      for (int i=0; i<sortedChoices.length; i++) {
        platformChoices[i+1] = sortedChoices[i];
      }
      platformDescriptions = new String[sortedDescriptions.length + 1];
      platformDescriptions[0] = "";
      for (int i=0; i<sortedDescriptions.length; i++) {
        platformDescriptions[i+1] = sortedDescriptions[i];
      }

    } else {

      // Non-interactive, non-image-writing installs get no blank entry, so index 0 is already a
      // real platform.
      platformChoices = sortImageBox(unsortedChoices, unsortedDescriptions, true);
      platformDescriptions = sortImageBox(unsortedChoices, unsortedDescriptions, false);

    }

    // set up index to current platform
    int myPlatformIndex = -1;
    String myPlatform = DistManUtils.pkgString();
    platformIndex = 0;

    for (int i=0; i<platformChoices.length; i++) {
      DebugLog.println("AIPTI> compare " + platformChoices[i] + " vs " + myPlatform);
      if (platformChoices[i].equals(myPlatform)) {
        myPlatformIndex = i;
        break;
      }
    }
    // When the image platform is known, its position in the list becomes the preselected combo
    // index. If it is not found, the index stays at 0.
    if (imagePlatform != null) {
      for (int i=0; i<platformChoices.length; i++) {
        if (platformChoices[i].equals(imagePlatform)) {
          platformIndex = i;
          break;
        }
      }
    }
    if (platformIndex == -1) {
      platformIndex = myPlatformIndex;
    }
    if (platformIndex == -1) {
      platformIndex = 0;
    }

  }

  /**
   * Builds the whole tab from the state prepared by init and then applies the enable flags. It can
   * be called again to rebuild the tab.
   */
  public void populateGUI() {

    // if the panel was populated before, clear it and rebuild it
    boolean prepop = false;
    // If components already exist, the tab is being rebuilt. They are removed first, and prepop
    // makes the method re-validate and repaint at the end so Swing lays out the new children.
    if (getComponentCount() != 0) {
      prepop = true;
      removeAll();
    }

    // define buttons
    buttonHandler = new ButtonEventHandler(parentPanel);
    checkBoxListener = new CheckBoxListener();

    // layout items
    GridBagLayout gBL = new GridBagLayout();
    GridBagConstraints gBC = makeConstraints();
    setLayout(gBL);

    // description label - add as alone because no label
    gBC.anchor = GridBagConstraints.NORTHWEST;
    gBC.fill = GridBagConstraints.HORIZONTAL;
    gBC.gridx = 0;
    gBC.gridy = 0;
    gBC.gridwidth = GridBagConstraints.REMAINDER;
    gBC.gridheight = 1;
    gBC.weightx = 0.0;
    gBC.weighty = 0.0;
    gBC.insets = new Insets(12,12,12,12);
    descriptionLabel = new DMLabel(msg("AdvancedInstallPanel.imageDescriptionText"));
    makeAloneConstraints(gBC);
    adjustConstraints(gBC, 48);
    addElement(descriptionLabel, gBL, gBC);
    gBC.insets = new Insets(6,6,6,6);

    // use image with separator
    DMPanel dummyPanel = new DMPanel();
    GridBagLayout gBL2 = new GridBagLayout();        
    dummyPanel.setLayout(gBL2);
    GridBagConstraints gBC2 = new GridBagConstraints();
    imageBox = new JCheckBox(msg("AdvancedInstallPanel.useImageText"));
    imageBox.addItemListener(checkBoxListener);
    makeCheckBoxConstraints(gBC2);
    gBC2.anchor = GridBagConstraints.NORTHWEST;
    gBC2.gridx = 0;
    gBC2.gridy = 0;
    gBC2.gridwidth = 1;
    gBC2.gridheight = 1;
    gBC2.weightx = 0.0;
    gBC2.weighty = 0.0;
    gBL2.setConstraints(imageBox, gBC2);
    dummyPanel.add(imageBox);
    JSeparator sep2 = new JSeparator();
    gBC2.anchor = GridBagConstraints.WEST;
    gBC2.gridx = 1;
    gBC2.gridy = 0;
    gBC2.gridwidth = GridBagConstraints.REMAINDER;
    gBC2.gridheight = 1;
    gBC2.weightx = 1.0;
    gBC2.weighty = 0.0;
    gBC2.fill = GridBagConstraints.HORIZONTAL;
    gBL2.setConstraints(sep2, gBC2);
    dummyPanel.add(sep2);
    gBC.anchor = GridBagConstraints.NORTHWEST;
    gBC.gridx = 0;
    gBC.gridy++;
    gBC.gridwidth = GridBagConstraints.REMAINDER;
    gBC.gridheight = 1;
    gBC.weightx = 0.0;
    gBC.weighty = 0.0;
    gBC.fill = GridBagConstraints.HORIZONTAL;
    gBL.setConstraints(dummyPanel, gBC);
    addElement(dummyPanel, gBL2, gBC);

    // write image: radio button, label, field, browse button and platform
    writeButton = new JRadioButton(msg("AdvancedInstallPanel.createButtonText"));
    writeButton.addActionListener(buttonHandler);
    makeAloneConstraints(gBC);
    adjustConstraints(gBC, 176);
    addElement(writeButton, gBL, gBC);
    writeLabel = makeLabel("AdvancedInstallPanel.zipLabel");
    makeLabelConstraints(gBC);
    adjustConstraints(gBC, 304);
    addElement(writeLabel, gBL, gBC);
    writeField = new JTextField(10);
    writeField.addActionListener(enterHandler);
    writeField.addKeyListener(this);
    makeFieldConstraints(gBC, false, true);
    adjustConstraints(gBC, 4);
    addElement(writeField, gBL, gBC);
    writeBrowseButton = makeSpecialButton("browse", "AdvancedInstallPanel.browseButton");
    writeBrowseButton.addActionListener(buttonHandler);
    makeBrowseConstraints(gBC);
    adjustConstraints(gBC, 4);
    addElement(writeBrowseButton, gBL, gBC);
    writePlatformLabel = makeLabel("AdvancedInstallPanel.zipPlatformLabel");
    makeLabelConstraints(gBC);
    adjustConstraints(gBC, 304);
    addElement(writePlatformLabel, gBL, gBC);
    // The combo lists descriptions, and its index lines up with platformChoices. Selecting
    // platformIndex therefore preselects the platform chosen in init.
    writeComboBox = new JComboBox(platformDescriptions);
    writeComboBox.setMinimumSize(DeliteCustomPainter.getButtonPreferredSize());
    writeComboBox.setSelectedIndex(platformIndex);
    makeFieldConstraints(gBC, true, false);
    adjustConstraints(gBC, 4);
    addElement(writeComboBox, gBL, gBC);

    // read image: radio button, label, field and browse button
    readButton = new JRadioButton(msg("AdvancedInstallPanel.readButtonText"));
    readButton.addActionListener(buttonHandler);
    makeAloneConstraints(gBC);
    adjustConstraints(gBC, 176);
    addElement(readButton, gBL, gBC);
    readLabel = makeLabel("AdvancedInstallPanel.zipLabel");
    makeLabelConstraints(gBC);
    adjustConstraints(gBC, 304);
    addElement(readLabel, gBL, gBC);
    readField = new JTextField(10);
    readField.addActionListener(enterHandler);
    readField.addKeyListener(this);
    makeFieldConstraints(gBC, false, true);
    adjustConstraints(gBC, 4);
    addElement(readField, gBL, gBC);
    readBrowseButton = makeSpecialButton("browse", "AdvancedInstallPanel.browseButton");
    readBrowseButton.addActionListener(buttonHandler);
    makeBrowseConstraints(gBC);
    adjustConstraints(gBC, 4);
    addElement(readBrowseButton, gBL, gBC);

    // view TOC button
    tocButton = makeButton("AdvancedInstallPanel.tocLabel");
    tocButton.addActionListener(buttonHandler);
    makeFieldConstraints(gBC, true, false);
    adjustConstraints(gBC, 308);
    addElement(tocButton, gBL, gBC);

    // add validate button and label
    validateButton = makeButton("AdvancedInstallPanel.validateButtonLabel");
    validateButton.addActionListener(buttonHandler);
    makeButtonConstraints(gBC, false);
    adjustConstraints(gBC, 308);
    addElement(validateButton, gBL, gBC);
    validateLabel = makeDMLabel("AdvancedInstallPanel.validateTextEmpty", true);
    makeAloneConstraints(gBC);
    adjustConstraints(gBC, 308);
    addElement(validateLabel, gBL, gBC);   

    gBC.anchor = GridBagConstraints.NORTHWEST;
    gBC.fill = GridBagConstraints.BOTH;
    gBC.gridwidth = GridBagConstraints.REMAINDER;
    gBC.gridheight = 1;
    gBC.weightx = 1.0;
    gBC.weighty = 1.0;
    gBC.insets = new Insets(0,0,0,0);
    adjustConstraints(gBC, 48);
    addElement(new DMPanel(), gBL, gBC);

    // disable imageTOC button by default
    setDisabled("tocButton", true);

    // initialize values from command line or script 
    if (launchImage != null) { 
      readField.setText(launchImage);
      activateWriteImage(false);
      setDisabled("imageWriteTotal", false);
      setDisabled("imageReadTotal", false);
      readButton.setSelected(true);

      // reader specifies an existing image, so enable the view TOC button
      tocDisplay = new InstallImageDisplay(new File(launchImage), false);
      if (tocDisplay.getImageTOC(false) != null) {
        setDisabled("tocButton", false);
      }

    } else {
      readField.setText("");
      setDisabled("imageRead", true);      
    }

    // This check runs after the read branch. If both paths are set, the write mode's flags are the
    // ones left in effect.
    if (createImage != null) {
      writeField.setText(createImage);
      activateWriteImage(true);
      setDisabled("imageWriteTotal", false);
      setDisabled("imageReadTotal", false);
      writeButton.setSelected(true);
    } else {
      writeField.setText(""); 
    }

    // With no image from either source, both radio groups and their fields are disabled, and the
    // checkbox stays unchecked.
    if (createImage == null && launchImage == null) {
      activateWriteImage(false);
      setDisabled("imageWriteTotal", true);
      setDisabled("imageReadTotal", true);
      setDisabled("imageRead", true);
      setDisabled("imageReadTotal", true);                      
      setDisabled("imageWrite", true);
      setDisabled("imageWriteTotal", true);
    } else {
      imageBox.setSelected(true);
    }

    // Passing false only sets the validate flag; the disableElements call right after applies it
    // together with all the other flags.
    enableValidateButton(false);

    disableElements();

    if (prepop) {
      validate();
      repaint();
    }
  }

  /**
   * Checking the box restores the mode whose radio button is selected, with read mode as the
   * default when neither is. Unchecking it disables both radio buttons and both field groups.
   */
  protected class CheckBoxListener implements ItemListener {
    public void itemStateChanged(ItemEvent evt) {
      Object source = evt.getItemSelectable();
      boolean checked = evt.getStateChange() == ItemEvent.SELECTED;

      // if setting the use image box
      if (source == imageBox) {

        // check on state of imageBox
        if (checked) {
          if (writeButton.isSelected()) {
            activateWriteImage(true);
          } else {
            activateWriteImage(false);
            if (!readButton.isSelected()) {
              readButton.setSelected(true);
            }
          }
          setDisabled("imageWriteTotal", false);
          setDisabled("imageReadTotal", false);
        } else {
          activateWriteImage(false);
          setDisabled("imageWriteTotal", true);
          setDisabled("imageWrite", true);
          setDisabled("imageReadTotal", true);
          setDisabled("imageRead", true);
        }

      }
      disableElements();      
    }
  }

  /**
   * Handles the browse, radio, TOC and validate buttons, then makes sure the radio buttons are
   * never both off while the image feature stays on.
   */
  protected class ButtonEventHandler implements ActionListener {

    protected JPanel topPanel;

    public ButtonEventHandler(JPanel topPanel) {
      this.topPanel = topPanel;
    }

    public void actionPerformed(ActionEvent evt) {
      Object source = evt.getSource();
      String fileChooserText;

      // browse
      if ((source == writeBrowseButton) || (source == readBrowseButton)) {

        // The field text goes through replaceTilde before being passed to calculateRealDirName,
        // which produces the chooser's starting point.
        boolean read = source == readBrowseButton;
        boolean goodValues = false;

        if (read) {
          readField.setText(DistManUtils.replaceTilde(readField.getText()));
        } else {
          writeField.setText(DistManUtils.replaceTilde(writeField.getText()));
        }

        // do a new file chooser to get the zip filename
        fileChooserText = read? calculateRealDirName(readField.getText()) : calculateRealDirName(writeField.getText());
        // The chooser is shown again until a usable file is picked or the user cancels. Cancel, or
        // an empty result, returns without touching the field. In read mode an image that fails
        // testReadImage reopens the chooser; in write mode any choice is accepted.
        while (true) {
          fileChooserText = launchFileChooser(fileChooserText,
                                              "AdvancedInstallPanel.selectZipFile",
                                              "AdvancedInstallPanel.selectZipFile",
                                              "AdvancedInstallPanel.selectButton",
                                              read ? 0 : 2);
          if (fileChooserText == null || fileChooserText.equals("")) {
            return;
          }

          if (read) {       
            InstallImageReader iir = testReadImage(new File(fileChooserText), false, false, true);
            if (iir == null) {
              continue;
            } 
            goodValues = true;
          } else {
            goodValues = true;
          }

          // A read pick also refreshes the TOC and validate buttons for the new file.
          if (read) {
            readField.setText(fileChooserText);
            setTOCButtonState(fileChooserText);
            enableValidateButton(true);
          } else {
            writeField.setText(fileChooserText);
          }

          if (goodValues) {
            break;
          }
        }

        // read image button
      } else if (source == readButton) {

        // Clicking an already selected radio button deselects it, so it is selected again and the
        // handler returns without changing any flags. The radio buttons are kept mutually
        // exclusive by hand here rather than by a button group.
        if (!readButton.isSelected()) {
          readButton.setSelected(true);
          return;
        }

        // At this point the read button is selected, so its fields are enabled and write mode is
        // switched off.
        setDisabled("imageRead", !readButton.isSelected());
        if (readButton.isSelected()) {
          activateWriteImage(false);
          writeButton.setSelected(false);
        }

        // write (create) button
      } else if (source == writeButton) {

        if (!writeButton.isSelected()) {
          writeButton.setSelected(true);
          return;
        }

        // Mirrors the read branch: its fields are enabled and the read button is deselected.
        setDisabled("imageWrite", !writeButton.isSelected());

        if (writeButton.isSelected()) {
          activateWriteImage(true);
          readButton.setSelected(false);
        } else {
          activateWriteImage(false);
        }

        // tocButton
      } else if (source == tocButton) {
        // try to get the TOC
        tocDisplay = new InstallImageDisplay(new File(readField.getText()), false);
        StringBuffer tocBuf = tocDisplay.getImageTOC(true);
        if (tocBuf != null) {
          // create a new window that displays the string buffer (read-only)
          tocDisplay.displayTOC(tocBuf.toString());
        }

      } else if (source == validateButton) {
        
        // get the text from readField
        ClientLog.println("AIPTI> click validateButton");
        String readFilename = readField.getText();
        readFilename = readFilename.trim();
        ClientLog.println("AIPTI> readFile is " + readFilename);
        if (readFilename != null && !readFilename.equals("")) {

          // make sure nothing's happening already
          if (installImageValidator != null) {
            ClientLog.println("AIPTI> stop existing validate");
            stopValidation();
            installImageValidator = null;
          }

          // check the image can be read, then launch a thread to validate it
          InstallImageReader iir = testReadImage(new File(readFilename), false, false, true);
          if (iir == null) {
            return;
          }
          closeImage(iir);

          ClientLog.println("AIPTI> start validation of " + readFilename);
          startValidation(readFilename);
        }

      }

      // don't let both be deselected
      if (!readButton.isSelected() && !writeButton.isSelected()) {
        setDisabled("imageWriteTotal", true);
        setDisabled("imageReadTotal", true);
        imageBox.setSelected(false);
      }

      disableElements();      
    }

  }

  /**
   * Returns false after showing an error dialog for any unusable entry. When it returns true in
   * read or write mode, installerAccess has already been given the reader or writer to use.
   */
  public boolean okToContinue() {
    ClientLog.println("AIPTI> okToContinue");
    readField.setText(DistManUtils.replaceTilde(readField.getText()));
    writeField.setText(DistManUtils.replaceTilde(writeField.getText()));

    if (isUseImageSelected() && readButton.isSelected()) {

      String pathEntered = readField.getText().trim();
      readField.setText(pathEntered);

      if (pathEntered.length() < 1) {
        DistManDialog.errorMessage(parentPanel, msg("AdvancedInstallPanel.imageIsBlank"));
        return false;
      }

      // The code treats a null result as "path unchanged" and the "CANCEL_WIR468" string as the
      // user backing out. Any other result replaces the field text.
      String newPath = adjustRelativePaths("AdvancedInstallPanel.imageRelativeFileWarningRead", readField.getText());
      if (newPath != null) {
        if (newPath.equals("CANCEL_WIR468")) {
          return false;
        }
        readField.setText(newPath);
        pathEntered = newPath;
      }

      File imageFile = new File(pathEntered);

      // A path that is still relative after adjustment is refused with the file-not-found message.
      if (!imageFile.isAbsolute()) {
        DistManDialog.errorMessage(parentPanel,
                                   msg("AdvancedInstallPanel.fileNoExistError", pathEntered));                                         
        return false;
      }

      // The reader that passes this check is kept on installerAccess, and the install uses it
      // later.
      InstallImageReader iir = testReadImage(imageFile, true, true, true);

      if (iir == null) {
        return false;
      }

      // flag for image being read
      DistMan.installerAccess.setImageReaderInstall(true);
      DistMan.installerAccess.setInstallImageReader(iir); 
      return true;

    } else if (isUseImageSelected() && writeButton.isSelected() ) {

      String pathEntered = writeField.getText();
      if (pathEntered.trim().length() < 1) {
        DistManDialog.errorMessage(parentPanel,
                                   msg("AdvancedInstallPanel.imageIsBlank"));
        return false;
      }

      // An empty description means the blank first entry is selected, so no platform has been
      // chosen.
      if ((writeComboBox.getSelectedItem()).equals("")) {
        DistManDialog.errorMessage(parentPanel,
                                   msg("AdvancedInstallPanel.platformIsBlank"));
        return false;
      }

      // if writing a script, record the image settings in it
      File imageFile = new File(pathEntered);
      // The combo index is mapped back through the parallel platformChoices array to get the
      // platform code.
      String imagePlatform = platformChoices[writeComboBox.getSelectedIndex()];
      // When writing an image script, the path and platform are only recorded in the silent
      // properties. The method then returns before any suffix, directory or writability checks,
      // and both image flags on cla are cleared.
      if (DistMan.installerAccess.isWriteImageScriptInstall() && (imageFile != null)) {
        cla.setImageReaderInstall(false);
        cla.setImageWriterInstall(false);
        SilentInstallManager sim = DistMan.installerAccess.getSilentInstallManager();
        if (sim != null) {
          Properties props = sim.getSilentProperties();
          if (props != null) {
            props.setProperty("imageFile", imageFile.getAbsolutePath());
            props.setProperty("imagePlatform", imagePlatform);
            sim.setSilentProperties(props);
          }
        }
        return true;
      }

      // do not overwrite an existing directory
      if (checkNewFileIsDir(pathEntered)) {
        return false;
      }

      // enforce the zip suffix
      String newPath = DistManUtils.enforceSuffix(pathEntered, "zip", true);
      if (newPath != null) {
        writeField.setText(newPath);
        newPath = null;
      }

      newPath = adjustRelativePaths("AdvancedInstallPanel.imageRelativeFileWarning", writeField.getText());
      if (newPath != null) {
        if (newPath.equals("CANCEL_WIR468")) {
          return false;
        }
        writeField.setText(newPath);
      }
      // The trimmed text is written back to the field so the path that gets checked is the one the
      // user sees.
      String imageTextNoSpaces = writeField.getText().trim();
      writeField.setText(imageTextNoSpaces);

      DebugLog.println("AIPTI> check write value : >" + writeField.getText());
      File writeFile = new File(imageTextNoSpaces);

      InstallImageWriter iiw = testWriteImage(writeFile, true);

      if (iiw == null) {
        return false;
      }

      // need a checksum tracker, set up ahead of installing
      ChecksumTracker cT = new ChecksumTracker(DistMan.installerAccess);
      DistMan.installerAccess.setChecksumTracker(cT);

      // flag for image being written
      DistMan.installerAccess.setImageWriterInstall(true);
      DistMan.installerAccess.setInstallImageWriter(iiw);

      // Opening and closing the writer proves the path is writable, and the test file is then
      // deleted. On failure, the writer settings just stored on installerAccess are rolled back so
      // no half-configured writer remains.
      try {
        // open, close, and delete a test file to check the image can be written
        iiw.openImage();
        iiw.closeImage();
        writeFile.delete();
        return true;
      } catch (IOException io) {
        DebugLog.println("AIPT1> Error while opening " + imageTextNoSpaces + " : " + io.toString());
        DistManDialog.errorMessage(parentPanel, 
            DistManUtils.msg(resourceBundle, "DistMan.imageIsUnwritableError", imageTextNoSpaces));
        try { 
          iiw.closeImage(); 
          writeFile.delete();
        }
        catch (IOException ioe) { 
          DebugLog.println("AIPT1> Exception while closing the " + imageTextNoSpaces + " : " + ioe.toString()); 
        }
        DistMan.installerAccess.setImageWriterInstall(false);
        DistMan.installerAccess.setInstallImageWriter(null);
        return false;
      }
    }
    // This is reached when the image box is unchecked or neither mode is selected. A
    // write-image-script install still needs a platform, and a null combo selection counts as
    // empty.
    String selectedPlatform = (this.writeComboBox.getSelectedItem() != null) ? this.writeComboBox.getSelectedItem().toString() : "";
    if (installerAccess.isWriteImageScriptInstall() && selectedPlatform.isEmpty()) {
      DistManDialog.errorMessage(msg("AdvancedInstallPanel.imagePlatformNotSpecified"));
      return false;
    }
    
    return true;
  }

  public boolean isUseImageSelected() {
    return imageBox.isSelected();
  }

  public boolean isWriteImageSelected() {
    return imageBox.isSelected() && writeButton.isSelected();
  }
  
  // alias for isWriteImageSelected
  public boolean isCreateImageSelected() {
    return isWriteImageSelected();
  }
  
  public boolean isReadImageSelected() {
    return imageBox.isSelected() && readButton.isSelected();
  }
  
  /**
   * Return image file user has selected.  Return null if none selected.
   * @param writeImage true for the write image file, false for the read image file
   * @return file as entered, or null if not selected
   */
  public File getImageFile(boolean writeImage) {
    if (writeImage && !this.isWriteImageSelected()) {
      return null;
    }
    if (!writeImage && !this.isReadImageSelected()) {
      return null;
    }
    
    if (writeImage) {
      String writeText = writeField.getText().trim();
      if ("".equals(writeText)) {
        return null;
      }
      return new File(writeText);
    } else {
      String readText = readField.getText().trim();
      if ("".equals(readText)) {
        return null;
      }
      return new File(readText);
    } 
  }

  /**
   * Always returns true. It runs in three steps: clear everything when the box is unchecked, apply
   * read mode, then apply write mode. Each mode step also clears the other mode's flags on cla.
   */
  public boolean commitChanges(){
    
    // not using an image, so clear all image settings
    if (!isUseImageSelected()) {
      cla.setImageFile(null);
      cla.setImageReaderInstall(false);
      cla.setImageWriterInstall(false);
      cla.setImagePlatform(null);
      try {
        installerAccess.setImagePlatform(null);
        DistMan.installerAccess.setImageWriterInstall(false);
        DistMan.installerAccess.setInstallImageWriter(null);
        DistMan.installerAccess.setImageReaderInstall(false);
        DistMan.installerAccess.setInstallImageReader(null);
      } catch (IllegalAccessException iae) {
        DebugLog.println("AIPTI> Horrible exception: " + iae);
      }
    } 

    // if choosing to install, don't create anything
    if (isUseImageSelected() && readButton.isSelected()) {
      // cla is updated only when fieldValueChanged reports a difference from the last committed
      // path, so an unchanged path leaves cla's reader and writer flags as they were.
      if (fieldValueChanged(readField, launchImage)) {
        launchImage = grabFieldText(readField);
        cla.setImageFile(launchImage);
        cla.setImageReaderInstall(true);
        cla.setImageWriterInstall(false);
      }
      // In read mode, writer state on installerAccess is cleared even when the path did not
      // change.
      DistMan.installerAccess.setImagePlatform(null);
      DistMan.installerAccess.setImageWriterInstall(false);
      DistMan.installerAccess.setInstallImageWriter(null);

    } else {
      // not reading the image, so get rid of this
      cla.setImageReaderInstall(false);
    }

    // if choosing to create the image, don't install anything now
    if (isUseImageSelected() && writeButton.isSelected()) {
      if (fieldValueChanged(writeField, createImage)) {
        createImage = grabFieldText(writeField);
        cla.setImageFile(createImage);
        cla.setImageReaderInstall(false);
        cla.setImageWriterInstall(true);
        DistMan.installerAccess.setImageReaderInstall(false);
        DistMan.installerAccess.setInstallImageReader(null);
      }

      // set up the image platform - test the current choice versus original
      int imageIndex = writeComboBox.getSelectedIndex();
      if (imageIndex == -1) {
        imageIndex = 0;
      }
      String newImagePlatform = platformChoices[imageIndex];
      // cla's platform changes only when the choice differs, using a null-aware compare.
      // installerAccess receives the current platform on every commit.
      if (!stringEquals(imagePlatform, newImagePlatform)) {
        imagePlatform = newImagePlatform;
        cla.setImagePlatform(imagePlatform);
      }
        try {
          installerAccess.setImagePlatform(imagePlatform);
        } catch (IllegalAccessException iae) {
          DebugLog.println("AIPTI> Horrible exception: " + iae);
        }
    } else {
      cla.setImageWriterInstall(false);
      cla.setImagePlatform(null);
    }

    // log the resulting image settings
    DebugLog.println("AIPTI> installerAccess image writer? "
          + DistMan.installerAccess.isImageWriterInstall());
    DebugLog.println("AIPTI> installerAccess image reader? "
                     + DistMan.installerAccess.isImageReaderInstall());

    return true;
  }

  /**
   * Applies the named flags to the components. A "Total" flag controls a radio button and also
   * deselects it when set, and the plain flag controls that mode's label, field, browse button
   * and, for write mode, the platform widgets. The description text is refreshed last.
   */
  public void disableElements() {
    
    writeButton.setEnabled(!isDisabled("imageWriteTotal"));
    if (isDisabled("imageWriteTotal")) {
      writeButton.setSelected(false);
    }
    writeLabel.setEnabled(!isDisabled("imageWrite"));
    writeField.setEnabled(!isDisabled("imageWrite"));
    writeBrowseButton.setEnabled(!isDisabled("imageWrite"));
    writeComboBox.setEnabled(!isDisabled("imageWrite"));
    writePlatformLabel.setEnabled(!isDisabled("imageWrite"));

    readButton.setEnabled(!isDisabled("imageReadTotal"));
    if (isDisabled("imageReadTotal")) {
      readButton.setSelected(false);
    }
    readLabel.setEnabled(!isDisabled("imageRead"));
    readField.setEnabled(!isDisabled("imageRead"));
    readBrowseButton.setEnabled(!isDisabled("imageRead"));

    tocButton.setEnabled(!isDisabled("tocButton"));
    validateButton.setEnabled(!isDisabled("validateButton"));

    updateDescriptionText();
  }

  /**
   * Activate (or deactivate) image write fields. The logic works out so that
   * you only need to specify a boolean as to whether you are enabling or
   * disabling the image write selections.
   */
  protected void activateWriteImage(boolean activate) {
    ClientLog.println("AIPTI> activeWriteImage, setDisabled on imageWrite: " + !activate);
    setDisabled("imageWrite", !activate);
    setDisabled("imageRead", activate);
    setDisabled("tocButton", true);

    // reader specifies an existing image, so enable the view TOC button
    if ((readField != null) && !activate) {
      tocDisplay = new InstallImageDisplay(new File(readField.getText()), false);
      StringBuffer tocBuf = tocDisplay.getImageTOC(false);
      if (tocBuf != null) {
        setDisabled("tocButton", false);
      }
    }
    setDisabled("overwrite", activate);
  }

  /**
   * Sort the image box and keep the descriptions and names together.
   * @returns the sorted values of either the choices or the descriptions.
   */
  protected String[] sortImageBox(String[] unsortedChoices,
                                  String[] unsortedDescriptions,
                                  boolean returnChoices) {
    Hashtable descToChoice = new Hashtable();
    for (int i=0; i<unsortedChoices.length; i++) {
      descToChoice.put(unsortedDescriptions[i], unsortedChoices[i]);
    }
    String[] sortedDescriptions = new String[unsortedDescriptions.length];
    for (int i=0; i<sortedDescriptions.length; i++) {
      sortedDescriptions[i] = unsortedDescriptions[i];
    }
    Arrays.sort(sortedDescriptions);
    String[] sortedChoices = new String[unsortedChoices.length];
    for (int i=0; i<sortedChoices.length; i++) {
      sortedChoices[i] = (String) descToChoice.get(sortedDescriptions[i]);
    }
    if (returnChoices) {
      return sortedChoices;
    }
    return sortedDescriptions;
  }

  // key events to check for button enabling
  public void keyTyped(KeyEvent evt) {
    Object source = evt.getSource();
    if (source == readField) {
      DebugLog.println("AIPTI> readField actionPerformed");
      setTOCButtonState(readField.getText());
      enableValidateButton(true);
    }
    if (source == writeField) {
      updateDescriptionText();
    }
  }

  /**
   * keyPressed and keyReleased both forward here, so one keystroke can run these checks up to
   * three times.
   */
  public void keyPressed(KeyEvent evt) {
    keyTyped(evt);
  }

  public void keyReleased(KeyEvent evt) {
    keyTyped(evt);
  }

  /**
   * Refreshes the description only when the event comes from the checkbox or the write radio
   * button.
   */
  public void actionPerformed(ActionEvent evt) {
    Object source = evt.getSource();
    if (source == imageBox || source == writeButton) {
      updateDescriptionText();
    }
  }

  /**
   * Open the image named in the read field and see if there is an image TOC available.
   * @param filename
   */
  void setTOCButtonState(String filename) {
    StringBuffer tocBuf = null;
    if (readField != null) {
      tocDisplay = new InstallImageDisplay(new File(readField.getText()), false);
      tocBuf = tocDisplay.getImageTOC(false);
    }
    if (tocBuf == null) {
      setDisabled("tocButton", true);
    } else {
      setDisabled("tocButton", false);
    }
    disableElements();    
  }

  /**
   * Null-tolerant close. Any exception from close is swallowed.
   */
  void closeZip(Zip64File zipFile) {
    if (zipFile == null) {
      return;
    }
    try {
      zipFile.close();
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * A null text means validation has finished: the validator's final text is shown and the
   * validator reference is cleared, so the next validate click won't try to stop it. Other calls
   * are skipped unless the progress or text changed. For example, two reports of (40, "x") update
   * the label only once.
   */
  public void setValidateText(String text, int progress) {

    // need a copy of the text for the runnable
    String msg = null;
    if (text == null) {
      msg = installImageValidator.getFinalText();
      installImageValidator = null;
    } else {
      msg = text;
    }

    if (progress != lastValidateProgress || !DistManUtils.safeEquals(msg, lastValidateText)) {

      lastValidateProgress = progress;
      lastValidateText = msg;
      final String textCopy = msg;

      // update the GUI in the event queue
      Runnable r = new Runnable() {
        public void run() {
          if (textCopy != null) {
            validateLabel.setText(textCopy);
          }
        }
      };

      try {
        // invokeAndWait blocks the caller until the label has been updated on the event thread. An
        // interruption is ignored, and only the update is skipped.
        EventQueue.invokeAndWait(r);
      }
      catch (InterruptedException ix) {
        // ignore
      }
      catch (InvocationTargetException ivte) {
        DebugLog.println("AIPT1> Exception occurred " + ivte.toString());
      }

    }
  }

  /**
   * A new reader is created for each run, separate from the one used to check readability.
   */
  private void startValidation(String readText)
  {
    InstallImageReader iir = new InstallImageReader(new File(readText));
    installImageValidator = iir.validateImage(this);
    installImageValidator.start();
  }

  /**
   * Only raises the stop flag; it does not wait for the validator to finish.
   */
  private void stopValidation() {
    installImageValidator.setStop(true);
  }

  /**
   * Does nothing while the read radio button is disabled. Otherwise the validate flag is enabled
   * only for an existing, readable regular file. With callDisable false the caller applies the
   * flags itself, which lets it batch several changes.
   */
  private void enableValidateButton(boolean callDisable) {
    if (!readButton.isEnabled()) {
      return;
    }

    // if the value isn't blank
    String readFilename = readField.getText();
    if (readFilename != null && !readFilename.equals("")) {
      // and can be read
      File readFile = new File(readFilename);
      if (readFile.exists() && readFile.isFile() && readFile.canRead()) {
        setDisabled("validateButton", false);
      } else {
        setDisabled("validateButton", true);
      }
      if (callDisable) {
        disableElements();
      }
      return;
    }

    setDisabled("validateButton", true);
    if (callDisable)
    {
      disableElements();
    }
  }

  /**
   * Update the description label to show the image download directory when
   * an image is being written and its parent directory exists; otherwise
   * show the canned text.
   */
  private void updateDescriptionText() {
    if (!isUseImageSelected()) {
      DebugLog.println("AIPTI> DL: no imageBox check, null");
      setDescriptionText(null);
      return;
    }

    if (!writeButton.isSelected()) {
      DebugLog.println("AIPTI> DL: no writeButton check, null");
      setDescriptionText(null);
      return;
    }

    String imageFileText = writeField.getText();
    if (imageFileText == null || imageFileText.equals("")) {
      DebugLog.println("AIPTI> DL: no write image text, null");
      setDescriptionText(null);
      return;
    }

    File imageFile = new File(imageFileText);
    // A bare name such as image.zip has no parent, so the generic text is shown instead of a
    // download directory.
    File parentFile = imageFile.getParentFile();
    if (parentFile == null) {
      DebugLog.println("AIPTI> DL: no parent dir, null");
      setDescriptionText(null);
      return;
    }
    if (!parentFile.isDirectory()) {
      DebugLog.println("AIPTI> DL: parent dir not a dir, null");
      setDescriptionText(null);
      return;
    }

    DebugLog.println("AIPTI> DL: set text using image file " + imageFileText);
    File imageDownloadDir = DistManUtils.imageDownloadDir(new File(imageFileText));
    DebugLog.println("AIPTI> DL: download dir is " + imageDownloadDir.getAbsolutePath());
    setDescriptionText(imageDownloadDir);
  }

  
  /**
   * Set the description text to the canned message (when null), or
   * to a message naming the download directory.
   */
  private void setDescriptionText(File imageFileDir) {
    String noFileText = msg("AdvancedInstallPanel.imageDescriptionText");
    String fileText = null;
    if (imageFileDir != null) {
      fileText = msg("AdvancedInstallPanel.imageWriteDescriptionText", imageFileDir.getAbsolutePath());
    }
    String currentText = descriptionLabel.getText();
    if (imageFileDir == null) {
      if (!currentText.equals(noFileText)) {
        DebugLog.println("AIPTI> DL: change desc text to " + noFileText);
        descriptionLabel.setText(noFileText);
        return;
      }
    } else {
      if (!currentText.equals(fileText)) {
        DebugLog.println("AIPTI> DL: change desc text to " + fileText);
        descriptionLabel.setText(fileText);
        return;
      }
    }
  }

  /** 
   * Reset this panel. 
   */
  public void reset() {
    // After the base reset, this clears image, silent-script and record-file settings on cla and
    // installerAccess. The IllegalAccessException from those setters is only logged.
    super.reset();
    cla.setImageFile(null);
    cla.setImageReaderInstall(false);
    cla.setImageWriterInstall(false);
    cla.setSilentFilename(null);
    cla.setRecordFile(null);
    try {
      DistMan.installerAccess.setSilentInstallManager(null);
      DistMan.installerAccess.setSilentInstall(false);
      DistMan.installerAccess.setScriptInstall(false);
    } catch (IllegalAccessException iae) {
      DebugLog.println("AIPTI> Horrible exception: " + iae);
    }
  }


}
