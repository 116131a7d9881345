/*
 * Collects the installer's username and password from GUI fields, console prompts, silent-script
 * values or the "user" and "pass" switches, chooses a server URL, and checks the credentials
 * against that server before the wizard may advance. isInstallPanelEnabled caches the server list
 * and command-line arguments that later methods read, so it must run before them. installInit
 * loads stored values, installSetupGUI builds the form, installExecute fills in switch values and
 * shows a delayed wait message, and installOkToContinue validates, stores the credentials, calls
 * setServerData and reads the server's reply. isServerChooserAvail decides whether a release list
 * is shown and where the URL comes from. prevServerChooser remembers its last answer so a changed
 * answer rebuilds the list.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.CustomerSuiteData;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.im.InputContext;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
 * User/Pass entry panel.
 */
public class UserPassWizardPanel extends GenericInstallerWizardPanel {
	/** GUI elements. */
	protected DMTextField usernameField;
	protected DMPasswordField passwordField;
	protected DMLabel serverDescription;
	protected JLabel productsLabel;
	protected DMLabel descriptionLabel;
	/** Where to display progress information. */
	private DMLabel		progressLabel;
	private JLabel releaseLabel;
	private JPanel     releasePanel;
	private JList releaseList;

	/** Username to use. */
	protected String username;
	/** Password to use. */
	protected String password;
	/** Server to query. */
	protected String serverURLString;
	
	/**
	 * Values typed at the prompts of an interactive console install; installOkToContinue reads
	 * these instead of username and password in that mode.
	 */
	protected String consoleUsername;
	protected String consolePassword;

	/**
	 * Family filter passed to the server list in GUI mode; it is only written here.
	 */
	private String currentFamily;
	/**
	 * Parallel arrays: index i of the release list shows serverSuiteDisplayVersions[i] and selects
	 * the key serverSuiteVersions[i].
	 */
	protected String[] serverSuiteVersions;
	protected String[] serverSuiteDisplayVersions;
	/**
	 * Selected suite key; null until selectDefaults picks the first entry, then used for server
	 * lookups and the root warning.
	 */
	protected String currentSuiteVersion;

	/** SSL Option utilizes these */
	protected boolean sslOption = true;
	/**
	 * Whether URLs should use https; init mode of manageSSLOption copies it from the command-line
	 * URL's scheme, and later calls rewrite URLs to match it.
	 */
	protected boolean ssl = true;

	/**
	 * Index into serverSuiteVersions used in console mode in place of a list selection; it starts
	 * at 0, the first suite version.
	 */
	protected int consoleSuiteVersionIndex;
	
	/**
	 * Set in isInstallPanelEnabled; isServerChooserAvail, setServerData and manageSSLOption
	 * dereference it, so that call must come first.
	 */
	private CommandLineArgs cla;
	/**
	 * Last known result of isServerChooserAvail, compared in installExecute to decide whether the
	 * release list needs rebuilding.
	 */
	private boolean	prevServerChooser	= false;

	// server info
	private InstallerServers2 is2;
	
	public String getSilentUsername() {
		return username;
	}

	public void setSilentUsername(String username) {
		this.username = username;
	}

	public String getSilentPassword() {
		return password;
	}
	
	public void setSilentPassword(String password) {
		this.password = password;
	}

	public String getSilentServerURL() {	
		return serverURLString;
	}

	/**
	 * To be called in silent mode to specify 
	 * a server URL.
	 */
	public void setSilentServerURL(String serverURLString) {	
      	DebugLog.println("UPWP> setSilentServerURL = "+serverURLString);
		this.serverURLString = serverURLString;
	}

	public boolean isUninstallPanelEnabled() {
		return false;
	}
	
	public boolean isInstallPanelEnabled() {
		// Besides answering, this caches is2 and cla for the rest of the panel, falling back to a
		// new InstallerServers2 when the installer has none.
		is2 = installerAccess.getInstallerServers2();
		if (is2 == null)
			is2 = new InstallerServers2(true);
		
		cla = installerAccess.getCommandLineArgs();
		// Image-reader and revert installs skip this panel entirely.
		if (installerAccess.isImageReaderInstall() || installerAccess.isRevertInstall())
			return false;
		return true;
	}

	public boolean isConsoleEnabled() {
		return true;
	}

	public boolean isSilentEnabled() {
		return true;
	}

	public boolean isDockerModeEnabled() {
		return true;
	}

	/**
	 * Initialize variables.
	 * Stashes the stored username and password
	 * installation variables into instance variables
	 * for easy access.
	 *
	 * @return True if all variables set successfully.
	 */          
	public boolean installInit() {
		// Before installSetupGUI has built the list, this only clears guiCreated; on later visits
		// it shows or hides the chooser widgets.
		setUIElements();

		try {
			// Stored values override current ones only when present, so a value set through
			// setSilentUsername survives if no install variable exists.
			String storedUsername = (String)installerAccess.getInstallVar
				("com/wm/distman/install/username");
			if (storedUsername != null)
				username = storedUsername;
			String storedPassword = (String)installerAccess.getInstallVar
				("com/wm/distman/install/password");
			if (storedPassword != null)
				password = storedPassword;
		} catch (IllegalAccessException iae) {
			// Unreadable install variables are not fatal; the current values are kept.
			return true;
		}	  
		
		return true;
	}

