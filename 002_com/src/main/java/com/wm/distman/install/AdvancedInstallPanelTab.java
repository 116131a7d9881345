package com.wm.distman.install;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Base class for the advanced install tabs: layout helpers, shared file-path and exit-behaviour
 * groups, image checks and the per-panel enable state. The methods init, populateGUI,
 * okToContinue, commitChanges, disableElements and reset do nothing or return true here;
 * subclasses override them.
 */
public class AdvancedInstallPanelTab extends JPanel
{
    // Flags for adjustConstraints and makeConstraints:
    // grid movement, insets, fill, gridwidth, gridheight,
    // weightx, weighty and anchor
    public static final int UP = 0x2;
    public static final int RIGHT = 0x4;
    public static final int LEFT = 0x8;
    public static final int DOWN = 0x10;
    public static final int RESETX = 0x20;
    public static final int RESETY = 0x40;
    public static final int INDENT1 = 0x80;
    public static final int INDENT2 = 0x100;
    public static final int INDENT3 = 0x200;
    public static final int NOINDENT = 0x400;
    public static final int NONE = 0x800;
    public static final int HOR = 0x1000;
    public static final int BOTH = 0x2000;
    public static final int XONE = 0x4000;
    public static final int XREMAIN = 0x8000;
    public static final int YONE = 0x10000;
    public static final int YREMAIN = 0x20000;
    public static final int XZERO = 0x40000;
    public static final int XUNO = 0x80000;
    public static final int YZERO = 0x100000;
    public static final int YUNO = 0x200000;
    public static final int N = 0x400000;
    public static final int NW = 0x800000;
    public static final int NE = 0x1000000;
    public static final int S = 0x2000000;
    public static final int SW = 0x4000000;
    public static final int SE = 0x8000000;
    public static final int W = 0x10000000;
    public static final int E = 0x20000000;
    protected final static Hashtable componentHash = new Hashtable();
    protected ResourceBundle resourceBundle = DistMan.installerAccess.getClientResourceBundle();
    protected Font defaultBoldFont = InstallerDefaultResources.getDefaultBoldFont();
    protected CommandLineArgs cla;
    protected IInstallerAccess installerAccess = DistMan.installerAccess;
    protected Hashtable disableHash;
    protected JPanel parentPanel;
    protected JTabbedPane parentPane;
    private AdvancedInstallPanelTab[] tabs; // only if this is a super panel

    public AdvancedInstallPanelTab()
    {
        // The field initializers have already read DistMan.installerAccess, so it must be set
        // before any tab is constructed.
        cla = installerAccess.getCommandLineArgs();
        setBorder(DeliteCustomPainter.getDefaultBorder());
    }

    // Component and constraints helper functions

    public DMButton makeButton()
    {
        DMButton button = new DMButton();
        return button;
    }

    public DMButton makeButton(String textKey)
    {
        String text = DistManUtils.msg(resourceBundle, textKey);
        DMButton button = new DMButton(text);
        return button;
    }

    public DMButton makeSpecialButton(String type)
    {
        DMButton button = new DMButton();
        return button;
    }

    public DMButton makeSpecialButton(String type, String textKey)
    {
        String text = DistManUtils.msg(resourceBundle, textKey);
        DMButton button = new DMButton(text);
        return button;
    }

    public JLabel makeLabel(String textKey)
    {
        String text = DistManUtils.msg(resourceBundle, textKey);
        JLabel label = new JLabel(text);
        label.setRequestFocusEnabled(false); // label should never get focus
        label.setAlignmentX(CENTER_ALIGNMENT);
        return label;
    }

    public DMLabel makeDMLabel(String textKey)
    {
        return makeDMLabel(textKey, false);
    }

    public DMLabel makeDMLabel(String textKey, boolean bold)
    {
        String text = DistManUtils.msg(resourceBundle, textKey);
        DMLabel label = new DMLabel(text);
        label.setRequestFocusEnabled(false); // label should never get focus
        label.setAlignmentX(CENTER_ALIGNMENT);
        if (bold)
        {
            label.setFont(defaultBoldFont);
        }

        return label;
    }

    public GridBagConstraints makeConstraints()
    {
        return new GridBagConstraints();
    }

    /**
     * Flags are applied in a fixed order: resets, then moves, then insets, then the anchor, fill,
     * size and weight flags through makeConstraints. Because resets come first, RESETX | RIGHT
     * puts the component in column 1, not in column gridx + 1. UP and LEFT stop at 0, while RIGHT
     * and DOWN have no upper bound. If gridx is RELATIVE (-1), LEFT leaves it as it is and RIGHT
     * makes it 0. The same gBC is changed and returned.
     */
    public GridBagConstraints adjustConstraints(GridBagConstraints gBC, int flags)
    {
        if ((flags & RESETX) != 0)
        {
            gBC.gridx = 0;
        }
        if ((flags & RESETY) != 0)
        {
            gBC.gridy = 0;
        }
        if ((flags & UP) != 0 && gBC.gridy > 0)
        {
            gBC.gridy -= 1;
        }
        if ((flags & RIGHT) != 0)
        {
            gBC.gridx += 1;
        }
        if ((flags & LEFT) != 0 && gBC.gridx > 0)
        {
            gBC.gridx -= 1;
        }
        if ((flags & DOWN) != 0)
        {
            gBC.gridy += 1;
        }
        // Each indent flag replaces insets with a new object, and only the left inset differs: 20,
        // 40, 26 or 6. If several indent flags are given, the last one checked wins, so NOINDENT
        // overrides the others.
        if ((flags & INDENT1) != 0)
        {
            gBC.insets = new Insets(6, 20, 6, 6); // 3 spaces!
        }
        if ((flags & INDENT2) != 0)
        {
            gBC.insets = new Insets(6, 40, 6, 6); // 5 spaces
        }
        if ((flags & INDENT3) != 0)
        {
            gBC.insets = new Insets(6, 26, 6, 6); // more than 3 space
        }
        if ((flags & NOINDENT) != 0)
        {
            gBC.insets = new Insets(6, 6, 6, 6); // no spaces
        }
        makeConstraints(gBC, flags);
        return gBC;
    }

