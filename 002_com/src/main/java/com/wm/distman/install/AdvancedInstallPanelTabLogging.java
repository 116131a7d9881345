/*
 * A Swing tab that shows the current DebugLog settings and applies the user's edits to them:
 * severity level, log file, maximum log size, and echoing to standard output and error. init reads
 * the live values from DebugLog into fields, and populateGUI then builds the GridBag layout from
 * those fields, so init has to run first. Whether the dependent controls are enabled is kept under
 * the "debug" key of the shared disable table. The listeners flip that key and call
 * disableElements. okToContinue checks and applies the level, file and stream flags, and
 * commitChanges applies only the size limit.
 */
package com.wm.distman.install;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AdvancedInstallPanelTabLogging extends AdvancedInstallPanelTab {


    /**
     * Raw severity number read from DebugLog in init. populateGUI tests it for 0 when deciding the
     * initial enabled state.
     */
    protected int debugLevel;
    protected boolean debugOut;
    protected boolean debugErr;
    /**
     * Canonical path of the current log file, the absolute path if canonicalising throws, or null
     * when DebugLog has no file.
     */
    protected String debugFile;
    /**
     * After init this is in the unit chosen by maxComboIndex, not in bytes. For example, a limit
     * of 5242880 is stored as 5 with index 2.
     */
    private long maxLogSize;

    // constants 
    protected String[] debugComboDescriptions; 
    /**
     * Position in debugComboDescriptions, from 0 for none up to 5 for verbose. setLogLevel keeps
     * it in step with the combo.
     */
    protected int debugComboIndex;
    private String[] maxComboTexts;
    /**
     * Selects the unit entry in maxComboTexts: 0 bytes, 1 kilobytes, 2 megabytes. commitChanges
     * turns indexes 1 and 2 into the suffixes "k" and "m".
     */
    private int maxComboIndex;

    // GUI components 

    protected DMLabel explanationText;
    protected JCheckBox debugBox;
    protected JLabel debugLevelLabel;
    protected JComboBox debugLevelComboBox;
    protected JLabel debugFileLabel;
    protected JTextField debugFileField;
    protected DMButton debugFileBrowseButton;
    private JLabel debugMaxLabel;
    private JTextField debugMaxField;
    private JComboBox debugMaxComboBox;

    protected JCheckBox debugOutBox;
    protected JCheckBox debugErrBox;

    // listeners
    protected ButtonComboEventHandler buttonHandler;
    protected CheckBoxListener checkBoxListener;
    /**
     * Supplied by the caller and attached to the file and size text fields, so pressing Enter in
     * either one triggers the caller's action.
     */
    protected ActionListener enterHandler;

    /**
     * Only stores the shared references. No component exists until populateGUI runs.
     */
    public AdvancedInstallPanelTabLogging(JPanel parentPanel,
					  Hashtable disableHash,
					  ActionListener enterHandler) {
        this.disableHash = disableHash;
        this.parentPanel = parentPanel;
	this.enterHandler = enterHandler;
    }


    public void init() {
        debugLevel = DebugLog.getDebugLevel();
        DebugLog.debug(DebugLog.SEVERITY_DEBUG,"AIPTD> debugLevel = " + debugLevel);
        debugOut = DebugLog.getDebugToOut();
        DebugLog.debug(DebugLog.SEVERITY_DEBUG,"AIPTD> debugOut = " + debugOut);
        debugErr = DebugLog.getDebugToErr();
        DebugLog.debug(DebugLog.SEVERITY_DEBUG,"AIPTD> debugErr = " + debugErr);
	if (DebugLog.getDebugLogFile() == null) {
	    debugFile = null;
	} else {
	    // getCanonicalPath resolves "." and ".." segments and can throw. The fallback absolute
	    // path is not normalised, so the two branches can give different strings for the same
	    // file.
	    try {
		debugFile = DebugLog.getDebugLogFile().getCanonicalPath();
	    } catch (IOException ioe) {
		debugFile = DebugLog.getDebugLogFile().getAbsolutePath();
	    }
	}
        DebugLog.debug(DebugLog.SEVERITY_DEBUG,"AIPTD> debugFile = " + debugFile);

        // initialize gUI constants 
        debugComboDescriptions = new String[] { msg("AdvancedInstallPanel.debugLevelNone"),
                                                msg("AdvancedInstallPanel.debugLevelFatal"),
                                                msg("AdvancedInstallPanel.debugLevelError"),
                                                msg("AdvancedInstallPanel.debugLevelWarning"),
                                                msg("AdvancedInstallPanel.debugLevelInfo"),
                                                msg("AdvancedInstallPanel.debugLevelVerbose") };
        // Maps the raw level to a combo entry by range: -1 is none, below 12 is fatal, exactly 12
        // is error, 13 is warning, 14 or 15 is info, and anything higher is verbose. For example,
        // a level of 14 fails the first four tests and passes the fifth, giving index 4.
        if (debugLevel == -1) {
            debugComboIndex = 0;
        } else if (debugLevel < 12) {
            debugComboIndex = 1;
        } else if (debugLevel <= 12) {
            debugComboIndex = 2;
        } else if (debugLevel <= 13) {
            debugComboIndex = 3;
        } else if (debugLevel <= 15) {
            debugComboIndex = 4;
        } else {
            debugComboIndex = 5;
        }

	ClientLog.println("AIPTL> init maxComboTexts");
	maxComboTexts = new String[] { msg("AdvancedInstallPanel.debugBytesText"),
				       msg("AdvancedInstallPanel.debugKBytesText"),
				       msg("AdvancedInstallPanel.debugMBytesText") };

	// Scales the byte limit down to the largest unit it reaches, dropping any remainder. A limit
	// of 1500 gives index 1 and a shown value of 1, because 1500/1024 truncates. Committing that
	// unchanged would store "1k".
	maxLogSize = DebugLog.getLogSizeLimit();
	maxComboIndex = 0;
	if (maxLogSize >= (1024 * 1024)) {
	    maxComboIndex = 2;
	    maxLogSize = maxLogSize / (1024 * 1024);
	} else if ( maxLogSize >= 1024 ) {
	    maxComboIndex = 1;
	    maxLogSize = maxLogSize / 1024;
	}
    }

    /**
     * Builds every component in top-to-bottom order on one shared constraints object. Each element
     * first resets the constraints through a make…Constraints helper. The listeners are created
     * first because the components below register them.
     */
    public void populateGUI() {
        buttonHandler = new ButtonComboEventHandler(parentPanel);
        checkBoxListener = new CheckBoxListener();
        GridBagLayout gBL = new GridBagLayout();
        GridBagConstraints gBC = makeConstraints();

        setLayout(gBL);

        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.gridx = 0;
        gBC.gridy = 0;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.weightx = 0.0;
        gBC.weighty = 0.0;

        // The explanation text uses a separate message key when running on any Windows platform.
        DMLabel topText = new DMLabel(msg(
            DistManUtils.isAnyWindows() 
                          ? "AdvancedInstallPanel.loggingTextWindows" 
                          : "AdvancedInstallPanel.loggingText"));
        makeAloneConstraints(gBC);
        adjustConstraints(gBC,32);
        gBC.insets = new Insets(12, 10, 6, 6);
        addElement(topText, gBL, gBC);

        debugLevelLabel = makeLabel("AdvancedInstallPanel.debugLevelLabel");
        makeLabelConstraints(gBC);
        adjustConstraints(gBC,536870960);
        gBC.insets = new Insets(6, 11, 6, 6);
        addElement(debugLevelLabel, gBL, gBC);

        // The combo opens at the entry computed by init. Its action events go to buttonHandler, so
        // changing the level immediately updates the enabled state of the other controls.
        debugLevelComboBox = new JComboBox(debugComboDescriptions); 
	debugLevelComboBox.setMinimumSize(DeliteCustomPainter.
					  getButtonPreferredSize());
        debugLevelComboBox.setSelectedIndex(debugComboIndex);
        debugLevelComboBox.addActionListener(buttonHandler);
        makeFieldConstraints(gBC,false,false);
	adjustConstraints(gBC,4);
        addElement(debugLevelComboBox, gBL, gBC);

        debugFileLabel = makeLabel("AdvancedInstallPanel.debugFileLabel");
        makeLabelConstraints(gBC);
        adjustConstraints(gBC,536870960);
        gBC.insets = new Insets(6, 11, 6, 6);
        addElement(debugFileLabel, gBL, gBC);

        debugFileField = new JTextField(10);
        makeFieldConstraints(gBC,false,true);
	debugFileField.addActionListener(enterHandler);
        adjustConstraints(gBC,4);
        addElement(debugFileField, gBL, gBC);

        // The browse button shares buttonHandler with the level combo. The handler tells them
        // apart by comparing the event source.
        debugFileBrowseButton = 
            makeSpecialButton("browse", 
                              "AdvancedInstallPanel.browseButton");
        debugFileBrowseButton.addActionListener(buttonHandler);
        makeBrowseConstraints(gBC);
	adjustConstraints(gBC,4);
        adjustConstraints(gBC,4);
        addElement(debugFileBrowseButton, gBL, gBC);

	debugMaxLabel = makeLabel("AdvancedInstallPanel.maxSizeLabel");
	makeLabelConstraints(gBC);
        adjustConstraints(gBC,536870960);
        gBC.insets = new Insets(6, 11, 6, 6);
        addElement(debugMaxLabel, gBL, gBC);

	// The size field and its unit combo share one grid cell through this nested panel, which has
	// its own GridBag layout and constraints.
	JPanel logSizePanel = new JPanel();
	GridBagLayout gBL2 = new GridBagLayout();
	GridBagConstraints gBC2 = makeConstraints();

	logSizePanel.setLayout(gBL2);

	makeButtonConstraints(gBC,false);
	adjustConstraints(gBC,4);
	gBC.insets = new Insets(6, 11, 6, 6);
	// The nested panel is placed in the outer layout before its children are added. The children
	// go in through the four-argument addElement that targets logSizePanel.
	addElement(logSizePanel, gBL, gBC);

	debugMaxField = new JTextField(10);
	makeFieldConstraints(gBC2,false,false);
	debugMaxField.addActionListener(enterHandler);
	// Shows the scaled number from init, not bytes, so the field and the unit combo together
	// express the limit.
	debugMaxField.setText(Long.toString(maxLogSize));
	adjustConstraints(gBC2,4);
	addElement(logSizePanel,debugMaxField,gBL2,gBC2);

        debugMaxComboBox = new JComboBox(maxComboTexts); 
	debugMaxComboBox.setMinimumSize(DeliteCustomPainter.
					  getButtonPreferredSize());
        debugMaxComboBox.setSelectedIndex(maxComboIndex);
        makeButtonConstraints(gBC2,false);
	adjustConstraints(gBC2,4);
	addElement(logSizePanel,debugMaxComboBox, gBL2, gBC2);

        debugOutBox = new JCheckBox(msg("AdvancedInstallPanel.debugOutText"));
        debugOutBox.addItemListener(checkBoxListener);
        makeCheckBoxConstraints(gBC);
        adjustConstraints(gBC,48);
        gBC.insets = new Insets(6, 6, 6, 6);
        addElement(debugOutBox, gBL, gBC);

        debugErrBox = new JCheckBox(msg("AdvancedInstallPanel.debugErrText"));
        debugErrBox.addItemListener(checkBoxListener);
        makeCheckBoxConstraints(gBC);
        adjustConstraints(gBC,48);
        addElement(debugErrBox, gBL, gBC);


        // glue
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.BOTH;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.weightx = 1.0;
        gBC.weighty = 1.0;
        gBC.insets = new Insets(0, 0, 0, 0);
        adjustConstraints(gBC,48);
        addElement(new DMPanel(), gBL, gBC);
    
	// now disable them as appropriate
	if (!debugOut && !debugErr && debugLevel == 0) {
	    setDisabled("debug", true);
	} else {
	    setDisabled("debug", false);
	    debugOutBox.setSelected(debugOut);
	    debugErrBox.setSelected(debugErr);
	    int debugLogLocationType = DebugLog.debugLogLocationType();
	    if (debugFile != null && debugLogLocationType != 1) {
		debugFileField.setText(debugFile);
	    } else {
		debugFileField.setText("");
	    }
	}

	// Applies the "debug" key decided above to the dependent components.
	disableElements();
    }

    /**
     * Acts only when the source is debugBox. Events from debugOutBox and debugErrBox, which also
     * register this listener, pass through with no effect.
     */
    protected class CheckBoxListener implements ItemListener {
        public void itemStateChanged(ItemEvent evt) {
            Object source = evt.getItemSelectable();
            boolean checked = (evt.getStateChange() == ItemEvent.SELECTED);

            if (source == debugBox) {
                if (checked) {
                    setDisabled("debug",false);
                } else {
                    setDisabled("debug",true);
                }
                disableElements();
            }
        }
    }


    protected class ButtonComboEventHandler implements ActionListener {

        protected JPanel topPanel;

        public ButtonComboEventHandler (JPanel topPanel) {
            this.topPanel = topPanel;
        }
        public void actionPerformed (ActionEvent evt) {
            Object source = evt.getSource();
            // Expands a leading tilde and resolves the directory before opening the chooser. A
            // null result keeps the field's text unchanged.
            if (source == debugFileBrowseButton) {
		String fieldText = debugFileField.getText();
                fieldText = DistManUtils.replaceTilde(fieldText);
                fieldText = calculateRealDirName(fieldText);
		String fileChooserText = launchFileChooser(fieldText,
					    "AdvancedInstallPanel.selectLogFile",
					    "AdvancedInstallPanel.selectLogFile",
					    "AdvancedInstallPanel.selectButton",
					    JFileChooser.FILES_AND_DIRECTORIES
				      );
		if (fileChooserText != null) {
		    debugFileField.setText(fileChooserText);
		}
            } else if (source == debugLevelComboBox) {
		int comboIndex = debugLevelComboBox.getSelectedIndex();
		if (comboIndex == 0) {
		    setDisabled("debug",true);
		} else {
		    setDisabled("debug",false);
		}
	    }
	    // Runs for every event handled here, including browse, so component state always matches
	    // the "debug" key.
	    disableElements();
        }
    }

    /**
     * Returning false keeps the user on this tab. That happens when the target is a directory,
     * when the relative-path prompt is cancelled, or when the new log file cannot be activated.
     */
    public boolean okToContinue() {
        // First, determine what the new values are and check for basic
        // validation.  If anything is bad, then return false.

	debugFileField.setText(DistManUtils.
		replaceTilde(debugFileField.getText()));
        // Writing the tilde-expanded text back first means every later read of the field,
        // including debugFileChanged, sees the expanded path.
        int comboIndex = debugLevelComboBox.getSelectedIndex();
        String newFilename = debugFileField.getText();
        File newFile;
        if (newFilename != null && !newFilename.equals("")) {
            newFile = new File (newFilename);
        } else {
            newFile = null;
        }
        if (checkNewFileIsDir(newFilename)) { 
            return false;
        }
        int oldDebugLevel = DebugLog.getDebugLevel();
        int newDebugLevel;
        // The inverse of setLogLevel: each combo index becomes its severity name, and DebugLog
        // turns that name into a level number.
        if (comboIndex == 0) {
            newDebugLevel = DebugLog.getSeverityFromString("none");
        } else if (comboIndex == 1) {
            newDebugLevel = DebugLog.getSeverityFromString("fatal");
        } else if (comboIndex == 2) {
            newDebugLevel = DebugLog.getSeverityFromString("error");
        } else if (comboIndex == 3) {
            newDebugLevel = DebugLog.getSeverityFromString("warning");
        } else if (comboIndex == 4) {
            newDebugLevel = DebugLog.getSeverityFromString("info");
        } else {
            newDebugLevel = DebugLog.getSeverityFromString("verbose");
        }


	// resolve a relative log file path
	String debugPath = debugFileField.getText();
	// adjustRelativePaths returns null to leave the path unchanged, the string "CANCEL_WIR468" to
	// abort, or a replacement path. A replacement is written to the field and also becomes
	// newFile.
	if (newFile != null && DistManUtils.isRelativePath(debugPath)) {
	    String adjustPath = adjustRelativePaths(
				"AdvancedInstallPanel.loggingRelativeFileWarning",
				debugPath);
	    if (adjustPath != null) {
		if (adjustPath.equals("CANCEL_WIR468")) {
		    return false;
		} else {
		    debugFileField.setText(adjustPath);
		    newFile = new File(adjustPath);
		}
	    }
	}

	if (debugFileChanged()) {
            busyCursor();

	    // switch the log file with the newly selected level active,
	    // then restore the old level until the change is committed below

	    DebugLog.setDebugLevel(newDebugLevel);
            DebugLog.setDebugLogFile(newFile);
            DebugLog.setDebugLevel(oldDebugLevel);
            defaultCursor();
            // The check is skipped when the level is none or no file was given. Otherwise DebugLog
            // must now report a file equal to newFile, or an error naming the typed filename is
            // shown.
            if (comboIndex != 0 && newFile != null) {
		File successFile = DebugLog.getDebugLogFile();
		if (successFile == null || !successFile.equals(newFile)) {
		    DistManGUIUtils.displayError(DistManUtils.msg(resourceBundle,
			"AdvancedInstallPanel.debugIsUnwritableError",
			newFilename));
                    return false;
                }
            }
        }

        // The stream flags are applied on every successful pass. The level is set only when it
        // differs, and in that case a debug header recording the old and new levels is written.
        DebugLog.setDebugToOut(debugOutBox.isSelected());
        DebugLog.setDebugToErr(debugErrBox.isSelected());
        if (newDebugLevel != oldDebugLevel) {
            DebugLog.setDebugLevel(newDebugLevel);
            DistManUtils.writeDebugHeader("AIPTL> ", oldDebugLevel,
                newDebugLevel, false);
        }
        return true;
    }

    /**
     * Builds a limit string from the number plus a unit suffix: field "512" with index 1 gives
     * "512k", and index 0 adds no suffix. Text that does not parse as a long is logged and the
     * limit is left alone. The method returns true in both cases.
     */
    public boolean commitChanges() {

	Long newMaxLogSize = null;
	try { 
	    newMaxLogSize = Long.valueOf(debugMaxField.getText());
	} catch (NumberFormatException nfe) {
	    ClientLog.println("AIPTL> ignore max log size of " + debugMaxField.getText() + " : " + nfe.toString());
	}
	if (newMaxLogSize != null) {
	    StringBuffer sb = new StringBuffer();
	    sb.append(newMaxLogSize.toString());
	    int maxIndex = debugMaxComboBox.getSelectedIndex();
	    if (maxIndex == 1) {
		sb.append("k");
	    } else if (maxIndex == 2) {
		sb.append("m");
	    }
	    ClientLog.println("AIPTL> setting logSizeLimit to " + sb.toString());
	    DebugLog.setLogSizeLimit(sb.toString());
	}


	return true;
    }


    /**
     * The level label and combo are not in this list, so the user can always raise the level again
     * to re-enable the other controls.
     */
    public void disableElements() {
	boolean debugEnabled =
	    (!isDisabled("debug"));

	debugOutBox.setEnabled(debugEnabled);
	debugErrBox.setEnabled(debugEnabled);
	debugFileLabel.setEnabled(debugEnabled);
	debugFileField.setEnabled(debugEnabled);
	debugFileBrowseButton.setEnabled(debugEnabled);
	debugMaxLabel.setEnabled(debugEnabled);
	debugMaxField.setEnabled(debugEnabled);
	debugMaxComboBox.setEnabled(debugEnabled);
    }


    /**
     * Compares canonical paths, treating an empty field as no file. A null File makes
     * getCanonicalPath throw, which is caught and leaves the path null. Both null returns false.
     * Exactly one null returns true. Otherwise the result depends on whether the two path strings
     * differ.
     */
    protected boolean debugFileChanged() {
        String newFilename = debugFileField.getText();
	if (newFilename != null && newFilename.equals("")) {
	    newFilename = null;
	}
        File oldFile = DebugLog.getDebugLogFile();
        File newFile = (newFilename == null) ? null : new File (newFilename);
        String oldPath = null;
        String newPath = null;
        try {
            oldPath = oldFile.getCanonicalPath();
        } catch (Exception e) {
            oldPath = null;
        }
        try {
            newPath = newFile.getCanonicalPath();
        } catch (Exception e) {
            newPath = null;
        }
	if (oldPath == null && newPath != null) {
	    return true;
	} else if (newPath == null) {
	    return (oldPath != null);
        } else {
            return ! newPath.equals(oldPath);
        }
    }


    public String getLogFileFieldText() {
        return debugFileField.getText();
    }

    public void setLogFileFieldText(String text) {
        debugFileField.setText(text);
    }

    /**
     * Converts the level to a severity name and selects the matching entry, keeping
     * debugComboIndex in step. A name that matches none of the six leaves both the combo and the
     * index unchanged.
     */
    public void setLogLevel(int debugLvl) {
        String severity = DebugLog.getStringFromSeverity(debugLvl,true);
        if (severity.equals("none")) {
            debugLevelComboBox.setSelectedIndex(0);
            debugComboIndex = 0;
        } else if (severity.equals("fatal")) {
            debugLevelComboBox.setSelectedIndex(1);
            debugComboIndex = 1;
        } else if (severity.equals("error")) {
            debugLevelComboBox.setSelectedIndex(2);
            debugComboIndex = 2;
        } else if (severity.equals("warning")) {
            debugLevelComboBox.setSelectedIndex(3);
            debugComboIndex = 3;
        } else if (severity.equals("info")) {
            debugLevelComboBox.setSelectedIndex(4);
            debugComboIndex = 4;
        } else if (severity.equals("verbose")) {
            debugLevelComboBox.setSelectedIndex(5);
            debugComboIndex = 5;
        }
    }

}
