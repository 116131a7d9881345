/*
 * Builds and writes the inventory JSON by extending ProductTreeGenerator. inventoryGenerate clears
 * the root object, fills it and saves it to the file passed in. The environment section gains the
 * Update Manager version and hostname, and each product DTO becomes an entry with productId,
 * version and displayName. The root then receives four sections.
 */
package com.zallador.installer.updatemanager;

import com.zallador.installer.products.ProductTreeGenerator;
import com.wm.distman.install.DebugLog;

import java.io.File;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Generates inventory file
 * 
 *
 */
public class InventoryGenerator extends ProductTreeGenerator {

	private String updateManagerVersion;
	private String machineName;

	/**
	 * Nothing in this class adds to these two arrays, so they are written as empty installedFixes
	 * and installedSupportPatches lists.
	 */
	private JSONArray installedFixes = new JSONArray();
	private JSONArray installedDiagnosers = new JSONArray();

	public InventoryGenerator(File inventoryFile, String platform, String updateManagerVersion,
			String machineName, Set<ProductDtoInventoryFile> productDtoInventoryFiles) {
		super(platform, productDtoInventoryFiles, inventoryFile);
		this.updateManagerVersion = updateManagerVersion;
		this.machineName = machineName;
	}

	public void inventoryGenerate() {
		clearRootJson();
		createJSON();
		saveJSONInFile();
	}

	@Override
	protected void addEnvVariablesInJSON() {
		DebugLog.debug("InventoryGenerator -> addEnvVariablesInJSON");

		// The base entries go in first, so these two puts come afterwards and replace any key of
		// the same name the base set.
		super.addEnvVariablesInJSON();

		this.getEnvVariable().put("UpdateManagerVersion", updateManagerVersion);
		this.getEnvVariable().put("Hostname", machineName);

		DebugLog.debug("InventoryGenerator <- addEnvVariablesInJSON");
	}

	private void addInstalledProductsInJSON() {
		DebugLog.debug("InventoryGenerator -> addInstalledProductsInJSON");

		// Adds one entry per DTO in the set handed to the constructor, in that set's iteration
		// order.
		for (ProductDtoInventoryFile product : this.getProductDtos()) {
			JSONObject installedProduct = new JSONObject();
			installedProduct.put("productId", product.getProductId());
			installedProduct.put("version", product.getVersion());
			installedProduct.put("displayName", product.getDisplayName());
			this.getProducts().put(installedProduct);
		}

		DebugLog.debug("InventoryGenerator <- addInstalledProductsInJSON");
	}

	@Override
	protected void createJSON() {
		DebugLog.debug("InventoryGenerator -> createJSON inventoryFile");
		addEnvVariablesInJSON();
		addInstalledProductsInJSON();
		addAllObjectsIntoRootJson();
		DebugLog.debug("InventoryGenerator <- createJSON inventoryFile");
	}

	@Override
	protected void addAllObjectsIntoRootJson() {
		this.getRootJson().put("envVariables", this.getEnvVariable());
		this.getRootJson().put("installedProducts", this.getProducts());
		this.getRootJson().put("installedFixes", installedFixes);
		this.getRootJson().put("installedSupportPatches", installedDiagnosers);
	}
}