    /**
     * Only the fields whose flags are present are set; every other field keeps its value. Within
     * one group, the flag checked last wins when several are set. For anchor, E beats W, W beats
     * SE, and so on. For fill, BOTH beats HOR, which beats NONE. XREMAIN beats XONE, YREMAIN beats
     * YONE, and YUNO beats YZERO.
     */
    public void makeConstraints(GridBagConstraints gBC, int flags)
    {
        if ((flags & N) != 0)
        {
            gBC.anchor = GridBagConstraints.NORTH;
        }
        if ((flags & NW) != 0)
        {
            gBC.anchor = GridBagConstraints.NORTHWEST;
        }
        if ((flags & NE) != 0)
        {
            gBC.anchor = GridBagConstraints.NORTHEAST;
        }
        if ((flags & S) != 0)
        {
            gBC.anchor = GridBagConstraints.SOUTH;
        }
        if ((flags & SW) != 0)
        {
            gBC.anchor = GridBagConstraints.SOUTHWEST;
        }
        if ((flags & SE) != 0)
        {
            gBC.anchor = GridBagConstraints.SOUTHEAST;
        }
        if ((flags & W) != 0)
        {
            gBC.anchor = GridBagConstraints.WEST;
        }
        if ((flags & E) != 0)
        {
            gBC.anchor = GridBagConstraints.EAST;
        }
        if ((flags & NONE) != 0)
        {
            gBC.fill = GridBagConstraints.NONE;
        }
        if ((flags & HOR) != 0)
        {
            gBC.fill = GridBagConstraints.HORIZONTAL;
        }
        if ((flags & BOTH) != 0)
        {
            gBC.fill = GridBagConstraints.BOTH;
        }
        if ((flags & XONE) != 0)
        {
            gBC.gridwidth = 1;
        }
        if ((flags & XREMAIN) != 0)
        {
            gBC.gridwidth = GridBagConstraints.REMAINDER;
        }
        if ((flags & YONE) != 0)
        {
            gBC.gridheight = 1;
        }
        if ((flags & YREMAIN) != 0)
        {
            gBC.gridheight = GridBagConstraints.REMAINDER;
        }
        if ((flags & XZERO) != 0)
        {
            gBC.weightx = 0;
        }
        if ((flags & XUNO) != 0)
        {
            gBC.weightx = 1;
        }
        if ((flags & YZERO) != 0)
        {
            gBC.weighty = 0;
        }
        if ((flags & YUNO) != 0)
        {
            gBC.weighty = 1;
        }
    }

    // anchor fill gridwidth gridheight weightx weighty insets
    public void makeLabelConstraints(GridBagConstraints gBC)
    {
        gBC.anchor = GridBagConstraints.WEST;
        gBC.fill = GridBagConstraints.NONE;
        gBC.gridwidth = 1;
        gBC.gridheight = 1;
        gBC.weightx = 0;
        gBC.weighty = 0;
        gBC.insets = new Insets(6, 6, 6, 6);
    }

    // anchor fill gridwidth gridheight weightx weighty
    public void makeFieldConstraints(GridBagConstraints gBC, boolean last, boolean big)
    {
        gBC.anchor = GridBagConstraints.WEST;
        if (last)
        {
            gBC.gridwidth = GridBagConstraints.REMAINDER;
        }
        else
        {
            gBC.gridwidth = 1;
        }
        if (big)
        {
            gBC.fill = GridBagConstraints.HORIZONTAL;
            gBC.weightx = 1;
        }
        else
        {
            gBC.gridwidth = 1;
            gBC.fill = GridBagConstraints.NONE;
            gBC.weightx = 1;
        }
        gBC.gridheight = 1;
        gBC.weighty = 0;
    }

    // anchor fill gridwidth gridheight weightx weighty insets
    public void makeAloneConstraints(GridBagConstraints gBC)
    {
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.weighty = 0;
        gBC.weightx = 1;
        gBC.insets = new Insets(6, 6, 6, 6);
    }

    // anchor fill gridwidth gridheight weightx weighty insets
    public void makeCheckBoxConstraints(GridBagConstraints gBC)
    {
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.NONE;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.weightx = 0; // dont push to edges
        gBC.weighty = 0; // dont expand vertically
        gBC.insets = new Insets(6, 6, 6, 6);
    }

    // anchor fill gridwidth gridheight weightx weighty insets    
    public void makeButtonConstraints(GridBagConstraints gBC, boolean last)
    {
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.NONE;
        if (last)
        {
            gBC.gridwidth = GridBagConstraints.REMAINDER;
        }
        else
        {
            gBC.gridwidth = 1;
        }
        gBC.gridheight = 1;
        gBC.weightx = 0; // dont push to edges
        gBC.weighty = 0; // dont expand vertically
        gBC.insets = new Insets(6, 6, 6, 6);
    }

    // anchor fill gridwidth gridheight weightx weighty insets
    public void makeRadioButtonConstraints(GridBagConstraints gBC)
    {
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.NONE;
        gBC.gridx = GridBagConstraints.RELATIVE;
        gBC.gridwidth = 1;
        gBC.gridheight = 1;
        gBC.weightx = 0; // dont push to edges
        gBC.weighty = 0; // dont expand vertically
        gBC.insets = new Insets(6, 6, 6, 6);
    }

    // anchor fill gridwidth gridheight weightx weighty insets
    public void makeSeparatorConstraints(GridBagConstraints gBC)
    {
        gBC.anchor = GridBagConstraints.WEST;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.weightx = 1;
        gBC.weighty = 0;
        gBC.insets = new Insets(6, 6, 6, 6);
    }

    // anchor fill gridwidth gridheight weightx weighty insets
    public void makeBrowseConstraints(GridBagConstraints gBC)
    {
        gBC.anchor = GridBagConstraints.WEST;
        gBC.fill = GridBagConstraints.NONE;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.weightx = 0;
        gBC.weighty = 0;
        gBC.insets = new Insets(6, 6, 6, 6);
    }

    // anchor fill gridwidth gridheight weightx weighty insets
    public void makeMaxConstraints(GridBagConstraints gBC)
    {
        gBC.anchor = GridBagConstraints.WEST;
        gBC.fill = GridBagConstraints.BOTH;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = GridBagConstraints.REMAINDER;
        gBC.weightx = 1;
        gBC.weighty = 1;
        gBC.insets = new Insets(6, 6, 6, 6);
    }

