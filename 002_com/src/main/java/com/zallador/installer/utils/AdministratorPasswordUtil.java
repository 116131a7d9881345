package com.zallador.installer.utils;

import com.zallador.installer.exception.ExecuteScriptException;
import com.zallador.installer.exception.InvalidPasswordException;
import com.zallador.installer.products.AdminPasswordProduct;
import com.zallador.installer.services.ProductInventoryFacade;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerError;

import java.util.Arrays;
import java.util.Set;
import java.util.function.Function;

/**
 * 
 * This class offers a method for validating the product administrator password, executing scripts on installation, password match. 
 *
 */
public class AdministratorPasswordUtil
{
    /**
     * Inclusive bounds: lengths 8 and 64 are accepted, 7 and 65 are rejected.
     */
    private static final int MINIMUM_PASSWORD_LENGTH = 8;
    private static final int MAXIMUM_PASSWORD_LENGTH = 64;
    /**
     * Maps a symbol code to the code the next symbol must have. Identity catches runs like "aaaa".
     */
    private static final Function<Integer, Integer> SAME_NUMBER_FUNCION = Function.identity();
    /**
     * Catches ascending runs like "abcd" or "1234". Descending runs like "4321" are not matched.
     */
    private static final Function<Integer, Integer> INCREASE_NUMBER_WITH_ONE_FUNCTION = x -> x + 1;
    
    /**
     * Validates the product administrator password (has between 8 and 64 characters and does not contain a sequence of
     * 4 identical or 4 incrementing consecutive characters).
     *
     * @param passwordSymbols - char[] the password symbols which should be validate
     * @throws InvalidPasswordException In case the password is invalid. 
     */
    public static void validatePassword(char[] passwordSymbols) throws InvalidPasswordException
    {
        final String errorMessage = "Supply a default product administrator password that has at least " + MINIMUM_PASSWORD_LENGTH
                + " alphabetic characters, special characters, or numbers, and does not contain three consecutive identical characters or numbers.";
        
        // Null or empty input, or a length outside 8..64, is rejected before any sequence checks.
        if (StringUtil.isNullOrEmpty(passwordSymbols) || !isValidPasswordLengh(passwordSymbols))
        {
            throw new InvalidPasswordException(errorMessage);
        }

        // Invalid for 4 equal and 4 incrementing consecutive symbols
        if (hasInvalidSequensesOfSymbols(passwordSymbols, SAME_NUMBER_FUNCION) || hasInvalidSequensesOfSymbols(passwordSymbols, INCREASE_NUMBER_WITH_ONE_FUNCTION))
        {
            throw new InvalidPasswordException(errorMessage);
        }
    }
    
    /**
     * For each 4 symbols (we market them as comp1, comp2, comp3, comp4) from passwordSymbols, checks if applier function is true 
     * for all of three pairs [comp1, comp2], [comp2, comp3], [comp3, comp4].
     * Example:
     * If passwordSymbols is "1234" and predicate is comp1 + 1 = comp2. The return value is true because
     * All of the 3 following pairs [1+1=2], [2+1=3] and [3+1=4] are true
     * 
     * @param passwordSymbols - input symbols which should be evaluated in hasInvalidSequencesOfSymbols
     * @param predicate - function reposnsable for conditon in the sequensis evaluation
     * @return True in case there are 4 consecutive symbols in passwordSymbols for which the predicate holds
     */
    public static boolean hasInvalidSequensesOfSymbols(char[] passwordSymbols, Function<Integer, Integer> predicate)
    {
        // Fewer than 4 symbols cannot form a run, so the result is false.
        if (StringUtil.isNullOrEmpty(passwordSymbols) || passwordSymbols.length < 4)
        {
            return false;
        }
        
        // The bound length - 3 keeps i + 3 in range. Windows overlap, so "xabcd" checks both
        // "xabc" and "abcd".
        for (int i = 0; i < passwordSymbols.length - 3; i++)
        {
            int comp1 = passwordSymbols[i];
            int comp2 = passwordSymbols[i +1];
            int comp3 = passwordSymbols[i +2];
            int comp4 = passwordSymbols[i +3];
            
            // pair [comp1, comp2] hold predicate and pair [comp2, comp3] hold predicate 
            // and pair [comp3, comp4] hold predicate
            if (predicate.apply(comp1) == comp2 && predicate.apply(comp2) == comp3 && predicate.apply(comp3) == comp4)
            {
                return true;
            }
        }
        
        return false;
    }
    
