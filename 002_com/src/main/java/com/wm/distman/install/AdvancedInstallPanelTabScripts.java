package com.wm.distman.install;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The scripting tab on the Advanced install panel.
 */
public class AdvancedInstallPanelTabScripts extends AdvancedInstallPanelTab {

    /**
     * Special "result" meaning that a check failed and the user has already been notified.
     */
    private final static String FIELD_CHECK_FAILED_AND_ERROR_SHOWN = "";


    // The pieces of a script passed on the command line.
    protected String argWriteScript;
    protected String argReadScript;
    protected String argEditScript;
    private String argWriteImageScript;

    /** Use a record/playback script? Checkbox. */
    protected JCheckBox  boxUseScript;
    /** Write a script? Radiobutton. */
    protected JRadioButton radioWriteScript;
    /** Actually install while writing the script? Checkbox. */
    protected JCheckBox  boxWriteAndInstall;
    /** What do we want the script to contain? The list of IS/DTM assets we selected for installation
     *  or the list of all IS/DTM assets on our image. */
    private JRadioButton radioWriteProductsScript;
    private JRadioButton radioWriteImageScript;
    /** Replay script? Radiobutton. */
    protected JRadioButton radioReadScript;
    private FilePathGroup  writeFileFields;
    protected FilePathGroup  readFileFields;
    /** Edit script? Radiobutton. */
    protected JRadioButton radioEditScript;
    protected FilePathGroup editScriptReadFileFields;
    protected FilePathGroup editScriptWriteFileFields;
    protected ExitBehaviourGroup exitBehaviourFields;
    protected ActionListener enterHandler;

    // my install state
    private boolean install;

    /** Master password label and field. */
    private JLabel masterPasswordLabel;
    private JPasswordField masterPasswordText;

    /**
     * Constructor.
     *
     * @param aPanel
     * @param aPane
     * @param aDisableHash
     * @param anEnterHandler  What to do if the user taps the Enter key?
     */
    public AdvancedInstallPanelTabScripts(JPanel aPanel, JTabbedPane aPane,
                                         Hashtable aDisableHash, ActionListener anEnterHandler) {

        disableHash  = aDisableHash;
        parentPanel  = aPanel;
        parentPane   = aPane;
        enterHandler = anEnterHandler;

        // This decides both the install and uninstall wording and whether the image-script radio
        // is created at all.
        this.install = DistMan.installerAccess.isInstaller();
    }

    /**
     * Set object fields as a result of the command line.
     */
    public void init() {

        // commandline
        argWriteScript = 
            cla.getRecordFile();
        DebugLog.println("AIPTS> argWriteScript == " + argWriteScript);
        argReadScript = 
            cla.getSilentFilename();
        DebugLog.println("AIPTS> argReadScript == " + argReadScript);
        // Edit mode is implied only when both record and silent names are given, the silent name
        // is non-empty, and the two are equal. For example, record "a.txt" with silent "a.txt"
        // gives "a.txt"; record "a.txt" with silent "b.txt" gives null.
        argEditScript = (argWriteScript != null && argReadScript != null && !argReadScript.equals("") && argWriteScript.equals(argReadScript)) ? argWriteScript : null;
        argWriteImageScript =
            cla.getSwitch("writeImageScript");

    }