    /**
     * GridBagLayout.setConstraints stores a copy of gBC, insets included. Callers can therefore
     * keep changing and reusing the same constraints object for the next component.
     */
    public void addElement(Component comp, GridBagLayout gBL, GridBagConstraints gBC)
    {
        gBL.setConstraints(comp, gBC);
        add(comp);
    }

    public void addElement(JPanel panel, Component comp, GridBagLayout gBL, GridBagConstraints gBC)
    {
        gBL.setConstraints(comp, gBC);
        panel.add(comp);
    }

    public void addElement(JPanel panel, int index, Component comp, GridBagLayout gBL, GridBagConstraints gBC)
    {
        gBL.setConstraints(comp, gBC);
        panel.add(comp, index);
    }

    /**
    * Component group which holds text field, label for it and 
    * button invoking convenient selector
    */
    protected static class FilePathGroup
    {
        public JLabel labelFilePath;
        public JTextField fieldFilePath;
        public DMButton browseButtonFilePath;
        public BrowseListener browseButtonListener;
        
        /**
        * Sets if all components of the group are enabled or disabled
        * @param someEnabled True if whole group gets enabled; false otherwise
        */
        protected void setEnabled(boolean someEnabled)
        {
            labelFilePath.setEnabled(someEnabled);
            fieldFilePath.setEnabled(someEnabled);
            browseButtonFilePath.setEnabled(someEnabled);
        }
    }

    /**
    * Adds component group which holds text field, label for it and 
    * button invoking convenient selector
    * @param aLayout        GridBagLayout of parent container
    * @param someConstraints GridBagConstraints used for the components
    * @param someLabelKey    Label for the text field
    * @param aTextFieldListener ActionListener attached to text field
    * @param aFileSelectionMode Type of selection FileChooser allows: Files, dirs, both (see JFileChooser constants)
    * @return Component group with components added
    */
    protected FilePathGroup addGroupFilePath(GridBagLayout aLayout, GridBagConstraints someConstraints,
            String someLabelKey, ActionListener aTextFieldListener, int aFileSelectionMode)
    {
        FilePathGroup result = new FilePathGroup();

        // label on the left, text field in the middle, browse button at the end
        result.labelFilePath = makeLabel(someLabelKey);
        // The group starts a new row with a 40-pixel left indent and no space above. The text
        // field keeps these insets, because neither makeFieldConstraints nor RIGHT touches insets.
        makeLabelConstraints(someConstraints);
        adjustConstraints(someConstraints, RESETX | DOWN | INDENT2);
        someConstraints.insets.top = 0; // bottom is 6
        addElement(result.labelFilePath, aLayout, someConstraints);

        result.fieldFilePath = new JTextField(30);
        makeFieldConstraints(someConstraints, false, true);
        result.fieldFilePath.addActionListener(aTextFieldListener);
        adjustConstraints(someConstraints, RIGHT);
        someConstraints.insets.top = 0;
        addElement(result.fieldFilePath, aLayout, someConstraints);

        result.browseButtonFilePath = makeSpecialButton("browse", "AdvancedInstallPanel.browseButton");
        // The browse button ends the row. The caller's constraints are left on that cell, so the
        // next component needs RESETX | DOWN.
        makeBrowseConstraints(someConstraints);
        adjustConstraints(someConstraints, RIGHT);
        someConstraints.insets.top = 0; // bottom is 6
        addElement(result.browseButtonFilePath, aLayout, someConstraints);
        result.browseButtonListener = new BrowseListener(result.fieldFilePath, aFileSelectionMode);
        // The listener is kept in the group so that a caller can give it a second field through
        // setPathFieldExtra.
        result.browseButtonFilePath.addActionListener(result.browseButtonListener);
        return result;
    }

    /**
    * ActionListener to be attached to button initiating 
    * convenient file or directory selector  window.
    * File chooser only works with absolute file names.
    */
    protected class BrowseListener implements ActionListener
    {
        private JTextField mPathField;
        private JTextField mPathFieldExtra;
        private int mSelectionMode;

        /**
        * Constructor: creates object
        * @param aPathField Text component storing selected file (absolute path)
        * @param aSelectionMode Type of filesystem objects user is allowed to select
        */
        public BrowseListener(JTextField aPathField, int aSelectionMode)
        {
            mPathField = aPathField;
            mSelectionMode = aSelectionMode;
        }

        /**
         * Sets second text field to store the selected path.
         * It is required when both <code>fieldRecordDirFile</code> and
         * <code>fieldPlaybackDirFile</code> have to store selected
         * record file. 
         * @param aPathFieldExtra Second text filed storing selected file (absolute path)
         */
        public void setPathFieldExtra(JTextField aPathFieldExtra)
        {
            mPathFieldExtra = aPathFieldExtra;
        }

        /**
        * Responds on activating the button thus initiating
        * convenient file chooser to appear on the screen
        * and storing selected file to the text field
        */
        public void actionPerformed(ActionEvent anEvent)
        {
            // A tilde is expanded first and written back, so the field keeps the expanded text
            // even if the user cancels.
            replaceTildeInText(mPathField);

            String tmpFileName = null;
            String tmpErrorMessage = null;

            // The chooser reopens until the user cancels or picks a name that passes
            // checkFileName. Each rejected pick shows an error and starts again from the field's
            // text, which has not been changed.
            for (;;)
            {
                tmpFileName = AdvancedInstallPanelTab.this.launchFileChooser(
                        calculateRealDirName(mPathField.getText()),
                        "AdvancedInstallPanel.selectRecordFile",
                        "AdvancedInstallPanel.selectRecordFile",
                        "AdvancedInstallPanel.selectButton",
                        mSelectionMode);

                if (tmpFileName == null)
                {
                    break; // user canceled selection
                }

                // Check if user selected legal file name
                tmpErrorMessage = checkFileName(tmpFileName, false);

                // Only the simple name is checked (someFullPath is false), so characters in the
                // directory part are not reported here.
                if (tmpErrorMessage == null)
                {
                    mPathField.setText(tmpFileName);
                    // When setPathFieldExtra has been called, the extra field always receives the
                    // same path as the main field.
                    if (mPathFieldExtra != null)
                    {
                        mPathFieldExtra.setText(tmpFileName);
                    }
                    break; // file successfully selected: return from method
                }
                else
                {
                    InstallerDialog.errorMessage(tmpErrorMessage);
                }
            }
        }
    }

