/*
 * Builds a JSON description of a set of products and the platform they target, and can write it to
 * a file. The constructor records the platform string, derives platformGroup from DistManUtils
 * checks, and copies the product set. getJSONcontent resets rootJson and products. createJSON then
 * fills envVariables with platform and platformGroup and products with one object per product, and
 * places both under rootJson. saveJSONInFile writes that string to jsonFile. envVariable is reused
 * across calls, and its two keys are overwritten each time.
 */
package com.zallador.installer.products;

import com.zallador.installer.updatemanager.ProductDtoInventoryFile;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductTreeGenerator {

    private static final String UNX_ANY = "UNX-ANY";
    private static final String LNX_ANY = "LNX-ANY";
    private String platform;
    /**
     * Filled once in the constructor; setPlatform does not recompute it.
     */
    private Set<String> platformGroup;
    private Set<ProductDtoInventoryFile> productDtos;
    /**
     * rootJson, envVariable and products are shared mutable state that createJSON rebuilds; the
     * getters return the live objects.
     */
    private JSONObject rootJson = new JSONObject();
    private JSONObject envVariable = new JSONObject();
    private JSONArray products = new JSONArray();
    private File jsonFile;

    public ProductTreeGenerator(String platform, Set<ProductDtoInventoryFile> productDtos) {
        this.platform = platform;
        initializePlatformGroup(this.platform);
        setProductDtos(productDtos);
    }

    public ProductTreeGenerator(String platform, Set<ProductDtoInventoryFile> productDtos, File jsonFile) {
        this(platform, productDtos);
        // Only this constructor sets jsonFile. With the other one, saveJSONInFile logs a message
        // and writes nothing.
        this.jsonFile = jsonFile;
    }

    /**
     * Gets the platform
     * 
     * @return platform
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Sets the platform
     * 
     * @param platform - platform
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Gets PlatformGroup
     *
     * @return Platform group
     */
    public Set<String> getPlatformGroup() {
        return Collections.unmodifiableSet(platformGroup);
    }

    /**
     * Gets product list
     * 
     * @return product dtos
     */
    public Set<ProductDtoInventoryFile> getProductDtos() {
        // A read-only view over the copy made in setProductDtos.
        return Collections.unmodifiableSet(productDtos);
    }

    /**
     * Sets product list
     * 
     * @param productDtos - list of products
     */
    public void setProductDtos(Set<ProductDtoInventoryFile> productDtos) {
        // Copies the given set, so later changes by the caller do not affect the output; a null
        // argument makes the HashSet constructor throw NullPointerException.
        this.productDtos = new HashSet<>(productDtos);
    }

    /**
     * Gets rootJson
     *
     * @return rootJson - root JSON object
     */
    public JSONObject getRootJson() {
        return rootJson;
    }

    /**
     * Sets rootJson
     */
    public void setRootJson(JSONObject rootJson) {
        this.rootJson = rootJson;
    }

    /**
     * Gets File
     *
     * @return File
     */
    public File getFile() {
        return jsonFile;
    }

    /**
     * Gets environment variables
     *
     * @return env variables
     */
    public JSONObject getEnvVariable() {
        return envVariable;
    }

    /**
     * Gets products
     *
     * @return products
     */
    public JSONArray getProducts() {
        return products;
    }

    /**
     * Creates JSON
     */
    protected void createJSON() {
        // products is cleared only in clearRootJson, not here, so calling createJSON twice without
        // clearing appends every product again.
        rootJson = new JSONObject();

        addEnvVariablesInJSON();
        addProductsInJSON();
        addAllObjectsIntoRootJson();
    }

    protected void addAllObjectsIntoRootJson() {
        rootJson.put("envVariables", envVariable);
        rootJson.put("products", products);
    }

    /**
     * Adds data into json according to format. Saves data into file. Output also
     * saved in log.
     *
     **/
    protected void saveJSONInFile() {
        DebugLog.debug("ProductTreeGenerator -> saveJSONInFile");

        if (jsonFile == null) {
            DebugLog.debug("JSON file path is null!");
            return;
        }
        // FileWriter creates or truncates the file and uses the platform default charset;
        // try-with-resources closes it even when writing fails.
        try (FileWriter fileWriter = new FileWriter(jsonFile);) {
            String jsonToString = getJSONcontent();
            fileWriter.write(jsonToString);
            DebugLog.debug("JSON file content:");
            DebugLog.debug(jsonToString);
            DebugLog.debug("ProductTreeGenerator <- saveJSONInFile");
        } catch (IOException e) {
            DebugLog.debug("Cannot save JSON data in the file " + jsonFile.getAbsolutePath() + " because " + e);
        }
    }

    /**
     * Create JSON and Adds data into json according to format. Returns data in
     * String format.
     *
     **/
    public String getJSONcontent() {
        // Clearing first is what keeps repeated calls from duplicating product entries.
        clearRootJson();
        createJSON();
        return rootJson.toString();
    }

    /**
     * Adds environment variables like platform, platform group into json.
     *
     **/
    protected void addEnvVariablesInJSON() {
        DebugLog.debug("ProductTreeGenerator -> addEnvVariablesInJSON");
        envVariable.put("platform", platform);
        // org.json stores the Set as a JSON array, for example ["UNX-ANY","LNX-ANY"] when an
        // isLinux check holds; HashSet order is not fixed.
        envVariable.put("platformGroup", platformGroup);
        DebugLog.debug("ProductTreeGenerator <- addEnvVariablesInJSON");
    }

    /**
     * Clears rootJSON and initializes
     *
     **/
    protected void clearRootJson() {
        rootJson = new JSONObject();
        products = new JSONArray();
    }

    /**
     * Adds products data into json.
     *
     **/
    private void addProductsInJSON() {
        DebugLog.debug("ProductTreeGenerator -> addProductsInJSON");

        // The HashSet iteration order decides the order of products in the array, so it may differ
        // between runs.
        for (ProductDtoInventoryFile product : productDtos) {
            JSONObject currentProduct = new JSONObject();

            // Each product becomes an object with the keys productId, version, displayName and
            // displayGroup.
            currentProduct.put("productId", product.getProductId());
            currentProduct.put("version", product.getVersion());
            currentProduct.put("displayName", product.getDisplayName());
            currentProduct.put("displayGroup", product.getDiplayGroup());
            products.put(currentProduct);
        }
        DebugLog.debug("ProductTreeGenerator <- addProductsInJSON");
    }

    /**
     * Adds platform group
     *
     **/
    private void initializePlatformGroup(String platform) {
        // This guards against a null set; the checks below only add, so any existing members are
        // kept.
        if (platformGroup == null) {
            platformGroup = new HashSet<>();
        }

        // The first true check wins. The Windows checks add WIN-ANY; the Solaris, HP-UX, AIX and
        // macOS checks add UNX-ANY; the Linux checks add both UNX-ANY and LNX-ANY. If none
        // matches, the group stays empty.
        if (DistManUtils.isWindows64()) {
            platformGroup.add("WIN-ANY");
        } else if (DistManUtils.isWindows()) {
            platformGroup.add("WIN-ANY");
        } else if (DistManUtils.isSolaris()) {
            platformGroup.add(UNX_ANY);
        } else if (DistManUtils.isSolarisAMD64()) {
            platformGroup.add(UNX_ANY);
        } else if (DistManUtils.isHPUX()) {
            platformGroup.add(UNX_ANY);
        } else if (DistManUtils.isHPUXIT()) { // HP UX IT
            platformGroup.add(UNX_ANY);
        } else if (DistManUtils.isAIX()) {
            platformGroup.add(UNX_ANY);
        } else if (DistManUtils.isLinux()) {
            platformGroup.add(UNX_ANY);
            platformGroup.add(LNX_ANY);
        } else if (DistManUtils.isLinuxAMD64()) {
            platformGroup.add(UNX_ANY);
            platformGroup.add(LNX_ANY);
        } else if (DistManUtils.isLinuxS390X()) {
            platformGroup.add(UNX_ANY);
            platformGroup.add(LNX_ANY);
        } else if (DistManUtils.isMacOSX()) {
            platformGroup.add(UNX_ANY);
        }
    }

}
