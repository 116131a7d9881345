package com.wm.distman.install;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Advanced install panel tab for image caching.
 */
public class AdvancedInstallPanelTabCaching extends AdvancedInstallPanelTab {

  /**
   * A handy list of all the path elements.
   */
  private Vector pathsVector;

  /* Components to add an image. */
  private JLabel fileLabel;
  private JTextField fileField;
  private DMButton fileBrowseButton;
  private DMButton fileAddButton;

  /* Components for showing the image paths. */
  private JPanel pathsPanel;
  private JScrollPane scrollPane;
  private GridBagLayout pathsGBL;
  private GridBagConstraints pathsGBC;

  /**
   * A dummy subpanel used to compress the elements.
   */
  private JPanel dummyPanel;

  /**
   * Vector of DMButtons which will be used to remove path elements.
   */
  private Vector removeButtonsVector;

  /**
   * Vector of labels which show the type of each path.
   */
  private Vector imageLabelsVector;

  /**
   * Vector of JLabels which are shown to display the each path element.
   */
  private Vector imagePathsVector;

  /**
   * An event handler object to handle button events.
   */
  private ButtonEventHandler buttonHandler;

  /**
   * Event handler for when the return key is pressed.
   * This is passed in by the caller.
   */
  private ActionListener enterHandler;

  /**
   * Results of testPath. NOT_EXIST also picks the label a row gets when none of the switch cases
   * match.
   */
  private static final int NOT_EXIST = 0;
  private static final int DIR = 1;
  private static final int IMAGE = 2;
  private static final int FILE = 3;

  /**
   * Constructs a new instance of AdvancedInstallPanelTabCaching.
   * @param parentPanel parent panel
   * @param disableHash hash table of disabled features
   * @param enterHandler enter event handler
   */
  public AdvancedInstallPanelTabCaching(JPanel parentPanel,
                                        Hashtable disableHash,
                                        ActionListener enterHandler) {
    this.disableHash = disableHash;
    this.parentPanel = parentPanel;
    this.enterHandler = enterHandler;
  }

  /**
   * Initialize all the data in the panel. In particular, this
   * initializes the pathsVector and the component vectors.
   */
  public void init() {
    /* Grab the existing cached image paths. */
    String claExisting = cla.getCacheImages();
    // With no cached images set, the list starts empty.
    if (claExisting != null)
      pathsVector = DistManUtils.arrayToVector(DistManUtils.scalarToArray(claExisting));
    else
      pathsVector = new Vector();
    removeButtonsVector = new Vector();
    imageLabelsVector = new Vector();
    imagePathsVector = new Vector();
  }