	/**
	 * Setup GUI elements before screen is displayed.
	 * Add GUI elements and listeners to install JPanel and
	 * set its layout.
	 * 
	 * @return True if GUI elements set successfully.
	 */
	public boolean installSetupGUI() {
		DebugLog.println("UPWP> installSetupGUI");
		// Clear current panel	
		installerAccess.getPanel().removeAll();

		// Create layout manager and grid bag configuration
		GridBagLayout       gBL = new GridBagLayout();
		GridBagConstraints  gBC = new GridBagConstraints();

		serverDescription = new DMLabel(DistManUtils.msg
			(installerAccess.getClientResourceBundle(),
			 "UserPassWizardPanel.serverDescriptText"));
		// With a chooser, the suite versions are loaded, the list filled with their display
		// strings, and the default entry selected.
		if (isServerChooserAvail()) {
			DebugLog.println("UPWP> installSetupGUI: add server chooser");
			initServerSuiteVersions();
			
			releaseList = new JList();
			releaseList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			releaseList.setLayoutOrientation(JList.VERTICAL);
			releaseList.setVisibleRowCount(10);
			releaseList.setListData(serverSuiteDisplayVersions);

			selectDefaults();
		}

  	    // Records whether the command-line URL uses https; a null URL leaves ssl at its current
  	    // value.
  	    manageSSLOption(true);

		productsLabel = new JLabel(DistManUtils.msg
			(installerAccess.getClientResourceBundle(),
			 "UserPassWizardPanel.productsLabel"));
		DistManUtils.setDefaultFont(false, productsLabel);
		releaseLabel = new JLabel(DistManUtils.msg
			(installerAccess.getClientResourceBundle(),
			 "UserPassWizardPanel.platformLabel"));
		DistManUtils.setDefaultFont(false, releaseLabel);

		descriptionLabel = new DMLabel(DistManUtils.msg
 		(installerAccess.getClientResourceBundle(), 
		 "UserPassWizardPanel.userPassDescriptText"));
		DistManUtils.setDefaultFont(false, descriptionLabel);
		// The chooser changes the instructions to the text that matches a form with a release
		// list.
		if (isServerChooserAvail())
			descriptionLabel.setText(DistManUtils.msg
				(installerAccess.getClientResourceBundle(), 
				 "UserPassWizardPanel.userPassProductionDescriptText"));

		JLabel usernameLabel = new JLabel(DistManUtils.msg
		  (installerAccess.getClientResourceBundle(),
			"UserPassWizardPanel.usernameLabel"));
		DistManUtils.setDefaultFont(false, usernameLabel);
		JLabel passwordLabel = new JLabel(DistManUtils.msg
		  (installerAccess.getClientResourceBundle(),
			"UserPassWizardPanel.passwordLabel"));
		DistManUtils.setDefaultFont(false, passwordLabel);
		
		// Number of columns for input
		int usernameFieldWidth = 30;
		// The column count comes from the resource bundle; a missing or non-numeric entry such as
		// "abc" keeps the default of 30.
		String usernameFieldWidthString =
			DistManUtils.msg(installerAccess.getClientResourceBundle(),
				"UserPassWizardPanel.usernameTextWidth");
		if (usernameFieldWidthString != null) {
			try {
				usernameFieldWidth = Integer.parseInt(usernameFieldWidthString);
			} catch (NumberFormatException nfe) {}
		}
		int passwordFieldWidth = 30;
		String passwordFieldWidthString =
			DistManUtils.msg(installerAccess.getClientResourceBundle(),
				"UserPassWizardPanel.passwordTextWidth");
		if (passwordFieldWidthString != null) {
			try {
				passwordFieldWidth = Integer.parseInt(passwordFieldWidthString);
			} catch (NumberFormatException nfe) {}
		}			  

		/**
		 * Create text field for username.
		 */
		usernameField = new DMTextField
			(username, usernameFieldWidth);
		usernameField.setRequestFocusEnabled(true);
		// Input methods stay enabled for the username field only on Linux.
		if (!DistManUtils.isLinux())
			usernameField.enableInputMethods(false);
		usernameField.setMinimumSize(usernameField.getPreferredSize());

		// Turning composition off keeps an input method from composing text in the field; any
		// failure is only logged.
		try {  // Set Composition to false
			InputContext icUID = usernameField.getInputContext();
			if ((icUID != null) && (icUID.isCompositionEnabled())) {
				icUID.setCompositionEnabled(false);
			} else {
				DebugLog.println("**** UserPassWizardPanel, Either usernameField.getInputContext() returned null, or CompositionEnabled is false.");
			}
		} catch(UnsupportedOperationException uoe) {
			// the JDK doesn't support the setCompositionEnabled method
		} catch(Exception e) {
			DebugLog.println(DebugLog.SEVERITY_CRITICAL, e.getLocalizedMessage());
		}

		/**
		 * Create password field for password.
		 */
 		passwordField = new DMPasswordField
			(password, passwordFieldWidth);
 		passwordField.setEchoChar('*');

		passwordField.enableInputMethods(false);
		// The minimum size is taken from the username field so both fields keep the same
		// footprint.
		passwordField.setMinimumSize(usernameField.getPreferredSize());

		/**
		 * Key listeners (for [Enter] key).
		 *
		 * If the first field is filled out but 
		 * the cursor is in the second field, 
		 * and the user presses enter,
		 * it would be easier for the user
		 * if the cursor would be shifted to the 
		 * next field.
		 */
		usernameField.addKeyListener(new
				UserPassWizardPanelKeyListener
			(passwordField, false));
		passwordField.addKeyListener(new UserPassWizardPanelKeyListener
			(installerAccess,installerAccess.getNextButton(),true));

		try {  // Set Composition to false
			InputContext icPASS = passwordField.getInputContext();
			if ((icPASS != null) && (icPASS.isCompositionEnabled())) {
				icPASS.setCompositionEnabled(false);
			} else {
				DebugLog.println("**** UserPassWizardPanel, Either passwordField.getInputContext() returned null, or CompositionEnabled is false.");
			}
		} catch(UnsupportedOperationException uoe){
			// the JDK doesn't support the setCompositionEnabled method
		} catch(Exception e) {
			DebugLog.println(DebugLog.SEVERITY_CRITICAL, e.getLocalizedMessage());
		}

		/**
		 * Layout GUI elements.
		 */
		topPanel.setLayout(gBL);
		// Rows advance by gridy++. With a chooser the rows are 0 to 2 for the chooser, then
		// description 3, username 4, password 5, an empty step to 6, progress 7 and filler 8;
		// without one, row 0 stays empty and they run 1, 2, 3, 4, 5.
		gBC.gridx = 0;
		gBC.gridy = 0;
		if (isServerChooserAvail()) {
			gBC.anchor         = GridBagConstraints.NORTHWEST;
			gBC.fill           = GridBagConstraints.HORIZONTAL;
			gBC.gridwidth      = GridBagConstraints.REMAINDER;
			gBC.gridheight     = 1;
			gBC.weightx        = 1.0;
			gBC.weighty        = 0.0;
			gBC.insets         = new Insets(6, 6, 6, 6);
			gBL.setConstraints(serverDescription, gBC);
			topPanel.add       (serverDescription);
		
			gBC.anchor         = GridBagConstraints.NORTHWEST;
			gBC.fill           = GridBagConstraints.NONE;
			gBC.gridx          = 0;
			gBC.gridy++;
			gBC.gridwidth      = 1;
			gBC.gridheight     = 1;
			gBC.weightx        = 0.0;
			gBC.weighty        = 0.0;
			gBC.insets         = new Insets(6, 20, 6, 6);
			gBL.setConstraints(releaseLabel, gBC);
			topPanel.add       (releaseLabel);

			releasePanel = new JPanel();
			// The release panel borrows the text field's border and the list's background so the
			// list looks like an input box.
			releasePanel.setBorder(usernameField.getBorder());
			releasePanel.add(releaseList);
			Color  listColor = releaseList.getBackground();
			releasePanel.setBackground(listColor);

			gBC.anchor         = GridBagConstraints.NORTHWEST;
			gBC.fill           = GridBagConstraints.NONE;
			gBC.gridx          = 0;
			gBC.gridy++;
			gBC.gridwidth      = GridBagConstraints.REMAINDER;
			gBC.gridheight     = 1;
			gBC.weightx        = 0.0;
			gBC.weighty        = 0.0;
			// ipadx and ipady persist on the shared constraints object; the chooser block further
			// down resets them to 0 before later rows are added.
			gBC.ipadx          = 6;
			gBC.ipady          = 6;
			gBC.insets         = new Insets(6, 20, 6, 6);
			gBL.setConstraints(releasePanel, gBC);
			topPanel.add       (releasePanel);        	
		}

		gBC.anchor         = GridBagConstraints.NORTHWEST;
		gBC.fill           = GridBagConstraints.HORIZONTAL;
		gBC.gridx          = 0;
		gBC.gridy++;
		gBC.gridwidth      = GridBagConstraints.REMAINDER;
		gBC.gridheight     = 1;
		gBC.weightx        = 1.0;
		gBC.weighty        = 0.0;
		gBC.insets         = new Insets(18, 6, 6, 6);
		gBL.setConstraints(descriptionLabel, gBC);
		topPanel.add       (descriptionLabel);

		gBC.anchor         = GridBagConstraints.NORTHEAST;
		gBC.fill           = GridBagConstraints.NONE;
		gBC.gridx          = 0;
		gBC.gridy++;
		gBC.gridwidth      = 1;
		gBC.gridheight     = 1;
		gBC.weightx        = 0.0;
		gBC.weighty        = 0.0;
		gBC.insets         = new Insets(6, 20, 6, 6);
		gBL.setConstraints(usernameLabel, gBC);
		topPanel.add       (usernameLabel);

		gBC.anchor         = GridBagConstraints.NORTHWEST;
		gBC.fill           = GridBagConstraints.NONE;
		// The username field goes in column 1 of the same row as its label, because gridy is not
		// advanced here.
		gBC.gridx          = 1;
		gBC.gridwidth      = GridBagConstraints.REMAINDER;
		gBC.gridheight     = 1;
		gBC.weightx        = 0.0;
		gBC.weighty        = 0.0;
		gBC.insets         = new Insets(6, 6, 6, 6);
		gBL.setConstraints(usernameField, gBC);
		topPanel.add       (usernameField);

		gBC.anchor         = GridBagConstraints.NORTHEAST;
		gBC.fill           = GridBagConstraints.NONE;
		gBC.gridx          = 0;
		gBC.gridy++;
		gBC.gridwidth      = 1;
		gBC.gridheight     = 1;
		gBC.weightx        = 0.0;
		gBC.weighty        = 0.0;
		gBC.insets         = new Insets(6, 20, 6, 6);
		gBL.setConstraints(passwordLabel, gBC);
		topPanel.add       (passwordLabel);

		gBC.anchor         = GridBagConstraints.NORTHWEST;
		gBC.fill           = GridBagConstraints.NONE;
		gBC.gridx          = 1;
		gBC.gridwidth      = GridBagConstraints.REMAINDER;
		gBC.gridheight     = 1;
		gBC.weightx        = 0.0;
		gBC.weighty        = 0.0;
		gBC.insets         = new Insets(6, 6, 16, 6);
		gBL.setConstraints(passwordField, gBC);
		topPanel.add       (passwordField);

		// This block adds no component; it advances gridy one row and clears the padding set for
		// the release panel.
		if (isServerChooserAvail()) {
			gBC.anchor         = GridBagConstraints.NORTHWEST;
			gBC.fill           = GridBagConstraints.NONE;
			gBC.gridx          = 0;
			gBC.gridy++;
			gBC.gridwidth      = GridBagConstraints.REMAINDER;
			gBC.gridheight     = 1;
			gBC.weightx        = 0.0;
			gBC.weighty        = 0.0;
			gBC.ipadx          = 0;
			gBC.ipady          = 0;
			gBC.insets         = new Insets(6, 6, 6, 6);
		}

		progressLabel = new DMLabel();
		progressLabel.setText("");
		progressLabel.setFont(InstallerDefaultResources.getDefaultBoldFont());

		gBC.anchor         = GridBagConstraints.NORTHWEST;
		gBC.fill           = GridBagConstraints.HORIZONTAL;
		gBC.gridx          = 0;
		gBC.gridy++;
		gBC.gridwidth      = GridBagConstraints.REMAINDER;
		gBC.gridheight     = 1;
		gBC.weightx        = 0.0;
		gBC.weighty        = 0.0;
		gBC.insets         = new Insets(6, 6, 6, 6);
		gBL.setConstraints(progressLabel, gBC);
		topPanel.add       (progressLabel);     	

		// Trick to push progress bar up toward to top
		// if there's room.
		DMPanel dummyPanel     = new DMPanel();
		// This filler is the only cell with weighty above zero, so it takes all spare height and
		// keeps the rows above at the top.
		gBC.anchor             = GridBagConstraints.NORTHWEST;
		gBC.fill               = GridBagConstraints.BOTH;
		gBC.gridwidth          = GridBagConstraints.REMAINDER;
		gBC.gridheight         = 1;
		gBC.gridy++;
		gBC.weightx            = 1.0;
		gBC.weighty            = 1.0;
		gBC.insets             = new Insets(0, 0, 0, 0);
		gBL.setConstraints(dummyPanel, gBC);
		topPanel.add           (dummyPanel);

		return true;
	}