    /**
     * Draw tab contents.
     */
    public void populateGUI() {

        // determine install/uninstall differences
        String textTabDescription = null;
        String textMainCheckbox = null;
        String textWriteScriptAndModifyButton = null;
        String textWriteScriptAndModifyNotButton = null;
        String textReadScriptButton = null;
        if (install) {
            textTabDescription = msg("AdvancedInstallPanel.scriptDescriptionText");
            textMainCheckbox = msg("AdvancedInstallPanel.scriptText");
            textWriteScriptAndModifyButton = msg("AdvancedInstallPanel.scriptCreateAndInstallText");
            textWriteScriptAndModifyNotButton = msg("AdvancedInstallPanel.scriptCreateAndInstallNotText");
            textReadScriptButton = msg("AdvancedInstallPanel.readScriptText");
        } else {
            textTabDescription = msg("AdvancedInstallPanel.uninstallScriptDescriptionText");
            textMainCheckbox = msg("AdvancedInstallPanel.uninstallScriptText");
            textWriteScriptAndModifyButton = msg("AdvancedInstallPanel.scriptCreateAndUninstallText");
            textWriteScriptAndModifyNotButton = msg("AdvancedInstallPanel.scriptCreateAndUninstallNotText");
            textReadScriptButton = msg("AdvancedInstallPanel.uninstallReadScriptText");
        }

        // layout manager
        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        GridBagConstraints constraints = makeConstraints();

        // description text
        constraints.anchor    = GridBagConstraints.NORTHWEST;
        constraints.fill      = GridBagConstraints.HORIZONTAL;
        constraints.gridx     = 0;
        constraints.gridy     = 0;
        constraints.gridwidth = 0;
        constraints.gridheight= 1;
        constraints.weightx   = 0.0;
        constraints.weighty   = 0.0;
        constraints.insets    = new Insets(12, 12, 12, 12);
        DMLabel labelTabDescription = new DMLabel(textTabDescription);
        makeAloneConstraints(constraints);
        adjustConstraints(constraints, 32);
        addElement(labelTabDescription, layout, constraints);

        // special! a panel to contain the text label and the line beside it
        DMPanel dummyPanel =
            new DMPanel();
        GridBagLayout dummyLayout = new GridBagLayout();
        dummyPanel.setLayout(dummyLayout);
        GridBagConstraints dummyConstraints = new GridBagConstraints();

        // main checkbox
        // "Use a silent install script"
        boxUseScript =
            new JCheckBox(textMainCheckbox);
        makeCheckBoxConstraints(constraints);

        dummyConstraints.anchor    = GridBagConstraints.NORTHWEST;
        dummyConstraints.gridx     = 0;
        dummyConstraints.gridy     = 0;
        dummyConstraints.gridwidth = 1;
        dummyConstraints.gridheight= 1;
        dummyConstraints.weightx   = 0.0;
        dummyConstraints.weighty   = 0.0;
        dummyLayout.setConstraints(boxUseScript, dummyConstraints);
        dummyPanel.add(boxUseScript);

        JSeparator sepUseScript =
            new JSeparator();
        makeSeparatorConstraints(dummyConstraints);

        dummyConstraints.anchor    = GridBagConstraints.WEST;
        dummyConstraints.gridx     = 1;
        dummyConstraints.gridy     = 0;
        dummyConstraints.gridwidth = 0;
        dummyConstraints.gridheight= 1;
        dummyConstraints.weightx   = 1.0;
        dummyConstraints.weighty   = 0.0;
        dummyConstraints.fill      = GridBagConstraints.HORIZONTAL;
        dummyLayout.setConstraints(sepUseScript, dummyConstraints);
        dummyPanel.add(sepUseScript);

        constraints.anchor    = GridBagConstraints.NORTHWEST;
        constraints.gridx     = 0;
        constraints.gridy++;
        constraints.gridwidth = 0;
        constraints.gridheight= 1;
        constraints.weightx   = 1.0;
        constraints.weighty   = 0.0;
        constraints.fill      = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(dummyPanel, constraints);
        addElement(dummyPanel, layout, constraints);

        // "Write a silent install script to:"
        radioWriteScript =
            new JRadioButton(msg("AdvancedInstallPanel.writeScriptText"));
        makeAloneConstraints(constraints);
        adjustConstraints(constraints, 16560);
        constraints.insets.bottom = 0;
        addElement(radioWriteScript, layout, constraints);

        // sub-panel begins
        DMPanel writeScriptButtonsPanel =
            new DMPanel();
        makeAloneConstraints(constraints);
        adjustConstraints(constraints, 34992);
        constraints.insets.left   = 36;
        constraints.insets.bottom = 6;
        constraints.insets.top    = 2;
        addElement(writeScriptButtonsPanel, layout, constraints);
        GridBagConstraints pConstraints = makeConstraints();
        GridBagLayout pLayout = new GridBagLayout();
        pConstraints.anchor    = GridBagConstraints.NORTHWEST;
        pConstraints.fill      = GridBagConstraints.NONE;
        pConstraints.gridx     = 0;
        pConstraints.gridy     = 0;
        pConstraints.gridwidth = 1;
        pConstraints.gridheight= 1;
        pConstraints.weightx   = 0.0;
        pConstraints.weighty   = 0.0;
        pConstraints.insets    = new Insets(0, 0, 0, 0);
        writeScriptButtonsPanel.setLayout(pLayout);

        // "Write a silent script for installing the current platform image"
        if (install) {
            radioWriteImageScript =
            new JRadioButton(msg("AdvancedInstallPanel.writeScriptImageText"));
            makeAloneConstraints(pConstraints);
            adjustConstraints(pConstraints, 280576);
            pConstraints.insets       = new Insets(0, 0, 0, 0);
            addElement(writeScriptButtonsPanel, radioWriteImageScript, pLayout, pConstraints);
        }

        // "Write a silent script for recreating the currently selected products" 
        radioWriteProductsScript =
            new JRadioButton(msg(install ? "AdvancedInstallPanel.writeScriptProductsText" : "AdvancedInstallPanel.writeUninstallScriptProductsText"));
        makeAloneConstraints(pConstraints);
        adjustConstraints(pConstraints, 281604);
        pConstraints.insets       = new Insets(0, 0, 0, 0);
        addElement(writeScriptButtonsPanel, radioWriteProductsScript, pLayout, pConstraints);

        // "Create and Install" || "Create and do not install"
        boxWriteAndInstall =
            new JCheckBox(textWriteScriptAndModifyButton);
        makeAloneConstraints(pConstraints);
        adjustConstraints(pConstraints, 281604);
        pConstraints.insets.bottom = 0;
        pConstraints.insets        = new Insets(0, 0, 0, 0);
        addElement(writeScriptButtonsPanel, boxWriteAndInstall, pLayout, pConstraints);

        // Location to which the script shall be written
        writeFileFields = addGroupFilePath(layout, constraints, "AdvancedInstallPanel.scriptLabel", enterHandler, 2);

        // Replay the above script
        radioReadScript =
            new JRadioButton(textReadScriptButton);
        makeAloneConstraints(constraints);
        adjustConstraints(constraints, 176);
        constraints.insets.bottom = 0;
        addElement(radioReadScript, layout, constraints);

        // Location of the script to replay
        readFileFields = addGroupFilePath(layout, constraints, "AdvancedInstallPanel.scriptLabel", enterHandler, 2);

        // Edit above script
        radioEditScript =
            new JRadioButton(msg("AdvancedInstallPanel.editScriptText"));
        makeAloneConstraints(constraints);
        adjustConstraints(constraints, 176);
        constraints.insets.bottom = 0;
        addElement(radioEditScript, layout, constraints);

        // Source and destination locations of the script to edit
        editScriptReadFileFields = addGroupFilePath(layout, constraints, "AdvancedInstallPanel.scriptEditSourceLabel", enterHandler, 0);
        editScriptWriteFileFields = addGroupFilePath(layout, constraints, "AdvancedInstallPanel.scriptEditDestLabel", enterHandler, 2);

        // Group the above radiobuttons
        ButtonGroup useScriptGroup = new ButtonGroup();
        useScriptGroup.add(radioWriteScript);
        if (radioWriteImageScript != null) {
            useScriptGroup.add(radioWriteImageScript);
        }
        useScriptGroup.add(radioReadScript);
        useScriptGroup.add(radioEditScript);
        // Writing the selected products and writing the image script are alternatives within the
        // write mode.
        ButtonGroup writeScriptGroup = new ButtonGroup();
        writeScriptGroup.add(radioWriteProductsScript);
        if (radioWriteImageScript != null) {
            writeScriptGroup.add(radioWriteImageScript);
        }

        // Master password area

        // Line separating master password
        JSeparator sepPassword =
            new JSeparator();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill      = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight= 1;
        constraints.weightx   = 0.0;
        constraints.weighty   = 0.0;
        constraints.gridx     = 0;
        constraints.gridy++;
        constraints.insets    = new Insets(6, 20, 6, 20);
        layout.setConstraints(sepPassword, constraints);
        addElement(sepPassword, layout, constraints);

        // "Master Password" and field
        masterPasswordLabel = new JLabel("Master password: ");
        makeLabelConstraints(constraints);
        adjustConstraints(constraints, 304);
        constraints.insets.bottom = 0;
        addElement(masterPasswordLabel, layout, constraints);

        masterPasswordText = new JPasswordField(10);
        makeFieldConstraints(constraints, false, true);
        masterPasswordText.addActionListener(enterHandler);

        adjustConstraints(constraints, 260);
        // The field starts disabled when a master password is already known. disableElements
        // recomputes this later.
        if (installerAccess.hasMasterPassword()) {
            masterPasswordText.setEnabled(false);
        }
        addElement(masterPasswordText, layout, constraints);


        // "Post-script install behaviour" section
        exitBehaviourFields = addGroupExitBehaviour(layout, constraints);

        // filler
        constraints.anchor    = GridBagConstraints.NORTHWEST;
        constraints.fill      = GridBagConstraints.BOTH;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight= 1;
        constraints.weightx   = 1.0;
        constraints.weighty   = 1.0;
        constraints.insets    = new Insets(0, 0, 0, 0);
        adjustConstraints(constraints, 48);
        addElement(new DMPanel(), layout, constraints);

        // set initial values based on command line arguments and finish drawing
        setInitialGuiValues();
        // Enablement must be computed after the initial values are set. Otherwise it would reflect
        // the default unselected state.
        disableElements();

        // add listeners for RadioButtons
        ActionListener visibilityRefresher = new ActionListener() {
                public void actionPerformed(ActionEvent anEvent) {
                    disableElements();
                }
            };
        radioWriteScript.addActionListener(visibilityRefresher);
        radioWriteProductsScript.addActionListener(visibilityRefresher);
        if (radioWriteImageScript != null) {
            radioWriteImageScript.addActionListener(visibilityRefresher);
        }
        radioReadScript.addActionListener(visibilityRefresher);
        radioEditScript.addActionListener(visibilityRefresher);
        boxUseScript.addItemListener(new MainCheckBoxListener());

        // assign a "master" field to the complicated script editing case
        // the first field in that case is the master field, and the second field (if different) is the subordinate
        editScriptReadFileFields.browseButtonListener.setPathFieldExtra(editScriptWriteFileFields.fieldFilePath);
        editScriptReadFileFields.fieldFilePath.addFocusListener(new DominatingFieldListener(editScriptReadFileFields.fieldFilePath, editScriptWriteFileFields.fieldFilePath));

    }