  /**
   * Populate the panel GUI.
   */
  public void populateGUI() {

    /* Listen to the buttons. */
    buttonHandler = new ButtonEventHandler(parentPanel);

    /* Big panel. */
    GridBagLayout gBL = new GridBagLayout();
    GridBagConstraints gBC = makeConstraints();
    setLayout(gBL);
    gBC.anchor = GridBagConstraints.NORTHWEST;
    gBC.fill = GridBagConstraints.HORIZONTAL;
    gBC.gridx = 0;
    gBC.gridy = 0;
    gBC.gridwidth = GridBagConstraints.REMAINDER;
    gBC.gridheight = 1;
    gBC.weightx = 0;
    gBC.weighty = 0;

    /* Topmost text. */
    DMLabel topText = new DMLabel(msg("AdvancedInstallPanel.cachedTopText"));
    makeAloneConstraints(gBC);
    adjustConstraints(gBC, 32);
    gBC.insets = new Insets(12, 6, 6, 6);
    addElement(topText, gBL, gBC);

    /* Second topmost text. */
    DMLabel top2Text = new DMLabel(msg("AdvancedInstallPanel.cachedTop2Text"));
    makeAloneConstraints(gBC);
    adjustConstraints(gBC, 48);
    gBC.insets = new Insets(6, 6, 6, 6);
    addElement(top2Text, gBL, gBC);

    /* Caching paths. */
    fileLabel = makeLabel("AdvancedInstallPanel.cachedFileLabel");
    makeConstraints(gBC, 269830144);
    adjustConstraints(gBC, 48);
    addElement(fileLabel, gBL, gBC);

    /* Caching path field. */
    fileField = new JTextField(10);
    makeFieldConstraints(gBC, false, true);
    fileField.addActionListener(buttonHandler);
    adjustConstraints(gBC, 4);
    addElement(fileField, gBL, gBC);

    /* Caching path browse button. */
    fileBrowseButton = makeSpecialButton("browse", "AdvancedInstallPanel.browseButton");
    fileBrowseButton.addActionListener(buttonHandler);
    makeConstraints(gBC, 269830144);
    makeLabelConstraints(gBC);
    adjustConstraints(gBC, 4);
    addElement(fileBrowseButton, gBL, gBC);

    /* Caching path add button. */
    fileAddButton = makeSpecialButton("add", "AdvancedInstallPanel.cachedAddLabel");
    fileAddButton.addActionListener(buttonHandler);
    makeConstraints(gBC, 269846528);
    adjustConstraints(gBC, 4);
    addElement(fileAddButton, gBL, gBC);

    /* Paths panel. */
    pathsPanel = new DMPanel();
    pathsGBL = new GridBagLayout();
    pathsGBC = makeConstraints();
    pathsPanel.setLayout(pathsGBL);

    /* Scroll pane for paths. */
    scrollPane = new JScrollPane(pathsPanel);
    scrollPane.setBorder(null);

    makeMaxConstraints(gBC);
    adjustConstraints(gBC, 48);
    addElement(scrollPane, gBL, gBC);

    /* Show the existing paths, adding each at the top in reverse order. */
    int counter = 0;
    // Every component above is always built; with no existing paths, no rows are added here.
    if (pathsVector.size() == 0) return;
    DebugLog.println("AIPTC> number of existingImages: " + pathsVector.size());
    // Each path is inserted at row 0, so walking backwards keeps the displayed order equal to
    // pathsVector. For [a, b, c], c goes in first, then b above it, then a, which shows a, b, c.
    for (int i = pathsVector.size() - 1; i >= 0; i--) {
      String existingImage = (String)pathsVector.elementAt(i);
      DebugLog.println("AIPTC> add " + existingImage);
      addScrollElement(0, existingImage, false, false);
      }
  }