	/**
	 * Execute the install panel.
	 * 
	 * @return True if panel executed successfully.
	 */
	public boolean installExecute() {		 
		// Switch values override whatever installInit loaded and are copied into the GUI fields.
		String userCmdLine = 
			installerAccess.
				getCommandLineSwitch("user");
		String passCmdLine = 
			installerAccess.
				getCommandLineSwitch("pass");
		
		if (userCmdLine != null) {
			username = userCmdLine;
			if (!consoleInstall)
				usernameField.setText(username);
		}
		if (passCmdLine != null) {
			password = passCmdLine;
			if (!consoleInstall)
				passwordField.setText(password);
		}

		// Next and Previous stay disabled while this method runs and are enabled again at its end.
		if (!consoleInstall) {
			DistManGUIUtils.updateGenericComponent
				(null, new Boolean(false), installerAccess.getNextButton());
			DistManGUIUtils.updateGenericComponent
				(null, new Boolean(false), installerAccess.getPrevButton());
		}

		// The thread shows the wait message only if it has not been stopped within one second.
		ProgressThread pt = new ProgressThread(installerAccess, progressLabel);
		pt.start();

		if (consoleInstall && installerAccess.isInteractiveInstall()) {
			// Interactive console mode stops the thread at once so its message cannot interleave
			// with the prompts below.
			pt.setStopThread(true);

  	  		manageSSLOption(true);
			displayRootWarning();
			System.out.println("");
			System.out.println(msg("UserPassWizardPanel.userPassDescriptText"));

			// Each prompt offers the current value as its default.
			consoleUsername = Console.TextQuery(msg
				("UserPassWizardPanel.userPassComfortTextCONS"),
				msg("UserPassWizardPanel.usernameLabel"), username);

			consolePassword = Console.PasswordQuery(null, msg
				("UserPassWizardPanel."+"passwordLabel"), password);

		}

		if (!consoleInstall) {
			// Chooser availability can change between visits to the panel; when it does, the list
			// data, selection and widget visibility are rebuilt.
			if (isServerChooserAvail() != prevServerChooser) {
				ClientLog.println("UPWP> reset info");

				initServerSuiteVersions();
				selectDefaults();
				setUIElements();
				
			}

			usernameField.requestFocus();
		}

		if (!consoleInstall) {
			// Stopping after the message was shown does not retract it, so the label is also
			// cleared here.
			pt.setStopThread(true);
			DistManGUIUtils.updateGenericComponent("", null, progressLabel);
			DistManGUIUtils.updateGenericComponent
				(null, new Boolean(true), installerAccess.getNextButton());
			DistManGUIUtils.updateGenericComponent
				(null, new Boolean(true), installerAccess.getPrevButton());
		}

		return true;
	}			