    public static boolean isValidPasswordLengh(char[] passwordSymbols)
    {
        if (passwordSymbols == null)
        {
            return false;
        }
        
        // Equal to the array length: one char per UTF-16 unit.
        int passwordLength = new String(passwordSymbols).length();
        return passwordLength >= MINIMUM_PASSWORD_LENGTH && passwordLength <= MAXIMUM_PASSWORD_LENGTH;
    }
    
    /**
     * Executes access administrator password scripts.
     * 
     * @param administratorPasswordProducts - products which have dependency on administrator password
     * @param encryptedAdminPassword - products' password
     * @param isChangeAdminPasswordAtFirstLogin - a flag.
     * @param encryptKey - encrypt key
     * @param installerAccess - installer access
     */
    public static void executeScripts(Set<AdminPasswordProduct> administratorPasswordProducts, String encryptedAdminPassword, 
            boolean isChangeAdminPasswordAtFirstLogin, String encryptKey, IInstallerAccess installerAccess)
    {
        execute(installerAccess, administratorPasswordProducts, encryptedAdminPassword, isChangeAdminPasswordAtFirstLogin, encryptKey);
    }

    
    /**
     * Executes access administrator password scripts according to canonical ids.
     * 
     * @param installerAccess - installer access
     * @param productCanonicalIds - products Coreponding canonical Ids
     * @param encryptedAdminPassword - encrypted admin password
     * @param isChangeAdminPasswordAtFirstLogin - a flag.
     * @param encryptKey - encrypt key
     */
    public static void executeScripts(IInstallerAccess installerAccess, Set<String> productCanonicalIds, 
            String encryptedAdminPassword, boolean isChangeAdminPasswordAtFirstLogin, String encryptKey)
    {
        ProductInventoryFacade productInventoryFacade = new ProductInventoryFacade(installerAccess);
        Set<AdminPasswordProduct> installerAdminPasswordProducts = productInventoryFacade.mapCanonicalIdsToAdminPasswordProducts(productCanonicalIds);
        
        executeScripts(installerAdminPasswordProducts, encryptedAdminPassword, isChangeAdminPasswordAtFirstLogin, encryptKey, installerAccess);
    }


	/**
	 * Checks whether the provided password symbols are matching.
	 * 
	 * @param first  - first array of password symbols
	 * @param second - second array of password symbols
	 * @return True if both arrays contains same characters in exactly the same order, false otherwise
	 */
	public static boolean isPasswordsMatch(char[] first, char[] second)
	{
		return Arrays.equals(first, second);
	}
	
	/**
	 * Checks whether the provided password are matching.
	 * 
	 * @param first  - first password
	 * @param second - second password
	 * @return True if both arrays contains same characters in exactly the same order, false otherwise
	 */
	public static boolean isPasswordsMatch(String first, String second)
	{
		// Null strings become null arrays. Arrays.equals treats two nulls as a match and null
		// against non-null as a mismatch.
		return isPasswordsMatch(first != null ? first.toCharArray() : null, second != null ? second.toCharArray() : null);
	}

	/**
	 * A script failure for one product is logged and registered as an installer error with code 0,
	 * and the remaining products still run.
	 */
	private static void execute(IInstallerAccess installerAccess, Set<AdminPasswordProduct> installerAdminPasswordProducts,
			String encryptedAdminPassword, boolean isChangeAdminPasswordAtFirstLogin, String encryptKey)
    {
        for (AdminPasswordProduct adminPasswordProduct : installerAdminPasswordProducts)
        {
            try
            {
                adminPasswordProduct.executeAdminPasswordScript(encryptedAdminPassword, isChangeAdminPasswordAtFirstLogin, encryptKey);
            }
            catch (ExecuteScriptException e)
            {
                String errorMsg =  "Cannot execute administrator password script for " + adminPasswordProduct.getCanonicalId() + e;
                DebugLog.debug(DebugLog.SEVERITY_ERROR, errorMsg);
                installerAccess.registerError( new InstallerError(
                        "Installer", 0, errorMsg));
            }
        }
    }
}