  /**
   * Convenience function to add an element to the scroll pane.
   */
  private void addScrollElement(int pos, String path, boolean append, boolean validate) {

    /* Remove the dummy panel. */
    adjustDummyPanel(true);
    DebugLog.println("AIPTC> add path " + path);

    /* Create the elements. */
    DMButton removeButton = new DMButton(msg("AdvancedInstallPanel.cachedRemoveLabel"));
    removeButton.addActionListener(buttonHandler);

    String typeString = msg("AdvancedInstallPanel.cachedNotExistLabel");
    switch (testPath(path)) {
    case DIR:
      typeString = msg("AdvancedInstallPanel.cachedDirectoryLabel");
      break;
    case IMAGE:
      typeString = msg("AdvancedInstallPanel.cachedImageFileLabel");
      break;
    case FILE:
      typeString = msg("AdvancedInstallPanel.cachedTextFileLabel");
      break;
    }
    JLabel typeLabel = new JLabel(typeString);
    JLabel pathLabel = new JLabel(path);

    /* Move all the existing elements down one row. */
    moveUpOrDown(0, false);

    /* Add first element. */
    if (pathsGBC == null) pathsGBC = makeConstraints();
    makeConstraints(pathsGBC, 9783296);
    pathsGBC.insets = new Insets(2, 0, 6, 12);
    pathsGBC.gridx = 0;
    pathsGBC.gridy = pos;
    addElement(pathsPanel, 0, removeButton, pathsGBL, pathsGBC);

    /* Add second element. */
    makeConstraints(pathsGBC, 269830144);
    pathsGBC.insets = new Insets(2, 12, 6, 12);
    pathsGBC.gridx = 1;
    pathsGBC.gridy = pos;
    addElement(pathsPanel, 1, typeLabel, pathsGBL, pathsGBC);

    /* Add third element. */
    makeConstraints(pathsGBC, 270108672);
    pathsGBC.insets = new Insets(2, 12, 6, 0);
    pathsGBC.gridx = 2;
    pathsGBC.gridy = pos;
    addElement(pathsPanel, 2, pathLabel, pathsGBL, pathsGBC);

    /* Add to vector. */
    removeButtonsVector.add(pos, removeButton);
    imageLabelsVector.add(pos, typeLabel);
    imagePathsVector.add(pos, pathLabel);
    // append is false during populateGUI because pathsVector already holds the existing paths;
    // adding them again would duplicate every entry.
    if (append) pathsVector.add(pos, path);

    /* Re-add the dummy panel. */
    adjustDummyPanel(false);

    // The initial population passes false and skips the per-row validate and repaint.
    if (validate) {
      validate();
      repaint();
    }
    DebugLog.println("AIPTC> finished adding scroll element");
  }

  /**
   * Convenience function to remove an element from the scroll pane.
   */
  private void removeScrollElement(int pos) {

    /* Remove the dummy panel. */
    adjustDummyPanel(true);

    /* Raise all the components below this one. */
    moveUpOrDown(pos, true);

    /* Remove item from vector. */
    DMButton removeButton = (DMButton)removeButtonsVector.elementAt(pos);
    removeButtonsVector.removeElementAt(pos);
    pathsPanel.remove(removeButton);

    JLabel typeLabel = (JLabel)imageLabelsVector.elementAt(pos);
    imageLabelsVector.removeElementAt(pos);
    pathsPanel.remove(typeLabel);

    JLabel pathLabel = (JLabel)imagePathsVector.elementAt(pos);
    imagePathsVector.removeElementAt(pos);
    pathsPanel.remove(pathLabel);

    pathsVector.removeElementAt(pos);

    /* Re-add the dummy panel. */
    adjustDummyPanel(false);

    // Removal always validates and repaints, because it only happens from a button press.
    validate();
    repaint();

    /* Give focus to next or previous remove button. */
    if (pathsVector.size() != 0) {
      // Focus moves to the button that took the removed row's place, or to the last button when
      // the bottom row was removed.
      if (pos >= removeButtonsVector.size())
        removeButton = (DMButton)removeButtonsVector.lastElement();
      else
        removeButton = (DMButton)removeButtonsVector.elementAt(pos);
      removeButton.requestFocus();
    }
    DebugLog.println("AIPTC> finished removing scroll element");
  }

  /**
   * Remove or add the dummy panel at the end of the paths.
   */
  private void adjustDummyPanel(boolean remove) {
    // The first call with remove only creates the panel, since nothing has been added yet.
    if (dummyPanel == null) {
      dummyPanel = new JPanel();
      if (remove) return;
    }
    if (remove) {
      pathsPanel.remove(dummyPanel);
      return;
    }
    GridBagConstraints gBC = new GridBagConstraints();
    gBC.anchor = GridBagConstraints.NORTHWEST;
    gBC.fill = GridBagConstraints.BOTH;
    gBC.gridx = 0;
    // The dummy panel takes the row after the last path and has weight 1 in both directions, so it
    // soaks up spare space and the rows stay packed at the top left.
    gBC.gridy = pathsVector.size();
    gBC.gridwidth = GridBagConstraints.REMAINDER;
    gBC.gridheight = GridBagConstraints.REMAINDER;
    gBC.weightx = 1;
    gBC.weighty = 1;
    pathsGBL.setConstraints(dummyPanel, gBC);
    pathsPanel.add(dummyPanel);
  }

