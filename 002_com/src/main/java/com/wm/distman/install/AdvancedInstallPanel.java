package com.wm.distman.install;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal dialog with one tab per advanced option. showDialog blocks until OK or Cancel and returns
 * OK or CANCEL.
 */
public class AdvancedInstallPanel extends GenericClientSide {
    // Classwide public constants
    public static final int CANCEL = 0;
    public static final int OK = 1;

    // Tab constants
    private final static int SCRIPTS_TAB = 0;
    private final static int SILENT_TAB = 1;
    private final static int IMAGES_TAB = 2;
    private final static int CACHING_TAB = 3;
    private final static int LOGGING_TAB = 4;
    private final static int SERVER_TAB = 5;

    // Hard coded sizes for install- and uninstall tabs
    private final static int INST_TABS = 6;
    private final static int UNINST_TABS = 3;
    private final static int UNINST_TABS2 = 2;

    // Member variables
    protected OkCancelEventHandler okCancelHandler;
    protected JPanel parentPanel;
    protected JPanel mainPanel;
    protected JDialog dialog;
    protected JTabbedPane tabbedPane;
    protected DMButton okButton;
    protected DMButton cancelButton;
    protected ResourceBundle resourceBundle;
    protected int returnValue;
    protected Hashtable elementHash;
    protected AdvancedInstallPanelTab[] tabs;
    private int[] tabIDs;
    private boolean installer;
    /**
     * True only on 64-bit Windows with no fake platform and no 32-bit install; see showBitModeTab.
     */
    private boolean addBitModeTab = true;  // add 32-bit vs 64-bit tab

    /**
     * Creates an AdvancedInstallPanel dialog based on the given JPanel and
     * pre-populated with Advanced Settings currently stored with the
     * IInstallerAccess.
     *
     * @param parentPanel
     *                 An original JPanel previously supplied by the
     *                 GenericInstallerPanelFactory for a particular Advanced Option.
     */
    public AdvancedInstallPanel(JPanel parentPanel) {
        this.parentPanel = parentPanel;
        this.resourceBundle = DistMan.installerAccess.getClientResourceBundle();
        ClientLog.println("AIP> resourceBundle is: " + resourceBundle);
        // Initialize GUI pieces and hash table

        GridBagLayout gBL = new GridBagLayout();
        GridBagConstraints gBC = new GridBagConstraints();

        // Create main panel
        this.mainPanel = new JPanel(gBL);

        // Create tabbed pane object
        this.tabbedPane = new JTabbedPane();
        // Registered before any tab exists. Adding the first tab to an empty JTabbedPane selects
        // it and fires this listener, so addTab must store tabs[order] before calling
        // tabbedPane.addTab.
        this.tabbedPane.addChangeListener(new TabbedListener());

        // initialize elementHash
        elementHash = new Hashtable();

        // Get handler for ok and cancel buttons.
        okCancelHandler = new OkCancelEventHandler(this.mainPanel);

        // Determine install or uninstall
        this.installer = DistMan.installerAccess.isInstaller();

        boolean addScriptsTab = true;
        this.addBitModeTab = showBitModeTab();

        // Populate tab array list
        int order = 0;
        // At most five tabs are added below, so trailing slots stay null. Every loop over tabs
        // must skip null entries.
        if (this.addBitModeTab) {
            // 64bit Windows platform: 32 or 64bit choices
            tabs = new AdvancedInstallPanelTab[6];
            tabIDs = new int[6];
        } else {
            // on other os platforms: no 32/64bit choice
            tabs = new AdvancedInstallPanelTab[5];
            tabIDs = new int[5];
        }
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = null;
            tabIDs[i] = -1;
        }
        // Needs one entry per possible tab; eight covers the most tabs that can be added here.
        int[] mnemonics = new int[] {
                KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4,
                KeyEvent.VK_5, KeyEvent.VK_6, KeyEvent.VK_7, KeyEvent.VK_8
        };
        // order++ is evaluated before mnemonics[order - 1], so each tab gets the key for its own
        // position. For example, the first tab gets position 0 and VK_1. An uninstaller shows
        // scripts only if isScriptTab allows it.
        if (this.installer || isScriptTab()) {
            addTab(SCRIPTS_TAB,   order++, "scripts",   mnemonics[order - 1]);
        }
        if (! this.installer) {
            addTab(SILENT_TAB,    order++, "silent",    mnemonics[order - 1]);
        }
        if (this.installer) {
            addTab(IMAGES_TAB,    order++, "images",    mnemonics[order - 1]);
        }
        if (this.installer) {
            addTab(CACHING_TAB,   order++, "caching",   mnemonics[order - 1]);
        }
        // Logging is added in every mode, so tabs[0] is never null below.
        addTab(LOGGING_TAB, order++, "logging", mnemonics[order - 1]);
        if (this.installer) {
            addTab(SERVER_TAB,   order++, "server",   mnemonics[order - 1]);
        }

