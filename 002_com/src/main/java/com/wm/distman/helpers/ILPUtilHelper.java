package com.wm.distman.helpers;

/**
 * Helper interface to Empower specific implementation of Language Pack installation
 * 
 */
public interface ILPUtilHelper {
	
	/**
	 * Identifies a list of package names that a specified Base Locale Pack (LP) product
	 * in packages from another product family. If provided with e.g. "IntegrationServerLP" and 
	 * a list of Product Ids e.g. 
	 * "AdministratorCoreLP", "AgileCore", "AgileFeatures", "IntegrationServer", "IntegrationServerLP"
	 * it will answer with "AdministratorCoreLP", "IntegrationServerLP"
	 * 
	 * @param packages a list of package names to check for LP packages
	 * @param baseLPProductId a base Language Pack product ID for which 
	 * other LP packs are required
	 * @return a list of other LP packages
	 */
	public String[] matchLP(String[] packages, String baseLPProductId);


}