  /**
   * Moves components either up or down.
   * @param pos the row which will be moved up or down
   * @param up true if the row should be moved up, false if it should be moved
   * down
   */
  private void moveUpOrDown(int pos, boolean up) {
    DebugLog.println("AIPTC> before moveUpOrDown: up?" + up + " pos: " + pos);
    DistManGUIUtils.debugComponentTree(this);

    // Rows are counted by walking pathsPanel's components in order and starting a new row at every
    // DMButton after the first, so each row's remove button must come before its two labels and
    // rows must sit in top-to-bottom order.
    int compCount = pathsPanel.getComponentCount();
    if (compCount == 0) return;
    int row = 0;
    for (int compIndex = 0; compIndex < compCount; compIndex++) {
      Component c = pathsPanel.getComponent(compIndex);
      // Any DMButton after the first component starts a new row.
      if (compIndex != 0 && c instanceof DMButton) row++;
      if (row >= pos) {
        GridBagConstraints gBC = pathsGBL.getConstraints(c);
        if (up) {
          // Row 0 cannot move higher, so gridy never goes negative.
          if (gBC.gridy > 0) gBC.gridy--;
        } else
          gBC.gridy++;
        pathsGBL.setConstraints(c, gBC);
      }
    }
    DebugLog.println("AIPTC> after moveUpOrDown: up?" + up + " pos: " + pos);
    DistManGUIUtils.debugComponentTree(this);
  }

  /**
   * Clear out the vertical resizers from all but the last row.
   */
  private void setVerticalConstraints() {
    int compCount = pathsPanel.getComponentCount();
    int numRows = pathsVector.size();
    if (compCount == 0) return;
    int row = 0;
    for (int compIndex = 0; compIndex < compCount; compIndex++) {
      Component c = pathsPanel.getComponent(compIndex);
      // JPanels, such as the dummy panel, belong to no path row and are skipped.
      if (c instanceof JPanel) continue;
      if (compIndex != 0 && c instanceof DMButton) row++;
      GridBagConstraints gBC = pathsGBL.getConstraints(c);
      // Only the last path row gets vertical weight and REMAINDER height; every other row is reset
      // to weight 0 and height 1.
      if (row == numRows - 1) {
        gBC.weighty = 1;
        gBC.gridheight = GridBagConstraints.REMAINDER;
      } else {
        gBC.weighty = 0;
        gBC.gridheight = 1;
      }
      pathsGBL.setConstraints(c, gBC);
    }
  }

  /**
   * Handler for handling button events.
   */
  protected class ButtonEventHandler implements ActionListener {

    /**
     * Reference to the top panel.
     */
    protected JPanel topPanel;

    public ButtonEventHandler(JPanel topPanel) {
      this.topPanel = topPanel;
    }