    /**
     * Read command line and set initial status of the GUI.
     */
    private void setInitialGuiValues() {

        // shorthand
        boolean useScriptSelected = 
            (argWriteScript != null ||
             argReadScript != null ||
             argWriteImageScript != null);
        boolean writeScriptSelected =
            (argWriteScript != null && argReadScript == null && argWriteImageScript == null);
        boolean readScriptSelected =
            (argWriteScript == null && argReadScript != null);
        // This is true whenever both names are given, even if they differ. It is cleared below if
        // the file to edit is missing or an image script was requested.
        boolean editScriptSelected =
            (argWriteScript != null && argReadScript != null);
        boolean writeImageScriptSelected =
            (argWriteImageScript != null);
        boolean writeScriptWithoutInstall =
            (argEditScript != null && !(new File(argEditScript).exists()));

        // special case: we want the WRITE option if:
        //   the user tries to edit a script which doesn't exist
        //   the user selects to write an image script
        if (writeScriptWithoutInstall ||
            writeImageScriptSelected) {
            writeScriptSelected = true;
            editScriptSelected = false;
        }

        // user convenience: default to running off a script when nothing was requested
        if (!useScriptSelected) {
            readScriptSelected = true;
        }

        // The main box is checked when any script argument was given.
        boxUseScript.setSelected(useScriptSelected);
        radioWriteScript.setSelected(writeScriptSelected);
        // Products are the default write content unless an image script was requested.
        radioWriteProductsScript.setSelected(!writeImageScriptSelected);
        if (radioWriteImageScript != null) {
            radioWriteImageScript.setSelected(writeImageScriptSelected);
        }
        // This is unchecked only when editing a script that does not exist yet.
        boxWriteAndInstall.setSelected(!writeScriptWithoutInstall);
        if (writeScriptSelected) {
            writeFileFields.fieldFilePath.setText(argWriteScript);
        }
        radioReadScript.setSelected(readScriptSelected);
        if (readScriptSelected) {
            readFileFields.fieldFilePath.setText(argReadScript);
        }
        radioEditScript.setSelected(editScriptSelected);
        if (editScriptSelected) {
            // string duplication is intentional here
            editScriptReadFileFields.fieldFilePath.setText(argReadScript);
            editScriptWriteFileFields.fieldFilePath.setText(argWriteScript);
        }
        if (radioWriteImageScript != null) {
            radioWriteImageScript.setSelected(writeImageScriptSelected);
        }
        if (writeImageScriptSelected) {
            writeFileFields.fieldFilePath.setText(argWriteImageScript);
        }

        setExitBehaviourGroupValues(exitBehaviourFields);

    }

