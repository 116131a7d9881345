package com.wm.distman.install;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.LocalDate;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * WelcomeWizardPanel class implements the welcome page of the process wizard.
 * It also provides the advanced "options" button and its functionality.
 * The purpose of the Welcome panel is to:
 *  -- tell the user they are starting the install
 *  -- display release and version information
 *  -- allow the user to use "advanced" options if in interactive mode.
 * @see AdvancedInstallPanel
 * 
 */
public class WelcomeWizardPanel extends GenericInstallerWizardPanel {

        // backing button object for the advanced button
    protected DMButton advancedButton;

    @Override
    /**
     * Handle console enabled
     *
     * @return boolean True if this plugin knows how to handle console mode
     **/
    public boolean isConsoleEnabled() {
        return true;
    }
    
    @Override
    /**
     * Handle silent enabled
     *
     * @return boolean True if this plugin knows how to handle silent mode
     **/
    public boolean isSilentEnabled() {
        return true;
    }

    @Override
    /**
     * Handle docker mode enabled
     *
     * @return boolean True if this plugin knows how to handle docker mode
     **/
    public boolean isDockerModeEnabled() {
        return true;
    }

    @Override
    /**
     * Executes the welcome installer step. No actual install is done on this
     * screen. In console mode the welcome, release, version and warning texts
     * are printed; otherwise the focus moves to the next button. The Java
     * environment is checked in both cases.
     *
     * @return --- control over to next step in installer.
     */
    public boolean installExecute() {
        // In console mode everything is printed to standard out, and no GUI component is touched.
        if (consoleInstall) {
            System.out.println();
            System.out.println(msg("DistMan.installWelcomeText"));            
            
            // Display the release and version in the console
            String releaseName = msg("DistMan.releaseLabel");
            String releaseLabel = msg("AdvancedInstallPanel.aboutText1Release", releaseName);
            System.out.println();
            System.out.println(releaseLabel);
            
            String versionString = DistMan.installerAccess.getInstallerVersion(true);
            // Removes the 8-character "Version " prefix, e.g. "Version 10.5.0.1.2" becomes
            // "10.5.0.1.2".
            if(versionString.startsWith("Version ")){
            	versionString = versionString.substring(8);
            }
            // The array must hold at least five entries, because indexes 0 to 4 are read below. A
            // shorter result throws ArrayIndexOutOfBoundsException.
            String vInfo[] = DistManUtils.extractVersionStrings(versionString);
            StringBuffer vSB = new StringBuffer();
            
            // Joins the five parts with dots, e.g. {"10","5","0","1","2"} gives "10.5.0.1.2".
            vSB.append(vInfo[0]).append(".").append(vInfo[1]).append(".");
            vSB.append(vInfo[2]).append(".").append(vInfo[3]).append(".");
            vSB.append(vInfo[4]);
            
            String buildLabel = msg("AdvancedInstallPanel.aboutText1Build", vSB.toString());
            System.out.println();
            System.out.println(buildLabel);
            
            // Display the copyright notice with the current year
            System.out.println();
            System.out.println(String.format(msg("DistMan.copyrightConsole"), ""+LocalDate.now().getYear()));
            
            // Display refer to online help...for more info
            System.out.println();
            System.out.println(msg("WelcomeWizardPanel.advantageAllowedRelease"));            
            System.out.println();
            System.out.println(msg("WelcomeWizardPanel.advantageTextNoBrowser"));
            System.out.println(msg("WelcomeWizardPanel.advantageURL"));    
            
            // Display the install warning
            System.out.println();
            System.out.println(msg("DistMan.installWarningText1"));
            
            System.out.println();
            System.out.println(msg("DistMan.supportedVersionsMessageText"));
            
        }
        else{
            // In GUI mode keyboard focus starts on the next button.
            nextButton.requestFocusInWindow();
        }
        
        // The environment check runs in every mode, and its result is not used here.
        testJavaEnvironment();

        return true;
    }

    @Override
    /**
     * Executes the welcome uninstaller step. In console mode the welcome and
     * warning texts are printed. The Java environment is checked in both cases.
     *
     * @return true to return control to the installation framework for the next step in uninstall process.
     */
    public boolean uninstallExecute() {
        if (consoleInstall) {
            System.out.println();
            System.out.println(msg("DistMan.uninstallWelcomeText"));
            System.out.println();
            System.out.println(msg("WelcomeWizardPanel.advantageTextUninstallNoBrowser"));
            System.out.println(msg("WelcomeWizardPanel.advantageURL"));    
            System.out.println();
            System.out.println(msg("DistMan.uninstallWarningText1"));
   
        }
        
        testJavaEnvironment();
        
        return true;
    }