    protected void replaceTildeInText(JTextField aField)
    {
        aField.setText(DistManUtils.replaceTilde(aField.getText()));
    }

    /**
    * Calculates the real directory name to navigate to. Used by file
    * choosers. Basically, works back up the directory tree until
    * reaches a name that exists. Returns null if inputted
    * a null or blank name.
    */
    protected String calculateRealDirName(String anInputFileName)
    {
        String result = null;

        if ((anInputFileName == null) || (anInputFileName.isEmpty()))
        {
            // return null
            return result;
        }
        // check the object whose name is anInputFileName
        File auxInputFile = new File(anInputFileName);

        // Worked example: for /a/b/c where only /a exists, this returns /a after two recursive
        // steps. A relative name with no existing part, such as x/y, ends with getParent returning
        // null and so returns null. Recursion depth is at most the number of name parts.
        if (auxInputFile.exists())
        {
            result = anInputFileName; // good path, return it
        }
        else
        {
            // recurse by taking the parent
            result = calculateRealDirName(auxInputFile.getParent());
        }
        return result;
    }

    /**
    * Checks on Microsoft Windows if file name does not contain characters which are illegal there.
    * @param aFileName Name of file or fully qualified path
    * @param someFullPath True if full path is expected; false means simple file name has to be checked
    * @return <code>null</code> if filepath is OK; appropriate error message otherwise
    */
    protected String checkFileName(String aFileName, boolean someFullPath)
    {
        // aFileName will always be DISPLAYED. But the tested name
        // will only need to be tested as necessary, depending on 
        // the scenario
        if (DistManUtils.isAnyWindows())
        {
            // aFileName could be x:/..., x:\.., /smth, \\smth or smth
            // for x:/... and x:\.. the drive prefix is skipped before testing
            boolean pathWithDrive = (someFullPath && aFileName.length() > 2)
                    && (aFileName.charAt(1) == ':')
                    && (aFileName.charAt(2) == '\\' || aFileName.charAt(2) == '/');
            String stringToCheck;
            String illegalChars;
            String errorMessagekey;

            // Example for a full path: C:\dir\a?b is checked as dir\a?b, so the drive colon is
            // allowed but the ? is reported. Without a drive prefix, any colon is reported.
            if (someFullPath)
            {// testing aFileName, the file will be used (full path)
                stringToCheck = pathWithDrive ? aFileName.substring(3) : aFileName;
                illegalChars = ":*?\"<>|";
                errorMessagekey = "AdvancedInstallPanel.incorrectFilepath";
            }
            else
            {// testing aFileName, only the name will be saved (simple name)
                // In simple-name mode the input is trimmed and cut to its last name part. That
                // part, not the whole input, is what the error message shows; for example,
                // C:\dir\a<b gives a<b.
                stringToCheck = new File(aFileName.trim()).getName();
                illegalChars = "\\/:*?\"<>|";
                errorMessagekey = "AdvancedInstallPanel.incorrectFilename";
                aFileName = stringToCheck;
            }
            for (int i = 0; i < illegalChars.length(); i++)
            {
                if (stringToCheck.indexOf(illegalChars.charAt(i)) != -1)
                {
                    return msg(errorMessagekey, aFileName, illegalChars);
                }
            }
        }
        // This is reached for every name on other platforms, and on Windows when no illegal
        // character is found.
        return null;
    }

    protected boolean checkNewFileIsDir(String aFileName)
    {
        boolean result = false;
        // A null or empty name, or any name that is not an existing directory, returns false
        // without a message. True means the error has already been shown.
        if ((aFileName != null) && (!aFileName.isEmpty()))
        {
            // aFileName will be DISPLAYED. 
            if (new File(aFileName).isDirectory())
            {
                DistManGUIUtils.displayError(msg("AdvancedInstallPanel.errorNotFile", aFileName));
                result = true;
            }
        }
        return result;
    }

    // holds UI components used to define exit behaviour after finished installation script
    protected static class ExitBehaviourGroup
    {
        public JLabel endWithSuccessLabel;
        public JRadioButton endWithSuccessButtonExit;
        public JRadioButton endWithSuccessButtonWait;
        public JLabel endWithErrorLabel;
        public JRadioButton endWithErrorButtonExit;
        public JRadioButton endWithErrorButtonWait;
        public JRadioButton endWithErrorButtonWaitSec;
        public JTextField endWithErrorFieldWaitSec;
        public JLabel endWithErrorFieldWaitSecLabel;
        
        protected void setEnabled(boolean someEnabled)
        {
            // The seconds field and its label are enabled only while the group is enabled and the
            // seconds option is selected. The radio buttons follow someEnabled directly.
            boolean flagWaitSecondsEnabled = someEnabled && endWithErrorButtonWaitSec.isSelected();

            endWithSuccessLabel.setEnabled(someEnabled);
            endWithSuccessButtonExit.setEnabled(someEnabled);
            endWithSuccessButtonWait.setEnabled(someEnabled);
            endWithErrorLabel.setEnabled(someEnabled);
            endWithErrorButtonExit.setEnabled(someEnabled);
            endWithErrorButtonWait.setEnabled(someEnabled);
            endWithErrorButtonWaitSec.setEnabled(someEnabled);
            endWithErrorFieldWaitSec.setEnabled(flagWaitSecondsEnabled);
            endWithErrorFieldWaitSecLabel.setEnabled(flagWaitSecondsEnabled);
        }
    }

    /**
    * ItemListener registered for radio button allowing to specify how long 
    * to wait after encountering error during installation script execution
    */
    protected static class DisplayErrorButtonWaitHandler implements ItemListener
    {
        private ExitBehaviourGroup mExitBehaviourFields;
        
        public DisplayErrorButtonWaitHandler(ExitBehaviourGroup someExitBehaviourFields)
        {
            mExitBehaviourFields = someExitBehaviourFields;
        }
        