    // Look at the state of the checkboxes and disable any elements that don't make sense.
    public void disableElements() {

        // shorthand
        boolean useScriptSelected = boxUseScript.isSelected();
        boolean writeScriptSelected = radioWriteScript.isSelected();
        boolean readScriptSelected = radioReadScript.isSelected();
        boolean editScriptSelected = radioEditScript.isSelected();
        boolean writeImageScriptSelected = false;
        if (radioWriteImageScript != null) {
            writeImageScriptSelected = radioWriteImageScript.isSelected();
        }

        // basic outer box
        radioWriteScript.setEnabled(useScriptSelected);
        radioReadScript.setEnabled(useScriptSelected);
        radioEditScript.setEnabled(useScriptSelected);
        if (radioWriteImageScript != null) {
            radioWriteImageScript.setEnabled(useScriptSelected);
        }

        // write script section
        boolean writeScriptEnabled = (useScriptSelected && writeScriptSelected);
        radioWriteProductsScript.setEnabled(writeScriptEnabled);
        // This overrides the enablement set just above. The image-script radio ends up usable only
        // while writing a script, not merely while scripting is on.
        if (radioWriteImageScript != null) {
            radioWriteImageScript.setEnabled(writeScriptEnabled);
        }
        writeFileFields.setEnabled(writeScriptEnabled);

        // An image script is never installed while being written, so "write and install" is
        // disabled in that case. Its checked state is left as it was.
        boolean boxWriteAndInstallEnabled = (writeScriptEnabled && !writeImageScriptSelected);
        boxWriteAndInstall.setEnabled(boxWriteAndInstallEnabled);

        // read script section
        boolean readScriptEnabled = (useScriptSelected && readScriptSelected);
        readFileFields.setEnabled(readScriptEnabled);

        // edit script section
        boolean editScriptEnabled = (useScriptSelected && editScriptSelected);
        editScriptReadFileFields.setEnabled(editScriptEnabled);
        editScriptWriteFileFields.setEnabled(editScriptEnabled);

        // password section
        masterPasswordLabel.setEnabled(useScriptSelected && !installerAccess.hasMasterPassword());
        masterPasswordText.setEnabled(useScriptSelected && !installerAccess.hasMasterPassword());

        // post-install behaviour section
        exitBehaviourFields.setEnabled(useScriptSelected && readScriptSelected);
    }

    /**
     * Copies changes made in a master field into a subordinate field.
     */
    protected class DominatingFieldListener implements FocusListener {

        private JTextField mDominatingField;
        private JTextField mSubordinateField;
        private String mInitialDominatingText;

        /**
         * Constructor.
         *
         * @param aDominatingField  The master field.
         * @param aSubordinateField  The subordinate field.
         */
        public DominatingFieldListener(JTextField aDominatingField, JTextField aSubordinateField) {

            mDominatingField = aDominatingField;
            mSubordinateField = aSubordinateField;
        }

        /**
         * Remember what the text is in the master field when we arrive.
         *
         * @param anEvent
         */
        public void focusGained(FocusEvent anEvent) {

            mInitialDominatingText = mDominatingField.getText();
        }

        /**
         * If the text was changed in the master field, duplicate it in the other guy.
         *
         * @param anEvent
         */
        public void focusLost(FocusEvent anEvent) {

            String newText = mDominatingField.getText();
            // The subordinate field is overwritten only when the master text changed during this
            // focus visit. An edit made directly in the subordinate field survives as long as the
            // master is left unchanged.
            if (!mInitialDominatingText.equals(newText)) {
                mSubordinateField.setText(newText);
            }
        }
    }

    /**
     * "Use a silent install script" checkbox has changed - either the script is being
     * written or not written.
     */
    protected class MainCheckBoxListener implements ItemListener {

        /**
         * Enable/disable everything else appropriately.
         */
        public void itemStateChanged(ItemEvent anEvent) {

            boolean checked = (anEvent.getStateChange() == ItemEvent.SELECTED);
            // This applies only when uninstalling. Turning scripting on clears "Uninstall all" on
            // the silent tab, because commitChanges skips all script handling while that box is
            // checked.
            if (checked && !install) {
                // deselect "Uninstall all" on the silent tab if the user requests a script
                AdvancedInstallPanelTabSilent tabSilent = findTabSilent();
                if (tabSilent != null) {
                    tabSilent.setUninstallAllBoxSelected(false);
                }
            }
            disableElements();
        }
    }

    /**
     * Search all the tabs for the one that deals with the silent install stuff.
     * Same here as per tab images.
     *
     * @return Reference to the tab or null if not found.
     */
    private AdvancedInstallPanelTabSilent findTabSilent() {

        AdvancedInstallPanelTabSilent result = null;
        String titleSilent = msg("AdvancedInstallPanel.silentTabTitle");
        // The tab is looked up by its localized title. A title mismatch gives null, and a
        // component of another type at that index throws on the cast.
        int indexTabSilent = parentPane.indexOfTab(titleSilent);
        if (indexTabSilent >= 0) {
            result = (AdvancedInstallPanelTabSilent)(parentPane.getComponentAt(indexTabSilent));
        }
        return result;
    }

    /**
     * Search all the tabs for the "Install Images" tab, looking it up by title.
     *
     * @return Reference to the tab or null if not found.
     */
    private AdvancedInstallPanelTabImages findTabImages() {

        AdvancedInstallPanelTabImages result = null;
        String titleImages = msg("AdvancedInstallPanel.imagesTabTitle");
        int indexTabImages = parentPane.indexOfTab(titleImages);
        if (indexTabImages >= 0) {
            result = (AdvancedInstallPanelTabImages)(parentPane.getComponentAt(indexTabImages));
        }
        return result;
    }

    /**
     * Set the main, "Just do/record as I say" checkbox.
     *
     * @param aBoolean  select or deselect?
     */
    public void setScriptBoxSelected(boolean aBoolean) {

        // The null check allows this to be called before populateGUI has created the checkbox.
        if (boxUseScript != null) {
            boxUseScript.setSelected(aBoolean);
        }
    }

