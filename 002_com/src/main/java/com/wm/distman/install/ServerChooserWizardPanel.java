/*
 * Lets the installer user pick a product release from the server's suite versions, then records
 * that release's server data as install variables. installSetupGUI builds a Swing list once per
 * username; initServerSuiteVersions fills two parallel arrays (protocol versions and display
 * versions) from InstallerServers2 and keeps only the suites the current user can access;
 * selectDefaults preselects the first entry. When the user moves on, setServerData resolves the
 * server URL, resets the connection if the server changed, and writes the suite, version, base,
 * message and suite-code variables. Console runs ask for the release through the paged numbered
 * table in displayConsoleTable instead of the list.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.CustomerSuiteData;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ServerChooserWizardPanel extends GenericInstallerWizardPanel {

    // Agreed-on iw/client protocol
    protected String[] serverSuiteVersions;

    // User-friendly versions to be displayed
    protected String[] serverSuiteDisplayVersions;

    /**
     * Supplies suite versions, fastest URLs and per-server properties; taken from installerAccess
     * when it has one, otherwise a new InstallerServers2(true) is built.
     */
    private InstallerServers2 is2;

    /**
     * Row i shows serverSuiteDisplayVersions[i], so a selected index also indexes
     * serverSuiteVersions; setServerData relies on the two arrays staying the same length and
     * order.
     */
    private JList releaseList;

    /**
     * Index into serverSuiteVersions that the console user picked last; it is reused as the
     * default when no entry matches currentSuiteVersion.
     */
    protected int consoleSuiteVersionIndex;

    /**
     * The protocol version (not the display text) of the chosen release; it keys every is2 lookup
     * in setServerData and the version check in displayRootWarning.
     */
    protected String currentSuiteVersion;

    private JLabel productsLabel;

    private JLabel releaseLabel;

    private DMLabel descriptionLabel;

    private JPanel releasePanel;

    private DMLabel progressLabel;

    /**
     * Set from the command line URL base, from setSilentServerURL, or from is2's fastest URL; once
     * non-null, initServerSuiteVersions no longer looks up a fastest URL.
     */
    private String serverURLString;

    /**
     * Set to true each time the user moves forward from this panel.
     */
    private boolean prevServerChooser;

    /**
     * Starts empty, so the suite-code lookup in setServerData yields "" when the accessible suites
     * could not be fetched.
     */
    private List<CustomerSuiteData.CustomerSuite> customerSuites = new ArrayList<>();

    /**
     * Once true, installSetupGUI keeps the existing layout unless isNewUser reports a different
     * username.
     */
    private boolean panelInitialized = false;

    /**
     * Username seen on the last isNewUser call; clearing it forces the next call to report a
     * change.
     */
    private String prevUserName;

    /**
     * Returns true only when no URL base came on the command line and the run is neither an
     * image-reader nor a revert install; a silent run gets false unless it is also a script
     * install. Each other path ends in false.
     */
    @Override
    public boolean isInstallPanelEnabled() {

        String urlBase = installerAccess.getCommandLineArgs().getURLBase();
        // Computed before any branch, whatever the install type.
        String urlBaseEditScript = CheckConnectWizardPanel.calculateURLBase();

        if (installerAccess.isImageReaderInstall() || installerAccess.isRevertInstall()) {
            return false;
        } else if (installerAccess.isScriptInstall() && urlBase == null) {
            return true;
        } else if (installerAccess.isSilentInstall()) {
            return false;
        } else if (installerAccess.isImageWriterInstall() && installerAccess.isSilentInstall()) {
            return false;
        }
        // Silent Normal Install: skip if URL is passed on command line

        else if (urlBase == null && !installerAccess.isImageReaderInstall()) {
            return true;
        } else if (installerAccess.isEditScriptInstall()) {
            if (urlBaseEditScript != null) {
                return false;
            }
        }
        // silent edit script install in SilentInstall
        else if (installerAccess.isSilentInstall() && !installerAccess.isEditScriptInstall()) {
            return false;
        }
        return false;
    }

    @Override
    public boolean isConsoleEnabled() {
        return true;
    }

    @Override
    public boolean isSilentEnabled() {
        return true;
    }

    @Override
    public boolean isDockerModeEnabled() {
        return true;
    }

    @Override
    public boolean isUninstallPanelEnabled() {
        return false;
    }

    /**
     * Title: installSetupGUI
     * Description: Sets up panels for gui install
     */
    @Override
    public boolean installSetupGUI() {

        // don't reset panel unless user has changed
        if (panelInitialized && !isNewUser()) {
            // Same user as last time, so the layout and list built earlier are kept as they are.
            return true;
        }
        // Clears the shared installer panel before the components for this page are added.
        installerAccess.getPanel().removeAll();
        GridBagLayout gBL = new GridBagLayout();
        GridBagConstraints gBC = new GridBagConstraints();

        // Description text
        DMLabel serverDescription = new DMLabel(DistManUtils.msg(installerAccess.getClientResourceBundle(),
                "UserPassWizardPanel.serverDescriptText"));

        is2 = installerAccess.getInstallerServers2();
        if (is2 == null) {
            is2 = new InstallerServers2(true);
        }

        // set suiteVersion and others using the fastest URL available
        prevUserName = null;
        // prevUserName is cleared just before this call, so isNewUser reports a change and the
        // version arrays are fetched and filtered again even for an unchanged user.
        initServerSuiteVersions();

        /* Release list */
        releaseList = new JList();
        // 0 is ListSelectionModel.SINGLE_SELECTION and, on the next line, JList.VERTICAL, so only
        // one release can be chosen.
        releaseList.setSelectionMode(0);
        releaseList.setLayoutOrientation(0);
        releaseList.setVisibleRowCount(10);
        releaseList.setListData(serverSuiteDisplayVersions);
        // Runs after setListData so the index it selects refers to rows that exist.
        selectDefaults();

        productsLabel = new JLabel(DistManUtils.msg(installerAccess.getClientResourceBundle(),
                "UserPassWizardPanel.productsLabel"));
        DistManUtils.setDefaultFont(false, productsLabel);
        releaseLabel = new JLabel(DistManUtils.msg(installerAccess.getClientResourceBundle(),
                "UserPassWizardPanel.platformLabel"));
        DistManUtils.setDefaultFont(false, releaseLabel);
        descriptionLabel = new DMLabel(DistManUtils.msg(installerAccess.getClientResourceBundle(),
                "UserPassWizardPanel.userPassProductionDescriptText"));
        DistManUtils.setDefaultFont(false, descriptionLabel);

        // Rows from top to bottom: description, release label, bordered list, progress label, and
        // a filler row; gBC is reused, so each row resets the fields it needs.
        topPanel.setLayout(gBL);
        gBC.gridx = 0;
        gBC.gridy = 0;
        gBC.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gBC.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.weightx = 1;
        gBC.weighty = 0;
        gBC.insets = new Insets(6, 6, 6, 6);
        gBL.setConstraints(serverDescription, gBC);
        topPanel.add(serverDescription);

        /* Release label */
        gBC.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gBC.fill = java.awt.GridBagConstraints.NONE;
        gBC.gridx = 0;
        gBC.gridy++;
        gBC.gridwidth = 1;
        gBC.gridheight = 1;
        gBC.weightx = 0;
        gBC.weighty = 0;
        gBC.insets = new Insets(6, 20, 6, 6);
        gBL.setConstraints(releaseLabel, gBC);
        topPanel.add(releaseLabel);

        // Put the list in a sunken panel for contrast
        releasePanel = new JPanel();
        // Borrowing a JTextField border and the list background gives the list its sunken look.
        releasePanel.setBorder(new JTextField().getBorder());
        releasePanel.add(releaseList);
        Color listColor = releaseList.getBackground();
        releasePanel.setBackground(listColor);

        gBC.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gBC.fill = java.awt.GridBagConstraints.NONE;
        gBC.gridx = 0;
        gBC.gridy++;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.weightx = 0;
        gBC.weighty = 0;
        // These paddings are never reset, so the progress label and filler row below also get
        // ipadx and ipady of 6.
        gBC.ipadx = 6;
        gBC.ipady = 6;
        gBC.insets = new Insets(6, 20, 6, 6);
        gBL.setConstraints(releasePanel, gBC);
        topPanel.add(releasePanel);

        // Progress label
        progressLabel = new DMLabel();
        progressLabel.setText("");
        progressLabel.setFont(InstallerDefaultResources.getDefaultBoldFont());
        gBC.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gBC.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gBC.gridx = 0;
        gBC.gridy++;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.weightx = 0;
        gBC.weighty = 0;
        gBC.insets = new Insets(6, 6, 6, 6);
        gBL.setConstraints(progressLabel, gBC);
        topPanel.add(progressLabel);

        // add a dummy panel to the next row so we can give the row a weight of
        // 1 to take up all remaining space
        DMPanel dummyPanel = new DMPanel();
        gBC.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gBC.fill = java.awt.GridBagConstraints.BOTH;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.gridy++;
        gBC.weightx = 1;
        gBC.weighty = 1;
        gBC.insets = new Insets(0, 0, 0, 0);
        gBL.setConstraints(dummyPanel, gBC);
        topPanel.add(dummyPanel);

        return true;
    }

    /**
     * Nothing happens at execute time; all data is written in installOkToContinue.
     */
    @Override
    public boolean installExecute() {
        return true;
    }

    /**
     * Title: installOkToContinue
     * Description: Sets up iw & ds data when user clicks "next"
     */
    @Override
    public boolean installOkToContinue() {

        // Must come first: displayRootWarning reads currentSuiteVersion, which setServerData may
        // change from the user's choice.
        setServerData();
        displayRootWarning();

        // Marks the panel as built so going back to it later keeps the user's selection.
        panelInitialized = true;
        prevServerChooser = true;
        return true;
    }

    /**
     * Title: installOkToPrevious
     * Description: Marks the panel as initialized when user clicks "previous"
     */
    public boolean installOkToPrevious() {
        panelInitialized = true;
        return true;
    }

    /**
     * Determine if username has changed and current panel should tear it down
     * and reinitialize
     *
     * @return false if the username is unchanged, true otherwise
     */
    protected boolean isNewUser() {
        // Calling this has a side effect: on a change it stores the new name, so a second call
        // with the same username returns false.
        try {
            String currentUsername = (String) installerAccess.getInstallVar("com/wm/distman/install/username");
            if (currentUsername.equals(this.prevUserName)) {
                return false;
            } else {
                this.prevUserName = currentUsername;
            }
        } catch (IllegalAccessException e) {
            // The name is left unchanged here, so the method reports a new user and the caller
            // rebuilds.
            DebugLog.debug("SCWP> Username couldn't be obtained from InstallerAccess");
        }
        return true;
    }

    /**
     * Fills the server suite versions, limited to the suites accessible by the
     * current user
     */
    protected void initServerSuiteVersions() {

        try {
            // Skips refetching when the username matches the last one seen.
            if (!isNewUser()) {
                return;
            }
            String currentFamily = "webMethods";

            is2 = installerAccess.getInstallerServers2();
            if (is2 == null) {
                is2 = new InstallerServers2(true);
            }
            // Both arrays come from is2 for the same family and are then narrowed together using
            // the same index list.
            serverSuiteVersions = is2.getServerSuiteVersions(currentFamily);
            serverSuiteDisplayVersions = is2.getServerSuiteDisplayVersions(currentFamily);
            DebugLog.debug("SCWP> Returned server suite version are: " + String.join(", ", serverSuiteDisplayVersions));

            if (serverURLString == null) {
                String version = DistManUtils.getInstallerVersion(installerAccess);
                // The fastest URL for the installer's own version is used to ask which suites this
                // user may access.
                serverURLString = is2.getFastestURLString(version);
            }

            customerSuites = DistManUtils.getAccessibleCustomerSuites(installerAccess, serverURLString);

            Set<String> accessibleUserSuiteVersions = this.customerSuites.stream()
                    .map(CustomerSuiteData.CustomerSuite::getVersion).collect(Collectors.toSet());

            String username = (String) installerAccess.getInstallVar("com/wm/distman/install/username");

            DebugLog.debug("SCWP> Accessible releases for user " + username + " are: "
                    + String.join(", ", accessibleUserSuiteVersions));

            // The returned values are used as indexes into serverSuiteVersions. Example: server
            // versions [A, B, C] and user versions {C, A} giving indexes [0, 2] leave [A, C] and
            // the two matching display strings.
            List<Integer> accessibleSuiteIndexes = DistManUtils.intersectSuiteVersions(accessibleUserSuiteVersions,
                    serverSuiteVersions);

            int accessibleSuiteSize = accessibleSuiteIndexes.size();
            String[] serverSuiteVersionsTemp = new String[accessibleSuiteSize];
            String[] serverSuiteDisplayVersionsTemp = new String[accessibleSuiteSize];
            for (int i = 0; i < accessibleSuiteSize; i++) {
                int currentAccessibleIndex = accessibleSuiteIndexes.get(i);
                serverSuiteVersionsTemp[i] = serverSuiteVersions[currentAccessibleIndex];
                serverSuiteDisplayVersionsTemp[i] = serverSuiteDisplayVersions[currentAccessibleIndex];
            }
            serverSuiteVersions = serverSuiteVersionsTemp;
            serverSuiteDisplayVersions = serverSuiteDisplayVersionsTemp;

        }

        catch (IOException | IllegalAccessException | DSConnectException e) {
            // The arrays keep whatever they held when the failure hit: the unfiltered server lists
            // if both were fetched, or the previous values if fetching failed.
            ClientLog.println("Cannot filter suite versions because " + e.getMessage());
            // OK to continue, this is not a critical failure
        }
    }

    /**
     * Chooses appropriate defaults based on run mode and servers
     */
    private void selectDefaults() {

        // Edit-script runs keep the version they already have; nothing is preselected.
        if (installerAccess.isEditScriptInstall()) {
            return;
        }

        // With a non-empty list the first entry becomes current; with an empty or null list the
        // previously chosen version is kept.
        if (serverSuiteVersions != null && serverSuiteVersions.length > 0) {
            // set to first option
            currentSuiteVersion = serverSuiteVersions[0];
        } // else keep last viewed

        // console install has no list to select in
        if (installerAccess.isConsoleInstall()) {
            // Returns before releaseList is touched; the console prompt in getConsoleSuiteVersion
            // picks its own default.
            return;
        }

        // The loop does not stop at a match, so with duplicate versions the last matching row ends
        // up selected.
        for (int i = 0; serverSuiteVersions != null && i < serverSuiteVersions.length; i++) {
            if (serverSuiteVersions[i].equals(currentSuiteVersion)) {
                ClientLog.println(new String[]{"UPWP> setVersionList to suite ", currentSuiteVersion});
                releaseList.setSelectedIndex(i);
            }
        }

    }

    /**
     * Title: setServerData
     * Description: Sets iw & ds data based on user entries
     */
    private void setServerData() {

        // A command-line URL base skips version selection entirely; currentSuiteVersion stays as
        // it was when the variables are written below.
        if (installerAccess.getCommandLineArgs().getURLBase() != null) {
            serverURLString = installerAccess.getCommandLineArgs().getURLBase();
        } // end of URL base set from command line
        else {
            if (serverSuiteVersions == null) {
                initServerSuiteVersions();
            }

            // Console users answer a prompt; in the GUI a selected index of -1 (no selection)
            // leaves currentSuiteVersion unchanged.
            if (installerAccess.isConsoleInstall()) {
                getConsoleSuiteVersion();
            } else if (releaseList.getSelectedIndex() >= 0)
                currentSuiteVersion = serverSuiteVersions[releaseList.getSelectedIndex()];

            try {
                installerAccess.setCurrentSuiteVersion(currentSuiteVersion);

                // The URL is chosen for the selected release, then may be rewritten to http for
                // older releases.
                serverURLString = is2.getFastestURLString(currentSuiteVersion);
                checkEmpowerServerRelease(currentSuiteVersion);
            } catch (IllegalAccessException iae3) {
            }
        }

        // finish all setup
        String setting = null;
        try {

            // Runs before setURLBase because switchServers compares the new URL with the one
            // DSConnect still holds; setting it first would make them equal and skip the reset.
            switchServers(serverURLString);

            installerAccess.getDSConnect().setURLBase(serverURLString);
            // The server, suite, version and message values are all looked up for the same server
            // chosen for currentSuiteVersion.
            String server = is2.getServer(currentSuiteVersion);
            String suite = is2.getProperty(currentSuiteVersion, server, "suite");
            String version = is2.getProperty(currentSuiteVersion, server, "version");
            // setting always names the variable being written, so the catch below can log which
            // one failed.
            setting = "distman/install/suite";
            installerAccess.setInstallVar(setting, suite);
            DebugLog.debug("UPWP> Setting " + setting + " to: " + suite);
            setting = "distman/install/version";
            installerAccess.setInstallVar(setting, version);
            DebugLog.debug("UPWP> Setting " + setting + " to: " + version);
            setting = "distman/install/base";
            installerAccess.setInstallVar(setting, serverURLString);
            DebugLog.debug("UPWP> Setting " + setting + " to: " + serverURLString);

            // message settings of the selected suite version
            String msgAllowed = is2.getProperty(currentSuiteVersion, server, "msgAllowed");
            setting = "distman/install/msgAllowed";
            installerAccess.setInstallVar(setting, msgAllowed);

            String msgNotAllowed = is2.getProperty(currentSuiteVersion, server, "msgNotAllowed");
            setting = "distman/install/msgNotAllowed";
            installerAccess.setInstallVar(setting, msgNotAllowed);

            // get the code of the selected suite from the accessible customer suites
            setting = "distman/install/suitecode";
            // Takes the code of the first accessible customer suite with the selected version, or
            // "" when none matches, for example after filtering failed and customerSuites stayed
            // empty.
            String selectedSuite = this.customerSuites.stream()
                    .filter(cs -> cs.getVersion().equals(currentSuiteVersion))
                    .map(CustomerSuiteData.CustomerSuite::getCode)
                    .findFirst()
                    .orElse("");
            installerAccess.setInstallVar(setting, selectedSuite);

        } catch (IllegalAccessException iae) {
            DebugLog.debug(0, "IllegalAccessException in UserPassWizardPanel while setting " + setting + ": " + iae);
        }

    }

    /**
     * Sets the value of the server URLString to that provided.
     *
     * @param serverURLString The new server URL
     */
    public void setSilentServerURL(String serverURLString) {
        DebugLog.println("SCWP>> setSilentServerURL = " + serverURLString);
        // A preset URL stops initServerSuiteVersions from looking up the fastest URL itself.
        this.serverURLString = serverURLString;
    }

    /**
     * Gets the value of the server URLString
     *
     * @return The server URL
     */
    public String getSilentServerURL() {
        return serverURLString;
    }

    /**
     * Reset the server URL to http if the selected version is an older release
     *
     * @param releasAsString
     */
    private void checkEmpowerServerRelease(String releasAsString) {

        // For releases that olderThan10_3 reports as older, the helper is called with the current
        // URL and the result is then read back from DSConnect's URL base, not from the helper.
        if (DistManUtils.olderThan10_3(releasAsString)) {
            // use http protocol
            DistManUtils.changeProtocolToHttp(serverURLString);
            serverURLString = DistMan.installerAccess.getDSConnect().getURLBase();
        }
    }

    /**
     * If we are running as root, then warn user of potential problems. Works
     * for both installer and installscript jars.
     */
    private void displayRootWarning() {
        // Checks for root with both flag combinations, covering the installer and installscript
        // cases.
        if (DistManUtils.isRoot(true, false) || DistManUtils.isRoot(false, true)) {
            // Warns unless compareVersions returns -1, that is, unless currentSuiteVersion
            // compares below 7.1.
            if (DistManUtils.compareVersions(currentSuiteVersion, "7.1") != -1) {
                InstallerDialog.warningMessage(DistManUtils.msg(installerAccess.getClientResourceBundle(),
                        "UserPassWizardPanel.rootWarning"));
            }
        }
    }

    /**
     * Resets the download state only when DSConnect exists, already has a different URL base, and
     * is in a connect state other than 0; otherwise nothing changes.
     */
    protected void switchServers(String newURLBase) {

        DSConnect dsc = null;
        try {
            dsc = installerAccess.getDSConnect();
        } catch (IllegalAccessException iae) {
            DebugLog.debug(0, "IllegalAccessException in UserPassWizardPanel in switchServers : " + iae);
        }
        String oldURLBase = null;
        if (dsc != null)
            oldURLBase = dsc.getURLBase();
        else
            DebugLog.debug("UPWP> DSConnect is <null>!");

        // If baseURL points to the same server, don't reset dsc
        if (oldURLBase != null && !oldURLBase.equals(newURLBase)) {
            // State 0 returns without resetting, so the new URL base is simply set by the caller.
            if (dsc.getConnectState() == 0) // not connected - before logging in
            {
                return;
            }

            DebugLog.debug("UPWP> Switching servers, ending old connection");

            DebugLog.debug("UPWP> Switching servers, resetting connection");

            /* Reset class loader */
            TempFilesUtils tfu = new TempFilesUtils(installerAccess);
            ClientLog.println("AIPTS> reset class loader and temp file utils");
            try {
                installerAccess.setTempFilesUtils(tfu);
                installerAccess.setInstallerClassLoader(new InstallerClassLoader());
            } catch (IllegalAccessException iae) {
            }

            // Force JNI libray to be reloaded into a new class loader
            GenericFactory.setJNILibraryInitialized(false);

            // Done last, after the class loader and JNI flag are reset, so the next connection
            // starts from state 0.
            dsc.resetConnectState(0);
        }
    }

    /**
     * Asks the console user for the suite version and sets it as the current
     * suite version
     */
    protected void getConsoleSuiteVersion() {

        String message = DistManUtils.msg(installerAccess.getClientResourceBundle(), 
            "UserPassWizardPanel.consoleVersionDescriptText");
        // default to the current suite version, if any
        if (currentSuiteVersion == null) {
            // With no current version the first row is the default; when no entry matches, the
            // previous consoleSuiteVersionIndex is kept.
            consoleSuiteVersionIndex = 0;
        } else {
            for (int i = 0; i < serverSuiteVersions.length; i++)
                if (serverSuiteVersions[i].equals(currentSuiteVersion))
                    consoleSuiteVersionIndex = i;
        }
        // Ten rows per page and no hidden responses, so the result is a 0-based index that is used
        // directly into serverSuiteVersions.
        this.consoleSuiteVersionIndex = displayConsoleTable(message, serverSuiteDisplayVersions, consoleSuiteVersionIndex,
                null, 10);
        currentSuiteVersion = serverSuiteVersions[consoleSuiteVersionIndex];
    }

    protected int displayConsoleTable(String banner, String[] displayStrings, int defaultIndex,
            String[] hiddenResponses, int rowsPerPage) {

        String response;
        String exitChar;

        int startRow = 0;
        while (true) {
            // The lists are rebuilt for each page; a number answer is 1-based across all rows, so
            // with startRow 10 the page offers 11 to 20.
            Vector responses = new Vector();
            Vector descriptions = new Vector();

            Vector hidden = null;
            if (hiddenResponses != null) {
                hidden = new Vector();
                for (int i = 0; i < hiddenResponses.length; i++)
                    hidden.add(hiddenResponses[i]);
            }

            for (int i = startRow; i < (startRow + rowsPerPage) && i < displayStrings.length; i++) {
                responses.add(Integer.toString(i + 1));
                descriptions.add(displayStrings[i]);
            }

            // Paging and exit characters come from the server resource bundle
            String plusChar = DistManUtils.msg(installerAccess.getResourceBundle(), "Console.plusChar");
            String minusChar = DistManUtils.msg(installerAccess.getResourceBundle(), "Console.minusChar");
            exitChar = DistManUtils.msg(installerAccess.getResourceBundle(), "Console.exitChar");

            // Shown while rows remain after this page. With 25 rows: at startRow 0 it offers 11 to
            // 20; at startRow 10, begin is 21 and end is capped at 25 because 30 exceeds 25.
            if (startRow + rowsPerPage < displayStrings.length) {
                responses.add(plusChar);
                int begin, end;
                begin = startRow + 1 + rowsPerPage;
                if (startRow + (2 * rowsPerPage) > displayStrings.length)
                    end = displayStrings.length;
                else
                    end = startRow + (2 * rowsPerPage);
                descriptions.add(DistManUtils.msg(installerAccess.getResourceBundle(), "Console.jump", new Integer(begin).toString(),
                        new Integer(end).toString(), new Integer(displayStrings.length).toString()));
            }
            // Shown on every page but the first; at startRow 10 it describes rows 1 to 10.
            if (startRow / rowsPerPage != 0) {
                responses.add(minusChar);
                descriptions.add(DistManUtils.msg(installerAccess.getResourceBundle(), "Console.jump",
                        new Integer(startRow + (-rowsPerPage) + 1).toString(),
                        new Integer(startRow).toString(),
                        new Integer(displayStrings.length).toString()));
            }

            // The exit answer is offered on every page.
            responses.add(exitChar);
            descriptions.add(DistManUtils.msg(installerAccess.getResourceBundle(), "Console.exitString"));

            // The default answer is defaultIndex + 1, matching the 1-based numbering shown.
            response = Console.ListQuery(banner,
                    DistManUtils.msg(installerAccess.getClientResourceBundle(), "Console.response"),
                    Integer.toString(defaultIndex + 1), responses, descriptions, hidden,
                    true);

            DebugLog.debug("RESPONSE == " + response);

            // A hidden answer matches without regard to case and returns -1 before any paging or
            // number parsing.
            if (hiddenResponses != null) {
                for (int i = 0; i < hiddenResponses.length; i++)
                    if (response.equalsIgnoreCase(hiddenResponses[i])) {
                        return -1;
                    }
            }

            // Paging answers move startRow by one page and show the table again; any other answer
            // ends the loop.
            if (response.equalsIgnoreCase(plusChar))
                startRow = startRow + rowsPerPage;
            else if (response.equalsIgnoreCase(minusChar))
                startRow = startRow - rowsPerPage;
            else
                break;
        }

        // Exit ends the installer through Cleanup.exit instead of returning a choice.
        if (response.equalsIgnoreCase(exitChar))
            Cleanup.exit();

        DebugLog.debug("RESPONSE == " + response);
        // Converts the 1-based answer back to an index; an answer of "3" returns 2.
        return (new Integer(response)).intValue() - 1;
    }

}
