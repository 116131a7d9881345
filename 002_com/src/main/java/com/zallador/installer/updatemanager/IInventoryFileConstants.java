/*
 * Keys and names for the inventory JSON. Several values, such as envVariables, installedProducts,
 * installedFixes, UpdateManagerVersion and Hostname, equal the literal keys InventoryGenerator
 * writes, so changing one here does not change the generated file.
 */
package com.zallador.installer.updatemanager;

public interface IInventoryFileConstants {

	String FIX_ID = "id";
	String LICENSE = "license";

	String PLATFORM_GROUP = "platformGroup";
	String PLATFORM_JSON = "platform";
	String UPDATE_MANAGER_VERSION = "UpdateManagerVersion";

	String HOST_NAME = "Hostname";
	String DISPLAY_NAME = "displayName";
	String DISPLAY_GROUP = "displayGroup";
	String VERSION = "version";
	String PRODUCT_ID = "productId";
	String ENV_VARIABLES = "envVariables";
	String INSTALLED_PRODUCTS = "installedProducts";
	String PRODUCTS = "products";
	String INSTALLED_SUPPORT_PATCHES = "installedSupportPatches";
	String INSTALLED_FIXES = "installedFixes";

	String INVENTORY_OPTION = "C";

	String INVENTORY_FILE_FOLDER = "inventory";
}