    /**
     * Traps the "Next" button by either validating the supplied information and continuing or
     * not, making the user deal with it.
     *
     * @return true if state appears kosher, otherwise false
     */
    public boolean okToContinue() {

        // With scripting off nothing is validated, and the user may always continue.
        if (!boxUseScript.isSelected()) {
            return true;
        }

        boolean result = false;
        String errorMessage = null;

        // we do this one preemptively and unconditionally - just in case
        replaceTildeInText(writeFileFields.fieldFilePath);
        replaceTildeInText(readFileFields.fieldFilePath);
        replaceTildeInText(editScriptReadFileFields.fieldFilePath);
        replaceTildeInText(editScriptWriteFileFields.fieldFilePath);

        // first, existence checks and permissioning
        if (radioWriteScript.isSelected()) {
            // When writing, a typed master password is applied before any file checks. Replay and
            // edit apply it only after the script has been checked for encrypted values.
            if (masterPasswordText.getPassword().length > 0) {
                try {
                    DistMan.installerAccess.setMasterPassword(masterPasswordText.getPassword());
                } catch (IllegalAccessException iae) {}
                DistManUtils.initPasswordManager(true, true, false);
            }
            errorMessage = checkScriptGeneric(writeFileFields.fieldFilePath, "AdvancedInstallPanel.scriptRelativeFileWarning");
            if (errorMessage == null) {
                errorMessage = checkScriptWrite(writeFileFields.fieldFilePath.getText(), true);
            }
        } else if (radioReadScript.isSelected()) {
            errorMessage = checkScriptGeneric(readFileFields.fieldFilePath, "AdvancedInstallPanel.scriptRelativeFileWarningRead");
            if (errorMessage == null) {
                errorMessage = checkScriptRead(readFileFields.fieldFilePath.getText());
            }
            if (errorMessage == null) {
                errorMessage = checkExitBehaviourGroupValues(exitBehaviourFields);
            }
            if (errorMessage == null) {
                // special case: only if there's a password needed and one not being specified or otherwise available do we bail out
                if (isPasswordNeeded(readFileFields.fieldFilePath.getText()) && !isSetPassword(true)) {
                    return false;
                }
                if (masterPasswordText.getPassword().length > 0) {
                    try {
                        DistMan.installerAccess.setMasterPassword(masterPasswordText.getPassword());
                    } catch (IllegalAccessException iae) {}
                    DistManUtils.initPasswordManager(true, true, false);
                }
                // ask the user if they're sure they want to do this
                String warningMessage = (install ? msg("AdvancedInstallPanel.silentWarningTextInstaller") : msg("AdvancedInstallPanel.silentWarningTextUninstaller"));
                // A return of 0 from the confirmation stops navigation. No further message is
                // shown.
                if (DistManGUIUtils.displayYesNo(warningMessage, 1) == 0) {
                    errorMessage = FIELD_CHECK_FAILED_AND_ERROR_SHOWN;
                }
            }
        } else if (radioEditScript.isSelected()) {
            errorMessage = checkScriptEditGeneric(editScriptReadFileFields.fieldFilePath, editScriptWriteFileFields.fieldFilePath);
            if (errorMessage == null) {
                errorMessage = checkScriptRead(editScriptReadFileFields.fieldFilePath.getText());
            }
            if (errorMessage == null) {
                String field1Text = editScriptReadFileFields.fieldFilePath.getText();
                String field2Text = editScriptWriteFileFields.fieldFilePath.getText();
                // Editing in place, with the same source and destination, skips the overwrite
                // prompt. Only a different existing destination asks before overwriting.
                errorMessage = checkScriptWrite(field2Text, !field2Text.equals(field1Text));
            }
            if (errorMessage == null) {
                // special case: only if there's a password needed and one not being specified or otherwise available do we bail out
                if (isPasswordNeeded(editScriptReadFileFields.fieldFilePath.getText()) && !isSetPassword(true)) {
                    return false;
                }
                if (masterPasswordText.getPassword().length > 0) {
                    try {
                        DistMan.installerAccess.setMasterPassword(masterPasswordText.getPassword());
                    } catch (IllegalAccessException iae) {}
                    DistManUtils.initPasswordManager(true, true, false);
                }
            }
        }

        // Only a non-sentinel error text is shown here. The sentinel means a dialog was already
        // shown.
        if (errorMessage == null) {

            // good data
            result = true;
        } else if (errorMessage.equals(FIELD_CHECK_FAILED_AND_ERROR_SHOWN)) {

            // bad data and we've already notified the user
            result = false;
        } else {

            // bad data, but we need to notify the user
            result = false;
            DistManDialog.errorMessage(parentPanel, errorMessage);
        }

        return result;
    }

    /**
     * Does the specified script have a password in it?
     */
    private boolean isPasswordNeeded(String silentFileName) {
        try (BufferedReader in = new BufferedReader(new FileReader(silentFileName))) {
            for (String line = null; (line = in.readLine()) != null;) {
                // The value is whatever follows the first '='. With no '=' in the line, indexOf
                // gives -1, so the whole line is tested. "pw=@secure@x" and "@secure@x" both
                // return true; "pw=" is skipped because nothing follows the '='.
                if (line.length() > line.indexOf('=') + 1) {
                    String value = line.substring(line.indexOf('=') + 1);
                    if (value.startsWith("@secure@")) {
                        return true;
                    }
                }
            }
        } catch (FileNotFoundException fnfe) {
            InstallerDialog.errorMessage("Cannot read script file " + silentFileName + ". File not found.");
            return false;
        } catch (IOException ioe) {
            InstallerDialog.errorMessage("Exception occured while reading script file " + silentFileName + ".");
            return false;
        }
        return false;
    }

    /**
     * Is a password specified either to the UI, or otherwise provided earlier
     */
    private boolean isSetPassword(boolean isConfigAndPassRequired) {
        char[] password = masterPasswordText.getPassword();
        // The check passes when a password was typed or a password manager already exists.
        // Otherwise it shows an error and fails.
        if (password != null && (password.length != 0 || DistMan.installerAccess.getInstallerPasswordManager() != null)) {
            return true;
        }
        InstallerDialog.errorMessage("Install script has encrypted content. Master password is needed.");
        return false;
    }

    /**
     * Has the user selected the edit script mode of operation?
     *
     * @return true for yes, otherwise false
     */
    public boolean isEditScriptModeSelected() {

        // Writing a script without installing counts as edit mode here, just as the explicit edit
        // radio does.
        boolean result =
            (boxUseScript.isSelected() &&
             ((radioWriteScript.isSelected() && !boxWriteAndInstall.isSelected()) ||
              radioEditScript.isSelected()));
        return result;
    }

