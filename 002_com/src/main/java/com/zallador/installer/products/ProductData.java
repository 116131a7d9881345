/*
 * Parses a JSON document of named steps into lists of flat string maps, and substitutes %name%
 * placeholders from the supplied properties as each value is read. The constructor walks every
 * top-level key. An array value yields one entry per element, an object value yields one entry,
 * and the resulting list is stored under that key in jsonAsMap. The accessors then look up the
 * fixed keys startMenu and passwordScript, and return empty lists or empty entries instead of
 * null.
 */
package com.zallador.installer.products;

import com.wm.distman.install.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductData {
    private static final String PASSWORD_SCRIPT = "passwordScript";
    private static final String START_MENU = "startMenu";

    /**
     * The match is lazy, so "%A%/%B%" yields two placeholders, %A% and %B%, rather than one span
     * from the first percent sign to the last.
     */
    private final Pattern pattern = Pattern.compile("%(.*?)%");
    /**
     * Holds one list per top-level JSON key. A key whose value is neither an array nor an object
     * still gets an empty list, so hasData reports it as present.
     */
    private final Map<String, List<ProductDataEntry>> jsonAsMap = new HashMap<>();

    public ProductData() {
        // Default constructor, no data
    }

    /**
     * Retrieve product data from JSON content, replacing %placeholders% with
     * the given properties.
     *
     * @param jsonData - input json content.
     * @param productProps - properties of product.
     */
    public ProductData(String jsonData, Properties productProps) {
        JSONObject json = new JSONObject(jsonData);

        for (String commandStep : json.keySet()) {
            List<ProductDataEntry> jsonEntries = new ArrayList<>();
            // The opt variants return null on a type mismatch instead of throwing, which lets the
            // two checks below pick the shape.
            JSONArray jsonArray = json.optJSONArray(commandStep);
            JSONObject jsonObject = json.optJSONObject(commandStep);

            if (jsonArray != null) {
                jsonEntries.addAll(parseJSONArray(jsonArray, productProps));
            } else if (jsonObject != null) {
                jsonEntries.addAll(parseJSONObject(jsonObject, productProps));
            }

            jsonAsMap.put(commandStep, jsonEntries);
        }
    }

    public ProductData(String jsonData) {
        this(jsonData, new Properties());
    }

    private List<ProductDataEntry> parseJSONArray(JSONArray jsonArray, Properties props) {
        List<ProductDataEntry> productDataEntityEntries = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            // getJSONObject throws a JSONException if an element is not an object, so arrays must
            // hold only objects.
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            productDataEntityEntries.addAll(parseJSONObject(jsonObject, props));
        }

        return productDataEntityEntries;
    }

    private List<ProductDataEntry> parseJSONObject(JSONObject jsonObject, Properties props) {
        return new ArrayList<>(generateProductDataEntityEntryList(jsonObject, props));
    }

    public boolean hasStartMenuData() {
        return hasData(START_MENU);
    }

    public List<ProductDataEntry> getStartMenuData() {
        return getDataOrDefault(START_MENU);
    }

    /**
     * Only the first entry is used. If there are none, an empty entry is returned whose getValue
     * yields "" for any key.
     */
    public ProductDataEntry getPasswordScriptData() {
        List<ProductDataEntry> list = getDataOrDefault(PASSWORD_SCRIPT);
        if (!list.isEmpty()) {
            return list.get(0);
        }
        return new ProductDataEntry();
    }

    /**
     * Returns true if there is data for dataKey
     *
     * @param dataKey - key to get value from
     * @return the key is present in the map
     */
    private boolean hasData(String dataKey) {
        return jsonAsMap.containsKey(dataKey);
    }

    /**
     * Returns list of ProductDataEntry
     *
     * @param dataKey - key to get value from
     * @return ProductData entry list
     */
    private List<ProductDataEntry> getDataOrDefault(String dataKey) {
        // The default list is new on each call and is never stored; logging happens only when
        // there is data.
        List<ProductDataEntry> dataEntries = jsonAsMap.getOrDefault(dataKey, new ArrayList<>());
        if (!dataEntries.isEmpty()) {
            DebugLog.debug(DebugLog.SEVERITY_DEBUG, String.format("PD >> Product data for '%s': %s", dataKey, dataEntries));
        }
        return dataEntries;
    }

    private List<ProductDataEntry> generateProductDataEntityEntryList(JSONObject jsonObject, Properties props) {
        List<ProductDataEntry> productDataEntityEntries = new ArrayList<>();
        if (jsonObject != null) {
            ProductDataEntry entry = new ProductDataEntry();
            for (String key : jsonObject.keySet()) {
                // Every value is stored as its string form, whatever its JSON type, so numbers and
                // nested objects become text.
                Object objectValue = jsonObject.opt(key);
                if (objectValue != null) {
                    String value = String.valueOf(objectValue);
                    value = replacePlaceholders(props, value);
                    entry.entrySet.put(key, value);
                }
            }
            // An empty object produces no entry, so {} under a key gives an empty list.
            if (!entry.entrySet.isEmpty()) {
                productDataEntityEntries.add(entry);
            }
        }
        return productDataEntityEntries;
    }

    private String replacePlaceholders(Properties props, String value) {
        Matcher matcher = pattern.matcher(value);
        // The matcher scans the original text, so substituted values are never rescanned for
        // further placeholders, and a placeholder with no matching property keeps its percent
        // signs. Example: "%HOME%/bin" with HOME=/opt becomes "/opt/bin".
        while (matcher.find()) {
            String match = matcher.group();
            if (match != null && props != null) {
                String prop = props.getProperty(match.replace("%", ""));
                if (prop != null) {
                    // String.replace swaps every occurrence, so a repeated %X% is fully resolved
                    // on its first match.
                    value = value.replace(match, prop);
                }
            }
        }
        return value;
    }

    /**
     * A flat key-to-string record; getValue returns "" rather than null for a missing key.
     */
    static class ProductDataEntry {
        Map<String, String> entrySet = new HashMap<>();

        ProductDataEntry() {
        }

        public ProductDataEntry(String key, String value) {
            entrySet.put(key, value);
        }

        @Override
        public String toString() {
            return "ProductDataEntityEntry" + entrySet;
        }

        public String getValue(String key) {
            return entrySet.getOrDefault(key, "");
        }
    }

    @Override
    public String toString() {
        // Calling the accessors here also writes their debug log lines when data is present.
        return "ProductData [jsonAsMap=" + jsonAsMap + ", getStartMenuData()=" + getStartMenuData()
                + ", getPasswordScriptData()=" + getPasswordScriptData() + "]";
    }

}