        // Set proper tab array for each tab
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] != null) {
                tabs[i].setTabs(tabs);
            }
        }

        // Build main panel
        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.BOTH;
        gBC.gridx = gBC.gridy = 0;
        gBC.gridwidth = gBC.gridheight = 1;
        gBC.weightx = gBC.weighty = 1.0;
        gBC.insets = new Insets(6, 6, 6, 6);
        gBL.setConstraints(tabbedPane, gBC);
        mainPanel.add(tabbedPane);

        // Add separator
        JSeparator sep = new JSeparator();
        // The separator and footer are placed by stepping the shared constraints through tabs[0].
        // This relies on at least one tab existing.
        tabs[0].adjustConstraints(gBC, 16);
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.weighty = 0.0;
        gBL.setConstraints(sep, gBC);
        mainPanel.add(sep);

        // Make ok/cancel panel
        GridBagLayout gBL2 = new GridBagLayout();
        DMPanel footerPanel = new DMPanel();
        footerPanel.setLayout(gBL2);
        tabs[0].adjustConstraints(gBC, 16);
        gBC.anchor = GridBagConstraints.EAST;
        gBC.fill = GridBagConstraints.NONE;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.weightx = gBC.weighty = 0.0;
        gBL.setConstraints(footerPanel, gBC);
        mainPanel.add(footerPanel);
        okButton = tabs[0].makeSpecialButton("standard", "DistMan.OKButton");
        gBC.anchor = GridBagConstraints.EAST;
        gBC.fill = GridBagConstraints.NONE;
        gBC.gridx = gBC.gridy = 0;
        gBC.gridwidth = gBC.gridheight = 1;
        gBC.weightx = gBC.weighty = 0.0;
        gBC.insets = new Insets(2, 6, 6, 6);
        gBL2.setConstraints(okButton, gBC);
        footerPanel.add(okButton);
        cancelButton = tabs[0].makeSpecialButton("standard", "DistMan.cancelButton");
        tabs[0].adjustConstraints(gBC, 4);
        gBL2.setConstraints(cancelButton, gBC);
        footerPanel.add(cancelButton);
        okButton.addActionListener(okCancelHandler);
        cancelButton.addActionListener(okCancelHandler);
    }

    /**
     * Returns true only on 64-bit Windows, with no fake platform given on the command line and no
     * 32-bit install requested.
     */
    private boolean showBitModeTab() {
        if (!DistManUtils.isWindows64()) {
            return false;
        }

        CommandLineArgs cla = DistMan.installerAccess.getCommandLineArgs();
        if (cla.getFakePlatform() == null && !cla.is32BitInstall()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows advanced install panel and awaits response.
     *
     * @param parent The Component relative to which the Dialog will be
     *               placed. It may be null, in which case the Dialog will be
     *               centered on the screen.
     *
     * @return This method returns one of the static values (OK, CANCEL)
     * indicating the user's selection.
     */
    public int showDialog(Component parent) {
        // Uses parent itself if it is a Frame, otherwise its nearest Frame ancestor. If there is
        // none, frame is null and the dialog centres on the screen.
        Frame frame = (parent instanceof Frame) ? (Frame)parent : (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);

        // Create a modal dialog to hold our panel, and set panel to be the new content pane of the dialog
        String title = DistManUtils.msg(this.resourceBundle, "AdvancedInstallPanel.title");
        // Modal, so setVisible(true) below blocks until a button handler hides the dialog.
        dialog = new JDialog(frame, title, true);
        dialog.setContentPane(this.mainPanel);
        dialog.pack();
        dialog.pack();
        // On Linux the packed size is replaced by one computed from the install vars for width and
        // height.
        if (DistManUtils.isLinux()) {
           // adjust size of dialog for KDE
           Dimension dialogSize = DistManGUIUtils.calculateAppropriateDialogSizeForKDE(
                 dialog, (String)DistMan.installerAccess.getInstallVar("distman/install/width"),
                            (String)DistMan.installerAccess.getInstallVar("distman/install/height")); 
           dialog.setSize(dialogSize);
        }
        dialog.addWindowListener(new WindowAdapter() {
           public void windowOpened(WindowEvent wEvent){
              // Gives the OK button initial focus once the window is shown.
              okButton.requestFocus();
            }
        });

        DistManGUIUtils.labelComponentTree(mainPanel, null);
        DistManGUIUtils.debugComponentTree(mainPanel);

        // Display the dialog centered relative to the parent frame
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);

        // Let the caller know why we've returned
        return returnValue;
    }

    /**
     * Event Handler for AdvancedInstallPanel's buttons
     */
    protected class OkCancelEventHandler implements ActionListener {
        protected JPanel topPanel;

        public OkCancelEventHandler(JPanel topPanel) {
            this.topPanel = topPanel;
        }

        /**
         * Both buttons share this handler. The dialog == null checks ignore any event that arrives
         * after the dialog was closed.
         */
        public void actionPerformed(ActionEvent evt) {
            Object source = evt.getSource();

            if (source == cancelButton) {
                // Cancel was clicked

               DebugLog.println("AIP> cancel");
               if (dialog == null) { return; }

               // For edit script installs and upon cancellation,
               // make sure to restore the tabs' memory hash to the
               // prior install var values retrieved from persisted
               // script earlier
               for (int i = 0; i < tabs.length; i++) {
                    if ((tabs[i] != null)
                        && DistMan.installerAccess.isEditScriptInstall()) {
                       tabs[i].restoreHash();
                    }
               }

               returnValue = CANCEL;
               dialog.hide();
               // Clearing dialog makes later button events return early.
               dialog = null;
               return;
            }

            // OK was clicked
            DebugLog.println("AIP> ok");
            if (dialog == null) { return; }

            // Make sure everything on every tab is Ok
            DebugLog.println("AIP> call okToContinue");
            boolean totalSuccess = true;
            // Validation stops at the first failing tab, but every earlier tab has already
            // committed by then. Because of the &&, once one commit fails no later tab is
            // committed.
            for (int i = 0; i  < tabs.length; i++) {
                if (tabs[i] != null) {
                    DebugLog.println("AIP> call okToContinue for tab " + i);
                    if (! okToContinue(i)) {
                        DMLog.debug(this, new String[] {"tab failed"});
                        totalSuccess = false;
                        break;
                    }
                    ClientLog.println("AIP> call commitChanges for tab " + i);
                    totalSuccess = totalSuccess && commitChanges(i);
                }
            }
            if (totalSuccess) {
               // For install scripts, rebuild the memory hashes
               // for the collective tabs for the next re-invocation
               if (DistMan.installerAccess.isEditScriptInstall()) {
                  for (int i = 0; i < tabs.length; i++) {
                     if ((tabs[i] != null)) {
                        tabs[i].storeHash();
                     }
                  }
               }

               dialog.hide();
               dialog = null;
               returnValue = OK;
            } else {
                if (DistMan.installerAccess.isEditScriptInstall()
                    || DistMan.installerAccess.isSilentInstall()) {

                    // the user attempted to over-write stuff in the tabs, and the tabs failed, reset the tabs
                    for (int i = 0; i < tabs.length; i++) {
                        if (tabs[i] != null) {
                            tabs[i].reset();
                        }
                    }
                }
            }
        }
    }

   /**
    * Check if parameters need to be disabled before switching tab
    */
   public class TabbedListener implements ChangeListener {
       public void stateChanged(ChangeEvent e) {
           // The selected index doubles as the index into tabs. This holds because addTab appends
           // in the same order it fills the array.
           tabs[tabbedPane.getSelectedIndex()].disableElements();
       }
   }
    
    /**
     * Performs validation checking on a given tab prior to allowing user to
     * leave that tab.
     *
     * @param tabIndex
     *                The zero-based index of the tab to be validated.
     *
     * @return Returns true if there are no validation violations and the user
     * should be allowed to leave this tab.  False otherwise.
     */
    protected boolean okToContinue(int tabIndex) {
        // A failing tab is brought to the front so the user sees what needs changing.
        if (! tabs[tabIndex].okToContinue()) {
            // Move to offending Tab
            tabbedPane.setSelectedIndex(tabIndex);
            return false;
        }

         // perform sanity checks on install parameters of different tabs
        if ((tabIndex == SCRIPTS_TAB) || (tabIndex == IMAGES_TAB)) {
            return okToContinueTabDependencies();
        }

        return true; // this tab has no dependencies to any other tab
    }

    /**
     * Checks the options of the scripts or image tab for dependencies to other tabs
     * @return true if check yielded success, false otherwise
     */
    protected boolean okToContinueTabDependencies() {
        boolean result = true; // this is success

        // An uninstaller always passes this check.
        if (!installer) { return result;} // assume uninstall has proper config

        // find the GUI components for scripts and images tab
        Component imagesTab = findTab("images");
        Component scriptsTab = findTab("scripts");

        // check dependency: write image script requires write image
        if ((imagesTab != null) && (imagesTab instanceof AdvancedInstallPanelTabImages)
              && (scriptsTab != null) && (scriptsTab instanceof AdvancedInstallPanelTabScripts)) {
           AdvancedInstallPanelTabImages iTab =
                 (AdvancedInstallPanelTabImages) imagesTab;
           AdvancedInstallPanelTabScripts sTab =
                 (AdvancedInstallPanelTabScripts) scriptsTab;
           if (sTab.isWriteScriptSelected()) {
              if (!sTab.isWriteImageScriptSelected()) {
                 // means writeScriptSelected
                 if (iTab.isWriteImageSelected()) {
                    // means one would write both image and script
                    InstallerDialog.errorMessage(
                          msg("AdvancedInstallPanel.writeImageAndScriptError"));
                    result = false; // sanity check failed
                 }
              }
           }
        }
        return result;
    }

   /**
    * Finds the GUI component of the indicated tab.
    *
    * @param tabKey the key of the searched tab
    *
    * @return the GUI component or null if the tab wasn't found (might occur for uninstall)
    */
   private Component findTab(String tabKey) {
      // Tabs are found by their localised title, so this key must match the one built in addTab.
      // Returns null if no tab has that title.
      String rbKey = DistManUtils.concat("AdvancedInstallPanel.", tabKey, "TabTitle");
      String tabText = DistManUtils.msg(this.resourceBundle, rbKey);

      Component result = null;
      int indexSearchedTab = tabbedPane.indexOfTab(tabText);
      if (indexSearchedTab >= 0) {
         result = tabbedPane.getComponentAt(indexSearchedTab);
      }

      return result;
   }

    /**
     * Commits the changes on a given tab to the IInstallerAccess
     * AdvancedSettings object to be used during subsequent install or
     * uninstall.
     *
     * @param tabIndex
     *                The zero-based index of the tab whose changes should be
     *                committed.
     *
     * @return Returns true if changes were successfully taken.
     */
    protected boolean commitChanges(int tabIndex) {
        // If the tab refuses its changes, nothing below runs.
        if (! tabs[tabIndex].commitChanges()) {
            return false;
        }

        // Update Silent Properties with command-line image file
        if ((DistMan.installerAccess.isScriptInstall())
            && (DistMan.installerAccess.isImageReaderInstall())
            && (DistMan.installerAccess.isInstaller())
        ) {
            SilentInstallManager sim =
                DistMan.installerAccess.getSilentInstallManager();
            if (sim != null) {
                Properties silentProps = sim.getSilentProperties();
                if (silentProps != null) {
                    CommandLineArgs cla =
                         DistMan.installerAccess.getCommandLineArgs();
                    if (cla.getImageFile() != null) {
                        silentProps.setProperty("imageFile", cla.getImageFile());
                    }
                }
            }
        }

        /*
         * Check to see if we are in silent install mode (not simply SES where
         * properties were created). While this mode is still distinctly "silent",
         * if the user has chosen to alter SES properties, none of the information
         * he/she provides should be sidelined.
         */
        if (DistMan.installerAccess.isSilentInstall()
            || DistMan.installerAccess.isEditScriptInstall()
        ) {
            DebugLog.println("AIP> remove panels except welcome panel");
            // An IllegalAccessException here is dropped, and the silent options are still set on
            // the panels below.
            try {
                DistMan.installerAccess.insertBootstrapPanels(true);
            }
            catch (IllegalAccessException e) {
                // ignored
            }

            // Descend panel set and stock the silent hash with "proper" initial enable/disable state
            // as well as 'text-filled' text fields in case we go back
            DebugLog.println("AIP> set silent options on panels");
            SilentInstallManager sim = DistMan.installerAccess.getSilentInstallManager();
            InstallerPanelManager iPM = DistMan.installerAccess.getInstallerPanelManager();
            // If there is no silent install manager, the loop visits the panels but changes
            // nothing.
            for (int i = 0; i < iPM.numPanels(); i++) {
               InstallerPanelStore iPS = iPM.getPanelStoreAt(i);
                if (sim != null) {
                    sim.setSilentPanelOptions(iPS.installerPanel);
                }
            }
        }

        return true; // this statement was reached so we indicate success
    }


    /**
     * Create an AdvancedInstallPanelTab of the given type
     *
     * @param tabID
     *                The ID of the tab to add
     * @param order
     *                The order to display the tab in
     * @param rbKey
     *                The resourcebundle key for the tab title
     * @param mnemonic
     *                The mnemonic for the tab
     *
     * @return tab
     *                An AdvancedInstallPanelTab corresponding to specified tabID
     */
    private AdvancedInstallPanelTab addTab(int tabID, int order, String rbKey, int mnemonic) {
        AdvancedInstallPanelTab retVal = null;
        // For example, "logging" becomes "AdvancedInstallPanel.loggingTabTitle". findTab builds
        // the same key.
        rbKey = DistManUtils.concat("AdvancedInstallPanel.", rbKey, "TabTitle");

        // Create the appropriate tab class
        switch (tabID) {
            case SCRIPTS_TAB:
                retVal = new AdvancedInstallPanelTabScripts(this.mainPanel,
                                                                    this.tabbedPane,
                                                                    elementHash,
                                                                    okCancelHandler);
                break;
            case SILENT_TAB:
                retVal = new AdvancedInstallPanelTabSilent(this.mainPanel,
                                                                   this.tabbedPane,
                                                                   elementHash,
                                                                   okCancelHandler);
                break;
            case IMAGES_TAB:
                retVal = new AdvancedInstallPanelTabImages(this.mainPanel,
                                                                   elementHash,
                                                                   okCancelHandler);
                break;
            case CACHING_TAB:
                retVal = new AdvancedInstallPanelTabCaching(this.mainPanel,
                                                                    elementHash,
                                                                    okCancelHandler);
                break;
            case LOGGING_TAB:
                retVal = new AdvancedInstallPanelTabLogging(this.mainPanel,
                                                                    elementHash,
                                                                    okCancelHandler);
                break;
            case SERVER_TAB:
                retVal = new AdvancedInstallPanelTabServer(this.mainPanel,
                                                                   elementHash,
                                                                   okCancelHandler);
                break;
            default:
                break;
        }

        // retVal is null only for an unknown tabID. Then nothing is recorded and null is returned.
        if (retVal != null) {
            // Record in arrays
            tabIDs[order] = tabID;
            tabs[order] = retVal;

           // if edit script install, fill the hash with
           // hash with what is stored in the tab memory hash
           if (DistMan.installerAccess.isEditScriptInstall()) {
              tabs[order].restoreHash();
           }

            // Initialize panels and add them to an approriate enclosing panel
            retVal.init();
            retVal.populateGUI();

            // Add to tab display in proper sequence
            tabbedPane.addTab(DistManUtils.msg(resourceBundle, rbKey), retVal);
            // Mnemonic positions follow insertion order, so order must equal the index the tab was
            // just appended at.
            tabbedPane.setMnemonicAt(order, mnemonic);
        }
        return retVal;
    }

    /**
     * Determine if the Script tab component should be added to the uninstaller screen.
     * The version of the UM being uninstalled is obtained and checked.
     * If the version can't be determined, simply return True.
     * If the version is determined, and it is lower than 8.2, return False.
     *
     * @return True - add the tab, False - do not add the tab to the installer panel.
     */
    private boolean isScriptTab() {
        IInstallerAccess installerAccess = DistMan.installerAccess;
        if (null == installerAccess) return true;

        String installDir = installerAccess.getInstallDir();
        if (null == installDir) return true;

        String installedVersion = DistManUtils.installedVersion(new File(installDir));
        if (null == installedVersion) return true;

        ClientLog.println(new String[] {"AIP> installed version is ", installedVersion});
        if (DistManUtils.compareVersions(installedVersion, "8.2") == -1) {
            return false;
        }
        return true;
    }
}
