/*
 * Extends the action panel so that both install and uninstall variable setup also fetch the shared
 * progress bar from installerAccess. It also supplies GridBagConstraints factories for laying out
 * a progress area, either as one full-width cell or as a small spinner button at column 0 with a
 * label filling the rest of the row.
 */
package com.wm.distman.install;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Superclass for action panels that show a progress bar.
 */
public class GenericInstallerProgressPanel extends GenericInstallerActionPanel
		implements
	IInstallerProgressPanel
{

	protected DMProgressBar progressBar;
	
	@Override
	protected void installVarInit () {
		super.installVarInit ();
		progressBar = installerAccess.getProgressBar ();
	}
	
	@Override
	protected void uninstallVarInit () {
		super.uninstallVarInit ();
		progressBar = installerAccess.getProgressBar ();
	}

	protected GridBagConstraints generateGBCForDefaultProgress () {
		GridBagConstraints gBC = new GridBagConstraints ();
		gBC.anchor = GridBagConstraints.WEST;
		gBC.fill = GridBagConstraints.BOTH;
		gBC.gridx = 0;
		gBC.gridy = 0;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.gridheight = 1;
		gBC.weightx = 1.0;
		gBC.weighty = 1.0;
		gBC.insets = new Insets (10, 10, 6, 10);
		return gBC;
	}
	
	protected GridBagConstraints generateGBCForSpinnerButton () {
		GridBagConstraints gBC = new GridBagConstraints ();
		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.fill = GridBagConstraints.NONE;
		gBC.gridx = 0;
		gBC.gridy = 0;
		gBC.gridwidth = 1;
		gBC.gridheight = 1;
		gBC.weightx = 0.0;
		gBC.weighty = 0.0;
		gBC.insets = new Insets (14, 6, 6, 0);
		return gBC;
	}
	
	/**
	 * Starts from the spinner-button constraints, so gridx becomes 0 + 1 = 1 and gridy stays 0,
	 * placing the label just right of the button. REMAINDER width and height plus weights of 1.0
	 * let it take all remaining space.
	 */
	protected GridBagConstraints generateGBCForProgressLabelWithSpinnerButton () {
		GridBagConstraints gBC = generateGBCForSpinnerButton ();
		gBC.gridx = gBC.gridx + 1;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.gridheight = GridBagConstraints.REMAINDER;
		gBC.weightx = 1.0;
		gBC.weighty = 1.0;
		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.insets = new Insets (10, 6, 6, 3);
		return gBC;
	}
	
}