        /**
        * Enables or disables field storing time to wait after encountering
        * installation script error before exiting
        */
        public void itemStateChanged(ItemEvent anEvent)
        {
            // This uses the button's own enabled state, not a stored flag. Selection changes made
            // while the group is disabled, including those from setSelected in
            // setExitBehaviourGroupValues, therefore keep the seconds field disabled.
            boolean flagWaitSecondsEnabled = mExitBehaviourFields.endWithErrorButtonWaitSec.isEnabled()
                    && mExitBehaviourFields.endWithErrorButtonWaitSec.isSelected();

            mExitBehaviourFields.endWithErrorFieldWaitSec.setEnabled(flagWaitSecondsEnabled);
            mExitBehaviourFields.endWithErrorFieldWaitSecLabel.setEnabled(flagWaitSecondsEnabled);
        }
    }

    /**
    * Text field storing time to wait after encountering
    * installation script error before exiting
    */
    protected static class WaitSecondsField extends JTextField
    {
        public WaitSecondsField(int someColumns)
        {
            super(someColumns);

        }

        protected Document createDefaultModel()
        {
            return new WaitSecondsDocument();
        }

        private class WaitSecondsDocument extends PlainDocument
        {
            /**
             * An insert is rejected as a whole if the document would then exceed 4 characters.
             * Typing a fifth character does nothing, and pasting 12 into a field holding 123
             * inserts nothing rather than one digit. Null is ignored. Any characters are accepted
             * here; the value itself is checked in checkExitBehaviourGroupValues.
             */
            public void insertString(int anOffset, String aString, AttributeSet someAttributes) throws BadLocationException
            {
                // limit the content to 4 characters
                if (aString != null && (aString.length() + getLength()) <= 4)
                {
                    super.insertString(anOffset, aString, someAttributes);
                }
            }
        }
    }

    /**
    * Adds UI group of components allowing to specify exit behaviour 
    * of installation script to the parent container (panel)
    * @param aLayout GridBagLayout of parent container
    * @param someConstraints GridBagConstraints used within GridBagLayout of the container
    * @return Exit behaviour group added to parent panel
    */
    protected ExitBehaviourGroup addGroupExitBehaviour(GridBagLayout aLayout, GridBagConstraints someConstraints)
    {
        ExitBehaviourGroup result = new ExitBehaviourGroup();

        JPanel exitBehviourPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        String endWithSuccessMessageKey = installerAccess.isInstaller() ?
                "AdvancedInstallPanel.scriptEndWithSuccessLabel" :
                "AdvancedInstallPanel.scriptEndWithSuccessLabel.uninstall";
        String endWithErrorMessageKey = installerAccess.isInstaller() ?
                "AdvancedInstallPanel.scriptEndWithErrorLabel" :
                "AdvancedInstallPanel.scriptEndWithErrorLabel.uninstall";

        // panel holding the exit behaviour options
        makeAloneConstraints(someConstraints);
        adjustConstraints(someConstraints, RESETX | DOWN);

        exitBehviourPanel.setLayout(layout);
        addElement(exitBehviourPanel, aLayout, someConstraints);

        // From here on the parameters point at the inner panel's own layout and constraints. The
        // caller's constraints were only used to place the panel on a new full-width row, and they
        // are left on that row.
        someConstraints = constraints;
        aLayout = layout;

        result.endWithSuccessLabel = makeLabel(endWithSuccessMessageKey);
        makeLabelConstraints(someConstraints);
        adjustConstraints(someConstraints, RESETX | DOWN | INDENT1);
        // The label spans three columns and gets 18 pixels above it and none below, so it sits
        // close to its radio buttons.
        someConstraints.gridwidth = 3;
        someConstraints.insets.top = 18;
        someConstraints.insets.bottom = 0;
        addElement(exitBehviourPanel, result.endWithSuccessLabel, aLayout, someConstraints);

        result.endWithSuccessButtonExit = new JRadioButton(msg("AdvancedInstallPanel.scriptEndWithSuccessExit"));
        // INDENT1 replaces the insets again, so the 18 and 0 set for the label do not carry over
        // to the button.
        adjustConstraints(someConstraints, RESETX | DOWN | INDENT1 | XONE);
        addElement(exitBehviourPanel, result.endWithSuccessButtonExit, aLayout, someConstraints);

        result.endWithSuccessButtonWait = new JRadioButton(msg("AdvancedInstallPanel.scriptEndWithSuccessWait"));
        // RELATIVE gridx places this button right after the previous component in the same row;
        // REMAINDER then ends the row.
        makeRadioButtonConstraints(someConstraints);
        someConstraints.gridwidth = GridBagConstraints.REMAINDER;
        addElement(exitBehviourPanel, result.endWithSuccessButtonWait, aLayout, someConstraints);

        ButtonGroup endWithSuccessGroup = new ButtonGroup();
        endWithSuccessGroup.add(result.endWithSuccessButtonExit);
        endWithSuccessGroup.add(result.endWithSuccessButtonWait);

        result.endWithErrorLabel = makeLabel(endWithErrorMessageKey);
        makeLabelConstraints(someConstraints);
        adjustConstraints(someConstraints, RESETX | DOWN | INDENT1);
        someConstraints.gridwidth = 3;
        someConstraints.insets.top = 12;
        someConstraints.insets.bottom = 0;
        addElement(exitBehviourPanel, result.endWithErrorLabel, aLayout, someConstraints);

        result.endWithErrorButtonExit = new JRadioButton(msg("AdvancedInstallPanel.scriptEndWithErrorExit"));
        adjustConstraints(someConstraints, RESETX | DOWN | INDENT1 | XONE);
        addElement(exitBehviourPanel, result.endWithErrorButtonExit, aLayout, someConstraints);

        result.endWithErrorButtonWait = new JRadioButton(msg("AdvancedInstallPanel.scriptEndWithErrorWait"));
        // The wait button, the seconds button, the seconds field and its label all use RELATIVE
        // gridx, so they follow the exit button on one row.
        makeRadioButtonConstraints(someConstraints);
        addElement(exitBehviourPanel, result.endWithErrorButtonWait, aLayout, someConstraints);

        result.endWithErrorButtonWaitSec = new JRadioButton(msg("AdvancedInstallPanel.scriptEndWithErrorWaitSec"));
        // The listener is attached only to the seconds button. Selecting another button in the
        // same group deselects it, and that also fires its item event.
        result.endWithErrorButtonWaitSec.addItemListener(new DisplayErrorButtonWaitHandler(result));
        makeRadioButtonConstraints(someConstraints);
        addElement(exitBehviourPanel, result.endWithErrorButtonWaitSec, aLayout, someConstraints);

        ButtonGroup endWithErrorGroup = new ButtonGroup();
        endWithErrorGroup.add(result.endWithErrorButtonExit);
        endWithErrorGroup.add(result.endWithErrorButtonWait);
        endWithErrorGroup.add(result.endWithErrorButtonWaitSec);

        result.endWithErrorFieldWaitSec = new WaitSecondsField(3);
        result.endWithErrorFieldWaitSec.setHorizontalAlignment(JTextField.RIGHT);
        makeFieldConstraints(someConstraints, false, false);
        // Zero insets and zero weight keep the seconds field tight against its radio button.
        someConstraints.insets = new Insets(0, 0, 0, 0);
        someConstraints.weightx = 0;
        addElement(exitBehviourPanel, result.endWithErrorFieldWaitSec, aLayout, someConstraints);

        result.endWithErrorFieldWaitSecLabel = makeLabel("AdvancedInstallPanel.scriptEndWithErrorWaitSecSeconds");
        makeLabelConstraints(someConstraints);
        someConstraints.gridwidth = GridBagConstraints.REMAINDER;
        // The trailing label takes all extra width, so the row stays packed to the left.
        someConstraints.weightx = 1;
        result.endWithErrorFieldWaitSecLabel.setHorizontalAlignment(JLabel.LEFT);
        addElement(exitBehviourPanel, result.endWithErrorFieldWaitSecLabel, aLayout, someConstraints);

        return result;
    }

