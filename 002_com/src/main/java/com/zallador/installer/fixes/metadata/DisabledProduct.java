/*
 * Describes one disabled product by its raw build string and product code, and splits the build
 * string once, at construction, into a product name and a version.
 */
package com.zallador.installer.fixes.metadata;

import com.zallador.installer.fixes.Version;

public class DisabledProduct {

    private String build;
    private String sagProductCode;
    private Version buildVersion;
    private String productName;

    public DisabledProduct()
    {
    }

    public DisabledProduct(String build, String sagProductCode)
    {
        this.build = build;
        this.sagProductCode = sagProductCode;
        parseBuild();
    }

    public String getBuild()
    {
        return build;
    }

    /**
     * Only stores the string; productName and buildVersion keep what the constructor parsed.
     */
    public void setBuild(String build)
    {
        this.build = build;
    }

    public String getSagProductCode()
    {
        return sagProductCode;
    }

    public void setSagProductCode(String sagProductCode)
    {
        this.sagProductCode = sagProductCode;
    }

    /**
     * Only the first two underscore-separated pieces are used: "abc_10.5" gives productName "abc"
     * and a Version of "10.5", "abc" alone leaves buildVersion null, and in "abc_1_2" the "2" is
     * ignored.
     */
    private void parseBuild(){
        if(build == null || build.isEmpty()){
            return;
        }
        String[] buildInfo = build.split("_");
        productName = buildInfo[0];
        if(buildInfo.length > 1){
            String version = buildInfo[1];
            buildVersion = new Version(version);
        }
    }

    public Version getBuildVersion()
    {
        return buildVersion;
    }

    public String getProductName()
    {
        return productName;
    }
}
