/*
 * Shows a license agreement to an installing user who has not yet accepted it, and records that
 * user's acceptance. isInstallPanelEnabled decides whether the panel appears, and flags a failed
 * lookup in isCheckFail. The GUI path runs installInit, then installSetupGUI, then
 * installOkToContinue; the console path does the same work in installExecute. Each path stores the
 * accept choice in the CHECKBOX_STATE install variable and in licenseAgree, then calls
 * tryToAcceptLicenseAgreement. Once isCheckFail is set, every later continue step shows a warning
 * and returns false.
 */
package com.wm.distman.install;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class EmpowerLicenseAgreementWizardPanel
	extends GenericInstallerWizardPanel
	implements ActionListener
{
	private DMLabel informativeText;
	private JScrollPane scrollPane;
	private DMLabel licenseText;
	private JLabel thirdPartyLabel;
	private DMLabel noBrowserThirdPartyLabel;
	/**
	 * Set in installInit from whether a browser is on the path; it chooses between a clickable
	 * third-party label and plain text, and changes the insets.
	 */
	private boolean browser;
	private JCheckBox acceptCheckBox;
	/**
	 * Holds ACCEPT_TEXT or DO_NOT_ACCEPT_TEXT after the user decides; in a silent install it can
	 * be preset through the setter.
	 */
	private String licenseAgree;

	private static final String ACCEPT_TEXT = "Accept";
	private static final String DO_NOT_ACCEPT_TEXT = "DoNotAccept";
	/**
	 * Install-variable key under which the checkbox state is kept, so it survives leaving and
	 * re-entering the panel.
	 */
	private static final String CHECKBOX_STATE = "com.wm.distman.custominstall.licenseAgree.checkboxState";

	/**
	 * Set when checking, loading or accepting the license fails; only isInstallPanelEnabled clears
	 * it.
	 */
	private boolean isCheckFail;

	public boolean isConsoleEnabled()
	{
		return true;
	}

	public boolean isSilentEnabled()
	{
		return true;
	}

	public String getSilentLicenseAgree()
	{
		return licenseAgree;
	}

	public void setSilentLicenseAgree(String licenseAgree)
	{
		this.licenseAgree = licenseAgree;
	}

	// Only display this panel for a normal install (not ImageReader mode and not Revert Install)
	// when the user has not yet accepted the license agreement

	public boolean isInstallPanelEnabled()
	{
		// Cleared on each enablement check so a failure from an earlier visit does not block this
		// one.
		isCheckFail = false;
		if (installerAccess.isFeatureEnabled("archiving") && installerAccess.isRevertInstall())
		{
			return false;
		}
		else if (!installerAccess.isImageReaderInstall() && installerAccess.isInstaller())
		{
        	String username = null;
        	try
        	{
        		username = (String)installerAccess.getInstallVar("com/wm/distman/install/username");

        		// Users whose name has no "@" skip the panel; a null username throws here and
        		// takes the catch path instead.
        		if (!username.contains("@")) {
        			return false;
        		}

				boolean isUserAcceptLicense = installerAccess.isLicenseAccepted(username);

        		if(isUserAcceptLicense) {
        			return false;
        		}

				// A silent install cannot prompt, so an unaccepted license ends the run with
				// status 10 after a warning.
				if(!isUserAcceptLicense && installerAccess.isSilentInstall()) {
					DistManGUIUtils.displayWarning(DistManUtils.msg(installerAccess.getClientResourceBundle(), "EmpowerLicenseAgreementWizardPanel.silentInstallNotAcceptedWarning"));
					Cleanup.exit(10);
				}
			}
			catch (Exception e)
			{
				// On a failed check the panel is still shown (returns true below) so later steps
				// can warn; a silent install exits with status 20 instead.
				isCheckFail = true;
				DebugLog.debug(DebugLog.SEVERITY_ERROR, "Cannot check whether license agreement is accepted for user " + username + " because." + e);
				if(installerAccess.isSilentInstall()) {
					DistManGUIUtils.displayWarning(DistManUtils.msg(installerAccess.getClientResourceBundle(), "EmpowerLicenseAgreementWizardPanel.errorSLAConnectionProblemSilentMode"));
					Cleanup.exit(20);
				}
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	// Never display this panel during uninstall

	public boolean isUninstallPanelEnabled()
	{
		return false;
	}

	public boolean installInit()
	{
		// Console mode warns up front, because no GUI will show the failure later.
		if (isCheckFail && consoleInstall)
		{
			DistManGUIUtils.displayWarning(DistManUtils.msg(installerAccess.getClientResourceBundle(), "EmpowerLicenseAgreementWizardPanel.errorSLAUrlsConsole"));
		}
		if (browserAvailable())
		{
			browser = true;
		}
		else
		{
			browser = false;
		}
		DebugLog.debug("ELA> components changed, uncheck checkbox");
		// Each re-init clears the stored acceptance, so the box starts unchecked and Next starts
		// disabled.
		setCheckBoxState(false);
		// Rebuilds only if the GUI already exists; otherwise installSetupGUI runs when it is first
		// built.
		if (!consoleInstall && guiCreated)
		{
			installSetupGUI();
		}
		return true;
	}

	public boolean installSetupGUI()
	{
		DebugLog.debug("ELA> installSetupGUI ()");

		// Clears old children so that repeated setup calls do not stack duplicate components.
		topPanel.removeAll();

		GridBagLayout gBL = new GridBagLayout();
		GridBagConstraints gBC = new GridBagConstraints();

		topPanel.setLayout(gBL);

		gBC.gridx = 0;
		gBC.gridy = 0;
		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.ipadx = 0;
		gBC.ipady = 0;
		gBC.insets = new Insets(6,6,6,6);
		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.weightx = 1;
		gBC.weighty = 0;
		informativeText = new DMLabel(getInformativeText());
		informativeText.setRequestFocusEnabled(false);
		gBL.setConstraints(informativeText, gBC);
		topPanel.add(informativeText,gBC);
		// Each row advances gridy: 0 is the informative text, 1 the license, 2 the third-party
		// line, 3 the checkbox.
		gBC.gridy++;

		// Only the license row gets vertical weight, so it takes all extra height when the window
		// grows.
		gBC.fill = GridBagConstraints.BOTH;
		gBC.weightx = 1;
		gBC.weighty = 1;

		// read-only, focusable text area so the license text can be scrolled with the keyboard
		licenseText = new DMLabel();
		licenseText.setWrapStyleWord(true);
		licenseText.setLineWrap(true);
		licenseText.setEditable(false);
		licenseText.setFocusable(true);
		licenseText.setSelectionColor(DeliteCustomPainter.getDefaultBackgroundColor());
		licenseText.setSelectedTextColor(DeliteCustomPainter.getDefaultForegroundColor());

		try
		{
			// get the SLA text...
			licenseText.setText(getLicenseAgreeText());
		}
		catch (Exception e)
		{
			DebugLog.printStackTrace(e);
			// A failure to load the text makes installOkToContinue refuse with a warning.
			isCheckFail = true;
		}

		scrollPane = new JScrollPane(licenseText);
		licenseText.setRequestFocusEnabled(true);
		licenseText.setCaretPosition(0);
		// Must follow the JScrollPane creation: the parent is then the viewport, whose background
		// the text takes on.
		licenseText.setBackground(licenseText.getParent().getBackground());
		scrollPane.setRequestFocusEnabled(true);
		gBL.setConstraints(scrollPane, gBC);
		topPanel.add(scrollPane,gBC);
		gBC.gridy++;

		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.weightx = 1;
		gBC.weighty = 0;
		if (browser)
		{
			gBC.insets = new Insets(0,8,0,6);
		}
		else
		{
			gBC.insets = new Insets(0,6,6,6);
		}
		thirdPartyLabel = null;
		noBrowserThirdPartyLabel = null;
		if (browser)
		{
			thirdPartyLabel = new JLabel(DistManUtils.msg(installerAccess.getClientResourceBundle(), "EmpowerLicenseAgreementWizardPanel.thirdPartyHyperlinkText"));
			setDefaultFont(false, thirdPartyLabel);
			URL url = null;
			try
			{
				url = new URL(DistManUtils.msg(installerAccess.getClientResourceBundle(), "EmpowerLicenseAgreementWizardPanel.thirdPartyURL"));
			}
			catch (MalformedURLException murle)
			{
				DebugLog.debug("ELA> MalformedURLExpception: " + murle);
			}
			// The URL is null when the message is malformed; both listeners receive it as it is.
			MouseClickedListener sluml = new MouseClickedListener(installerAccess, topPanel, url);
			EnterSpaceKeyListener slukl = new EnterSpaceKeyListener(installerAccess, topPanel, url);
			thirdPartyLabel.addMouseListener(sluml);
			thirdPartyLabel.addKeyListener(slukl);
			gBL.setConstraints(thirdPartyLabel, gBC);
			topPanel.add(thirdPartyLabel, gBC);
		}
		else
		{
			noBrowserThirdPartyLabel = new DMLabel(DistManUtils.msg(installerAccess.getClientResourceBundle(), "EmpowerLicenseAgreementWizardPanel.thirdPartyConsoleText"));
			noBrowserThirdPartyLabel.setFocusable(true);
			gBL.setConstraints(noBrowserThirdPartyLabel, gBC);
			topPanel.add(noBrowserThirdPartyLabel, gBC);
		}
		gBC.gridy++;

		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.weightx = 1;
		gBC.weighty = 0;
		if (browser)
		{
			gBC.insets = new Insets(2,4,6,6);
		}
		else
		{
			gBC.insets = new Insets(6,4,6,6);
		}

		DebugLog.debug("ELA> Check checkbox state");
		// The stored state, which installInit resets to false, sets both the checkbox and whether
		// Next is enabled.
		boolean checkBoxState = getCheckBoxState();
		DebugLog.debug("ELA> Set checkbox state to: " + checkBoxState);

		nextButton.setMinimumSize(DeliteCustomPainter.getButtonPreferredSize());
		nextButton.setPreferredSize(DeliteCustomPainter.getButtonPreferredSize());
		nextButton.setEnabled(checkBoxState);
		acceptCheckBox = new JCheckBox(getCheckBoxText(), checkBoxState);
		acceptCheckBox.addActionListener(this);
		gBL.setConstraints(acceptCheckBox, gBC);
		topPanel.add(acceptCheckBox, gBC);
		// Scrolls the new license view back to its top-left corner.
		resetScrollBars();
		return true;
	}

	public boolean installExecute()
	{
		// After a failure no acceptance can be recorded, so the step fails; the GUI warning
		// appears here and the console one was shown in installInit.
		if(isCheckFail)
		{
			if(!consoleInstall)
			{
				DistManGUIUtils.displayWarning(DistManUtils.msg(installerAccess.getClientResourceBundle(), "EmpowerLicenseAgreementWizardPanel.errorSLAUrlsGUI"));
			}
			return false;
		}
		else
		{
			// In GUI mode acceptance is handled in installOkToContinue, so execute just passes.
			if(!consoleInstall)
			{
				return true;
			}
			System.out.println();
			Console.OkQuery(getInformativeText());
			try
			{
				displayConsoleLicenses();
			}
			catch(LicenseAgreementException e)
			{
				DebugLog.printStackTrace(e);
				isCheckFail = true;
				DistManGUIUtils.displayWarning(DistManUtils.msg(installerAccess.getClientResourceBundle(), "EmpowerLicenseAgreementWizardPanel.errorSLAUrlsConsole"));
				return false;
			}
			Console.OkQuery(DistManUtils.msg(installerAccess.getClientResourceBundle(), "EmpowerLicenseAgreementWizardPanel.thirdPartyConsoleText"));

			boolean checkBoxState = getCheckBoxState();
			int defaultState;
			// The yes/no prompt defaults to yes (1) only if the user accepted on an earlier pass.
			if(checkBoxState)
			{
				defaultState = 1;
			}
			else
			{
				defaultState = 0;
			}
			int answer = Console.YesNoQuery(getCheckBoxText(), defaultState);
			boolean isSuccessfullyAccepted = false;
			// An answer of 0 is "no": it stores the refusal and skips the acceptance call.
			if(answer == 0)
			{
				setSilentLicenseAgree(DO_NOT_ACCEPT_TEXT);
				setCheckBoxState(false);
			}
			else
			{
				setSilentLicenseAgree(ACCEPT_TEXT);
				setCheckBoxState(true);
				isSuccessfullyAccepted = tryToAcceptLicenseAgreement("EmpowerLicenseAgreementWizardPanel.errorSLAUrlsConsole");
			}
			// Succeeds only if the user said yes and the acceptance call succeeded.
			return getCheckBoxState() && isSuccessfullyAccepted;
		}
	}

	public boolean installOkToContinue()
	{
		// Console acceptance was already handled in installExecute.
		if (consoleInstall)
		{
			return true;
		}
		if (isCheckFail)
		{
			DistManGUIUtils.displayWarning(DistManUtils.msg(installerAccess.getClientResourceBundle(), "EmpowerLicenseAgreementWizardPanel.errorSLAUrlsGUI"));
			return false;
		}

		boolean state = acceptCheckBox.isSelected();
		setCheckBoxState(state);
		setSilentLicenseAgree(state ? ACCEPT_TEXT : DO_NOT_ACCEPT_TEXT);
		boolean isSuccessfullyAccepted = tryToAcceptLicenseAgreement("EmpowerLicenseAgreementWizardPanel.errorSLAUrlsGUI");
		// Continuing requires both a checked box and a successful acceptance call.
		return state && isSuccessfullyAccepted;
	}

	public boolean installOkToPrevious()
	{
		if (consoleInstall)
		{
			return true;
		}
		DebugLog.debug("ELA> installOkToPrevious: remember checkbox state: " + acceptCheckBox.isSelected());
		// remember the checkbox state in case the user comes back to this panel
		setCheckBoxState(acceptCheckBox.isSelected());
		return true;
	}

	private String getLicenseAgreeText() throws LicenseAgreementException
	{
		// Surrounds the agreement text with line separators so it stands apart from the
		// neighbouring output.
		StringBuilder licenseText = new StringBuilder();
		licenseText.append(DistManUtils.getLineSeparator());
		licenseText.append(installerAccess.getEmpowerLicenseAgreementText());
		licenseText.append(DistManUtils.getLineSeparator());
		return licenseText.toString();
	}

	private void setCheckBoxState(boolean state)
	{
		try
		{
			installerAccess.setInstallVar(CHECKBOX_STATE, Boolean.valueOf(state));
		}
		catch (IllegalAccessException iae)
		{
			DebugLog.debug("ELA> ERROR: illegal access exception, trying to get " + CHECKBOX_STATE);
		}
	}

	private boolean getCheckBoxState()
	{
		Boolean storedState = null;
		try
		{
			storedState = (Boolean)installerAccess.getInstallVar(CHECKBOX_STATE);
		}
		catch (IllegalAccessException iae)
		{
			DebugLog.debug("ELA> ERROR: illegal access exception, trying to get " + CHECKBOX_STATE);
		}
		DebugLog.debug("ELA> Retrieved checkbox state == " + storedState);
		// A state that was never stored, or could not be read, counts as unchecked.
		if (storedState == null)
		{
			storedState = Boolean.FALSE;
		}
		return storedState.booleanValue();
	}

	private String getInformativeText()
	{
		return DistManUtils.msg(installerAccess.getClientResourceBundle(), "EmpowerLicenseAgreementWizardPanel.notAcceptedLicenseAgreement");
	}

	private String getCheckBoxText()
	{
		return DistManUtils.msg(installerAccess.getClientResourceBundle(), "EmpowerLicenseAgreementWizardPanel.singleLicenseCheckBoxText");
	}

	private void resetScrollBars()
	{
		if (scrollPane != null)
		{
			JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
			if (scrollBar != null)
			{
				scrollBar.setValue(scrollBar.getMinimum());
			}
			scrollBar = scrollPane.getHorizontalScrollBar();
			if (scrollBar != null)
			{
				scrollBar.setValue(scrollBar.getMinimum());
			}
		}
	}

	private void displayConsoleLicenses() throws LicenseAgreementException
	{
		System.out.println();
		System.out.println(getLicenseAgreeText());
		System.out.println();
	}

	/**
	 * Records acceptance for the user in the username install variable; on any failure it sets
	 * isCheckFail and shows the warning for warningMessageKey, which differs between GUI and
	 * console.
	 */
	private boolean tryToAcceptLicenseAgreement(String warningMessageKey)
	{
		boolean isLicenseAccepted = false;
		String username = null;
		try
		{
			username = (String)installerAccess.getInstallVar("com/wm/distman/install/username");
			installerAccess.acceptLicenseAgreement(username);
			isLicenseAccepted = true;
		}
		catch(Exception e)
		{
			isCheckFail = true;
			DebugLog.debug(DebugLog.SEVERITY_ERROR, "Cannot accept license agreement for user " + username + " because." + e);
			DistManGUIUtils.displayWarning(DistManUtils.msg(installerAccess.getClientResourceBundle(), warningMessageKey));
		}
		return isLicenseAccepted;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Keeps Next and the stored state in step with each toggle; focus moves to Next only when
		// the box becomes checked.
		boolean state = acceptCheckBox.isSelected();
		nextButton.setEnabled(state);
		if (state)
		{
			nextButton.requestFocusInWindow();
		}
		setCheckBoxState(state);
	}
	/**
	 * Returns null when the setDefaultFont feature is off, leaving the component's font unchanged.
	 */
	private Font setDefaultFont(boolean bold, Component comp)
	{
		if (installerAccess.isFeatureEnabled("setDefaultFont"))
		{
			return DistManUtils.setDefaultFont(false, comp);
		}
		else
		{
			return null;
		}
	}

	private boolean browserAvailable()
	{
		return BrowserLauncher.isBrowserInPath();
	}
}