    /**
    * Reads the corresponding command line settings and sets up the fields making whole ExitBehaviourGroup
    * @param aGroup ExitBehaviourGroup to fill
    */
    protected void setExitBehaviourGroupValues(ExitBehaviourGroup aGroup)
    {
        String argumentExitOnSuccess = cla.getSwitch("scriptNoExit");
        // This is true only when scriptNoExit is exactly "true"; then the wait button is selected,
        // otherwise the exit button is.
        boolean flagExitOnSuccess = (argumentExitOnSuccess != null && argumentExitOnSuccess.equals("true"));
        aGroup.endWithSuccessButtonExit.setSelected(!flagExitOnSuccess);
        aGroup.endWithSuccessButtonWait.setSelected(flagExitOnSuccess);

        // A value of 0 selects exit and -1 selects wait. Any other value selects the seconds
        // option and shows the scriptErrorInteract switch text as it is.
        // saveExitBehaviourGroupValues writes the same 0 and -1 back.
        int valueExitOnError = installerAccess.getScriptErrorSeconds();
        boolean flagExitOnError = valueExitOnError == 0;
        boolean flagWaitOnError = valueExitOnError == -1;

        aGroup.endWithErrorButtonExit.setSelected(flagExitOnError);
        aGroup.endWithErrorButtonWait.setSelected(flagWaitOnError);
        aGroup.endWithErrorButtonWaitSec.setSelected(!flagExitOnError && !flagWaitOnError);
        aGroup.endWithErrorFieldWaitSec.setText(
                (flagExitOnError || flagWaitOnError) ? "" : cla.getSwitch("scriptErrorInteract"));
    }

    /**
    * Writes fields making whole ExitBehaviourGroup into command line switches via CommandLineArgs
    * @param aGroup ExitBehaviourGroup to read settings 
    */
    protected void saveExitBehaviourGroupValues(ExitBehaviourGroup aGroup)
    {
        JRadioButton buttonWait = aGroup.endWithSuccessButtonWait;
        // scriptNoExit becomes "true" only when the wait button is both enabled and selected;
        // otherwise it is set to null.
        String argumentExitOnSuccess = 
                ((buttonWait.isEnabled() && buttonWait.isSelected())) ? "true" : null;

        cla.setSwitch("scriptNoExit", argumentExitOnSuccess);

        String argumentExitOnError = null;

        // The exit button's enabled state stands for the whole group. When it is disabled, or no
        // button is selected, scriptErrorInteract is set to null. The seconds text is written as
        // typed, so checkExitBehaviourGroupValues has to pass first.
        if (aGroup.endWithErrorButtonExit.isEnabled())
        {
            if (aGroup.endWithErrorButtonExit.isSelected())
            {
                argumentExitOnError = String.valueOf(0);
            }
            else if (aGroup.endWithErrorButtonWait.isSelected())
            {
                argumentExitOnError = String.valueOf(-1);
            }
            else if (aGroup.endWithErrorButtonWaitSec.isSelected())
            {
                argumentExitOnError = aGroup.endWithErrorFieldWaitSec.getText();
            }
        }

        cla.setSwitch("scriptErrorInteract", argumentExitOnError);
    }

    /**
    * Checks the content of fields forming ExitBehaviourGroup
    * @param aGroup ExitBehaviourGroup to check
    * @return Error message if fields contain illegal values;
    *       <code>null</code> error message if fields contain legal values;
    */
    protected String checkExitBehaviourGroupValues(ExitBehaviourGroup aGroup)
    {
        // check time to wait if the wait option is selected
        String result = null;
        // Only the seconds option is validated, against the range 1 to Integer.MAX_VALUE. On
        // failure the message is returned and no setting is changed.
        if (aGroup.endWithErrorButtonWaitSec.isSelected())
        {
            if (!cla.validateUserInputInteger(aGroup.endWithErrorFieldWaitSec.getText(), 1, Integer.MAX_VALUE))
            {
                result = msg("AdvancedInstallPanel.fieldErrorInteger", aGroup.endWithErrorFieldWaitSecLabel.getText(), "0");
            }
        }
        return result;
    }

    /**
    * Convenience method for: 	DistManUtils.msg(resourceBundle, key)
    */
    public String msg(String key)
    {
        return DistManUtils.msg(resourceBundle, key);
    }

    /**
    * Convenience method for: 	DistManUtils.msg(resourceBundle, key, arg1)
    */
    public String msg(String key, String arg1)
    {
        return DistManUtils.msg(resourceBundle, key, arg1);
    }

    /**
    * Convenience method for: 	DistManUtils.msg(resourceBundle, key, arg1, arg2)
    */
    public String msg(String key, String arg1, String arg2)
    {
        return DistManUtils.msg(resourceBundle, key, arg1, arg2);
    }

