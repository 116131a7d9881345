package com.wm.distman.install;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.font.TextAttribute;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class DistManGUI
extends DistMan {

    // main gui panel
    JFrame mainFrame = null;

    protected DMPanel topPanel;

    // main topPanel layout elements
    protected GridBagLayout contentGBL;
    protected GridBagConstraints contentGBC;
    protected Container contentPane;

    // banner and footer panels
    // currentBannerPanel is not always used
    protected DMPanel currentFooterPanel;
    protected DMPanel currentBannerPanel;

    // shared control button elements
    protected DMButton cancelButton;
    protected DMButton prevButton;
    protected DMButton nextButton;
    protected DMButton finishButton;
    private DMButton defaultsButton;

    // shared control elements
    protected JSeparator seperatorBar;
    protected DMProgressBar progressBar;
    protected DMLabel bannerLabel;
    protected DMLabel footerLabel;

    protected PanelThread panelThread;
    protected boolean panelBusy;
    protected DistManEventHandler eventHandler;

    // control panel layout elements
    protected GridBagLayout gBL;
    protected GridBagConstraints gBC;

    // images for the wizard banner
    protected ImageIcon bannerImageInstall = null;
    protected ImageIcon bannerImageUninstall = null;

    // webMethods icon to appear in the titlebar
    protected ImageIcon titleBarIcon = null;

    // keep track of elements added to containers
    private DMPanel lastAddedPanel = null;
    private JLabel lastBannerImageLabel = null;
    private DMButton lastCancelButton = null;
    private DMButton lastPrevButton = null;
    private DMButton lastDefaultsButton = null;
    private DMButton lastNextButton = null;
    private DMButton lastFinishButton = null;
    private DMProgressBar lastProgressBar = null;
    private DMLabel lastFooterLabel = null;
    private JSeparator lastSeperatorBar = null;
    private Canvas lastEmptySpace = null;
    private JPanel lastTaskListPanel = null;

    private TaskListDisplay tld;

    public void start () {

        // A window close is routed to windowClosing instead of closing the frame, so Cancel's
        // confirmation and listeners still run.
        mainFrame.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
        // show the main panel
        mainFrame.show();
    }

    // constructor
    public DistManGUI (boolean inst, CommandLineArgs clArgs) {

        super (inst, clArgs);

        DistManGUIUtils.setLookAndFeel ();

        // Clicks are ignored until the first panel's setup finishes.
        panelBusy = true;

        // create the main GUI frame
        mainFrame = new JFrame ();
        
        // Place a border of the background color around the top-level pane
        mainFrame.getRootPane()
	        .setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, DeliteCustomPainter.getDefaultBackgroundColor()));

        tld = new TaskListDisplay (DistMan.getInstallerAccess ());

        // load the proper resources
        loadWebmethodsImages ();

        // set title bar image
        mainFrame.setIconImage (titleBarIcon.getImage ());

        // set title string
        if (isInstaller) {
            mainFrame.setTitle (DistManUtils.msg (resourceBundle, "DistMan.installMainTitle"));
        } else {
            mainFrame.setTitle (DistManUtils.msg (resourceBundle, "DistMan.uninstallMainTitle"));
        }

        // set window size
        String defaultWidth = (String) installerAccess.getInstallVar ("distman/install/width");
        String defaultHeight = (String) installerAccess.getInstallVar ("distman/install/height");
        // Both install vars must hold integers, or Integer.valueOf throws NumberFormatException.
        mainFrame.setSize (Integer.valueOf (defaultWidth).intValue (), Integer.valueOf (defaultHeight).intValue ());


        // grab the main content pane
        contentPane = mainFrame.getContentPane ();


        // set up back-up people to close open dialogs if requested
        currentFooterPanel = null;
        // In a non-interactive run, a terminator is started unless the script error timeout is -1.
        if ((DistMan.installerAccess != null) && !DistMan.installerAccess.isInteractiveInstall ()) {
            if (DistMan.installerAccess.getScriptErrorSeconds () != -1) {
                DebugLog.println ("DMG> launching SilentDialogTerminator");
                SilentDialogTerminator sdt = new SilentDialogTerminator (DistMan.installerAccess.getScriptErrorSeconds ());
                sdt.start ();
            }
        }

        // initialize and start the GUI renderer
        panelThread = new PanelThread ();

        panelThread.setInstaller (isInstaller);
        panelThread.setDistMan (this);
        // As a daemon, the panel thread does not keep the JVM alive on its own.
        panelThread.setDaemon (true);

        // initialize the main GUI event handler
        eventHandler = new DistManEventHandler ();

        // attach the WindowListener to the main frame
        mainFrame.addWindowListener (eventHandler);


        // determine the the center of the desired window location
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment ();
        GraphicsDevice gd = ge.getDefaultScreenDevice ();
        GraphicsConfiguration gc = gd.getDefaultConfiguration ();
        Rectangle screenSize = gc.getBounds ();
        Dimension windowSize = mainFrame.getSize ();

        // If screen size is at least 720 x 720, set the desired window size to 720 x 720
        if ( screenSize.width > 720 && screenSize.height > 720 ) {
        	mainFrame.setSize(720, 720);
        	installerAccess.setInstallVar ("distman/install/width", "720");
        	installerAccess.setInstallVar ("distman/install/height", "720");
        }

        // get the new window size
        windowSize = mainFrame.getSize ();
       
        // The window is centred on the default screen. For example, a 1920x1080 screen at 0,0 with
        // a 720x720 window gives x 600 and y 180.
        int winPosX = screenSize.x + ((screenSize.width - windowSize.width) / 2);
        int winPosY = screenSize.y + ((screenSize.height - windowSize.height) / 2);

        // make sure it is within the screen bounds
        if (winPosX < 0) winPosX = 0;
        if (winPosY < 0) winPosY = 0;

        // set the window location
        mainFrame.setLocation (winPosX, winPosY);


        topPanel = new DMPanel ();

        // create a BorderLayout panel for the main background
        topPanel.setLayout (new BorderLayout ());
        // for debugging
        DebugLog.println ("DMG> topPanel is " + topPanel.hashCode ());

        // create the container layout elements
        contentGBL = new GridBagLayout ();
        contentPane.setLayout (contentGBL);
        DebugLog.println ("DMG> very top gridbaglayout is " + contentGBL.hashCode ());

        contentGBC = new GridBagConstraints ();

        // create the top-level panel
        contentGBC.anchor = GridBagConstraints.NORTHWEST;
        contentGBC.fill = GridBagConstraints.BOTH;
        contentGBC.gridx = 0;
        // Row 1 holds the panel body, between the banner in row 0 and the footer in row 2 that
        // initPanels adds.
        contentGBC.gridy = 1;
        contentGBC.gridwidth = GridBagConstraints.REMAINDER;
        contentGBC.gridheight = 1;
        contentGBC.weightx = 1.0;
        contentGBC.weighty = 1.0;
        contentGBC.insets = new Insets (0, 0, 0, 0);
        contentGBL.setConstraints (topPanel, contentGBC);
        contentPane.add (topPanel);

        // The thread starts only after the frame and top panel exist, because it works with them.
        panelThread.start ();
    }

    // fetch the webMethods images
    public void loadWebmethodsImages () {

        ClassLoader classLoader = getClass ().getClassLoader ();
        installerAccess.getClientResourceBundle ();

        // load normal-sized images
        bannerImageInstall = DistManGUIUtils.loadImage (classLoader, "/com/wm/distman/install/sagInstallBanner.png");
	    bannerImageUninstall = DistManGUIUtils.loadImage (classLoader, "/com/wm/distman/install/sagUninstallBanner.png");

        titleBarIcon = DistManGUIUtils.loadImage (classLoader, "/com/wm/distman/install/icons/installer-icon-16.png");

    }

    // main window and button event handler
    protected class DistManEventHandler
    implements ActionListener, WindowListener {

        public void windowActivated (WindowEvent e) {
        }

        /**
         * This marks the run as cancelled by the user before exiting, so code reading the flag
         * cannot mistake the closed window for a normal finish.
         */
        public void windowClosed (WindowEvent e) {
            DistMan.installerAccess.setInstallVar ("com/wm/distman/custominstall/userCancel", "true");
            Cleanup.exit ();
        }

        public void windowClosing (WindowEvent e) {
            // While Cancel is disabled, closing the window is ignored except on the first or last
            // panel.
            if (cancelButton != null && !cancelButton.isEnabled()) {
                if (!lastPanel && !firstPanel) return;
            }
            cancelInstall ();
        }

        public void windowDeactivated (WindowEvent e) {
        }

        public void windowDeiconified (WindowEvent e) {
        }

        public void windowIconified (WindowEvent e) {
        }

        public void windowOpened (WindowEvent e) {
        }

        public void actionPerformed (ActionEvent evt) {
            Object source = evt.getSource();

            if (source == cancelButton) {
                cancelInstall ();
                return;
            }

            // process the finish button
            if (source == finishButton) {
                DebugLog.println ("DMG> Finish Button event");

                // determine the type of panel we are currently on (1 = wizard panel)
                if (currentInstallerPanelStore.type == 1) {
                    // Finish only acts on wizard panels, and it exits only when that panel's
                    // okToContinue check returns true.
                    IInstallerWizardPanel wizardPanel = (IInstallerWizardPanel)currentInstallerPanelStore.installerPanel;

                    // if we are installing, check "okToContinue ()"
                    if (isInstaller()) {
                        if (wizardPanel.installOkToContinue () == true) {
                            Cleanup.exit ();
                        }
                        // we are uninstalling
                    } else {
                        if (wizardPanel.uninstallOkToContinue () == true) {
                            // On Windows, a full uninstall that is not an edit-script run hides
                            // the frame before exiting. Both branches exit.
                            if (DistManUtils.isAnyWindows() && DistMan.installerAccess.isFullUninstall() && !DistMan.installerAccess.isEditScriptInstall()) {
                                mainFrame.setVisible(false);
                                Cleanup.exit();
                            } else {
                                Cleanup.exit();
                            }
                        }
                    }
                }
                return;
            }

            // discard events on hold mode
            if (panelThread.isWaiting() == false) {
                // ignore button clicks while still building the next panel
                DebugLog.println("DMG> still waiting on panel thread, ignore click");
                return;
            }

            if (panelBusy == true) {
                // ignore button clicks while still building the next panel
                DebugLog.println("DMG> still building the GUI, ignore click");
                return;
            }

            if (source == nextButton) {
                DebugLog.println ("DMG> Next button pressed");

                // WIZARD panel
                if (currentInstallerPanelStore.type == 1) {
                    IInstallerWizardPanel wizardPanel = (IInstallerWizardPanel)currentInstallerPanelStore.installerPanel;

                    // call okToContinue () method for the wizard
                    DebugLog.println ("DMG> Calling okToContinue () on " + wizardPanel);
                    boolean allowNext = true;

                    try {
                        if (isInstaller()) {
                            allowNext = wizardPanel.installOkToContinue();
                        } else {
                            allowNext = wizardPanel.uninstallOkToContinue();
                        }
                    } catch (Exception exc) {
                        StringListDialog.showStringListDialog (
                            mainFrame,
                            new String[] {
                                exc.getClass().getName(),
                                DistManUtils.versionIdent (installerAccess),
                                currentInstallerPanelStore.canonicalName,
                                currentInstallerPanelStore.className
                            },
                            exc,
                            false
                        );
                    }

                    // log and proceed
                    ClientLog.println (
                            new String [] {
                                    "DMG> okToContinue () returned ",
                                    Boolean.toString(allowNext)
                            }
                            );

                    if (allowNext) {
                        // move forward
                        nextInstallerPanel (1);
                    }
                }

                // prev button
            } else if (source == prevButton) {
                boolean allowPrev = true;
                try {
                    allowPrev = checkOkToPrevious(currentInstallerPanelStore);
                } catch (Exception exc) {
                    StringListDialog.showStringListDialog (
                            mainFrame,
                            new String[] {
                                    exc.getClass().getName(),
                                    DistManUtils.versionIdent(installerAccess),
                                    currentInstallerPanelStore.canonicalName,
                                    currentInstallerPanelStore.className
                            },
                            exc,
                            false
                            );
                }
                if (allowPrev) {
                    // move backward
                    nextInstallerPanel (0);
                }
            }
        }

        protected void cancelInstall () {

            ClientLog.println (11,
                    new String[] {"DMG> Cancel Button event"});

            // Call any install cancel callbacks before displaying the prompt.
            if (DistMan.installerAccess != null && DistMan.installerAccess.getCancelListeners() != null) {
                Enumeration e = DistMan.installerAccess.getCancelListeners().elements();
                while (e.hasMoreElements()) {
                    InstallerExitListener iel = (InstallerExitListener)e.nextElement();
                    iel.installerExiting ("cancel");
                }
            }

            // Prompt the user to make sure they actually want to exit.
            if (DistMan.installerAccess != null) {
                String prompt = null;
                if (isInstaller) {
                    prompt = DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle(), "DistMan.cancelPrompt");
                } else {
                    prompt = DistManUtils.msg (DistMan.installerAccess.getClientResourceBundle(), "DistMan.cancelUninstallPrompt");
                }
                // Only a return of 4 confirms the cancel. When installerAccess is null no prompt
                // is shown, and the code logs the cancel as aborted.
                if (InstallerDialog.yesNoQuestion (prompt) == 4) {
                    ClientLog.println (11,
                            new String[] {"DMG> Cancel confirmed"});
                    // let everybody know we are cancelling
                    DistMan.installerAccess.setInstallVar ("com/wm/distman/custominstall/userCancel", "true");
                    Cleanup.exit ();
                }
            }

            ClientLog.println (11,
                    new String[] {"DMG> Cancel aborted"});

            // Call any install cancel ABORT callbacks for cleanup in response to the user not wanting to leave the install.
            if (DistMan.installerAccess != null && DistMan.installerAccess.getCancelListeners() != null) {
                Enumeration e = DistMan.installerAccess.getCancelListeners().elements();
                while (e.hasMoreElements()) {
                    InstallerExitListener iel = (InstallerExitListener)e.nextElement();
                    iel.installerExiting ("cancelAborted");
                }
            }
        }


    }


    // fetch the stored ReSource Insets value
    protected Insets grabInsets (String name) {
        return InstallerDefaultResources.fetchInsets (name);
    }

    // reset layout options
    protected void defaultConstraints (GridBagConstraints gBC) {
        // Every add method shares one constraints object, so this reset keeps one component's
        // settings from leaking into the next.
        gBC.gridx = GridBagConstraints.RELATIVE;
        gBC.gridy = GridBagConstraints.RELATIVE;
        gBC.gridwidth = 1;
        gBC.gridheight = 1;
        gBC.weightx = 0.0;
        gBC.weighty = 0.0;
        gBC.anchor = GridBagConstraints.CENTER;
        gBC.fill = GridBagConstraints.NONE;
        gBC.insets = new Insets (0, 0, 0, 0);
        gBC.ipadx = 0;
        gBC.ipady = 0;
    }

    // add a new footer panel
    protected void newFooterPanel () {

        // remove any old panels
        if (currentFooterPanel != null) {
            contentPane.remove (currentFooterPanel);
        }

        // create a new panel without any layout options
        currentFooterPanel = new DMPanel ();
    }

    // add a new banner panel
    protected void newBannerPanel () {

        // remove any old panels
        if (currentBannerPanel != null) {
            contentPane.remove (currentBannerPanel);
        }

        // create a new panel without any layout options
        currentBannerPanel = new DMPanel ();
        currentBannerPanel.setForeground(InstallerDefaultResources.getBannerForeground());
        currentBannerPanel.setBackground(InstallerDefaultResources.getBannerBackground());

        // The banner is fixed at 634 by 100, and the task list uses the same width.
        currentBannerPanel.setMinimumSize(new Dimension(634,100));
        currentBannerPanel.setPreferredSize(new Dimension(634,100));

    } // end newBannerPanel ()

    // add the wizard banner elements
    protected void addBanner (GridBagLayout gBL, GridBagConstraints gBC) {

        addBannerImage (gBL, gBC);
         addAboutLink(gBL, gBC);
        addTaskList (gBL, gBC);

    } // end addBanner ()

    private void addAboutLink (GridBagLayout gBL2, GridBagConstraints gBC2) {
    	// The listener switches the cursor on the banner panel, not on the label.
    	AboutLinkListener l = new AboutLinkListener(installerAccess, currentBannerPanel);
    	JLabel aboutLink;
    	if (isInstaller) {
    		aboutLink = new JLabel (DistManUtils.msg (resourceBundle, "DistMan.aboutInstallerText"));
    	} else {
    		aboutLink = new JLabel (DistManUtils.msg (resourceBundle, "DistMan.aboutUninstallerText"));   		  
    	}
    	HashMap fAttrib = new HashMap();
        fAttrib.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        Font aFont = InstallerDefaultResources.fetchFont("DistMan.aboutInstallerFont");
        aFont = aFont.deriveFont(fAttrib);
        aboutLink.setFont(aFont);
        aboutLink.setForeground(Color.WHITE);
    	aboutLink.addKeyListener(l);
    	aboutLink.addMouseListener(l);
    	
    	gBC2 = new GridBagConstraints ();
        gBC2.anchor = GridBagConstraints.EAST;
        gBC2.gridx = 0;
        gBC2.gridy = 0;
        gBC2.gridwidth = GridBagConstraints.REMAINDER;
        gBC2.gridheight = 1;
        gBC2.weightx = 1.0;
        gBC2.weighty = 0.0;
        gBC2.insets = new Insets (0,0,0,10);
        gBL2.setConstraints(aboutLink, gBC2);
        currentBannerPanel.add(aboutLink, gBC2);
        // The link shares grid cell 0,0 with the banner image. Z-order 0 paints it on top, so it
        // stays visible and clickable over the image.
        currentBannerPanel.setComponentZOrder(aboutLink, 0);
		
	}

	// add a static banner image
    protected void addBannerImage (GridBagLayout gBL, GridBagConstraints gBC) {

        defaultConstraints (gBC);

        // check for a non-default banner
        JLabel bannerImageLabel = null;

        if (isInstaller) {
            bannerImageLabel = new JLabel (bannerImageInstall, SwingConstants.LEFT);
        } else {
            bannerImageLabel = new JLabel (bannerImageUninstall, SwingConstants.LEFT);
        }
        bannerImageLabel.setForeground(InstallerDefaultResources.getBannerForeground());
        bannerImageLabel.setBackground(InstallerDefaultResources.getBannerBackground());

        // add the image
        gBC = new GridBagConstraints ();
        gBC.anchor = GridBagConstraints.WEST;
        gBC.gridx = 0;
        gBC.gridy = 0;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.weightx = 0.0;
        gBC.weighty = 0.0;
        gBC.insets = new Insets (0,0,0,0);
        gBL.setConstraints (bannerImageLabel, gBC);

        // remove last banner image
        if (lastBannerImageLabel != null) {
            currentBannerPanel.remove (lastBannerImageLabel);
        }

        // add new banner
        currentBannerPanel.add (bannerImageLabel, gBC);

        // save a reference to the label
        lastBannerImageLabel = bannerImageLabel;

    }

    protected void addTaskList (GridBagLayout gBL, GridBagConstraints gBC) {

        defaultConstraints (gBC);

        // remove last task-list
        if (lastTaskListPanel != null) {
            currentBannerPanel.remove (lastTaskListPanel);
        }

        // create the task list
        gBC = new GridBagConstraints ();
        // The task list is rebuilt for the current panel every time the banner is rebuilt.
        lastTaskListPanel = tld.createTaskListPanel (currentInstallerPanelStore.installerPanel);
        gBC.anchor = GridBagConstraints.WEST;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.gridx = 0;
        gBC.gridy = 1;
        gBC.gridheight = 1;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.weightx = 1.0;
        gBC.weighty = 0.0;
        // The task list sits in row 1 under the banner image, with its left edge indented 20
        // pixels and a 36-pixel gap below it.
        gBC.insets = new Insets (0,20,36,0);
        gBL.setConstraints (lastTaskListPanel, gBC);
        lastTaskListPanel.setMinimumSize(new Dimension(634,31));
        lastTaskListPanel.setPreferredSize(new Dimension(634,31));
        currentBannerPanel.add (lastTaskListPanel);
    }

    protected void addBannerLabel (GridBagLayout gBL, GridBagConstraints gBC) {

        defaultConstraints (gBC);
        bannerLabel = new DMLabel ();

    }

    // add the cancel button
    protected void addCancelButton (GridBagLayout gBL, GridBagConstraints gBC) {

        cancelButton = addButton (gBL, gBC, "DistMan.cancelButton", "cancel", true);
        installerAccess.setCancelButton (cancelButton);

        // flush last cancelButton
        if (lastCancelButton != null) {
            currentFooterPanel.remove (lastCancelButton);
        }

        // add new cancelButton
        currentFooterPanel.add (cancelButton);

        // save a reference to the button
        lastCancelButton = cancelButton;

    } // end addCancelButton ()

    // add the prev button
    protected void addPrevButton (GridBagLayout gBL, GridBagConstraints gBC) {

        prevButton = addButton (gBL, gBC, "DistMan.prevButton", "prev", false);
        installerAccess.setPrevButton (prevButton);

        // flush last prevButton
        if (lastPrevButton != null) {
            currentFooterPanel.remove (lastPrevButton);
        }

        // add new prevButton
        currentFooterPanel.add (prevButton);

        // save a reference to the button
        lastPrevButton = prevButton;

    } // end addPrevButton ()

    /**
     * add the (initially invisible) restore defaults button
     * @param gBL layout
     * @param gBC constraints
     */
    protected void addRestoreDefaultsButton(final GridBagLayout gBL, GridBagConstraints gBC) {

        defaultConstraints (gBC);

        defaultsButton = new DMButton(DistManUtils.msg (resourceBundle, "DistMan.restoreDefaultsButton"));
        defaultsButton.addActionListener(eventHandler);
        defaultsButton.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "prev");
        defaultsButton.getActionMap().put("defaults", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                eventHandler.actionPerformed(e);
            }
        });

        ClientLog.println("DMG> add invisible restore defaults button");
        defaultsButton.setVisible(false);

        installerAccess.setRestoreDefaultsButton (defaultsButton);
        gBC.anchor = GridBagConstraints.WEST;
        gBC.weightx = 0.0;
        gBC.insets = new Insets (2,6,6,0);
        gBL.setConstraints (defaultsButton, gBC);

        // flush last button
        if (lastDefaultsButton != null) {
            currentFooterPanel.remove (lastDefaultsButton);
        }
        // add new button
        currentFooterPanel.add (defaultsButton);

        // save a reference to the button
        lastDefaultsButton = defaultsButton;

    } // end addRestoreDefaultsButton ()


    // add the next button
    protected void addNextOrInstallButton (GridBagLayout gBL, GridBagConstraints gBC) {

        DebugLog.println ("DMG> addNextButton");

        defaultConstraints (gBC);

        String panelName = installerAccess.getCurrentPanelStore ().className;

        // hack to change Next to Install if necessary
        if (panelName.equals ("com.wm.distman.custominstall.ReadyWizardPanel")) {
            if (installerAccess.isInstalling () == false) {
                nextButton = addButton (gBL, gBC, "DistMan.nextButton", "next", false);
            } else {
                nextButton = addButton (gBL, gBC, "DistMan.installButton", "next", false);
            }
        } else {
            nextButton = addButton (gBL, gBC, "DistMan.nextButton", "next", false);
        }

        installerAccess.setNextButton (nextButton);

        // flush last nextButton
        if (lastNextButton != null) {
            currentFooterPanel.remove (lastNextButton);
        }

        // add new nextButton
        currentFooterPanel.add (nextButton);

        // save a reference to the button
        lastNextButton = nextButton;

    } // end addNextOrInstallButton ()

    // add the finish button
    protected void addFinishButton (GridBagLayout gBL, GridBagConstraints gBC, boolean lastButton) {

        finishButton = addButton (gBL, gBC, "DistMan.finishButton", "finish", lastButton);
        installerAccess.setFinishButton (finishButton);
        // This repeats what addButton already set on the same constraints object.
        gBL.setConstraints (finishButton, gBC);

        // remove last finish button
        if (lastFinishButton != null) {
            currentFooterPanel.remove (lastFinishButton);
        }

        // add new finish button
        currentFooterPanel.add (finishButton);

        // save a reference to the button
        lastFinishButton = finishButton;

    } // end addFinishButton ()

    // generic button generator
    protected DMButton addButton (GridBagLayout gBL, GridBagConstraints gBC,
                                  String distmanButton, final String buttonPrefix, boolean lastButton)
    {

        defaultConstraints (gBC);

        // add the button to the given panel
        DMButton button = new DMButton (DistManUtils.msg (resourceBundle, distmanButton));
        button.setMinimumSize(DeliteCustomPainter.getButtonPreferredSize());
        button.setPreferredSize(DeliteCustomPainter.getButtonPreferredSize());
        button.addActionListener (eventHandler);
        // The key binding calls the shared handler with the button as the event source. That lets
        // Enter on a focused button take the same path as a click.
        button.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), buttonPrefix);
        button.getActionMap().put(buttonPrefix, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                eventHandler.actionPerformed(e);
            }
        });
        // addButton only sets the constraints and returns the button. The caller adds it to the
        // footer.
        gBC.anchor = GridBagConstraints.EAST;
        gBC.weightx = 0.0;
        gBC.insets = (lastButton) ? new Insets (2,6,6,6) : new Insets (2,6,6,0);
        gBL.setConstraints (button, gBC);

        // return with the button
        return button;

    } // end addButton ()

    // add the progress bar
    protected void addProgressBar (GridBagLayout gBL, GridBagConstraints gBC) {

        defaultConstraints (gBC);

        // create it
        progressBar = new DMProgressBar (JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setValue (0);

        gBC.anchor = GridBagConstraints.WEST;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.weightx = 1.0;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.insets = new Insets (2,6,2,6);
        gBL.setConstraints (progressBar, gBC);

        // flush old progressBar
        if (lastProgressBar != null) {
            currentFooterPanel.remove (lastProgressBar);
        }

        // display new progress bar
        currentFooterPanel.add (progressBar);

        // save a reference to the bar
        lastProgressBar = progressBar;

    }  // end addProgressBar ()

    // add a footer label
    protected void addFooterLabel (GridBagLayout gBL, GridBagConstraints gBC) {

        defaultConstraints (gBC);

        // create it
        footerLabel = new DMLabel ();

        gBC.anchor = GridBagConstraints.WEST;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.weightx = 1.0;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.insets = new Insets (2,2,2,2);
        gBL.setConstraints (footerLabel, gBC);

        // flush old footer label
        if (lastFooterLabel != null) {
            currentFooterPanel.remove (lastFooterLabel);
        }

        // display new footer label
        currentFooterPanel.add (footerLabel);

        // save a reference to the label
        lastFooterLabel = footerLabel;

    }  // end addFooterLabel ()

    // add a seperator bar
    protected void addSeparator (GridBagLayout gBL, GridBagConstraints gBC) {

        defaultConstraints (gBC);

        // create the JSeperator object
        seperatorBar = new JSeparator (JSeparator.HORIZONTAL);
        seperatorBar.setName ("seperatorBar");
        seperatorBar.setRequestFocusEnabled (false);

        gBC.anchor = GridBagConstraints.NORTH;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.weightx = 1.0;
        gBC.insets = new Insets (4,2,4,2);
        gBL.setConstraints (seperatorBar, gBC);

        // flush old seperatorBar
        if (lastSeperatorBar != null) {
            currentFooterPanel.remove (lastSeperatorBar);
        }

        // add new seperatorBar
        currentFooterPanel.add (seperatorBar);

        // save a reference to the bar
        lastSeperatorBar = seperatorBar;

    } // end addSeparator ()

    // add an empty area (used to formatting)
    protected void addEmptySpace (GridBagLayout gBL, GridBagConstraints gBC) {

        defaultConstraints (gBC);

        Canvas emptySpace = new Canvas();

        gBC.anchor = GridBagConstraints.CENTER;
        gBC.weightx = 1.0;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.insets = new Insets (6,6,6,0);
        gBL.setConstraints (emptySpace, gBC);

        // flush old emptySpace
        if (lastEmptySpace != null) {
            currentFooterPanel.remove (lastEmptySpace);
        }

        // add new emptySpace
        currentFooterPanel.add (emptySpace);

        // save a reference to the space
        lastEmptySpace = emptySpace;

    } // end addEmptySpace ()

    // init banner for panel generation
    protected void initBannerFooterPanels (boolean isBannerPanel) {

        // create new top-level panels as needed
        if (isBannerPanel) {
            newBannerPanel ();
        }
        newFooterPanel ();

    }

    protected void addFooterPanelElements (GridBagLayout gBL,
                                           GridBagConstraints gBC,
                                           boolean isProgressBar,
                                           boolean isFooterLabel,
                                           boolean isSeparator,
                                           boolean isPrevButton,
                                           boolean isNextButton,
                                           boolean isCancelButton,
                                           boolean isFinishButton)
    {


        // generate the bottom elements
        if (isProgressBar) {
            addProgressBar (gBL, gBC);
        }
        if (isFooterLabel) {
            addFooterLabel (gBL, gBC);
        }

        // seperator bar
        if (isSeparator) {
            addSeparator (gBL, gBC);
        }

        // the order of these buttons is quite important
        int buttonPos = 0;

        // restore defaults button only if the current panel is a WIZARD panel
        if (currentInstallerPanelStore.type == 1) {
            addRestoreDefaultsButton (gBL, gBC);
        }
        addEmptySpace (gBL, gBC);

        if (isPrevButton) {
            addPrevButton (gBL, gBC);
        }

        if (isNextButton) {
            addNextOrInstallButton (gBL, gBC);
        }

        if (isFinishButton) {
            // Only the rightmost button gets a 6-pixel right inset, so Finish gets it only when no
            // Cancel follows.
            addFinishButton (gBL, gBC, !isCancelButton);
        }

        if (isCancelButton) {
            addCancelButton (gBL, gBC);
        }

    } //  end addFooterPanelElements ()


    // init panel generation
    protected void initPanels (boolean isBannerPanel,
                               boolean isProgressBar,
                               boolean isFooterLabel,
                               boolean isSeparator,
                               boolean isPrevButton,
                               boolean isNextButton,
                               boolean isCancelButton,
                               boolean isFinishButton)
    {

        // init the top-level panels as needed
        initBannerFooterPanels (isBannerPanel);

        // general layout elements
        GridBagLayout gBL = new GridBagLayout();
        GridBagConstraints gBC = new GridBagConstraints();

        // layout elements for the banner panel
        GridBagLayout gBLBanner = new GridBagLayout();
        GridBagConstraints gBCBanner = new GridBagConstraints();

        // banner panel elements
        if (isBannerPanel) {
            currentBannerPanel.setLayout (gBLBanner);
            addBanner(gBLBanner, gBCBanner);
        }

        // generate the bottom footer panel
        currentFooterPanel.setLayout (gBL);

        addFooterPanelElements (gBL, gBC, isProgressBar, isFooterLabel,
                                isSeparator, isPrevButton, isNextButton, isCancelButton, isFinishButton);

        // add banner panel at pos 0
        if (isBannerPanel) {
            contentGBC.anchor = GridBagConstraints.WEST;
            contentGBC.fill = GridBagConstraints.HORIZONTAL;
            contentGBC.gridx = 0;
            contentGBC.gridy = 0;
            contentGBC.gridwidth = GridBagConstraints.REMAINDER;
            contentGBC.gridheight = 1;
            contentGBC.weightx = 1.0;
            contentGBC.weighty = 0.0;
            contentGBC.insets = new Insets (0,0,0,0);
            contentGBL.setConstraints (currentBannerPanel, contentGBC);
            contentPane.add (currentBannerPanel);
        }

        // add footer panel at pos 2
        contentGBC.anchor = GridBagConstraints.SOUTH;
        contentGBC.fill = GridBagConstraints.HORIZONTAL;
        contentGBC.gridx = 0;
        contentGBC.gridy = 2;
        contentGBC.gridwidth = GridBagConstraints.REMAINDER;
        contentGBC.gridheight = 1;
        contentGBC.weightx = 1.0;
        contentGBC.weighty = 0.0;
        contentGBC.insets = new Insets (0,0,0,0);
        contentGBL.setConstraints (currentFooterPanel, contentGBC);
        contentPane.add (currentFooterPanel);

        // Both panels are validated together, so the new banner and footer appear in one layout
        // pass.
        if (isBannerPanel)
            currentBannerPanel.setVisible (true);

        // don't forget the footer panel!
        currentFooterPanel.setVisible (true);

        // display the changes
        contentPane.validate ();

    } // end initPanels ()



    // create "Cancel, Prev, Next" panels
    protected void setCancelPrevNextPanel (boolean isBannerPanel)
    {
        DebugLog.println ("DMG> setCancelPrevNextPanel");
        initPanels (isBannerPanel, false, true, true, true, true, true, false);
    }


    // create "Cancel, Next" panels
    protected void setCancelNextPanel (boolean isBannerPanel)
    {
        DebugLog.println ("DMG> setCancelNextPanel");
        initPanels (isBannerPanel, false, true, true, false, true, true, false);
    }

    // create "Cancel" panels
    protected void setCancelPanel (boolean isBannerPanel)
    {
        DebugLog.println ("DMG> setCancelPanel");
        initPanels (isBannerPanel, false, true, true, false, false, true, false);
    }


    // adjust panel for the install finish panel
    protected void setFinishPanel (boolean isBannerPanel) {
        DebugLog.println ("DMG> setFinishPanel");
        // Cancel appears on the finish panel only in an edit-script install.
        initPanels (isBannerPanel, false, true, true, false, false, installerAccess.isEditScriptInstall (), true);
    }

    // adjust panel elements for using panel groups
    protected void setProgressBarPanel (boolean isBannerPanel)
    {
        DebugLog.println ("DMG> setProgressBarPanel");
        initPanels (isBannerPanel, true, true, true, false, false, true, false);
    }

    /**
     * This loops through panels until one needs the user: 1 means forward and 0 means backward.
     * Skipped, empty or condition panels make the loop run again. A condition panel can flip the
     * direction for the following steps.
     */
    public void nextInstallerPanel (int panelDirection) {

        silentBackwardsCheck(panelDirection);

        // reset the panel flags
        firstPanel = true;
        lastPanel = false;

        // keep getting & processing panels until a GUI panel needs to be displayed
        boolean keepGoing = true;
        while (keepGoing) {

            if (tld != null && currentInstallerPanelStore != null) {

                // The task index follows the panel being left, before the next panel is grabbed.
                tld.setTaskIndex (currentInstallerPanelStore.installerPanel);
            }

            // if we are not a GUI install, still execute the "okToContinue()" code
            if (!installerAccess.isInteractiveInstall ()) {
                if ((currentInstallerPanelStore != null) &&
                    (currentInstallerPanelStore.type == 1) &&
                    (panelIsEnabledCheck())) {

                    IInstallerWizardPanel wizardPanel = (IInstallerWizardPanel)currentInstallerPanelStore.installerPanel;

                    DebugLog.println ("DMG> GO installOkToContinue call on" + currentInstallerPanelStore.className);
                    try {
                        if (isInstaller()) {
                            if (wizardPanel.installOkToContinue() != true) {
                                Cleanup.exit (1);
                            }
                        } else {
                            if (wizardPanel.uninstallOkToContinue() != true) {
                                Cleanup.exit (1);
                            }
                        }
                    } catch (Exception exc) {
                        StringListDialog.showStringListDialog (
                            mainFrame,
                            new String[] {
                                exc.getClass().getName(),
                                DistManUtils.versionIdent(installerAccess),
                                currentInstallerPanelStore.canonicalName,
                                currentInstallerPanelStore.className
                            },
                            exc,
                            false
                        );
                        Cleanup.exit(1);
                    }
                }

            }

            // are we done? (stage 15 is the install end stage)
            DebugLog.println ("DMG> 1> revert install? " + installerAccess.isRevertInstall ());
            DebugLog.println ("DMG> 2> current panel last panel? " + installerPanelManager.currentInstallerPanelIsLast ());
            DebugLog.println ("DMG> 3> current panel stage is InstallEnd? " + ((currentInstallerPanelStore != null) && (currentInstallerPanelStore.stage == 15) ? "true" : "false"));
            // A revert install exits as soon as it reaches the last panel in the install-end
            // stage.
            if (installerAccess.isRevertInstall () &&
                installerPanelManager.currentInstallerPanelIsLast () &&
                (currentInstallerPanelStore != null) &&
                (currentInstallerPanelStore.stage == 15)
            ) {
                DebugLog.println ("DMG> exiting because this is a revert install and we hit the last panel");
                Cleanup.exit ();
            }
            // A non-interactive run at the last install-end panel stops here without showing
            // anything and leaves the exit to the installer.
            if ((! installerAccess.isInteractiveInstall ()) &&
                installerPanelManager.currentInstallerPanelIsLast () &&
                (currentInstallerPanelStore != null) &&
                (currentInstallerPanelStore.stage == 15)
            ) {
                DebugLog.println ("DMG> waiting for installer to exit");
                return;
            }


            // grab the next panel
            ClientLog.println (new String [] {
                "DMG> GO forward? ",
                Integer.toString(panelDirection)
            });

            // hack to capture silent options
            if ((currentInstallerPanelStore != null) && (currentInstallerPanelStore.panel != null)) {

                // build the silent install manager mechanism (if necessary)
                if (silentInstallManager == null) {
                    silentInstallManager = installerAccess.getSilentInstallManager ();
                }
                DebugLog.println ("DMG> SIM: " + silentInstallManager);

                panelGetSilentOptions ();

                currentInstallerPanelStore.panel.setVisible (false);
            }

            // When no next panel is obtained, the loop tries again in the same direction.
            if (!grabNextPanel (panelDirection)) {
                continue;
            }
            // make sure we are supposed to run this panel
            if (!panelIsEnabledCheck ()) {
                DebugLog.println ("DMG> panelIsEnabledCheck failed, skip");
                continue;
            }

            // create the JPanel object
            if (currentInstallerPanelStore.panel == null) {
                currentInstallerPanelStore.panel = new DMPanel ();
            }

            // send the panel for execution
            switch (currentInstallerPanelStore.type) {
                // A false result ends the loop, because that panel is now on screen and waiting. A
                // true result skips to the next panel.
                case 1:

                    DebugLog.println ("DMG> WIZARD PANEL");
                    inProgressGroup = false;
                    // wizard panels are the only one which we may need to process now
                    keepGoing = displayWizardPanel (firstPanel, lastPanel);
                    break;

                case 2:
                case 3:

                    DebugLog.println ("DMG> ACTION/PROGRESS PANEL");
                    inProgressGroup = false;
                    keepGoing = displayActionPanel ();
                    break;

                case 4:

                    DebugLog.println ("DMG> PROGRESS GROUP PANEL");
                    keepGoing = displayProgressGroupPanel ();
                    break;

                case 5:

                    DebugLog.println ("DMG> CONDITION PANEL");
                    inProgressGroup = false;
                    // forward (1) on success, backward (0) otherwise
                    if (executeConditionPanel ()) {
                        panelDirection = 1;
                    } else {
                        panelDirection = 0;
                    }
                    keepGoing = true;
                    break;
            }
        }
    }

    /**
     * Returns false when the wizard panel was shown and handed to the panel thread. Returns true
     * when the panel should be skipped, meaning its setup returned false, threw an exception, or
     * added no components.
     */
    protected boolean displayWizardPanel (boolean firstPanel, boolean lastPanel) {
        IInstallerWizardPanel wizardPanel = (IInstallerWizardPanel)currentInstallerPanelStore.installerPanel;

        // keep track of the current panel
        installerAccess.setPanel (currentInstallerPanelStore.panel);

        // create a new banner panel
        newBannerPanel ();

        // status flag (if setup panel contains a GUI)
        boolean keepGoing = false;

        // The first panel never gets a Prev button.
        if (firstPanel == true) {
            setCancelNextPanel (true);

        } else {

            // On a NoGoBackType panel, Prev is laid out but disabled. On the last panel this flag
            // is ignored and Finish is shown instead.
            if ( DistManUtils.flagEnabled (currentInstallerPanelStore.flags, "NoGoBackType") && !lastPanel) {
                // do not display back (not returnable)
                setCancelPrevNextPanel (true);
                installerAccess.getPrevButton ().setEnabled (false);
            } else {
                if (lastPanel) {
                    setFinishPanel (true);
                } else {
                    // display dialog normally
                    setCancelPrevNextPanel (true);
                }
            }
        }

        // make sure the footer label is erased
        footerLabel.setVisible (false);

        // attach the possible components to the various containers
        installerAccess.setProgressBar (null);
        // In a console install the GUI buttons and labels are not registered with the installer
        // access.
        if (!isConsoleInstall) {
            installerAccess.setPrevButton (prevButton);
            installerAccess.setNextButton (nextButton);
            installerAccess.setCancelButton (cancelButton);
            installerAccess.setFooterLabel (footerLabel);
            installerAccess.setBannerLabel (bannerLabel);
        }

        // start the wait cursor on the content pane
        mainFrame.getContentPane ().setCursor (Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Each branch restores the cursor in a finally block, and the catch block and the line
        // after it restore it again. This way the wait cursor cannot outlive the setup call.
        try {
            // setup the panel and display the GUI
            if (isInstaller()) {
                DebugLog.println ("DMG> installSetupUI begin");
                panelBusy = true;
                try {
                    keepGoing = wizardPanel.installSetupUI ();
                }
                finally {
                    // return to regular cursor
                    mainFrame.getContentPane ().setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
                }
                panelBusy = false;
                DebugLog.println ("DMG> installSetupUI end");
            } else {
                DebugLog.println ("DMG> uninstallSetupUI begin");
                panelBusy = true;
                try {
                    keepGoing = wizardPanel.uninstallSetupUI ();
                }
                finally {
                    // return to regular cursor
                    mainFrame.getContentPane ().setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
                }
                panelBusy = false;
                DebugLog.println ("DMG> uninstallSetupUI end");
            }
        } catch (Exception exc) {
            // return to regular cursor
            mainFrame.getContentPane ().setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
            StringListDialog.showStringListDialog (
                mainFrame,
                new String[] {
                    exc.getClass().getName(),
                    DistManUtils.versionIdent(

                            installerAccess),
                    currentInstallerPanelStore.canonicalName,
                    currentInstallerPanelStore.className
                },
                exc,
                false
            );
            keepGoing = false;
        }

        // return to regular cursor
        mainFrame.getContentPane ().setCursor (Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        // special case: if no panel components were added to a GUI panel, don't show it
        if (keepGoing && !isConsoleInstall && (currentInstallerPanelStore.panel != null)) {
            DebugLog.println ("DMG> " + currentInstallerPanelStore.className + " has " + currentInstallerPanelStore.panel.getComponentCount () + " children");
            if (currentInstallerPanelStore.panel.getComponentCount () == 0) {
                keepGoing = false;
            }
        }

        // Focus goes to Next when it exists, and otherwise to Finish.
        if (nextButton != null) {
            nextButton.requestFocusInWindow();
        } else {
            if (finishButton != null) {
                finishButton.requestFocus();
            }
        }

        // does this panel need to create a GUI
        if (keepGoing) {

            // display the panel on the screen
            if (!isConsoleInstall) {
                if (lastAddedPanel != null) {
                    topPanel.remove (lastAddedPanel);
                }

                topPanel.add (currentInstallerPanelStore.panel);

                // adjust the panel's GUI
                DistManGUIUtils.fixPanelGUI (currentInstallerPanelStore.installerPanel, contentPane);
                    // all done
                currentInstallerPanelStore.panel.setVisible (true);
                contentPane.validate ();
                lastAddedPanel = currentInstallerPanelStore.panel;

                // debug calls
                DistManGUIUtils.labelComponentTree (contentPane, currentInstallerPanelStore.className);
                DistManGUIUtils.debugComponentTree (contentPane);
            }

            // send the panel off to PanelThread
            panelThread.setCurrentInstallerPanelStore (currentInstallerPanelStore);
            // notify must be called while holding the panel thread's monitor, or Java throws
            // IllegalMonitorStateException. The store is set before the notify so the woken thread
            // sees the new panel.
            synchronized (panelThread) {
                panelThread.notify ();
            }

            // display this wizard panel
            return (false);

        } else {

            // process the next panel
            return (true);
        }
    }

    // main "action panel" panel display logic
    protected boolean displayActionPanel () {

        DebugLog.println ("DMG> displayActionPanel");

        // grab the correct installer panel type
        IInstallerActionPanel actionPanel = (IInstallerActionPanel)currentInstallerPanelStore.installerPanel;


        // keep track of the current panel
        installerAccess.setPanel (currentInstallerPanelStore.panel);

        // create a new banner panel
        newBannerPanel ();

        // status flag
        boolean keepGoing = false;

        // set up the progress bar footer
        setProgressBarPanel (true);

        // attach the possible components to the various containers
        installerAccess.setProgressBar (progressBar);
        installerAccess.setPrevButton (null);
        installerAccess.setNextButton (null);
        installerAccess.setFooterLabel (footerLabel);
        installerAccess.setBannerLabel (bannerLabel);

        // setup the panel
        try {
            if (isInstaller()) {
                DebugLog.println ("DMG> actionPanel.installSetupUI start");
                panelBusy = true;
                keepGoing = actionPanel.installSetupUI ();
                panelBusy = false;
                DebugLog.println ("DMG> actionPanel.installSetupUI done");
            } else {
                panelBusy = true;
                keepGoing = actionPanel.uninstallSetupUI ();
                panelBusy = false;
            }
        } catch (Exception exc) {
            StringListDialog.showStringListDialog (
                mainFrame,
                new String[] {
                    exc.getClass().getName(),
                    DistManUtils.versionIdent(installerAccess),
                    currentInstallerPanelStore.canonicalName,
                    currentInstallerPanelStore.className
                },
                exc,
                false
            );
            keepGoing = false;
        }
        // does this panel need to create a GUI
        if (keepGoing) {
            // display the panel on the screen
            if (lastAddedPanel != null) {
                topPanel.remove (lastAddedPanel);
            }
            // Action panels always show a progress bar footer with no Prev or Next registered, so
            // the user can only cancel.
            topPanel.add (currentInstallerPanelStore.panel, BorderLayout.CENTER);

            // adjust the panel's GUI
            DistManGUIUtils.fixPanelGUI (currentInstallerPanelStore.installerPanel, contentPane);
            // all done
            currentInstallerPanelStore.panel.setVisible (true);

            contentPane.validate ();
            lastAddedPanel = currentInstallerPanelStore.panel;

            // debug calls
            DistManGUIUtils.labelComponentTree (contentPane, currentInstallerPanelStore.className);
            DistManGUIUtils.debugComponentTree (contentPane);

            // send the panel off to PanelThread
            panelThread.setProgressBar (progressBar);
            panelThread.setCurrentInstallerPanelStore (currentInstallerPanelStore);
            // The progress bar is handed over before the notify, so the woken thread updates the
            // bar that is on screen.
            synchronized (panelThread) {
                DebugLog.println ("DMG> action panel notify");
                panelThread.notify ();
            }
            // display this panel
            return (false);

        } else {
            // process the next panel
            return (true);
        }
    }

    // PG panel display logic
    protected boolean displayProgressGroupPanel () {

        // total number of work units in the installer callback
        int panelWorkUnits = 0;

        // percentage of progressbar to update per work unit
        double workUnitPerProgress = 0.0;

        boolean retVal = false;
        DebugLog.println("DMG> We have hit a PG Panel");

        // grab the correct installer panel type
        IInstallerProgressGroupPanel progressPanel = (IInstallerProgressGroupPanel)currentInstallerPanelStore.installerPanel;

        // keep track of the current panel
        installerAccess.setPanel (currentInstallerPanelStore.panel);

        // create a new banner panel
        newBannerPanel ();

        // how many work units in this installer callback
        try {
            if (isInstaller()) {
                panelWorkUnits = progressPanel.getInstallWorkUnits();
            } else {
                panelWorkUnits = progressPanel.getUninstallWorkUnits();
            }
        } catch (Exception exc) {
            StringListDialog.showStringListDialog (
                mainFrame,
                new String[] {
                    exc.getClass().getName(),
                    DistManUtils.versionIdent(installerAccess),
                    currentInstallerPanelStore.canonicalName,
                    currentInstallerPanelStore.className
                },
                exc,
                false
            );
            // A panel whose work-unit query throws counts as 0 units, so it does not advance the
            // bar.
            panelWorkUnits = 0;
        }

        DebugLog.println("DMG> Panel work units: " + (new Integer(panelWorkUnits)));


        // if we're NOT still in a group of progress panels
        if (inProgressGroup == false) {
            DebugLog.println("Calculate progressbar update increment size");
            // calculate the number of work units still in the PG
            numWorkUnits = calculateWorkUnits ();

            // get the approximate progressbar update size for one work unit
            workProgressGroupUnitSize = calculateProgressGroupUnitSize (numWorkUnits);

            // mark that we're in a PG
            inProgressGroup = true;
            progressBarProgress = 0;
            DebugLog.println("DMG> workProgressGroupUnitSize is " + (new Double(workProgressGroupUnitSize)));
        }

        // status flag
        boolean keepGoing = false;

        // set up the progress bar footer
        setProgressBarPanel (true);

        // display the current progressbar state
        progressBar.setValue (progressBarProgress);

        // attach components to containers
        installerAccess.setProgressBar (progressBar);
        installerAccess.setPrevButton (null);
        installerAccess.setNextButton (null);
        installerAccess.setFooterLabel (footerLabel);
        installerAccess.setBannerLabel (bannerLabel);

        // setup the panel
        try {
            if (isInstaller()) {
                panelBusy = true;
                keepGoing = progressPanel.installSetupUI ();
                panelBusy = false;
            } else {
                panelBusy = true;
                keepGoing = progressPanel.uninstallSetupUI ();
                panelBusy = false;
            }
        } catch (Exception exc) {
            StringListDialog.showStringListDialog (
                mainFrame,
                new String[] {
                    exc.getClass().getName(),
                    DistManUtils.versionIdent(installerAccess),
                    currentInstallerPanelStore.canonicalName,
                    currentInstallerPanelStore.className
                },
                exc,
                false
            );
            keepGoing = false;
        }
        // does this panel need to create a GUI
        if (keepGoing) {
            // display the panel on the screen
            if (lastAddedPanel != null) {
                topPanel.remove (lastAddedPanel);
            }
            topPanel.add (currentInstallerPanelStore.panel, BorderLayout.CENTER);
            // adjust the panel's GUI
            DistManGUIUtils.fixPanelGUI (currentInstallerPanelStore.installerPanel, contentPane);
            // all done
            currentInstallerPanelStore.panel.setVisible (true);

            contentPane.validate ();
            lastAddedPanel = currentInstallerPanelStore.panel;

            // debug calls
            DistManGUIUtils.labelComponentTree (contentPane, currentInstallerPanelStore.className);
            DistManGUIUtils.debugComponentTree (contentPane);

            // send the panel off to PanelThread
            panelThread.setProgressGroupUnitSize (workProgressGroupUnitSize);
            panelThread.setProgressBar (progressBar);
            panelThread.setCurrentInstallerPanelStore (currentInstallerPanelStore);
            DebugLog.println("DMG> panelThread notify");
            synchronized (panelThread) {
                panelThread.notify ();
                retVal = false;
            }
        } else {
            retVal = true;
        }


        // adjust how much progress we've completed

        // get the number of work units in this PPG
        double panelWorkUnitsDouble = (new Integer(panelWorkUnits)).doubleValue();

        // number of progress points we have to update the progressbar
        double groupIncrement = panelWorkUnitsDouble * workProgressGroupUnitSize;

        // note the total progress completed for this group
        progressBarProgress += (int)groupIncrement;  // TRUNCATE! TRUNCATE!
        return retVal;
    }

    // invoke execute on the condition panel
    protected boolean  executeConditionPanel () {

        IInstallerConditionPanel conditionPanel = (IInstallerConditionPanel)currentInstallerPanelStore.installerPanel;

        // keep track of the current panel
        installerAccess.setPanel (currentInstallerPanelStore.panel);

        boolean retVal;

        try {
            if (isInstaller()) {
                retVal = conditionPanel.installExecute ();
            } else {
                retVal = conditionPanel.uninstallExecute ();
            }
        } catch (Exception exc) {
            StringListDialog.showStringListDialog (
                mainFrame,
                new String[] {
                    exc.getClass().getName(),
                    DistManUtils.versionIdent(installerAccess),
                    currentInstallerPanelStore.canonicalName,
                    currentInstallerPanelStore.className
                },
                exc,
                false
            );
            // An exception from the condition panel is reported and then treated as success, so
            // the caller moves forward.
            retVal = true;
        }

        return (retVal);
    }

    private void testDialog () {

        Component topComponent = null;

        JPanel dialogPanel = new DMPanel();

        GridBagLayout gBL = new  GridBagLayout();
        GridBagConstraints gBC = new GridBagConstraints();

        dialogPanel.setLayout (gBL);

        DMLabel questionLabel = new DMLabel ("snargle warfle blarfle goop blergh glooply fleeply garply bar far zippy good?");

        topComponent = new DMLabel ("noobly flooby oobly garple zhizzly fizzly izzle bloop bloop bloop bloop bloop blerp");

        gBC.gridx = 0;
        gBC.gridy = 0;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.fill = GridBagConstraints.BOTH;
        gBC.weightx = 1.0;
        gBC.weighty = 1.0;
        gBC.insets = new Insets (6,6,6,6);
        gBL.setConstraints (topComponent, gBC);
        dialogPanel.add (topComponent);

        gBC.gridx = 0;
        gBC.gridy = 1;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.gridheight = 1;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.weightx = 1.0;
        gBC.weighty = 0.0;
        gBC.insets = new Insets (6,6,6,6);
        gBL.setConstraints (questionLabel, gBC);
        dialogPanel.add (questionLabel);


        String [] options = { "yes", "no" };

        Frame[] tempFrame = Frame.getFrames();
        DMOptionPane.showOptionDialog (tempFrame.length > 0 ? tempFrame[0] : null,
                dialogPanel,
                "title",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[0]);
    }

    private static class AboutLinkListener extends LabelURLListener {

        public AboutLinkListener(IInstallerAccess installerAccess,
                Component parent) {
            super(installerAccess, parent, null);
        }

        @Override
        public void mouseClicked(MouseEvent mEvent) {
            mEvent.consume();
            launchAboutDialog();
        }

        @Override
        public void mouseEntered(MouseEvent mEvent) {
            mEvent.consume();
            parent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        @Override
        public void mouseExited(MouseEvent mEvent) {
            mEvent.consume();
            parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        @Override
        public void keyPressed(KeyEvent kEvent) {
            // Enter or Space opens the dialog, whether matched by key code or by key character.
            if (kEvent.getKeyCode() == KeyEvent.VK_ENTER
                    || kEvent.getKeyChar() == '\n'
                    || kEvent.getKeyCode() == KeyEvent.VK_SPACE
                    || kEvent.getKeyChar() == ' ') {

                kEvent.consume();
                launchAboutDialog();
            }
        }

        private void launchAboutDialog() {
            // The About dialog opens only in an interactive install.
            if (installerAccess.isInteractiveInstall()) {
                AboutInstallerDialog aid = new AboutInstallerDialog();
                aid.showDialog(parent);
            }
        }
    }

    boolean isInstaller () {
        // This needs currentInstallerPanelStore to be non-null and reads the mode from the store's
        // own installer access, not from the isInstaller field.
        return ( currentInstallerPanelStore.installerAccess.isInstaller() );
    }

	/**
	 * Insert / overwrite part of the panel rules
	 * @param predicate condition to check before overwriting
	 * @param taskRules rules array [0][] -> panels, [1][] -> flags
	 * @param index index in array of rules
	 * @param panel panel for overwriting
	 * @param nextPanel next panel after this one
	 * @return true if the rule was overwritten
	 */
    private boolean overwriteTaskRule(Predicate<String> predicate, String[][] taskRules, int index, String panel,
			String nextPanel) {
    	// The index must be valid in taskRules[0]. The next slot is written only if it exists:
    	// with a length of 3 and an index of 2, only [0][2] changes. Rows other than row 0 are
    	// never touched.
    	boolean isOverwritten = false;
        int taskRulesLength = taskRules[0].length;

        if (predicate.test(taskRules[0][index])) {
        	taskRules[0][index] = panel;
        	if ((index + 1) < taskRulesLength) {
        		taskRules[0][index + 1] = nextPanel;
        	}
        	isOverwritten = true;
        }
		return isOverwritten;
	}
}