    @Override
    /**
     * Displays the installation panel for the installation wizard to generate
     * a quick overview of the steps to install and also exposes an entry point
     * fronting more advanced installation options.
     *
     *
     * @return true if setup was successful, false otherwise
     */
    public boolean installSetupGUI() {
        return setupGUI(true);
    }

    @Override
    /**
     * Displays the uninstallation panel for the uninstallation wizard to
     * generate a quick overview of the steps to uninstall and also exposes an
     * entry point fronting more advanced uninstallation options.
     *
     * @return true if setup was successful, false otherwise
     */
    public boolean uninstallSetupGUI() {
        return setupGUI(false);
    }

    @Override
    /**
     * Console equivalent of GUI welcome page. No real action is taken
     * in this step thus defaults to returning true.
     *
     * @return always true
     */
    public boolean uninstallSetupConsole() {
        // The console uninstall needs no setup, so this always succeeds.
        return true;
    }

    /**
     * Builds the welcome page (installation and uninstallation). The strings
     * used for titles, messages, etc. are chosen by whether the installer
     * access reports an installer or an uninstaller.
     *
     * @param installer true if this is for the installer, false otherwise
     *
     * @return true if setup was successful, false otherwise
     */

    public boolean setupGUI(boolean installer) {
        String msgKeyAd0 = "WelcomeWizardPanel.advantageAllowedRelease";
        String msgKeyAd1 = "WelcomeWizardPanel.advantageText";
        String msgKeyURL = "WelcomeWizardPanel.advantageURL";
        String msgKeyAd2 = "WelcomeWizardPanel.advantageURLText";
        String msgKeyTitle = "DistMan.installWelcomeText";
        String msgKeyWarning = "DistMan.installWarningText1";
        String msgKeyOptions = "WelcomeWizardPanel.advancedOptionText";
                        
        
        // Picks the uninstall keys first. The no-browser check below can override msgKeyAd1 again,
        // so it repeats the installer test.
        if (!installerAccess.isInstaller()) {
            msgKeyAd1 = "WelcomeWizardPanel.advantageTextUninstall";
            msgKeyTitle = "DistMan.uninstallWelcomeText";
            msgKeyWarning = "DistMan.uninstallWarningText1";
            msgKeyOptions = "WelcomeWizardPanel.advancedOptionTextUninstall";
        }

        // Clears topPanel so that a repeated call does not add to it.
        topPanel.removeAll();
        GridBagLayout gBL = new GridBagLayout();
        GridBagConstraints gBC = new GridBagConstraints();
        
        // main panel
        installerAccess.getPanel().setLayout(gBL);
        
        // general gridbag stuff
        gBC.gridwidth  = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.fill       = GridBagConstraints.NONE;
        // The title row keeps weighty 1.0 and is anchored SOUTH, so spare vertical space above it
        // pushes it down onto the text below.
        gBC.anchor     = GridBagConstraints.SOUTH;
        gBC.weightx    = 1.0;
        gBC.weighty    = 1.0;
        gBC.gridx      = 0;
        gBC.gridy      = 0;

        // first add title            
        gBC.insets     = new Insets(6, 6, 26, 6);
        
        JLabel titleLabel = new JLabel(msg(msgKeyTitle));
        Font defaultBoldFont = InstallerDefaultResources.getDefaultBoldFont();
        titleLabel.setFont(defaultBoldFont);
        addElement(titleLabel,gBL,gBC);

        gBC.anchor     = GridBagConstraints.NORTHWEST;
        gBC.fill       = GridBagConstraints.HORIZONTAL;
        gBC.weightx    = 1.0;


        // setup some labels and tags
        
        DMLabel advantageLabel = null;
        DMLabel addendumLabel = null;
        boolean browser = BrowserLauncher.isBrowserInPath();
        // Without a browser in the path, the text variant is chosen for each mode and the URL is
        // later shown as plain text instead of a clickable label.
        if (!browser) {
            msgKeyAd1 = "WelcomeWizardPanel.advantageTextNoBrowser";
            if (!installerAccess.isInstaller()) {
                msgKeyAd1 = "WelcomeWizardPanel.advantageTextUninstallNoBrowser";
            }
        }
        
        gBC.gridy      += 1;
        // Text rows get no vertical weight, so the extra height goes only to the title row and the
        // advanced-button row.
        gBC.weighty    = 0.0;
        
        gBC.insets = new Insets(10, 25, 0, 25);
        addLabel(msg(msgKeyAd0),gBL,gBC);
        
        gBC.gridy      += 1;        
        gBC.insets = new Insets(10, 25, 10, 25);
        advantageLabel = addLabel(msg(msgKeyAd1),gBL,gBC);

        if (browser) {
        	gBC.gridy      += 1;
            gBC.insets = new Insets(0, 27, 5, 25);
            // The link text and URL come from the client resource bundle, not from msg().
            JLabel urlLabel = new JLabel(DistManUtils.msg(installerAccess.getClientResourceBundle(),
            											  msgKeyAd2));
            addElement(urlLabel,gBL,gBC);
            
            URL url = null;
            try {
                // On a malformed URL only a debug line is written, and the listeners below are
                // still attached with a null URL.
                url = new URL(DistManUtils.msg(installerAccess.getClientResourceBundle(), msgKeyURL));
            } catch(MalformedURLException mue) {
                DebugLog.println("WWP> malformed URL Exception: " + mue);
            }
            
            LabelURLMouseListener luml = new LabelURLMouseListener(installerAccess,installerAccess.getPanel(),url);
            LabelURLKeyListener lukl = new LabelURLKeyListener(installerAccess,installerAccess.getPanel(),url);
            urlLabel.addMouseListener(luml);
            urlLabel.addKeyListener(lukl);
        } else {
            gBC.gridy      += 1;
            gBC.insets = new Insets(0, 25, 5, 25);
            addLabel(msg(msgKeyURL),gBL,gBC);
        }

        
        gBC.gridy      += 1;
        gBC.insets = new Insets(10, 25, 5, 25);
        // The warning is the only bold body label.
        addLabel(msg(msgKeyWarning),gBL,gBC,true);
        
        // The supported-versions note appears only on the install page, matching the console
        // output in installExecute.
        if(installerAccess.isInstaller()){
            gBC.gridy      += 1;
            gBC.insets = new Insets(10, 25, 5, 25);
            addLabel(msg("DistMan.supportedVersionsMessageText"),gBL,gBC);
        }
        		      
        gBC.gridy += 1;
        
        // Revert installs get no separator, advanced button or options text.
        if (!installerAccess.isRevertInstall()) {
	        // The top inset is 95 when installing and 180 otherwise. The uninstall page has no
	        // supported-versions label, so the larger inset pushes the separator further down.
	        gBC.insets = new Insets( (installerAccess.isInstaller()) ? 95:180, 25, 15, 25);
	        
	        JSeparator optionsSeparator = new JSeparator();
	        addElement(optionsSeparator,gBL,gBC);
	        
	        gBC.weightx    = 0.0;
	        gBC.weighty    = 1.0;
	        // The button takes the remaining rows, and gridy is then moved past it before the
	        // options text is placed.
	        gBC.gridheight = GridBagConstraints.REMAINDER;
	        gBC.anchor = GridBagConstraints.NORTH;
	        gBC.fill   = GridBagConstraints.NONE;
	        
	        gBC.gridy += 1;
	        gBC.insets = new Insets(0, 25, 10, 25); //top left bottom right
	        advancedButton = new DMButton(msg("Welcome.advancedLabel"));
	        advancedButton.addActionListener(new WelcomeEventHandler(installerAccess.getPanel()));
	        gBL.setConstraints(advancedButton, gBC);
	        installerAccess.getPanel().add(advancedButton);
	        gBC.gridy += 1; //go down one to bypass separator
	        
	        gBC.gridy += 1;
	        gBC.insets = new Insets(10, 25, 10, 25); //top left bottom right

	        gBC.anchor = GridBagConstraints.CENTER;
	        
	        DMLabel advancedOptionsTxt = addLabel(msg(msgKeyOptions),gBL,gBC);
	        // Keeps the options text on one line.
	        advancedOptionsTxt.setLineWrap(false);
        }
        
        return true;
    }