    public void init()
    {
    }

    public void populateGUI()
    {
    }

    public boolean okToContinue()
    {
        return true;
    }

    public boolean commitChanges()
    {
        return true;
    }

    protected String grabFieldText(JTextField field)
    {
        String fieldText = field.getText();
        // An empty field counts as null, so fieldValueChanged treats "" and null as equal. A field
        // holding only spaces is not empty.
        if (fieldText != null && fieldText.equals(""))
        {
            fieldText = null;
        }
        return fieldText;
    }

    protected boolean fieldValueChanged(JTextField field, String oldString)
    {
        String newString = grabFieldText(field);

        if (!stringEquals(newString, oldString))
        {
            return true;
        }
        return false;
    }

    /**
     * Two nulls are equal; a single null is not equal to any string.
     */
    protected boolean stringEquals(String a, String b)
    {
        // return true if both strings are equal
        if (a == null && b == null)
        {
            return true;
        }
        if ((a == null && b != null) || (a != null && b == null))
        {
            return false;
        }
        return a.equals(b);
    }

    protected boolean isDisabled(String elementName)
    {
        // disableHash must have been set, normally by restoreHash, before any of these methods
        // run. Only a stored Boolean true disables; an absent name counts as enabled. Hashtable
        // does not accept a null name.
        Boolean bool = (Boolean) disableHash.get(elementName);
        DebugLog.println("isDisabled " + elementName + "=" + bool);
        if (bool != null && bool)
        {
            return true;
        }
        return false;
    }

    protected void setDisabled(String elementName, boolean disabled)
    {
        DebugLog.println("setDisabled " + elementName + "=" + disabled);
        // False is stored explicitly rather than the name being removed; isDisabled treats both
        // cases the same.
        disableHash.put(elementName, disabled);
    }

    protected boolean isEnabled(String elementName)
    {
        return !isDisabled(elementName);
    }

    protected void setEnabled(String elementName, boolean enabled)
    {
        setDisabled(elementName, !enabled);
    }

    public void disableElements()
    {
    }

    protected String launchFileChooser(String initText, String titleKey, String toolTipKey, String approveKey)
    {
        return launchFileChooser(initText, titleKey, toolTipKey, approveKey, 
                JFileChooser.FILES_ONLY);
    }

    protected String launchFileChooser(String initText, String titleKey,
            String toolTipKey, String approveKey,
            int mode)
    {
        JFileChooser fileChooser = null;

        UIManager.getLookAndFeel();
        fileChooser = new JFileChooser();

        if (initText != null && !initText.equals(""))
        {
            // When given a file, setCurrentDirectory uses its parent, so an existing file path
            // from calculateRealDirName also works. A null or empty initText leaves the chooser's
            // default directory.
            fileChooser.setCurrentDirectory(new File(initText));
        }
        // FILES_ONLY is already the chooser's default, so the mode is only set for other values.
        if (mode != JFileChooser.FILES_ONLY)
        {
            fileChooser.setFileSelectionMode(mode);
        }
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setDialogTitle(msg(titleKey));
        fileChooser.setApproveButtonToolTipText(msg(toolTipKey));
        fileChooser.setApproveButtonText(msg(approveKey));

        // This returns the chosen path, or null for any outcome other than approve.
        if (fileChooser.showOpenDialog(parentPanel) == JFileChooser.APPROVE_OPTION)
        {
            return fileChooser.getSelectedFile().getPath();
        }
        return null;
    }

    protected void displayError(String errorString)
    {
        String titleString = DistManUtils.msg(resourceBundle, "DistMan.installMainTitle");
        displayError(titleString, errorString);
    }

    protected void displayError(String titleString, String errorString)
    {
        DistManGUIUtils.displayError(errorString, titleString);
    }

    protected boolean emptyText(JTextComponent textComponent)
    {
        // Only null or an empty string counts as empty; spaces do not.
        if ((textComponent.getText() == null) || (textComponent.getText().equals("")))
        {
            return true;
        }
        return false;
    }

    protected void defaultCursor()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    protected void busyCursor()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    protected String adjustRelativePaths(String errorKey, String path)
    {
        // if path is not relative, do nothing
        if (!DistManUtils.isRelativePath(path))
        {
            // null means the path is absolute and needs no confirmation. Callers must tell null
            // apart from a returned path and from the cancel marker.
            return null;
        }
        // if path is relative, send a warning message
        // use new File(path) to switch separators before creating path
        File newFile = DistManUtils.makeAbsoluteFile(new File(path), false);
        String newPath = newFile.getPath();
        return (relativePathWarning(errorKey, path, newPath, newFile.getPath()));
    }

    private String relativePathWarning(String errorKey, String path,
            String newPath, String responseString)
    {
        DebugLog.println("AIPT> launch confirm yes_no dialog");

        int response = InstallerDialog.yesNoQuestion(
                DistManUtils.msg(resourceBundle, errorKey, path, newPath));

        // Only a response of 4 counts as yes. Every other value returns the fixed cancel marker
        // string, which callers compare against.
        if (response == 4) // yes
        {
            return responseString; // user confirmed the directory
        }
        else
        {
            return "CANCEL_WIR468"; // user does not; they want to go back and fix it
        }
    }

    public void setTabs(AdvancedInstallPanelTab[] tabs)
    {
        this.tabs = tabs;
    }

    public AdvancedInstallPanelTab[] getTabs()
    {
        return this.tabs;
    }

    /**
    * Finds UI component using component path or null if 
    * hash map has no component associated the key
    * @param aName Key (name of component) to retrieve component
    * @return Component associated with the specified key
    */
    protected static synchronized JComponent getComponent(String aName)
    {
        JComponent component = null;

        // This returns null for a null name or a name that was never registered. The cast holds
        // for entries made through setComponent, which stores only JComponents.
        if (aName != null && componentHash.containsKey(aName))
        {
            component = (JComponent) componentHash.get(aName);
        }

        return component;
    }