    /**
     * Checks generic elements of a field which specifies a script file.
     *
     * @param aField  Field to check
     * @param anRPathWarningKey  Resource key for warning to use on relative path replacement
     * @return null if OK, otherwise error text
     */
    private String checkScriptGeneric(JTextField aField, String anRPathWarningKey) {

        // The order is blank, then name, then relative path. The relative-path step may rewrite
        // the field's text, so later readers must fetch it again.
        String result = null;
        result = checkFieldNotBlank(aField);
        if (result == null) {
            result = checkFileName(aField.getText(), true);
        }
        if (result == null) {
            result = checkFileRelative(aField, anRPathWarningKey, null);
        }
        return result;
    }

    /**
     * Checks generic elements of a field pair which specify an old file and a new file.
     *
     * @param aPrimaryField  First field to check and the one which accepts the file adjustment, if necessary
     * @param aSecondaryField  Second field to check and the one which accepts the mangled primary, if replacement possible and necessary
     * @return null if OK, otherwise error text
     */
    private String checkScriptEditGeneric(JTextField aPrimaryField, JTextField aSecondaryField) {

        String result = null;

        result = checkFieldNotBlank(aPrimaryField);
        if (result == null) {
            result = checkFileName(aPrimaryField.getText(), true);
        }
        if (result == null) {
            result = checkFieldNotBlank(aSecondaryField);
        }
        if (result == null) {
            result = checkFileName(aSecondaryField.getText(), true);
        }
        if (result == null) {
            // The source field is fixed first and may push its corrected path into the
            // destination. The destination's own relative-path check then sees that corrected
            // value.
            result = checkFileRelative(aPrimaryField, "AdvancedInstallPanel.scriptRelativeFileWarningRead", aSecondaryField);
        }
        if (result == null) {
            result = checkFileRelative(aSecondaryField, "AdvancedInstallPanel.scriptRelativeFileWarning", null);
        }
        return result;
    }

    /**
     * Check a field to ensure that it has non-whitespace characters in it.
     * Blanks are OK, but the whole thing can't be whitespace.
     *
     * @return null if OK, otherwise error text
     */
    protected String checkFieldNotBlank(JTextField aField) {

        String result = null;
        // A field holding only whitespace counts as blank and produces the "script blank" message.
        String fieldValue = aField.getText().trim();
        if (fieldValue.equals("")) {
            result = msg("AdvancedInstallPanel.scriptBlank");
        }
        return result;
    }