    /**
     * Wrapper function for creating labels that do not request focus
     *
     * @param text the string to show on the label
     * @return the new label
     */
    protected DMLabel makeLabel(String text) {
        DMLabel newLabel = new DMLabel(text);
        // Clicking a label does not move focus away from the wizard buttons.
        newLabel.setRequestFocusEnabled(false);
        return newLabel;
    }

    
    /**
     * Wrapper function for adding input objects
     *
     * @param gBL the GridBagLayout object
     * @param gBC the GridBagConstraints object
     * @param comp the Component object
     */
    public void addElement(Component comp, GridBagLayout gBL, GridBagConstraints gBC) {
        gBL.setConstraints(comp, gBC);
        installerAccess.getPanel().add(comp);
    }

    
    /**
     * Wrapper function for adding labels
     *
     * @param gBL the GridBagLayout object
     * @param gBC the GridBagConstraints object
     * @param text the String to display on the label
     * @param bold true to use the default bold font
     * @return the new label added to the Panel
     *
     * @see WelcomeWizardPanel#addTitle
     */
    protected DMLabel addLabel(String text,GridBagLayout gBL,GridBagConstraints gBC, boolean bold) {
        DMLabel newLabel = makeLabel(text);
        
        if(bold){
            Font defaultBoldFont = InstallerDefaultResources.getDefaultBoldFont();
            newLabel.setFont(defaultBoldFont);
        }
                
        addElement(newLabel,gBL,gBC);
        return newLabel;
    }

