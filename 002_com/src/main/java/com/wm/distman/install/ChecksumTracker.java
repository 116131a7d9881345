package com.wm.distman.install;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the checksums the installer server reports for the jars and build modules
 * written into an install image (install.prop properties md5 and sha256).
 */
public class ChecksumTracker
{
    private IInstallerAccess installerAccess;
    private Map<String,String> checksums = new LinkedHashMap<String,String>();

    public ChecksumTracker(IInstallerAccess installerAccess)
    {
        this.installerAccess = installerAccess;
    }

    /** record the checksum of the canonical jar or build module name */
    public void addChecksum(String canonical)
    {
        InstallerProductProps ipp = installerAccess.getInstallerProductProps();
        String checksum = null;
        if (ipp != null) {
            checksum = ipp.getProp(canonical, "sha256");
            if (checksum == null || "null".equals(checksum))
                checksum = ipp.getProp(canonical, "md5");
        }
        ClientLog.println(new String[] {"CT> ", canonical, " checksum ", checksum});
        checksums.put(canonical, checksum);
    }
}
