/*
 * Builds and shows a modal About dialog for the installer or uninstaller. The constructor fetches
 * the client resource bundle and assembles the whole component tree once, so showDialog only wraps
 * the prepared mainPanel in a new JDialog. The rows are a mode-specific banner image, an embedded
 * AdvancedInstallPanelTabAbout, a separator and a footer with OK and Cancel buttons. One shared
 * AboutDialogActionHandler receives button events, records OK or CANCEL in returnValue and hides
 * the dialog, which unblocks showDialog so it can return that value.
 */
package com.wm.distman.install;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

/**
 * This class reuses the AdvancedInstallPanelTabAbout class
 */
public class AboutInstallerDialog
{

	public static final int CANCEL = 0;
	public static final int OK = 1;
	/**
	 * Holds CANCEL or OK; showDialog resets it to CANCEL before each display and the action
	 * handler overwrites it.
	 */
	protected int  returnValue;
	
	protected ResourceBundle resourceBundle;

	protected JDialog dialog;
	protected JPanel mainPanel;
	
	protected AdvancedInstallPanelTabAbout aboutPanel;

	protected DMButton okButton;
	protected DMButton cancelButton;

	private ImageIcon bannerImageInstall = null;	
	private ImageIcon bannerImageUninstall = null;	
	
	public AboutInstallerDialog()
	{
		
		resourceBundle = DistMan.installerAccess.getClientResourceBundle( );
		ClientLog.println("AID> resourceBundle is: " + resourceBundle );
		initGUI();
	}

	/**
	 * Loads both banners up front because the installer or uninstaller mode is only decided later,
	 * in createBannerPanel.
	 */
	private void loadBannerImages()
	{

		ClassLoader classLoader = getClass().getClassLoader();
		
		bannerImageInstall = DistManGUIUtils.loadImage( classLoader, "/com/wm/distman/install/sagInstallBanner.png");
		bannerImageUninstall = DistManGUIUtils.loadImage( classLoader, "/com/wm/distman/install/sagUninstallBanner.png" ) ;
		
	}
	