    /**
     * convenience method to save typing non-bold a lot. Calls standard
     * addLabel(String,GridBagLayout,GridBagConstraints,boolean) function to
     * achieve the effect.
     *
     * @see com.wm.distman.install.WelcomeWizardPanel#addLabel(String, GridBagLayout, GridBagConstraints, boolean)
     */
    protected DMLabel addLabel(String text,GridBagLayout gBL,GridBagConstraints gBC) {
        return addLabel(text,gBL,gBC,false);
    }

    /**
     * Unlike addLabel, this does not go through makeLabel, so the title label keeps the default
     * request-focus setting.
     */
    protected void addTitle(String text,GridBagLayout gBL,GridBagConstraints gBC,boolean bold) {
        DMLabel titleLabel = new DMLabel(text);
        if(bold){
            Font defaultBoldFont = InstallerDefaultResources.getDefaultBoldFont();
            titleLabel.setFont(defaultBoldFont);
        }
        addElement(titleLabel,gBL,gBC);
    }

    public static class ImagePanel extends JPanel {

        protected Image backgroundImage = null;
        
        public ImagePanel(Image img) {
            backgroundImage = img;
        }
        
        @Override
        /**
         * Paints the image on the panel
         * @see javax.swing.JComponent#paintComponent
         *
         * @param g the AWT Graphics context
         */
        public void paintComponent(Graphics g) {
            Dimension d = getSize();
            // The image is stretched to the panel's current size, and its aspect ratio is not
            // kept.
            g.drawImage(backgroundImage, 0, 0, d.width, d.height, this);
        }
    }

    /**
     * Action handler for the Welcome screen
     */
    protected class WelcomeEventHandler implements ActionListener {
        protected DMPanel topPanel;

        public WelcomeEventHandler(DMPanel topPanel) {
            this.topPanel = topPanel;
        }

        @Override
        /**
         * Shows the advanced options dialog. When installing and the silent
         * script changed in the dialog, an image file named by that script is
         * set up for reading unless an image file was already given.
         */
        public void actionPerformed(ActionEvent evt) {
            // Paired with installOkToContinue and uninstallOkToContinue, which clear the flag
            // again when the wizard leaves this page.
            DebugLog.setInHeader(true);
            CommandLineArgs cla = installerAccess.getCommandLineArgs();
            // Captured before the dialog opens, because the dialog can change the silent script on
            // the command-line arguments.
            String beforeSilentFile = cla.getSilentFilename();
            AdvancedInstallPanel aip = new AdvancedInstallPanel(topPanel);
            aip.showDialog(topPanel);
            // After the dialog returns, focus goes back to the next button.
            nextButton.requestFocusInWindow();
            // The silent-script and image-file handling applies only to installs. For uninstalls
            // the dialog is shown and nothing else happens.
            if (!installerAccess.isInstaller()) {
                return;
            }

            if(DistMan.installerAccess.isWriteImageScriptInstall()) {

                // Even if the user has changed *something*, we
                // want to ignore it because we are in the middle of creating
                // an image file for use later.
                return;
            }
            
            String afterSilentFile = cla.getSilentFilename();
            // Counts as a change when there was no script before and one now, or when two scripts
            // differ. Clearing the script afterwards (after is null) never counts, so nothing is
            // reset in that case.
            if ( ( (beforeSilentFile == null || beforeSilentFile.equals("")) &&
                  afterSilentFile != null)
                ||
                ((beforeSilentFile != null && afterSilentFile != null) &&
                !beforeSilentFile.equals(afterSilentFile)) ) {
                DebugLog.println("WWP> before and after silent files differ");
                
                // An image file already given on the command line takes precedence, so the silent
                // script's imageFile property is used only when none was given.
                if (!cla.isImageReaderInstall()) {
                    DebugLog.println("WWP> user didn't specify an image file");
                    SilentInstallManager silentInstallManager = installerAccess.getSilentInstallManager();
                    Properties silentProps = silentInstallManager.getSilentProperties();
                    String silentImage = silentProps.getProperty("imageFile");
                    if (silentImage != null) {
                        DebugLog.println("WWP> silent script specifies image file " + silentImage);
                        setupInstallImageReader(silentImage);
                    }
                }
            }
        }
    }