	/**
	 * Remember the server chooser state before going back.
	 *
	 * @return True if it is okay to access the previous phase. 
	 */
	public boolean installOkToPrevious() {
		// Saved so that installExecute can detect a change when the panel is shown again.
		prevServerChooser = isServerChooserAvail();
		return true;
	}

	/**
	 * Check whether installation can go to next phase or not.
	 *
	 * @return True if it is okay to access next phase. 
	 */
	public boolean installOkToContinue() {			  

		String newUsername = null;
		String newPassword = null;

		// Credentials come from the console prompts in interactive console mode, from silent
		// values in other console modes (exit code 1 if either is missing), and from the fields in
		// GUI mode.
		if (consoleInstall) {
			if (installerAccess.isInteractiveInstall()) {
				newUsername = consoleUsername.trim();
				newPassword = consolePassword;
			} else {
				newUsername = (username != null) ? username.trim() : null;
				newPassword = password;

				if ((newUsername == null) ||
					(newPassword == null)) {
					System.out.println(DistManUtils.msg
						(installerAccess.getClientResourceBundle(), 
						 "UserPassWizardPanel.invalidScriptFile"));
					Cleanup.exit(1);
				}
			}
		} else {
			newUsername = usernameField.getText().trim();
			newPassword = new String
				(passwordField.getPassword());
		}

		// A blank username or a null password is rejected, but an empty password passes;
		// interactive installs warn and stay on the panel, others show an error and exit with code
		// 1.
		if ( (newUsername == null) ||
			 (newUsername.equals("")) ||
			 (newPassword == null)) {
			String msg = DistManUtils.msg
				(installerAccess.getClientResourceBundle(), 
				 "UserPassWizardPanel.blankUsernameError");
			if (installerAccess.isInteractiveInstall()) {
				DistManGUIUtils.displayWarning(msg);
				return false;
			} else {
				DistManGUIUtils.displayError(msg);
				Cleanup.exit(1);
			}
		}			  

		// The trimmed username replaces the field value and both are saved as install variables.
		password = newPassword;
		username = newUsername;
		setUserPass(username, password);

		// The server URL must be settled before the credentials are sent to it.
		setServerData();

		displayRootWarning();
		prevServerChooser = isServerChooserAvail();

        boolean isBadCredentials = false;

		// A busy cursor is shown during the request; the result-checking paths below restore it
		// before returning.
		setCursor(true);
		String response = null;
		// The stream is closed by try-with-resources; any failure to fetch it counts as bad
		// credentials.
		try(
				InputStream is = DistManUtils.getResponseWithInfoForUser(installerAccess, serverURLString);
		) {
			response = DistManUtils.convertInputStreamToString(is);
		}
		catch(IllegalAccessException | IOException | DSConnectException e){
			// treat a failed request as invalid credentials
			DebugLog.debug("Exception occur while checked credentials." + e.toString() );;
			isBadCredentials = true;
		}

		// Plain silent installs skip the check and continue; edit-script and all non-silent
		// installs are checked.
		if(!installerAccess.isSilentInstall() || installerAccess.isEditScriptInstall()) {
			// for all supported way of installation we need to check
			// whether installation is possible
			// if not, then immediatelly inform
			if(!isBadCredentials) {
				try {
					// Two literal replies are recognised: "Invalid credentials" marks the input
					// bad, and the server-chosen reply returns success at once, skipping the
					// release check.
					if (response.equals("Invalid credentials")) {
						DebugLog.debug("Entered credentials are wrong");
						isBadCredentials = true;
					}

					if(response.equals("Server is choosen, skip UserPassWizzardPanel")){
						setCursor(false);
						return true;
					}

					// Other replies are scanned for "ERROR:" followed by whitespace and digits;
					// "ERROR: 2" marks bad credentials, while "ERROR: 5" leaves them accepted.
					Pattern errorRE = null;
					try {
						errorRE = Pattern.compile("ERROR:\\s+([0-9]+)");
					} catch (PatternSyntaxException rese) {
						// if this happens, then there is something wrong
						// with the UPWP class
						throw new DSConnectException
								(DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(),
										"DSConnect.fatalInternalError",
										rese.toString()));
					}

					Matcher m = errorRE.matcher(response);
					if (m.find()) {
						String errorNo = m.group(1);
						if (errorNo.equals("2")) {
							DebugLog.debug("Entered credentials are wrong");
							isBadCredentials = true;
						}
					}
				} catch (DSConnectException e) {
					// treat a failed check as invalid credentials
					DebugLog.debug("Exception occur while checked credentials." + e.toString() );;
					isBadCredentials = true;
				}
			}

			if (isBadCredentials) {
				DistManGUIUtils.displayError
						(DistManUtils.msg
								(DistMan.installerAccess.getClientResourceBundle(),
										"DSConnect.badUserPassError", username));
				setCursor(false);
				return false;
			} else {
				// Even with accepted credentials, a reply that CustomerSuiteData finds no customer
				// suites in keeps the wizard on this panel.
				if (!CustomerSuiteData.loadData(response).hasCustomerSuites()) {
					DistManGUIUtils.displayError
						(DistManUtils.msg
						 (DistMan.installerAccess.getClientResourceBundle(),
						  "UserPassWizardPanel.noHaveAnyReleases"));
					setCursor(false);
					return false;
				}
				setCursor(false);
			}
		}
		return true;
	}

	protected void setUserPass(String newUsername,
							   String newPassword) {
		try {
			// Both values are stored with the flag 0; a failure to store them is ignored.
			installerAccess.setInstallVar
				("com/wm/distman/install/username", newUsername, 
				 0);
			installerAccess.setInstallVar
				("com/wm/distman/install/password", newPassword, 
				 0);
		} catch (IllegalAccessException iae) {
		}
	}

	/**
	 * Sets serverURLString and the DSConnect URL base from
	 * the command line or the selected release.
	 */
	protected void setServerData() {
		// URL priority: the command-line base, then the chooser selection, then a lookup by
		// installer version only when no URL is set yet; otherwise an existing URL, for example
		// from silent mode, is kept.
		int i;

		if (cla.getURLBase() != null) {
			serverURLString = cla.getURLBase();
			ClientLog.println(new String[]{"UPWP> CLA override serverURLString with ", serverURLString});
		// if there is a selection screen use it as authority for selected version
		} else if (isServerChooserAvail()) {
			if (installerAccess.isConsoleInstall())
				i = consoleSuiteVersionIndex;
			else
				i = Math.max(releaseList.getSelectedIndex(), 0);
			currentSuiteVersion = serverSuiteVersions[i];
			DebugLog.println("UPWP> currentSuiteVersion == "+currentSuiteVersion);
			serverURLString = is2.getFastestURLString(currentSuiteVersion);
		// otherwise look up the URL from the installer version
		} else if (serverURLString == null){
			String version = DistManUtils.getInstallerVersion(installerAccess);
			serverURLString = is2.getFastestURLString(version);
		}

		// Edit-script installs write the chosen URL back to the arguments so it is recorded.
		if (installerAccess.isEditScriptInstall()) {
			cla.setURLBase(serverURLString);
		}
		DebugLog.println("UPWP> serverURLString == "+serverURLString);
		String setting = null;
		try {
			// switchServers reads the connection's old base, so it must run before setURLBase
			// replaces it.
			switchServers(serverURLString);
			installerAccess.getDSConnect().setURLBase(serverURLString);
			// Without a chooser the method returns here, skipping the suite install variables and
			// the protocol rewrite at the end.
			if (!isServerChooserAvail())
				return;

		    // Suite, version, msgAllowed and msgNotAllowed are read from the server list entry for
		    // the selected suite and its server, and stored with the chosen base URL.
		    String server = is2.getServer(currentSuiteVersion);
			String suite = is2.getProperty(currentSuiteVersion, server, "suite");
			String version = is2.getProperty(currentSuiteVersion, server, "version");
			setting = "distman/install/suite";
			installerAccess.setInstallVar(setting, suite);
			DebugLog.println("UPWP> Setting "+setting+" to: "+suite);

			setting = "distman/install/version";
			installerAccess.setInstallVar(setting, version);
			DebugLog.println("UPWP> Setting "+setting+" to: "+version);
			// Setting base with what the user entered/chose
			setting = "distman/install/base";
			installerAccess.setInstallVar(setting, serverURLString);

			String msgAllowed = is2.getProperty(currentSuiteVersion, server, "msgAllowed");
			setting = "distman/install/msgAllowed";
			installerAccess.setInstallVar(setting, msgAllowed);

			String msgNotAllowed = is2.getProperty(currentSuiteVersion, server, "msgNotAllowed");
			setting = "distman/install/msgNotAllowed";
			installerAccess.setInstallVar(setting, msgNotAllowed);

			DebugLog.println("UPWP> Setting "+setting+" to: "+serverURLString);
		} catch (IllegalAccessException iae) {
			DebugLog.println(0, "IllegalAccessException in UserPassWizardPanel"+
							 " while setting "+setting+": "+iae);
		}

		// After the base is set, the command-line and connection URLs are rewritten to match the
		// recorded protocol.
		manageSSLOption(false);
	}

	protected boolean isServerChooserAvail() {
		// Reads cla, so isInstallPanelEnabled must have run. The checks run in order: the base
		// class itself never offers a chooser; an edit-script install with a URL, and a silent
		// install that is not edit-script, return false; otherwise the answer is true only with no
		// command-line URL and no image-reader install.
		ClientLog.println(new String[] { "UPWP> isServerChooserAvail cla.URL: ", cla.getURLBase(),
										   " serverURLString: ", serverURLString,
										   " si: ", Boolean.toString(installerAccess.isSilentInstall()),
										   " ei: ", Boolean.toString(installerAccess.isEditScriptInstall()),
										   " ri: ", Boolean.toString(installerAccess.isImageReaderInstall())});

		DebugLog.println("AIPT> cla object: "+cla.hashCode());
		// only subclasses offer the server chooser
		if (getClass().getSimpleName().equals("UserPassWizardPanel"))
			return false;
		// if the script has a url, don't overwite or provide alternate
		if (installerAccess.isEditScriptInstall() && (serverURLString != null))
			return false;
		// silent won't change it either - ever
		if (installerAccess.isSilentInstall() && !installerAccess.isEditScriptInstall())
			return false;
		// if the url is supplied on the command line, use it
		if ((cla.getURLBase() == null) && !installerAccess.isImageReaderInstall()) {
			DebugLog.println("UPWP> isServerChooserAvail: YES");
			return true;
		} else {
			return false;
		}
	}

	protected void initServerSuiteVersions() {
		// Console mode keeps the unfiltered lists; GUI mode replaces them with the lists for one
		// family.
		serverSuiteVersions = is2.getServerSuiteVersions();
		serverSuiteDisplayVersions = is2.getServerSuiteDisplayVersions();

		if (installerAccess.isConsoleInstall())
			return;

		currentFamily = "webMethods";
		serverSuiteVersions = is2.getServerSuiteVersions(currentFamily);
		serverSuiteDisplayVersions = is2.getServerSuiteDisplayVersions(currentFamily);
	}

	private void selectDefaults() {
		// Assumes serverSuiteVersions has at least one entry, since the first one becomes the
		// default.
		if (!isServerChooserAvail())
			return;

		if (currentSuiteVersion == null) {
			currentSuiteVersion = serverSuiteVersions[0]; // use first
		}

		if (installerAccess.isConsoleInstall())
			return;

		// If no key matches currentSuiteVersion, nothing is selected and setServerData falls back
		// to index 0.
		for (int i = 0; i < serverSuiteVersions.length; i++) {
			if (serverSuiteVersions[i].equals(currentSuiteVersion)) {
				ClientLog.println(new String[]
						{"UPWP> setVersionList to suite ", currentSuiteVersion});
				releaseList.setSelectedIndex(i);
			}
		}
	}

	/**
	 * The connection is reset only when its old base is known and differs from the new one.
	 */
	protected void switchServers(String newURLBase) {
		DSConnect dsc = null; 
		try { dsc = installerAccess.getDSConnect(); }
		catch (IllegalAccessException iae) {
			DebugLog.println(0, "IllegalAccessException in "+
					"UserPassWizardPanel in switchServers : "+iae);
		}

		String oldURLBase = null;

		if (dsc != null) {
			oldURLBase = dsc.getURLBase();
		} else {
			DebugLog.println("UPWP> DSConnect is <null>!");		
		}

		if ((oldURLBase != null) && (!oldURLBase.equals(newURLBase))) {
			// When the connect state is already 0 nothing is reset.
			if (dsc.getConnectState() == 0)
				return;  // nothing to see here

			DebugLog.println("UPWP> Switching servers, ending old connection");
	
			// reset the class loader, temp files and connection state
			DebugLog.println("UPWP> Switching servers, resetting connection");
			
			// The reset replaces the temp-files helper and the class loader, clears the
			// JNI-initialized flag and sets the connect state to 0.
			TempFilesUtils tfu = new TempFilesUtils(installerAccess);
			ClientLog.println("AIPTS> reset class loader and temp file utils");
			try {
				installerAccess.setTempFilesUtils(tfu);		
				installerAccess.setInstallerClassLoader(new InstallerClassLoader());
			} catch (IllegalAccessException iae) {}
			GenericFactory.setJNILibraryInitialized(false);
			
			dsc.resetConnectState(0);
		}
	}

	private void displayRootWarning() {
		// The warning needs the chooser, either isRoot check to pass, and compareVersions of the
		// selected suite against "7.1" not to return -1.
		if (isServerChooserAvail() && 
			(DistManUtils.isRoot(true, false) ||
			 DistManUtils.isRoot(false, true))) {
			DebugLog.println("UPWP> check if "+currentSuiteVersion+" >= 7.1");
			if (DistManUtils.compareVersions(currentSuiteVersion, "7.1") != -1)
				DistManDialog.warningMessage(DistManUtils.msg
					(installerAccess.getClientResourceBundle(), 
					 "UserPassWizardPanel.rootWarning"));
		}
	}

	private boolean querySandboxes() {
  		int msec = 0;
		int cycle = 0;

		if (installerAccess.isConsoleInstall())
			cycle = 2;

		return true;
	}

 	/**
 	 * sslOption false turns off all URL rewriting. Init mode records the scheme only; otherwise
 	 * the command-line URL and then the connection URL are each replaced when their scheme
 	 * differs.
 	 */
 	private void manageSSLOption(boolean init) {
		if (!sslOption)
			return;

		ClientLog.println("UPWP> manageSSLOption, init? "+init);

		if (init) {
			manageSSLOption(true, cla.getURLBase());
			return;
		}

		String newURLBase = manageSSLOption(false, cla.getURLBase());
		if (newURLBase != null) 
			cla.setURLBase(newURLBase);

		newURLBase = null;
		try {
			newURLBase = manageSSLOption(false, installerAccess.getDSConnect().getURLBase());
		} catch (IllegalAccessException iae) {
			DebugLog.println
				(DebugLog.SEVERITY_ERROR, "UPWP> UserPassWizardPanel received an " +
				 "error trying to get the URL Base from "+
				 "DSConnect");
		}
		if (newURLBase != null) {
			try {
				installerAccess.getDSConnect().setURLBase(newURLBase);
			} catch (IllegalAccessException iae) {
				DebugLog.println(DebugLog.SEVERITY_ERROR, "UPWP> UserPassWizardPanel "+
								 "received an error trying to "+
								 "set the URL Base from DSConnect");
			}	
		}
	}

	/**
	 * With init, records whether the URL uses SSL. Otherwise returns
	 * the URL switched to the chosen protocol, or null if unchanged.
	 */
	private String manageSSLOption(boolean init, String urlString) {
		// A null URL returns null, so with no command-line URL init leaves ssl at its default of
		// true.
		if (urlString == null) {
			return null;
		}

		URL url = DistManUtils.buildURL(urlString, "manageSSLOption");
		String protocol = url.getProtocol();

		if (init) {
			ClientLog.println("UPWP> manageSSLOption setting "+
							  "sslChecked to "+
							  String.valueOf(protocol.startsWith
											 ("https")));
			ssl = protocol.startsWith("https");
			return null;
		}

		if (protocol.startsWith("https") == ssl)
			return null;

		ClientLog.println("UPWP> manageSSLOption: setting protocol to "+
						  ((ssl == true) ? "https" : "http"));
		ClientLog.println("UPWP> old url is: "+urlString);

		URL newURL = null;
		try {
			newURL = new URL((ssl == true) ? "https" : "http", 
							 url.getHost(), url.getPort(), url.getFile());
		} catch (MalformedURLException murle) {
			DebugLog.println(DebugLog.SEVERITY_ERROR, "UPWP> MalformedURLException"+
							 " trying to set the new URL: "+
							 murle);
			return null;
		}


		ClientLog.println("UPWP> new url is: "+
						  newURL.toExternalForm());
		return newURL.toExternalForm();
	}

	/**
	 * Shows a wait message if the server query is slow. The stop flag is set from the installer's
	 * thread and read here, so its accessors are synchronized.
	 */
	private static class ProgressThread extends Thread {
		private IInstallerAccess installerAccess;
		private DMLabel progressLabel;
		private boolean	stopThread;

		private ProgressThread(IInstallerAccess installerAccess,
				DMLabel progressLabel) {
			this.installerAccess = installerAccess;
			this.progressLabel = progressLabel;
			this.stopThread = false;
		}

		public synchronized void setStopThread(boolean stopThread) {
			this.stopThread = stopThread;
		}

		public synchronized boolean getStopThread() {
			return stopThread;
		}

		public void run() {
			// Show progress text if takes long enough
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {}

			// The flag is checked only once, after the sleep; stopping later does not remove a
			// message already shown.
			if (getStopThread())
				return;

			final String msg = DistManUtils.msg
					(installerAccess.getClientResourceBundle(),
							"UserPassWizardPanel.queryServerWaitText");

			if (installerAccess.isConsoleInstall()) {
				System.out.println("");
				System.out.println(msg);
				System.out.println("");
			} else {
				// GUI
				Runnable r = new Runnable() {
					public void run() {
						progressLabel.setText(msg);
					}
				};

				try {
					// Swing labels are updated on the event dispatch thread; invokeAndWait blocks
					// until the text is set.
					EventQueue.invokeAndWait(r);
				} catch (InterruptedException e) {
				} catch (InvocationTargetException e) {
				}
			}
		}
	}

	/**
	 * Console installs have no widgets; in GUI mode the update runs on the event dispatch thread,
	 * directly or through invokeAndWait.
	 */
	private void setUIElements() {
		if (installerAccess.isConsoleInstall())
			return;

		if (EventQueue.isDispatchThread()) {
			setUIElements(isServerChooserAvail());
		}
		else // not on the event dispatch thread
		{
			Runnable r = new Runnable() { public void run() {
				setUIElements(isServerChooserAvail());
			} };
			try {
				EventQueue.invokeAndWait(r);
			} catch (InterruptedException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	private void setUIElements(boolean visible) {
		// A null release list means the form has not been built, so the inherited guiCreated flag
		// is cleared instead.
		if (releaseList == null) {
			ClientLog.println("UPWP> setUIElements elements not set");
			guiCreated = false;
		}
		else {
			ClientLog.println(new String[] {"UPWP> setUIElements setVisible: ", Boolean.toString(visible)});
			serverDescription.setVisible(visible);
			releaseLabel.setVisible(visible);
			boolean	existingVisible = releaseList.isVisible();
			releaseList.setVisible(visible);
			releasePanel.setVisible(visible);
			// The panel is revalidated only when the list's visibility actually changes.
			if (visible != existingVisible) {
				installerAccess.getPanel().invalidate();
				installerAccess.getPanel().validate();
			}
		}
	}

	private void setCursor(boolean busy) {
		if (installerAccess.isConsoleInstall())
			return;

		// No cursor can be set before the installer has a panel.
		if (installerAccess.getPanel() == null) return;

		installerAccess.getPanel().setCursor
			(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

}