    /**
     * Handle button events.
     */
    public void actionPerformed(ActionEvent evt) {

      /* Determine what type of button was pressed. */
      Object source = evt.getSource();
      if (source == fileBrowseButton) {

        /* Figure out a smart place to start. */
        String fieldText = fileField.getText();
        File fieldFile = new File(fieldText);
        // A path that doesn't exist starts the chooser in its parent instead. getParent gives null
        // when the text has no parent part.
        if (!fieldFile.exists()) fieldText = fieldFile.getParent();

        /* Launch file dialog. */
        String fileChooserText = launchFileChooser(fieldText,
                                                   "AdvancedInstallPanel.cachedBrowseTitle",
                                                   "AdvancedInstallPanel.cachedBrowseSelect",
                                                   "AdvancedInstallPanel.cachedBrowseSelect");
        if (fileChooserText != null) {
          fileField.setText(fileChooserText);
        }
      } else if (source == fileAddButton || source == fileField) {

        /* Replace tilde. */
        fileField.setText(DistManUtils.replaceTilde(fileField.getText()));

        /* Get field value. */
        String fieldText = fileField.getText();
        // The empty check runs on untrimmed text. Whitespace-only input gets past it, trims to an
        // empty path and is then reported as not existing.
        if (fieldText == null || fieldText.equals("")) {
          DistManGUIUtils.displayWarning(msg("AdvancedInstallPanel.cachedEmptyWarning"));
          return;
        }
        // Duplicates are found by exact string match on the trimmed text, so two spellings of the
        // same location are both accepted.
        if (pathsVector.contains(fieldText.trim())) {
          DistManGUIUtils.displayWarning(msg("AdvancedInstallPanel.cachedDuplicateWarning",
                                             fieldText));
          return;
        }

        /* Make sure the path exists. */
        int type = testPath(fieldText.trim());
        if (type == NOT_EXIST) {
          DistManGUIUtils.displayWarning(msg("AdvancedInstallPanel.cachedNotExistWarning",
                                             fieldText));
          return;
        }

        /* Insert the item at the top of the list. */
        addScrollElement(0, fieldText.trim(), true, true);

      } else {
        // removeButtonsVector is kept in row order, so the matching button's index is the row to
        // remove.
        int removeCounter = 0;
        for (Enumeration e = removeButtonsVector.elements(); e.hasMoreElements(); ) {
          DMButton removeButton = (DMButton)e.nextElement();
          if (source == removeButton)
            removeScrollElement(removeCounter);
          removeCounter++;
        }
      }
    }
  }

  /**
   * Indicate whether or not it is ok to navigate away from the
   * panel. This always returns true.
   * @return true if it is ok, false otherwise
   */
  public boolean okToContinue() {
    return true;
  }

  /**
   * To store the changes from the panel into the distman. This takes
   * all the elements from pathsVector and collapses them into a
   * single string using separators.
   * @return true if operation was successful, false otherwise
   */
  public boolean commitChanges() {
    // An empty list is stored as null rather than an empty string; init turns null back into an
    // empty vector.
    if (pathsVector.size() == 0) {
      cla.setCacheImages(null);
    } else {
      // This string only feeds the debug log; the same conversion is repeated for the stored
      // value.
      String test = DistManUtils.arrayToScalar(DistManUtils.vectorToArray(pathsVector));
      DebugLog.println("AIPTC> set to " + test);
      cla.setCacheImages(DistManUtils.arrayToScalar(DistManUtils.vectorToArray(pathsVector)));
    }
    return true;
  }

  /**
   * Checks whether the path exists and, for files, uses the image reader
   * to determine if it is a real image file.
   */
  private int testPath(String path) {
    DebugLog.println("AIPTC> testPath " + path);
    if (path == null)
      return NOT_EXIST;
    File file = new File (path);
    // This check only writes to the debug log and doesn't affect the result.
    File testFile = new File ("C:\\");
    if (testFile.exists())
      DebugLog.println ("AIPTC> c:\\ exists");
    else
      DebugLog.println ("AIPTC> c:\\ does not exist");
    DebugLog.println ("AIPTC> file path is: " + file.getAbsolutePath());
    if (!file.exists()) {
      DebugLog.println("AIPTC> does not exist\n");
      return NOT_EXIST;
    }
    if (file.isDirectory())
      return DIR;
    // Files that exist but aren't directories are opened to decide between IMAGE and FILE.
    InstallImageReader installImageReader = new InstallImageReader(file);
    String responseString = null;
    try {
      installImageReader.openImage();
      responseString = installImageReader.testImage(true, false, false);
      }
    catch (IOException io) {
      responseString = "error";
      }
    // A null response from testImage marks a real image. Any other response, or an IOException
    // while reading, is treated as a plain file.
    if (responseString == null)
      return IMAGE;
    return FILE;
    }
}
