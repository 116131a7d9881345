/*
 * Converts installer product identifiers into ProductDtoInventoryFile records and compares sets of
 * products. Identifiers are canonical IDs whose component name is the text after the last '/'.
 * convertPassedStringProductsToProductDTOs first widens the given set with each remote language
 * pack that the installer's LP helper matches to it. It then maps every entry to a DTO holding the
 * component name, a version cut to three parts and the display name from InstallerProductProps.
 */
package com.zallador.installer.utils;

import com.zallador.installer.fixes.Requirement;
import com.zallador.installer.updatemanager.ProductDtoInventoryFile;
import com.wm.distman.helpers.ILPUtilHelper;
import com.wm.distman.helpers.ILPUtilHelperFactory;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerProductProps;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class ProductUtil {
    private static final String PRODUCT_PREFIX = "wMProduct";
    private static final String VERSION_STR = "Version";

    private ProductUtil() {}

    public static Set<ProductDtoInventoryFile> convertPassedStringProductsToProductDTOs(IInstallerAccess installerAccess, Set<String> productsToConvert) {
        Set<String> selectedProductsWithLPsForThem = getSelectedProductsWithTheirLPs(installerAccess, productsToConvert);
        
        InstallerProductProps ipp = installerAccess.getInstallerProductProps();
        return mapToProductDtoInventoryFile(selectedProductsWithLPsForThem, ipp);
    }

    /**
     * Strips the "wMProduct." prefix from the requirement name before comparing IDs, and compares
     * versions as exact strings against the lower bound of the requirement's range, so "10.5.0"
     * and "10.5" do not match.
     */
    public static boolean isProductsEqualByIdAndVersion(ProductDtoInventoryFile lp, Requirement req) {
        return lp.getProductId().equals(req.getName().replace(PRODUCT_PREFIX + ".", "")) &&
               lp.getVersion().equals(req.getMinVersionRange().getStringVersion());
    }

    public static Set<ProductDtoInventoryFile> mapToProductDtoInventoryFile(Set<String> products, InstallerProductProps ipp){
        return products.stream()
            .map(cpn -> new ProductDtoInventoryFile(cpn.substring(cpn.lastIndexOf('/') + 1),
                StringUtil.getMajorMinorMicroVersion(removeVersionStringIfExist(cpn, ipp.productVersionString(cpn, "Domestic"))),
                ipp.getProductDisplayName(cpn)))
            .collect(Collectors.toSet());
    }

    public static Map<String, String> convertCanonicalIdToMapWithComponentNameAndCanonicalId(Set<String> products) {
        // Collectors.toMap throws IllegalStateException when two canonical IDs share a component
        // name, for example a/x and b/x.
        return products.stream().collect(Collectors.toMap(ProductUtil::convertCannonicalIdToComponentName, p -> p));
    }

    public static Set<String> convertCollectionWithCannonicalIdsToComponentNames(Set<String> products) {
        return products.stream().map(ProductUtil::convertCannonicalIdToComponentName).collect(Collectors.toSet());
    }

    public static boolean isEqualsProducts(Set<String> firstCanonicalIds, Set<String> secondCanonicalIds) {
        Set<String> firstNodeNames = convertCollectionWithCannonicalIdsToComponentNames(firstCanonicalIds);
        Set<String> secondNodeNames = convertCollectionWithCannonicalIdsToComponentNames(secondCanonicalIds);
        // Compares by component name only, so a/x and b/x count as the same product; equal size
        // plus containsAll on these sets means the sets are equal.
        return firstNodeNames.size() == secondNodeNames.size() && firstNodeNames.containsAll(secondNodeNames);
    }

    private static String convertCannonicalIdToComponentName(String cannonicalId) {
        return cannonicalId.substring(cannonicalId.lastIndexOf("/") + 1);
    }

    private static Set<String> getSelectedProductsWithTheirLPs(IInstallerAccess installerAccess, Set<String> enabledProducts) {
        InstallerProductProps ipp = installerAccess.getInstallerProductProps();

        Set<String> allRemoteLPs = ipp.getRemoteProductsSet().stream()
            .filter(ipp::productIsLanguagePackType)
            .collect(Collectors.toSet());
        
        ILPUtilHelperFactory lpUtilHelperFactory = installerAccess.getLPUtilHelperFactory();
        ILPUtilHelper lpUtilHelper = lpUtilHelperFactory.createLPUtilHelper();
        Set<String> selectedProductsWithLPsForThem = new HashSet<>(enabledProducts);
        // Without a helper, the result is just a copy of the input with no language packs added.
        if (lpUtilHelper != null) {
            // The snapshot is taken before the loop, so language packs added below are never
            // themselves matched against later packs.
            String[] selectedProducts = selectedProductsWithLPsForThem.toArray(new String[selectedProductsWithLPsForThem.size()]);
            for (String currentRemoteLP : allRemoteLPs) {
                String[] matchedProducts = lpUtilHelper.matchLP(selectedProducts, currentRemoteLP);
                if (matchedProducts != null && matchedProducts.length > 0) {
                    selectedProductsWithLPsForThem.add(currentRemoteLP);
                }
            }
        }
        return selectedProductsWithLPsForThem;
    }

    private static String removeVersionStringIfExist(String product, String version){
        // Removes every occurrence of "Version" and trims the result; a string without it is
        // returned unchanged.
        if(version.contains(VERSION_STR)){
            String newVersion = version.replace(VERSION_STR, "").trim();
            DebugLog.debug(DebugLog.SEVERITY_INFO, "Modify version of product " + product + " from " + version + " to " + newVersion);
            return newVersion;
        }
        return version;
    }
}
