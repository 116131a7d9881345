package com.wm.distman.install;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * This class displays the EMA Server Listener tab contents in the Advanced Install Panel.
 */
public class AdvancedInstallPanelTabServer
    extends AdvancedInstallPanelTab
{

    /**
     * A check box to indicate whether a url value for the EMA Server Listener is used.
     */
    protected JCheckBox urlBox;

    /**
     * A check box to indicate whether customized proxy settings are needed.
     */
    protected JCheckBox proxyBox;

    /**
     * A radio button to indicate that HTTP proxy settings are needed.
     */
    protected JRadioButton httpButton;

    /**
     * A radio button to indicate that SOCKS proxy settings are needed.
     */
    protected JRadioButton socksButton;

    /**
     * A label for the text field for the url value.
     */
    protected JLabel urlLabel;

    /**
     * A text field for the EMA Server Listener's url.
     */
    protected JTextField urlField;

    /**
     * A listener to handle user selecting or unselecting check boxes.
     */
    protected CheckBoxListener checkBoxListener;


    /**
     * An event handler to act on users pressing the Enter key.
     */
    protected ActionListener enterHandler;

    /**
     * An string to contain the url base used to talk to the EMA Server Listener.
     */
    protected String urlBase;

    /**
     * A state variable to hold onto whether the url box was checked to start.
     */
    private boolean initURLBoxState;


    /**
     * A state variable to hold onto the initial/old value for the URL.
     */
    private String initURLServer;


    /**
     * Constructor
     *
     * @param parentPanel The panel that the tab is contained in
     * @param disableHash Hashtable of elements and their disable state
     * @param enterHandler function to handle user pressing Enter key.
     */
    public AdvancedInstallPanelTabServer(JPanel parentPanel,
                                         Hashtable disableHash,
                                         ActionListener enterHandler)
    {
        this.disableHash = disableHash;
        this.parentPanel = parentPanel;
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
        // The command-line URL base wins. The ServerURL property of the silent script is used only
        // when that is null and a script is being edited. A null result here leaves the URL box
        // unchecked in populateGUI.
        urlBase = cla.getURLBase();
        if (urlBase == null)
        {
            if (DistMan.installerAccess.isEditScriptInstall())
            {
                SilentInstallManager sim = DistMan.installerAccess.getSilentInstallManager();
                if (sim != null)
                {
                    Properties p = sim.getSilentProperties();
                    // getProperty returns null when the script has no ServerURL entry, so urlBase
                    // can still be null after this.
                    urlBase = p.getProperty("ServerURL");
                    if (urlBase != null)
                    {
                        ClientLog.println(new String[] {"AIPTS> extract url base from script: ", urlBase});
                    }
                }
            }
        }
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
        checkBoxListener = new CheckBoxListener();

        GridBagLayout gBL = new GridBagLayout();
        GridBagConstraints gBC = makeConstraints();
        setLayout(gBL);

        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.gridx = 0;
        gBC.gridy = 0;
        gBC.gridwidth = 1;
        gBC.gridheight = 1;
        gBC.weightx = 1;
        gBC.weighty = 1;
        gBC.insets = new Insets(6, 6, 6, 6);


        // 1. DESCRIPTION OF TAB
        String tabDescription = msg("AdvancedInstallPanel.serverTopText");
        DMLabel labelTabDescription = new DMLabel(tabDescription);

        makeAloneConstraints(gBC);
        addElement(labelTabDescription, gBL, gBC);


        // 2. PANEL CONTAINING THE SERVER-LISTENER CHECKBOX
        // the server specify button and the title

        DMPanel dummyPanel = new DMPanel();

        // The check box and separator share a nested grid, so the separator can stretch across the
        // rest of the row beside the box.
        GridBagLayout gBL2 = new GridBagLayout();
        dummyPanel.setLayout(gBL2);
        GridBagConstraints gBC2 = new GridBagConstraints();

        urlBox = new JCheckBox(msg("AdvancedInstallPanel.serverText"));
        urlBox.addItemListener(checkBoxListener);

        makeCheckBoxConstraints(gBC2);
        gBC2.anchor = GridBagConstraints.NORTHWEST;
        gBC2.gridx = 0;
        gBC2.gridy = 0;
        gBC2.gridwidth = 1;
        gBC2.gridheight = 1;
        gBC2.weightx = 0.0;
        gBC2.weighty = 0.0;

        gBL2.setConstraints(urlBox, gBC2);
        dummyPanel.add(urlBox);

        JSeparator sep1 = new JSeparator();
        gBC2.anchor = GridBagConstraints.WEST;
        gBC2.gridx = 1;
        gBC2.gridy = 0;
        gBC2.gridwidth = GridBagConstraints.REMAINDER ;
        gBC2.gridheight = 1;
        gBC2.weightx = 1.0;
        gBC2.weighty = 0.0;
        gBC2.fill = gBC2.HORIZONTAL;

        gBL2.setConstraints(sep1, gBC2);
        dummyPanel.add(sep1);

        gBC.anchor = GridBagConstraints.NORTHWEST;
        gBC.gridx = 0;
        gBC.gridy = gBC.gridy + 1;
        gBC.gridwidth = GridBagConstraints.REMAINDER ;
        gBC.gridheight = 1;
        gBC.weightx = 0.0;
        gBC.weighty = 0.0;
        gBC.fill = GridBagConstraints.HORIZONTAL;

        gBL.setConstraints(dummyPanel, gBC);
        addElement(dummyPanel, gBL2, gBC);

        // the url description message for the EMA Server Listener panel

        DMLabel text1Label = new DMLabel(msg("AdvancedInstallPanel.urlDescriptionText"));

        makeAloneConstraints(gBC);
        adjustConstraints(gBC, 560);
        addElement(text1Label, gBL, gBC);

        // another title for the EMA Server Listener panel

        DMLabel text2Label = new DMLabel(msg("AdvancedInstallPanel.urlWarningText"));

        makeAloneConstraints(gBC);
        adjustConstraints(gBC, 560);
        addElement(text2Label, gBL, gBC);

        // ROW: url label and text field for the EMA Server Listener panel
        urlLabel = makeLabel("AdvancedInstallPanel.urlLabel");

        makeLabelConstraints(gBC);
        adjustConstraints(gBC, 560);
        gBC.insets.left++; // Correction.  For some reason, the insets value is reset but this addresses it.

        addElement(urlLabel, gBL, gBC);

        urlField = new JTextField(10);
        urlField.enableInputMethods(false);
        urlField.addActionListener(enterHandler);

        makeFieldConstraints(gBC, true, true);
        adjustConstraints(gBC, 1028);

        addElement(urlField, gBL, gBC);

        // remaining space for the EMA Server Listener panel
        gBC.anchor = GridBagConstraints.NORTHWEST;
        // A filler panel that takes all spare weight in both directions keeps the rows above
        // packed to the top.
        gBC.fill = GridBagConstraints.BOTH;
        gBC.gridwidth = GridBagConstraints.REMAINDER ;
        gBC.gridheight = 1;
        gBC.weightx = 1;
        gBC.weighty = 1;
        gBC.insets = new Insets(0, 0, 0, 0);
        adjustConstraints(gBC, 48);
        addElement(new DMPanel(), gBL, gBC);

        // A preset URL base starts the tab checked and enabled. initURLBoxState records this so
        // that commitChanges can tell when a box that started checked has been unchecked.
        if (this.urlBase != null) {

            urlField.setText(this.urlBase);

            setDisabled("url", false);

            urlBox.setSelected(true);
            initURLBoxState = true;

            initURLServer = this.urlBase;
        }
        else {

            setDisabled("url", true);

            urlBox.setSelected(false);
            initURLBoxState = false;

            initURLServer = null;

            // With no preset URL, the field is still prefilled from the last server URL known to
            // SAGEnv. It stays unchecked and disabled, so the value is only used if the user ticks
            // the box.
            SAGEnv sage = new SAGEnv(DistMan.installerAccess);
            URL lastURL = sage.getLastServerURL();
            if (lastURL != null)
                urlField.setText(lastURL.toExternalForm());
        }

        // Applies the "url" disable state set above to the label and field.
        disableElements();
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
        {

            // The field is only validated while the box is checked; an unchecked box passes
            // whatever the field holds.
            if (urlBox.isSelected()){
                // check whether the entered url could be turned into a valid URL
                if ( urlField.getText().trim().equals("")) {

                    DistManDialog.errorMessage(parentPanel, DistManUtils.msg(resourceBundle,
                                                                             "AdvancedInstallPanel.errorEmptyServerUrl"));
                    return false;
                }

                // The URL is validated in its built form, the same form commitChanges stores. A
                // null from buildURL and a MalformedURLException both end in the invalid-URL
                // message.
                String newURLBase = DistManUtils.buildURL(urlField.getText().trim(), true);
                try {
                    if (newURLBase != null) new URL(newURLBase);  // will throw exception if url not valid
                }
                catch (MalformedURLException mure)
                {
                    newURLBase = null;
                }
                if (newURLBase == null)
                {
                    DistManDialog.errorMessage(parentPanel, DistManUtils.msg(resourceBundle,
                                                                             "AdvancedInstallPanel.invalidURLEntered"));
                    return false;
                }
            }

        }

        return true;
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
        // Runs when the box is checked now or was checked at the start. The second case covers
        // unchecking, which must clear the stored URL. A box that was never checked touches
        // nothing.
        if (urlBox.isSelected() || initURLBoxState)
        {
            try {
                installerAccess.getDSConnect();
            }
            catch (IllegalAccessException iae) {}

            DebugLog.println("AIPTS> cla object: " + cla.hashCode());

            Properties simP = null;
            if (DistMan.installerAccess.isEditScriptInstall()) {

                SilentInstallManager sim = DistMan.installerAccess.getSilentInstallManager();
                if (sim != null) {
                    simP = sim.getSilentProperties();
                }
            }

            if (urlBox.isSelected()) {

                // set the url base if it has changed
                String newURLBase =  DistManUtils.buildURL(urlField.getText().trim(), true);

                // Nothing changes when the built URL matches the starting URL base, so pressing OK
                // without edits leaves the connection and class loader as they were.
                if (!stringEquals(newURLBase, urlBase)) {

                    DebugLog.println("AIPTS> set url base to " + newURLBase);
                    cla.setURLBase(newURLBase);
                    DebugLog.println("AIPTS> is set to: " + cla.getURLBase());

                    DSConnect dsc = null;
                    try {
                        dsc = installerAccess.getDSConnect();
                    }
                    catch (IllegalAccessException iae) {}

                    if (dsc != null) {
                        ClientLog.println(new String[] {"AIPTS> connection state is ", Integer.toString(dsc.getConnectState())});
                        dsc.setURLBase(newURLBase);

                        // The silent ServerURL property is only updated when a connection object
                        // was obtained. Without one, only cla receives the new value.
                        if (simP != null) {
                            ClientLog.println(new String[] {"AIPTS> set ServerURL silent property to ", newURLBase});
                            simP.setProperty("ServerURL", newURLBase);
                        }

                        // The temp-file utils and installer class loader are replaced only when
                        // the connect state is not 0.
                        if (dsc.getConnectState() != 0) {

                            // Reset the class loader and temp file utils based on the new connection.
                            TempFilesUtils tfu = new TempFilesUtils(installerAccess);
                            ClientLog.println("AIPTS> reset class loader and temp file utils");
                            try {
                                installerAccess.setTempFilesUtils(tfu);
                                installerAccess.setInstallerClassLoader(new InstallerClassLoader());
                            }
                            catch (IllegalAccessException iae) {
                            }
                        }

                        // Runs on every URL change that reaches a connection, whatever the connect
                        // state.
                        GenericFactory.setJNILibraryInitialized(false);
                    }
                }
            }
            else { // we're unsetting the serverURL!
                // Unchecking clears the URL from cla, from the connection and from the script
                // properties, so none of them keeps the old server.
                cla.setURLBase(null);
                try {
                    installerAccess.getDSConnect().setURLBase(null);
                }
                catch (IllegalAccessException iae) {}
                if (simP != null) {
                    ClientLog.println("AIPTS> remove ServerURL property");
                    simP.remove("ServerURL");
                }
            }
        }
        else {
            ClientLog.println("AIPTS> urlBox not checked, do not update ServerURLBase");
        }

        return true;
    }

    /**
     * Enables the URL label and field only while the URL box is checked.
     */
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
            if (source == urlBox)
            {
                // Records the state under the shared "url" key, which disableElements then reads
                // back.
                setDisabled("url", !checked) ;
                DebugLog.println("AIPT2> urlBox " + checked);
                DebugLog.println("AIPT2> in: " + urlField.getText().trim());
                DebugLog.println("AIPT2> out: " + DistManUtils.buildURL(urlField.getText().trim(), true));
            }
            disableElements();

        }

    }

    /**
     * Applies the "url" entry of the shared disable table to the label and field.
     */
    @Override
    public void disableElements()
    {
        urlLabel.setEnabled(!isDisabled("url"));
        urlField.setEnabled(!isDisabled("url"));
    }
}