    /**
     * Registers GUI component suitable for inter-tab communication. Must only be used in subclasses inside
     * <code>init()</code> method because there is no warranty creation of particular tab would be finished
     * at the time setComponent is called.
     * @param aName Name to register component under
     * @param aComponent Component to register with given name
     */
    protected static synchronized void setComponent(String aName, JComponent aComponent)
    {
        // Null names and null components are ignored, and a second registration under the same
        // name replaces the first. The table is static and shared by all tabs, which is how one
        // tab reaches another's components.
        if ((aName != null) && (aComponent != null))
        {
            componentHash.put(aName, aComponent);
        }
    }

    void closeImage(InstallImageReader iir)
    {
        try
        {
            // An IOException on close is swallowed, so the failure paths of testReadImage still
            // return null instead of throwing.
            iir.closeImage();
        }
        catch (IOException e)
        {
            // don't report exception
        }
    }

    /**
    * Performs basic checks for reading image (checks if file readable, correct magic number)
    * and returns InstallImageReader or null if error
    * @param readFile File to be read
    * @param testDownsize true if 32 bit of 64 bit image is to be checked
    * @param testPlatform true if image platform equals to current
    * @param displayError display error message on failure
    * @return InstallImageReader or null if error
    */
    InstallImageReader testReadImage(File readFile,
            boolean testDownsize,
            boolean testPlatform,
            boolean displayError)
    {
        ClientLog.println("AIPTI> testReadImage");

        String errMessage;
        // On every failure path below, the reader is closed before null is returned. A reader that
        // is returned is still open, and the caller must close it, for example with closeImage.
        InstallImageReader iir = new InstallImageReader(readFile);

        // open picture while doing simple test
        // but don't check pad files here
        errMessage = iir.testImage(true, false, false);

        if (errMessage != null)
        {
            closeImage(iir);
            if (displayError)
            {
                displayError(errMessage); // invalid
            }
            ClientLog.println("AIPTI> testReadImage: simple test fails");
            return null;
        }

        if (testPlatform) // optionally check for wrong platform
        {
            errMessage = iir.testImage(false, false, true);
            if (errMessage != null)
            {
                closeImage(iir);
                if (displayError)
                {
                    displayError(errMessage); // wrong platform
                }
                ClientLog.println("AIPTI> testReadImage wrong platform fail");
                return null;
            }
        }

        return iir;
    }

    /**
    * Performs basic checks for writing image image
    * and returns InstallImageWriter or null if error
    * @param writeFile File to be written
    * @param testWrite true if the image is also to be checked for writing
    * @return InstallImageWriter or null if error
    */
    InstallImageWriter testWriteImage(File writeFile, boolean testWrite)
    {
        String errMessage;
        InstallImageWriter iiw = new InstallImageWriter(writeFile);

        // If image already exists do not display error
        // user can try to write to it. But if any other
        // problem occurred, do display error
        errMessage = iiw.testImage(false);
        // A failed first test is not reported when the file already exists. That case is treated
        // as an existing image, and with testWrite the user is asked whether to overwrite it. Any
        // failure for a file that does not exist stops here with a message.
        if (errMessage != null && !writeFile.exists())
        {
            displayError(errMessage); // invalid, stop trying
            return null;
        }
        // Without testWrite the writer is returned even when the first test failed on an existing
        // file. Nothing has been confirmed or checked for writing at this point.
        if (!testWrite)
        {
            // only check, used for browsing
            return iiw;
        }
        // since image exists, ask user if they want to overwrite
        if (errMessage != null)
        {
            String msg = msg("DistMan.imageExistsOverwriteError", writeFile.getAbsolutePath());
            int response = DistManGUIUtils.confirmDialog(msg, null, "yes_no");

            // confirmDialog returns 0 for yes. Any other value keeps the existing image and
            // returns null.
            if (response != 0) // not yes
            {
                return null;
            }
        }

        // This writability test runs both for a new file and for a confirmed overwrite.
        errMessage = iiw.testImage(true); // check writeable
        if (errMessage != null)
        {
            displayError(errMessage); // invalid
            return null;
        }
        return iiw;
    }

    /**
    * Asks the user whether the installation should be done as 32-bit.
    * In case of affirmative response the installation is switched
    * to 32 bit and the corresponding check box is selected.
    * 
    * @return new value of 32bit install
    */
    boolean downsize32Bits(String imageText)
    {
        // The box exists only if it was registered under this name. Otherwise no question is asked
        // and false is returned.
        JCheckBox install32bitOn64bitSystemBox = (JCheckBox) getComponent("AdvancedInstallPanelTabJVM.install32bitOn64bitSystemBox");

        if (install32bitOn64bitSystemBox != null) // then is possible
        {
            int userSaid = DistManGUIUtils.confirmDialog(
                    getAIPMsg("installImageIs32BitInstall", new String[]
                    {
                        imageText
                    }), null, "yes_no");

            // confirmDialog returns 0 for yes. On yes the 32-bit setting is changed in the command
            // line arguments first, and then the box is checked so the screen matches.
            if (userSaid == 0) // yes
            {
                cla.set32BitInstall(true);
                DistManUtils.check4Fake32Bit(cla);

                install32bitOn64bitSystemBox.setSelected(true); // box NOW checked
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false; // not possible
        }
    }

    /**
    * @param halfKey AIP message key
    * @param args    arguments
    */
    String getAIPMsg(String halfKey, String[] args)
    {
        // Example: the halfKey installImageIs32BitInstall looks up
        // AdvancedInstallPanel.installImageIs32BitInstall.
        return DistManUtils.msg(resourceBundle, "AdvancedInstallPanel." + halfKey, args);
    }

    // disable hashes of the panels, stored by panel name
    protected static Map<String, Hashtable> storageMap = new HashMap<>();

    // store the disable hash under the panel name
    protected void storeHash()
    {
        // The map is static, so a stored hash outlives the tab instance. A tab that never called
        // restoreHash has nothing to store.
        if (disableHash != null)
        {
            storageMap.put(this.getName(), disableHash);
        }

    }

    // get the hash stored under the panel name, or a new one
    public void restoreHash()
    {
        // Hashes are keyed by component name. All panels with the same name, including all panels
        // whose name is null, share one hash. The stored Hashtable itself is returned, so later
        // changes go into it without another storeHash.
        disableHash = storageMap.get(this.getName());
        if (disableHash == null)
        {
            disableHash = new Hashtable();
        }
    }

    public void reset()
    {
    }
}
