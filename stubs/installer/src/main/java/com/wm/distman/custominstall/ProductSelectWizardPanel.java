/*
 * Stand-in for the server-delivered panel com.wm.distman.custominstall.ProductSelectWizardPanel:
 * picks the products to install (from the installer server's product tree) or to uninstall (from
 * the installation's product records), adds what the picked products need (productRequires) when
 * installing and what needs them when uninstalling, and marks the choice in InstallerProductProps.
 */
package com.wm.distman.custominstall;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;

import com.wm.distman.install.ClientLog;
import com.wm.distman.install.Console;
import com.wm.distman.install.DMLabel;
import com.wm.distman.install.DMPanel;
import com.wm.distman.install.DistManGUIUtils;
import com.wm.distman.install.GenericInstallerWizardPanel;
import com.wm.distman.install.InstallerProductProps;

public class ProductSelectWizardPanel extends GenericInstallerWizardPanel {

	private String[] products;
	private Set<String> installed;
	private String[] scripted;
	private String answer;
	private JCheckBox[] boxes;

	public boolean isConsoleEnabled() {
		return true;
	}

	public boolean isSilentEnabled() {
		return true;
	}

	/** a container image gets the products of --products, checked against the installer server's */
	public boolean isDockerModeEnabled() {
		return true;
	}

	/** a revert install restores the products InstallerProductProps enabled from install/revert/products */
	public boolean isInstallPanelEnabled() {
		return !installerAccess.isRevertInstall();
	}

	/** the products installed, or uninstalled (an uninstall script names them as InstallProducts too) */
	public String[] getSilentInstallProducts() {
		return chosen();
	}

	public void setSilentInstallProducts(String[] products) {
		scripted = products;
	}

	/** the products offered: all but the installer's own (UninstallType), when installing only those for this platform */
	protected boolean installInit() {
		InstallerProductProps ipp = installerAccess.getInstallerProductProps();
		String[] local = ipp.getLocalProducts();
		installed = new LinkedHashSet<String>(local == null ? new ArrayList<String>() : Arrays.asList(local));
		String[] all = installerAccess.isInstaller() ? ipp.getRemoteProducts() : local;
		List<String> offered = new ArrayList<String>();
		for (int i = 0; all != null && i < all.length; i++) {
			if (!ipp.productIsUninstallType(all[i]) && (!installerAccess.isInstaller() || ipp.isProductSupported(all[i], null))) {
				offered.add(all[i]);
			}
		}
		products = offered.toArray(new String[0]);
		return true;
	}

	protected boolean uninstallInit() {
		return installInit();
	}

	public boolean installSetupGUI() {
		DMPanel box = new DMPanel(new GridLayout(0, 1));
		topPanel.setLayout(new BorderLayout());
		topPanel.add(box, BorderLayout.NORTH);
		box.add(new DMLabel(msg(installerAccess.isInstaller() ? "ProductSelectWizardPanel.installText" : "ProductSelectWizardPanel.uninstallText")));
		boxes = new JCheckBox[products.length];
		String defaults = defaultChoice();
		for (int i = 0; i < products.length; i++) {
			boxes[i] = new JCheckBox(label(i), ("," + defaults + ",").contains("," + (i + 1) + ","));
			box.add(boxes[i]);
		}
		return true;
	}

	public boolean uninstallSetupGUI() {
		return installSetupGUI();
	}

	public boolean installExecute() {
		if (consoleInstall && installerAccess.isInteractiveInstall()) {
			System.out.println();
			System.out.println(msg(installerAccess.isInstaller() ? "ProductSelectWizardPanel.installText" : "ProductSelectWizardPanel.uninstallText"));
			System.out.println();
			for (int i = 0; i < products.length; i++) System.out.println(msg("ProductSelectWizardPanel.item", Integer.toString(i + 1), label(i)));
			System.out.println();
			answer = Console.TextQuery(null, msg(installerAccess.isInstaller() ? "ProductSelectWizardPanel.queryInstall"
				: "ProductSelectWizardPanel.queryUninstall"), defaultChoice());
		}
		return true;
	}

	public boolean uninstallExecute() {
		return installExecute();
	}