	private void initGUI()
	{
		
		loadBannerImages();
		
		DMPanel bannerPanel = createBannerPanel();

		GridBagLayout gBL = new GridBagLayout();
		GridBagConstraints gBC = new GridBagConstraints();

		mainPanel = new JPanel( gBL );
		mainPanel.setBorder( new MatteBorder( 2, 2, 2, 2, DeliteCustomPainter.getDefaultBackgroundColor() ) );

		// Must be created before the about panel, which receives this handler in its constructor,
		// and before the buttons are wired to it.
		actionHandler = new AboutDialogActionHandler();

		gBC.anchor     = GridBagConstraints.CENTER;
		gBC.fill       = GridBagConstraints.HORIZONTAL;
		gBC.gridx      = 0;
		gBC.gridy      = 0;
		gBC.gridwidth  = GridBagConstraints.REMAINDER;
		gBC.gridheight = 1;
		gBC.weightx    = 1.0;
		gBC.weighty    = 0.0;
		gBC.insets     = new Insets( 0, 0, 0, 0 );
		gBL.setConstraints( bannerPanel, gBC );
		mainPanel.add( bannerPanel );

		DMPanel labelPanel = createLabelPanel();

		gBC.anchor     = GridBagConstraints.NORTHWEST;
		gBC.fill       = GridBagConstraints.BOTH;
		gBC.gridx      = 0;
		gBC.gridy      = 1;
		gBC.gridwidth  = GridBagConstraints.REMAINDER;
		gBC.gridheight = 1;
		gBC.weightx    = 1.0;
		gBC.weighty    = 1.0;
		gBC.insets     = new Insets( 0, 0, 0, 0 );
		gBL.setConstraints( labelPanel, gBC );

		// The about panel is built on mainPanel and then initialised and filled in that order
		// before it is laid out in row 2.
		aboutPanel = new AdvancedInstallPanelTabAbout( mainPanel, null, actionHandler);
		aboutPanel.init();
		aboutPanel.populateGUI();

		gBC.anchor     = GridBagConstraints.NORTHWEST;
		gBC.fill       = GridBagConstraints.BOTH;
		gBC.gridx      = 0;
		gBC.gridy      = 2;
		gBC.gridwidth  = 1;
		gBC.gridheight = 1;
		gBC.weightx    = 1.0;
		gBC.weighty    = 1.0;
		gBC.insets     = new Insets( 6, 6,  6, 6 );
		gBL.setConstraints( aboutPanel, gBC );
		mainPanel.add( aboutPanel );

		JSeparator sep = new JSeparator();

		// The separator reuses the about panel's constraints after they are adjusted, but it is
		// forced to stretch horizontally only and to take no extra vertical space.
		aboutPanel.adjustConstraints(gBC,16);
		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.weighty = 0.0;
		gBL.setConstraints( sep, gBC );
		mainPanel.add( sep );

		// Footer panel
		GridBagLayout gBL2 = new GridBagLayout( );
		DMPanel footerPanel = new DMPanel( );
		footerPanel.setLayout( gBL2 );

		aboutPanel.adjustConstraints(gBC,16);
		gBC.anchor     = GridBagConstraints.EAST;
		gBC.fill       = GridBagConstraints.NONE;
		gBC.gridwidth  = GridBagConstraints.REMAINDER;
		gBC.weightx    = 0.0;
		gBC.weighty    = 0.0;
		gBL.setConstraints( footerPanel, gBC );
		mainPanel.add( footerPanel );

		okButton = aboutPanel.makeSpecialButton("standard","DistMan.OKButton");
		gBC.anchor     = GridBagConstraints.EAST;
		gBC.fill       = GridBagConstraints.NONE;
		gBC.gridx      = 0;
		gBC.gridy      = 0;
		gBC.gridwidth  = 1;
		gBC.gridheight = 1;
		gBC.weightx    = 0.0;
		gBC.weighty    = 0.0;
		gBC.insets     = new Insets( 2, 6, 6, 6 );
		gBL2.setConstraints( okButton, gBC );
		footerPanel.add( okButton );

		// The Cancel button takes the OK button's constraints after they are adjusted by the about
		// panel, so both share the footer's insets and anchoring.
		cancelButton = aboutPanel.makeSpecialButton("standard","DistMan.cancelButton");
		aboutPanel.adjustConstraints(gBC,4);
		gBL2.setConstraints(cancelButton, gBC);
		footerPanel.add(cancelButton);

		okButton.addActionListener(actionHandler);
		cancelButton.addActionListener(actionHandler);

	}

	private DMPanel createBannerPanel()
	{

		// Determine installer mode or uninstaller mode
		boolean isInstaller = DistMan.installerAccess.isInstaller();
		
		Color fg = DeliteCustomPainter.getDefaultBackgroundColor(); 
		Color bg = DeliteCustomPainter.getDefaultBackgroundColor();

		GridBagLayout gBL = new GridBagLayout( );
		GridBagConstraints gBC = new GridBagConstraints( );

		DMPanel bannerPanel = new DMPanel( gBL );

		bannerPanel.setForeground( fg );
		bannerPanel.setBackground( bg );

		JLabel bannerImageLabel = null;

		if ( isInstaller )
		{
		    bannerImageLabel = new JLabel( bannerImageInstall, JLabel.LEFT );
		}
		else
		{
		    bannerImageLabel = new JLabel( bannerImageUninstall, JLabel.LEFT );
		}
	
		bannerImageLabel.setForeground(fg);
		bannerImageLabel.setBackground(bg);

		// size the image label to the install window width
		String defaultWidth = (String) DistMan.installerAccess.getInstallVar("distman/install/width");
		bannerImageLabel.setPreferredSize(new Dimension(Integer.valueOf(defaultWidth).intValue(),bannerImageInstall.getIconHeight()));
 
		gBC.anchor     = GridBagConstraints.WEST;
		gBC.gridx      = 0;
		gBC.gridy      = 0;
		gBC.gridwidth  = GridBagConstraints.REMAINDER;
		gBC.gridheight = 1;
		gBC.weightx    = 1.0;
		gBC.insets     = new Insets( 0, 0, 0, 0 );
		gBL.setConstraints( bannerImageLabel, gBC );
		bannerPanel.add( bannerImageLabel, gBC );

		return( bannerPanel );

	}

