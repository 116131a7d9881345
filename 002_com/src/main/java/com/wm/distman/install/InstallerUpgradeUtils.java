package com.wm.distman.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds out whether an installation was made for another platform than the one the
 * installer runs on (e.g. a 32 bit installation on a 64 bit machine): the platforms of
 * the components recorded in INSTALLDIR/install/products/*.prop.
 */
public class InstallerUpgradeUtils
{
    /** install variable that holds the platform an installation is upgraded from */
    public static final String UPGRADE_FROM_PLATFORM = "com/zallador/distman/install/upgradeFromPlatform";

    private static final Pattern COMPONENT = Pattern.compile("/([^/=]+-([A-Z0-9]+)-(?:Domestic|Export|Any))/");

    private InstallerAccess installerAccess;
    private String installDir;
    private String fromPlatform;

    /**
     * @param fromPlatform the platform of the installation, null to read it from its product files
     */
    public InstallerUpgradeUtils(InstallerAccess installerAccess, String installDir, String fromPlatform)
    {
        this.installerAccess = installerAccess;
        this.installDir = installDir;
        this.fromPlatform = fromPlatform;
    }

    /**
     * @return true if the installation's platform is not usable on this platform; the install
     *         variable UPGRADE_FROM_PLATFORM is then set to it
     */
    public boolean checkUpgrade()
    {
        String platform = DistManUtils.pkgString();
        if (fromPlatform == null)
            fromPlatform = installedPlatform(platform);
        if (fromPlatform == null || DistManUtils.pkgSupported(fromPlatform, platform)) {
            ClientLog.println(new String[] {"IUU> ", installDir, ": no platform upgrade to ", platform});
            return false;
        }
        ClientLog.notice("IUU> ", installDir, " was installed for ", fromPlatform, ", upgrade to ", platform);
        installerAccess.setInstallVar(UPGRADE_FROM_PLATFORM, fromPlatform);
        return true;
    }

    /** the first component platform in the product files that does not fit this platform, else null */
    private String installedPlatform(String platform)
    {
        File[] files = InstallerClientGlobals.getStandardDir(installDir, "products").listFiles();
        if (files == null)
            return null;
        for (int i = 0; i < files.length; i++) {
            if (!files[i].getName().endsWith(".prop"))
                continue;
            try (BufferedReader br = new BufferedReader(new FileReader(files[i]))) {
                for (String line; (line = br.readLine()) != null; ) {
                    Matcher m = COMPONENT.matcher(line);
                    if (m.find() && !DistManUtils.pkgSupported(m.group(2), platform))
                        return m.group(2);
                }
            } catch (IOException ioe) {
                ClientLog.warning("IUU> cannot read ", files[i].getAbsolutePath(), ": ", ioe.toString());
            }
        }
        return null;
    }
}