    /**
     * Checks for and responds to relative file paths in fields.
     *
     * @param aField  Field to check
     * @param aWarningTextKey  Key to generate warning message text
     * @param anExtraField  Second field to also possibly change or null
     * @return null if OK, otherwise error text
     */
    private String checkFileRelative(JTextField aField, String aWarningTextKey, JTextField anExtraField) {

        String result = null;
        String currentPath = aField.getText();
        String newScriptPath = adjustRelativePaths(aWarningTextKey, currentPath);
        if (newScriptPath != null) {
            // This specific return value from adjustRelativePaths is treated as already reported
            // to the user, so okToContinue shows no further message.
            if (newScriptPath.equals("CANCEL_WIR468")) {
                result = FIELD_CHECK_FAILED_AND_ERROR_SHOWN;
            } else {
                aField.setText(newScriptPath);
                if (anExtraField != null) {
                    String currentExtraPath = anExtraField.getText();
                    // The second field takes the corrected path only if it was blank or held
                    // exactly the first field's text before correction. Any other second path is
                    // left alone.
                    if (currentExtraPath.trim().equals("") || currentExtraPath.equals(currentPath)) {
                        // the second field may either hold the same raw contents as the first field was
                        // before or be blank - in either case it is strongly suspected that the user is
                        // describing a situation in which he/she typed the same thing in both fields to
                        // first record and subsequently replay a script; in that case we should make
                        // the correction to the second one as well
                        anExtraField.setText(newScriptPath);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Called from okToContinue.  Do we have a sane place to put a script?
     * Only called if it is specified.
     * This is a destination path in most cases, but it can also be a source path in the edit case.
     *
     * @param aFileName  Script pathname
     * @param someOverwriteOnCreate  Do we care to overwrite the file if it already exists?
     * @return null if OK, otherwise error text
     */
    protected String checkScriptWrite(String aFileName, boolean someOverwriteOnCreate) {

        String result = null;
        File scriptFile = new File(aFileName);
        int fileState = DistManUtils.fileTest(scriptFile, true, false, false, true, false);
        // The bit meanings follow the variable names: 0x20 is a directory, 1 is exists, and 4 is
        // set when the file is not writable.
        boolean fileIsDir = ((fileState & 0x20) != 0);
        boolean fileExists = ((fileState  & 1) != 0);
        boolean fileIsWritable = ((fileState & 4) == 0);

        if (fileIsDir) {
            result = msg("AdvancedInstallPanel.errorNotFile", aFileName);
        } else if (fileExists && !fileIsWritable) {
            result = msg("AdvancedInstallPanel.scriptIsUnwritableError", aFileName);
        }

        if (result == null) {

            // it's writable, but does the user want to overwrite
            if (fileExists && fileIsWritable && someOverwriteOnCreate) {
                int userInput = DistManGUIUtils.confirmDialog(msg("AdvancedInstallPanel.scriptExistsWarning", aFileName),
                                                              null,
                                                              "yes_no");
                if (userInput != 0) {
                    result = FIELD_CHECK_FAILED_AND_ERROR_SHOWN;
                }
            }
        }

        if (result == null) {

            // final check, we know the file is writable and we think it's OK to overwrite it, if it exists now
            // we check the directory for writability - if it exists or can be gracefully created, that is...
            if ((!fileExists) || (fileExists && someOverwriteOnCreate)) {
                fileState = DistManUtils.fileTest(scriptFile, true, false, false, true, true);
                if ((fileState & 4) != 0) {
                    result = msg("AdvancedInstallPanel.scriptIsUnwritableError", aFileName);
                }
            }
        }

        return result;
    }

    /**
     * Called from okToContinue.  Do we have a sane place to read a script from?
     * Only called if it is specified.
     * 
     * @param aFileName  Script pathname
     * @return null if OK, otherwise error text
     */
    protected String checkScriptRead(String aFileName) {

        String result = null;
        File scriptFile = new File(aFileName);
        int fileState = DistManUtils.fileTest(scriptFile, true, false, true, false, false);
        // A script is rejected when bit 2 or the directory bit is set, or when it exists but is
        // empty. For example, an existing zero-length file gives the "no read" error.
        if (((fileState & 2) != 0) ||
            ((fileState & 0x20) != 0) ||
            (((fileState & 1) != 0) && (scriptFile.length() == 0))) {
            result = msg("AdvancedInstallPanel.scriptNoReadError", aFileName);
        }

        if (result == null) {
            // Pass in flag indicating whether the install or the write image script
            // was selected.
            result = DistManUtils.isScriptValid(scriptFile, (!isDisabled("imageWrite"))?true:(radioWriteImageScript != null && radioWriteImageScript.isSelected()));
        }

        return result;
    }

    /**
     * Traps the "Next" button and saves user information and takes action.
     * It's in this that the script execution gets initiated.
     *
     * @return true if state appears kosher, otherwise false
     */
    public boolean commitChanges() {

        // When uninstalling everything, no script manager, flags or command-line names are
        // touched. The method returns true immediately.
        if (!install) {

            // nothing to commit here if the user chose to uninstall everything
            AdvancedInstallPanelTabSilent tabSilent = findTabSilent();
            if (tabSilent != null && tabSilent.isUninstallAllBoxSelected()) {
                return true;
            }
        }

        SilentInstallManager resultSilentManager = null;
        boolean resultReadScriptFlag = false;
        boolean resultWriteScriptFlag = false;
        String resultReadScriptName = null;
        String resultWriteScriptName = null;
        boolean writeImageScriptInstall = false;
        // The radios are exclusive through their button group, so normally only one of the
        // branches below sets the manager.
        if (boxUseScript.isSelected()) {     // script selected?

            if (radioWriteScript.isSelected()) {   // write script?
                resultWriteScriptFlag = true;
                resultWriteScriptName = grabFieldText(writeFileFields.fieldFilePath);
                if (boxWriteAndInstall.isSelected()) {  // do the install?
                    // write the script while installing
                    resultSilentManager = new SilentInstallManager(false, resultWriteScriptName);
                    DistMan.installerAccess.setInstalling(true);
                } else {
                    // write the script without installing
                    resultReadScriptFlag = true;
                    resultReadScriptName = resultWriteScriptName;
                    resultSilentManager = new SilentInstallManager(resultReadScriptName, resultWriteScriptName);
                    DistMan.installerAccess.setInstalling(false);
                }
            }   // end of write script

            if (radioReadScript.isSelected()) {  // replay only?
                resultReadScriptFlag = true;
                resultReadScriptName = grabFieldText(readFileFields.fieldFilePath);
                resultSilentManager = new SilentInstallManager(true, resultReadScriptName);
                DistMan.installerAccess.setInstalling(true);
            }   // end of read script

            if (radioEditScript.isSelected()) {  // edit script?
                resultReadScriptFlag = true;
                resultWriteScriptFlag = true;
                resultReadScriptName = grabFieldText(editScriptReadFileFields.fieldFilePath);
                resultWriteScriptName = grabFieldText(editScriptWriteFileFields.fieldFilePath);
                resultSilentManager = new SilentInstallManager(resultReadScriptName, resultWriteScriptName);
                DistMan.installerAccess.setInstalling(false);
            }   // end of edit script

            // The image script branch runs last, so it replaces any manager and names set by the
            // branches above. Its read name is set but the read flag is not, so the image tab and
            // log reload below are skipped.
            if (radioWriteImageScript != null) {
                if (radioWriteImageScript.isSelected()) { // write image script?
                    resultWriteScriptName = grabFieldText(writeFileFields.fieldFilePath);
                    // the written image script also becomes the script to run
                    resultReadScriptName = resultWriteScriptName;
                    resultWriteScriptFlag = true;
                    resultSilentManager = new SilentInstallManager(false, resultWriteScriptName);
                    writeImageScriptInstall = true;
                    // The chosen path is stored back into the command line switch, which init
                    // reads as argWriteImageScript.
                    cla.setSwitch("writeImageScript", resultWriteScriptName);
                    DistMan.installerAccess.setInstalling(false);
                }
            }

        }

        // stuff the results into the installer's access object
        try {
            DistMan.installerAccess.setSilentInstallManager(resultSilentManager);
            DistMan.installerAccess.setSilentInstall(resultReadScriptFlag);
            DistMan.installerAccess.setScriptInstall(resultWriteScriptFlag);
            ClientLog.println(new String[] {"AIPTS> setWriteImageScriptInstall to ", Boolean.toString(writeImageScriptInstall)});
            DistMan.installerAccess.setWriteImageScriptInstall(writeImageScriptInstall);
        } catch (IllegalAccessException iae) {
            DebugLog.println("AIPT1> Horrible exception: "+iae);
        }

        // stuffing command line arguments should allow automatic filling of what is needed
        cla.setSilentFilename(resultReadScriptName);
        cla.setRecordFile(resultWriteScriptName);

        // If the image tab wasn't set because script is read, set it using
        // properties in the script. Also set imagePlatform.
        String imageFileProp = null;
        String imagePlatform = null;
        String installDir = null;
        if (resultSilentManager != null) {
             Properties p = resultSilentManager.getSilentProperties();
             if (p != null) {
                 imageFileProp = p.getProperty("imageFile");
                 imagePlatform = p.getProperty("imagePlatform");
                 installDir = p.getProperty("InstallDir");
             }
        }
        // The images tab is rebuilt from the script only when replaying or editing, when the
        // script names an image, and when that tab has no image file of its own.
        if (resultReadScriptFlag && imageFileProp != null) {
            AdvancedInstallPanelTab[] tabs = getTabs();
            for (int i=0; i < tabs.length;i++) {
                if (tabs[i] instanceof AdvancedInstallPanelTabImages) {
                    AdvancedInstallPanelTabImages tab = (AdvancedInstallPanelTabImages)tabs[i];
                    File imageTabFile = tab.getImageFile(false);
                    if (imageTabFile == null) {
                        ClientLog.println(new String []{"AIPTS> special case: script ", resultReadScriptName, " contains reference to image ", imageFileProp, " reset the image panel"});
                        // An InstallDir entry in the script selects image-reader installation from
                        // the script's image. Otherwise image-writer mode is used, with the
                        // platform also taken from the script. In both cases an image file or
                        // platform given on the command line is kept.
                        if (installDir != null) {
                            cla.setImageReaderInstall(true);
                            try {
                                installerAccess.setImageReaderInstall(true);
                                InstallImageReader iir = new InstallImageReader(new File(imageFileProp));
                                installerAccess.setInstallImageReader(iir);
                            } catch (IllegalAccessException e) {
                                ClientLog.println("AIPTS> Cannot set imageReaderInstall");
                            }
                            // if image or platform are not set in the command line,
                            // set them from the silent properties
                            if (cla.getImageFile() == null) {
                                cla.setImageFile(imageFileProp);
                            }
                        } else {
                            cla.setImageWriterInstall(true);
                            try {
                                installerAccess.setImageWriterInstall(true);
                            } catch (IllegalAccessException e) {
                                ClientLog.println("AIPTS> Cannot set imageWriterInstall");
                            }
                            // if image or platform are not set in the command line,
                            // set them from the silent properties
                            if (cla.getImageFile() == null) {
                                cla.setImageFile(imageFileProp);
                            }
                            if (cla.getImagePlatform() == null) {
                                cla.setImagePlatform(imagePlatform);
                            }
                        }
                        // init runs before populateGUI so the rebuilt tab reads the command line
                        // values just set.
                        tab.init();
                        tab.populateGUI();
                    }
                }
            }
        }

        // Verify if maybe the log file is set in the script and not in the Logging tab
        boolean useSilentLogInfo = false;
        // The script's log settings are used only when replaying or editing and the logging tab's
        // file field is empty or null.
        if(boxUseScript.isSelected() && (radioReadScript.isSelected() || radioEditScript.isSelected())) {
            AdvancedInstallPanelTab[] tabs = getTabs();
            for (int i=0; i < tabs.length;i++) {
                if (tabs[i] instanceof AdvancedInstallPanelTabLogging) {
                    AdvancedInstallPanelTabLogging tab = (AdvancedInstallPanelTabLogging)tabs[i];
                    String text = tab.getLogFileFieldText();
                    if (text == null || "".equals(text)) {
                        ClientLog.println("AIPTS> log file is not set in logging tab, so read it from the script");
                        useSilentLogInfo = true;
                    }
                }
            }
        }

        //if user has specified -ignoreScriptDebugLog then this overrides the useSilentLogInfo
        if("true".equals(DistMan.installerAccess.getCommandLineSwitch("ignoreScriptDebugLog"))) {
            useSilentLogInfo = false;
        }

        // OK, if there is no log file location specified, it means that it needs to be overriden
        if(useSilentLogInfo) {
            SilentInstallManager sim = DistMan.installerAccess.getSilentInstallManager();
            // Without a manager this returns false, and the exit behaviour values are not saved.
            if(sim == null)
                return false;
            Properties simProps = sim.getSilentProperties();
            //tag's names are hardcoded in the script, we are getting the info about the log file and log level
            String sagLog = simProps.getProperty("sagInstallerLogFile");
            String sagLogLevel = simProps.getProperty("sagInstallerLogLevel");
            // Both the log file and the level must be present. Neither is applied alone.
            if(null != sagLog && null != sagLogLevel ){
                ClientLog.println(new String[]{"AIPTS> log file and severity set in the script,", "set it to: ", sagLog, " severity: ", sagLogLevel});
                // The level is applied before the file is switched, and the logging tab is updated
                // to show both values.
                int debugLvl = DebugLog.getSeverityFromString(sagLogLevel);
                DebugLog.setDebugLevel(debugLvl);
                DebugLog.setDebugLogFile(new File(sagLog));
                AdvancedInstallPanelTab[] tabs = getTabs();
                for (int i=0; i < tabs.length;i++) {
                    if (tabs[i] instanceof AdvancedInstallPanelTabLogging) {
                        AdvancedInstallPanelTabLogging tab = (AdvancedInstallPanelTabLogging)tabs[i];
                        tab.setLogFileFieldText(sagLog);
                        tab.setLogLevel(debugLvl);
                    }
                }
            }
        }

        saveExitBehaviourGroupValues(exitBehaviourFields);

        return true;
    }

    /**
     * Has the user indicated that we are to write out a script that rebuilds the currently selected products?
     *
     * @return true if so, otherwise false
     */
    public boolean isWriteScriptSelected() {

        // This reports products only when scripting and write are both selected. Otherwise it
        // returns false whatever the products radio shows.
        if (boxUseScript.isSelected() && radioWriteScript.isSelected()) {
            return radioWriteProductsScript.isSelected();
        }
        return false;
    }


    /**
     * Has the user asked that we create an image (un)install script?
     * @return true if so, otherwise false
     */
    public boolean isWriteImageScriptSelected() {

        // This requires write mode and the existing, selected image-script radio.
        if (boxUseScript.isSelected() && radioWriteScript.isSelected()) {
            return radioWriteImageScript != null && radioWriteImageScript.isSelected();
        }
        return false;
    }

    /**
     * Walks up the container hierarchy looking for a parent whose class has the given name.
     *
     * @param lookingForName The string name of the parent you're looking for
     *
     * @return The parent or null if not found
     */
    protected Object myParent(String lookingForName) {

        DebugLog.println("AIPTS> looking for: " + lookingForName);
        Class lookingFor = null;
        // Any failure to load the class yields null.
        try {
            lookingFor = Class.forName(lookingForName);
        } catch (Exception ie) {
            return null;
        }
        DebugLog.println("AIPTS> the class is: " + lookingFor);

        Container lastPanel = null;
        Container pPanel = this;
        do {
            lastPanel = pPanel;
            pPanel = lastPanel.getParent();
            DebugLog.println("AIPTS> parentPanel: " + pPanel);
        } while (pPanel != null && lastPanel != pPanel && !pPanel.getClass().equals(lookingFor));

        // If the walk stopped because of a self-parent, the container returned is that one, not
        // null.
        return pPanel;
    }

}