	public boolean installOkToContinue() {
		Set<String> picked = new LinkedHashSet<String>();
		if (boxes != null) {
			for (int i = 0; i < boxes.length; i++) if (boxes[i].isSelected()) picked.add(products[i]);
		} else if (answer != null) {
			for (String n : answer.split("[,\\s]+")) {
				if (n.isEmpty()) continue;
				if (!n.matches("[0-9]+") || Integer.parseInt(n) < 1 || Integer.parseInt(n) > products.length) {
					return refuse(msg("ProductSelectWizardPanel.badChoice", n));
				}
				picked.add(products[Integer.parseInt(n) - 1]);
			}
		} else if (installerAccess.isFullImageInstall() || (!installerAccess.isInstaller() && scripted == null && !installerAccess.isInteractiveInstall())) {
			// a full image has every product, an uninstall without script (-readUninstallScript "") removes every product
			picked.addAll(Arrays.asList(products));
		} else if (scripted != null) {
			InstallerProductProps tree = installerAccess.getInstallerProductProps();
			for (String p : scripted) {
				// the installer's own product is installed with the others, whether a script names it or not
				if (tree.productIsUninstallType(p)) continue;
				if (!Arrays.asList(products).contains(p)) return refuse(msg("ProductSelectWizardPanel.unknownProduct", p));
				picked.add(p);
			}
		}
		if (picked.isEmpty()) return refuse(msg("ProductSelectWizardPanel.noneSelected"));
		addDependencies(picked);
		InstallerProductProps ipp = installerAccess.getInstallerProductProps();
		for (String p : products) ipp.setProductIsEnabled(p, picked.contains(p));
		return true;
	}

	public boolean uninstallOkToContinue() {
		return installOkToContinue();
	}

	/** installing: the products the picked ones require, unless installed; uninstalling: the products that require a picked one */
	protected void addDependencies(Set<String> picked) {
		InstallerProductProps ipp = installerAccess.getInstallerProductProps();
		boolean install = installerAccess.isInstaller();
		for (boolean added = true; added; ) {
			added = false;
			for (String p : products) {
				if (install && picked.contains(p)) {
					for (String need : ipp.getDependProducts(products, p)) {
						if (!picked.contains(need) && !installed.contains(need) && picked.add(need)) {
							note(msg("ProductSelectWizardPanel.addedRequired", ipp.getProductDisplayName(p), ipp.getProductDisplayName(need)));
							added = true;
						}
					}
				} else if (!install && !picked.contains(p)) {
					List<String> needs = ipp.getDependProducts(picked.toArray(new String[0]), p);
					if (!needs.isEmpty() && picked.add(p)) {
						note(msg("ProductSelectWizardPanel.addedDependent", ipp.getProductDisplayName(p), ipp.getProductDisplayName(needs.get(0))));
						added = true;
					}
				}
			}
		}
	}

	private String[] chosen() {
		if (products == null) return null;
		List<String> list = new ArrayList<String>();
		for (String p : products) if (installerAccess.getInstallerProductProps().productIsEnabled(p)) list.add(p);
		return list.isEmpty() ? null : list.toArray(new String[0]);
	}

	/** numbers of the products picked by default: when installing those not installed yet, when uninstalling all */
	private String defaultChoice() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < products.length; i++) {
			if (scripted != null ? Arrays.asList(scripted).contains(products[i]) : !installerAccess.isInstaller() || !installed.contains(products[i])) {
				sb.append(sb.length() > 0 ? "," : "").append(i + 1);
			}
		}
		return sb.toString();
	}

	private String label(int i) {
		String name = installerAccess.getInstallerProductProps().getProductDisplayName(products[i]);
		return installerAccess.isInstaller() && installed.contains(products[i]) ? msg("ProductSelectWizardPanel.installed", name) : name;
	}

	private boolean refuse(String text) {
		if (installerAccess.isInteractiveInstall()) DistManGUIUtils.displayWarning(text);
		else DistManGUIUtils.displayError(text);
		return false;
	}

	private void note(String text) {
		ClientLog.println("PSWP> " + text);
		if (consoleInstall) System.out.println(text);
	}
}
