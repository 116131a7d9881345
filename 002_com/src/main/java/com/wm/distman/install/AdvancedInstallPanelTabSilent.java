package com.wm.distman.install;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This class displays the silent install tab contents in the Advanced Install Panel.
 */
public class AdvancedInstallPanelTabSilent
    extends AdvancedInstallPanelTab
{
    /**
     * A check box to indicate whether the install is to be silent.
     */
    protected JCheckBox uninstallAllBox;
    /**
     * The exit-behaviour controls, which are enabled only while uninstallAllBox is checked.
     */
    protected AdvancedInstallPanelTab.ExitBehaviourGroup exitBehaviourFields;


    /**
     * A listener to handle user selecting or unselecting check boxes.
     */
    protected CheckBoxListener checkBoxListener;

    /**
     * An event handler to act on users pressing the Enter key.
     */
    protected ActionListener enterHandler;

    /**
     * Constructor
     *
     * @param parentPanel The panel that the tab is contained in
     * @param parentPane The pane that the tab is contained in
     * @param disableHash Hashtable of elements and their disable state
     * @param enterHandler function to handle user pressing Enter key.
     */
    public AdvancedInstallPanelTabSilent(JPanel parentPanel,
                                         JTabbedPane parentPane,
                                         Hashtable disableHash,
                                         ActionListener enterHandler)
    {
        this.parentPanel = parentPanel;
        // Kept so that the scripts tab can be found by its title when the box is checked.
        this.parentPane = parentPane;
        this.disableHash = disableHash;
        this.enterHandler = enterHandler;
    }

    /**
     * Initialize the values that will be displayed in the tab.
     *
     * <p>Implements method in base class.</p>
     *
     */
    @Override
    public void init()
    {
    }


    /**
     * Set up all of the elements that are displayed on the tab panel.
     *
     * <p>Implements method in base class.</p>
     *
     */
    @Override
    public void populateGUI()
    {
        String tabDescription = msg("AdvancedInstallPanel.silentDescriptionText");

        checkBoxListener = new CheckBoxListener();

        GridBagLayout gBL = new GridBagLayout();
        GridBagConstraints gBC = makeConstraints();
        setLayout(gBL);

        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.gridx = 0;
        gBC.gridy = 0;
        gBC.gridwidth = GridBagConstraints.REMAINDER ;
        gBC.gridheight = 1;
        gBC.weightx = 0;
        gBC.weighty = 0;
        gBC.insets = new Insets(
                                12, // top
                                12, // left
                                12, // bottom
                                12  // right
                                );

        DMLabel text1Label = new DMLabel(tabDescription);
        makeAloneConstraints(gBC);
        adjustConstraints(gBC, 32);
        addElement(text1Label, gBL, gBC);

        uninstallAllBox = new JCheckBox(msg("AdvancedInstallPanel.scriptUninstallText"));
        uninstallAllBox.addItemListener(checkBoxListener);
        makeCheckBoxConstraints(gBC);
        adjustConstraints(gBC, 48);
        addElement(uninstallAllBox, gBL, gBC);

        exitBehaviourFields = addGroupExitBehaviour(gBL, gBC);

       // remaining space
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.BOTH;
        gBC.gridwidth = GridBagConstraints.REMAINDER ;
        gBC.gridheight = 1;
        gBC.weightx = 1;
        gBC.weighty = 1;
        gBC.insets = new Insets(0, 0, 0, 0);
        adjustConstraints(gBC, 48);
        addElement(new DMPanel(), gBL, gBC);

        // Initial values must be set before the group's enabled state is updated, because that
        // update reads the box.
        setInitialGuiValues(); // set initial values for check boxes and fields here
        updateExitBehaviourGroupVisibility();
    }

    /**
     * The box starts checked only for a silent install that is not script-driven and has no silent
     * file name. The listener is already attached, so checking the box here also runs it. That
     * deselects the script box and disables the script elements.
     */
    private void setInitialGuiValues()
    {
        // The value of the Uninstall All box is FALSE if an install script is being used instead.
        uninstallAllBox.setSelected(DistMan.installerAccess.isSilentInstall() &&
                                    !DistMan.installerAccess.isScriptInstall() &&
                                    DistMan.installerAccess.getCommandLineArgs().getSilentFilename() == null);

        setExitBehaviourGroupValues(exitBehaviourFields);
    }

    private void updateExitBehaviourGroupVisibility()
    {
        exitBehaviourFields.setEnabled(uninstallAllBox.isSelected());
    }

    protected class CheckBoxListener
        implements ItemListener
    {

        /**
         * Invoked whenever the state of a JCheckBox is changed
         */
        @Override
        public void itemStateChanged(ItemEvent evt)
        {
            Object source = evt.getItemSelectable();

            boolean checked;
            if (evt.getStateChange() == ItemEvent.SELECTED)
            {
                checked = true;
            }
            else
            {
                checked = false;
            }
            if (source == uninstallAllBox)
            {

                //disable any elements on any of the tabs that could be affected.
                //see setDisabled for disabling elements.

                //enable the "exit behavior" group only while the box is checked.
                updateExitBehaviourGroupVisibility();

                // Uninstall-all and the script options exclude each other. Checking this box
                // unchecks the script box and disables every script element. Unchecking it
                // re-enables nothing here.
                if (checked) {
                    AdvancedInstallPanelTabScripts tabScripts = findTabScripts();
                    if (tabScripts != null) {
                        tabScripts.setScriptBoxSelected(false);
                    }
                    setDisabled("scriptEdit", true);
                    setDisabled("scriptRead", true);
                    setDisabled("scriptWrite", true);
                    setDisabled("scriptEditTotal", true);
                    setDisabled("scriptWriteTotal", true);
                    setDisabled("scriptReadTotal", true);
                }

            }

        }
    }

    /**
     * Finds the scripts tab by its localized title and returns null when no tab has that title.
     * Any other component type at that index would throw ClassCastException on the cast.
     */
    private AdvancedInstallPanelTabScripts findTabScripts()
    {
        AdvancedInstallPanelTabScripts result = null;
        String titleScripts = msg("AdvancedInstallPanel.scriptsTabTitle");
        int indexTabScripts = parentPane.indexOfTab(titleScripts);
        if (indexTabScripts >= 0) {
            result = (AdvancedInstallPanelTabScripts) parentPane.getComponentAt(indexTabScripts);
        }
        return result;
    }

    public void setUninstallAllBoxSelected(boolean selected)
    {
        // The box is null until populateGUI has run. Before then the setter does nothing and the
        // getter reports false.
        if (uninstallAllBox != null) {
            uninstallAllBox.setSelected(selected);
        }
    }

    public boolean isUninstallAllBoxSelected()
    {
        return uninstallAllBox != null ? uninstallAllBox.isSelected() : false;
    }


    /**
     * Check that the values entered in the fields that are displayed make sense and are valid.
     *
     * <p>Implements method in base class.</p>
     *
     * @return true if ok click happens and there is no invalid entries
     */
    @Override
    public boolean okToContinue()
    {
        boolean result = false;
        String errorMessage = null;

        // Exit-behaviour values are checked even while the box is unchecked and the group is
        // disabled.
        errorMessage = checkExitBehaviourGroupValues(exitBehaviourFields);
        if (errorMessage == null) {
            result = true;
        } else {
            result = false;
            DistManDialog.errorMessage(parentPanel,errorMessage);
        }
        return result;
   }


    /**
     * When the user OKs the dialog, this method will apply changes.
     *
     * <p>Implements method in base class.</p>
     *
     * @return true if all went well
     */
    @Override
    public boolean commitChanges()
    {
        SilentInstallManager sim = null;
        // Nothing is committed when the box is unchecked; the silent and script flags keep their
        // previous values.
        if (uninstallAllBox.isSelected()) {
            // A new manager built from empty strings replaces any existing one. The silent file
            // name is cleared and script mode is turned off, so no script drives the silent run.
            sim = new SilentInstallManager("", "");
            try {
                DistMan.installerAccess.setSilentInstallManager(sim);
            }
            catch (IllegalAccessException iae) {
                DebugLog.println("AIPT1> Horrible exception: " + iae);
            }
            cla.setSilentFilename(null);
            DistMan.installerAccess.setSilentInstall(true);
            DistMan.installerAccess.setScriptInstall(false);

            saveExitBehaviourGroupValues(exitBehaviourFields);
        }

        return true;
    }

}