    /**
     * Setup an image reader for a new frontend installation using an
     * install image file.  This method is used by the advanced
     * button when there is a silent script.  The silent script may
     * specify an image file which is different than the installer's
     * default image file.
     * 
     * @param silentImageFile the image file specified by a silent script
     */
    protected void setupInstallImageReader(String silentImageFile) {
        CommandLineArgs cla = installerAccess.getCommandLineArgs();
        InstallImageReader installImageReader =
            new InstallImageReader(new File(silentImageFile));
        try {
            // The image file is recorded in the arguments before the image is opened. If openImage
            // throws, it stays recorded, the reader flags are not set, and the exception is only
            // logged.
            cla.setImageFile(silentImageFile);
            installImageReader.openImage();
            installerAccess.setImageReaderInstall(true);            
            installerAccess.setInstallImageReader(installImageReader);
        } catch (IllegalAccessException iae) {
            DebugLog.println("WWP> illegal access exception: " + iae);
        } catch (IOException ioe) {
            DebugLog.println("WWP> IO exception: " + ioe);
        }
    }
        
    @Override
    /**
     * Handler for install ok to continue.
     */
    public boolean installOkToContinue(){
        // Clears the header flag that the advanced button sets.
        DebugLog.setInHeader(false);
        return true;
    }
    
    @Override
    /**
     * Handler for uninstall ok to continue
     */
    public boolean uninstallOkToContinue(){
        // Clears the header flag that the advanced button sets.
        DebugLog.setInHeader(false);
        return true;
    }

    private boolean testJavaEnvironment() {
        
        ExternalJavaFileScanner ejfs = installerAccess.getExternalJavaFileScanner();
        // The flag is true only for interactive installs that are not writing an image. The
        // scanner's result is negated before it is returned.
        return !ejfs.scanForJVMProblems(installerAccess.isInteractiveInstall() &&
                !installerAccess.isImageWriterInstall());
    }
    

    private void testDIAG(String text) {
        InstallerDialog id = new InstallerDialog();
        Rectangle r = id.calcTextRectangle(text);
        StringBuffer sb = new StringBuffer();
        
        sb.append("DIM: W: "). append(Integer.toString((int)r.getWidth()));
        sb.append(" H: "). append(Integer.toString((int)r.getHeight()));
        
        DistManGUIUtils.displayMessage(sb.toString());
        DistManGUIUtils.displayMessage(text);
    }
    
    private void testDialog() {
        InstallerDialog.displayMessage("Regular dialog");
        InstallerDialog.yesNoQuestion("This is a long message to test to see how newlines and formatting works on a long message. This message goes on for quite some time so it may take a while to read.");
        InstallerDialog.buttonsMessage("This is another long message.\nBut this one has a bunch of newline characters.\n." +
                "This sentences is the longest sentence, much longer than the other ones, to see how the newlines and the long sentences work together in a dialog box.\nShort sentence.\n" + "Short sentence.\n" + "Short sentence.\n" + "Short sentence.\n" + "Short sentence.\n" +
                "Short sentence.\n", new String []{"button1", "button2", "button3", "button4", "button5", "button6"});
        
        DefaultMutableTreeNode top = new DefaultMutableTreeNode("tree");
        DefaultMutableTreeNode node1 = new DefaultMutableTreeNode("node1");
        DefaultMutableTreeNode node2 = new DefaultMutableTreeNode("node2");
        DefaultMutableTreeNode node3 = new DefaultMutableTreeNode("node3");
        DefaultMutableTreeNode leaf1 = new DefaultMutableTreeNode("leaf1");
        DefaultMutableTreeNode leaf2 = new DefaultMutableTreeNode("leaf2");
        DefaultMutableTreeNode leaf3 = new DefaultMutableTreeNode("leaf3");
        top.add(node1);
        top.add(node2);
        top.add(node3);
        node1.add(leaf1);
        node2.add(leaf2);
        node3.add(leaf3);
        
        JTree tree = new JTree(top);
        InstallerDialog.displayMessage(tree);
    }

}