	private DMPanel createLabelPanel()
	{
		Color bg = DeliteCustomPainter.getDefaultBackgroundColor();

		GridBagLayout     gBL = new GridBagLayout( );
		GridBagConstraints gBC = new GridBagConstraints( );

		DMPanel panel = new DMPanel( gBL );

		panel.setBackground( bg );

		JLabel label = new JLabel( );
		label.setBackground( bg );

		gBC.anchor     = GridBagConstraints.WEST;
		gBC.gridx      = 0;
		gBC.gridy      = 0;
		gBC.gridwidth  = GridBagConstraints.REMAINDER;
		gBC.gridheight = 1;
		gBC.weightx    = 1.0;
		// The insets come from the installer's default resources under the key
		// DistMan.bannerImageInsets rather than being fixed here.
		gBC.insets     = InstallerDefaultResources.fetchInsets( "DistMan.bannerImageInsets" );
		gBL.setConstraints( label, gBC );
		panel.add( label, gBC );

		return( panel );

	}
	
	/**
	 * Displays the dialog.
	 */
	public int showDialog( Component parent )
	{

		// Finds an owner frame. It uses parent directly when it is a Frame, otherwise it walks up
		// to the nearest Frame ancestor.
		Frame frame = ( parent instanceof Frame ) ?
			(Frame) parent :
			(Frame) SwingUtilities.getAncestorOfClass( Frame.class, parent );

		String title = DistManUtils.msg( resourceBundle, "AboutInstallerDialog.title" );
		dialog = new JDialog( frame, title, true );

		// The prebuilt mainPanel is placed into a fresh JDialog on every call, so the component
		// tree is shared across repeated displays.
		dialog.getContentPane().add( mainPanel );
		dialog.pack();
		dialog.pack();
		// On Linux the packed size is replaced by one computed from the install width and height
		// variables.
		if (DistManUtils.isLinux())  // resize for KDE
		{
			Dimension dialogSize = DistManGUIUtils.calculateAppropriateDialogSizeForKDE( dialog, 
					(String)DistMan.installerAccess.getInstallVar("distman/install/width"), (String)DistMan.installerAccess.getInstallVar("distman/install/height") );
			dialog.setSize(dialogSize);
		}
		
		dialog.addWindowListener( new WindowAdapter()
			{

				@Override
				public void windowOpened( WindowEvent wEvent )
				{
					// Gives the OK button keyboard focus once the window first opens.
					okButton.requestFocus();
				}

			} );

		// Label component tree
		DistManGUIUtils.labelComponentTree(mainPanel,null);

		// Output component tree, labeled
		DistManGUIUtils.debugComponentTree(mainPanel);
		
		// Set before the dialog is shown, so closing the window without pressing a button returns
		// CANCEL.
		returnValue = CANCEL;
		dialog.setLocationRelativeTo( frame );
		// The dialog is modal, so this call blocks until the action handler hides it.
		dialog.setVisible( true );
		// Clearing the reference makes the action handler ignore any events that arrive after the
		// dialog has closed.
		dialog = null;
		return returnValue;
	}
	
	/**
	 * Responsible for handling events fired by the widgets in the panel.
	 */
	private class AboutDialogActionHandler implements ActionListener
	{
		public AboutDialogActionHandler()
		{
		}

		@Override
		public void actionPerformed( ActionEvent evt )
		{
			Object source = evt.getSource( );
			// Events are ignored unless showDialog is currently displaying the dialog.
			if( dialog == null ) return;

			if( source == cancelButton )
			{
				DebugLog.debug( DebugLog.SEVERITY_INTERNAL,"AID> Cancel is pressed");
				returnValue = CANCEL;
			}
			else
			{
				DebugLog.debug( DebugLog.SEVERITY_INTERNAL,"AID> OK is pressed");
				returnValue = OK;
			}

			dialog.setVisible( false );
		}
	}
	
	private AboutDialogActionHandler actionHandler;
	

}
