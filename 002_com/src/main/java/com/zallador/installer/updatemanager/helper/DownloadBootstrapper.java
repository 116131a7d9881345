/*
 * Fetches the update-manager bootstrapper into a destination directory. For a local image it
 * extracts the file from the image. For a remote source it POSTs JSON to the server's bootstrapper
 * endpoint and gets back a relative URL and checksum, held in a BootstrapperInfo. The file is then
 * streamed to disk, checked against SHA-256 when a checksum is given, and either marked executable
 * (macOS) or unzipped. The constructor fixes the target file names from the host OS and the image
 * platform, and a second download runs when the image platform differs from the host's.
 */
package com.zallador.installer.updatemanager.helper;

import com.zallador.installer.updatemanager.FixRepoDesc;
import com.zallador.installer.updatemanager.FixRepoDescRemote;
import com.zallador.installer.utils.ZipFileUtils;
import com.wm.distman.install.CommandLineArgs;
import com.wm.distman.install.CommonConnect;
import com.wm.distman.install.DSConnectException;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.NetworkProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadBootstrapper
{
    FixRepoDesc source;
    String suiteRelease;
    String platform;
    /**
     * Set only by downloadBootstrapper, and only when the source is a FixRepoDescRemote.
     * BootstrapperInfo prepends it to the relative URL, so it must be set before any download URL
     * is built.
     */
    String server;
    private String bootstraperVersion;

    private static final String SUM_V2_BOOTSTRAPPER_URL = "%s/sumv2/api/core/bootstrapper/suite/latest";
    private static final String BOOTSTRAPPER_FILENAME = "bootstrapper.zip";
    private static final String BOOTSTRAPPER_FOR_IMAGE = "bootstrapperForImage.zip";
    private static final String BOOTSTRAPPER_MAC = "sum-setup.bin";
    private File destination;
    private long downloadSize;
    private File bootstrapperFile;
    private File bootstrapperFileForImage;
    private IInstallerAccess installerAccess;
    protected CommandLineArgs cla;
    private String imgPlatform;

    public DownloadBootstrapper(FixRepoDesc source, File destination, IInstallerAccess installerAccess)
    {
        this.installerAccess = installerAccess;
        this.cla = installerAccess.getCommandLineArgs();
        this.platform = DistManUtils.pkgString();
        this.suiteRelease = DistManUtils.getInstallerServerVersion();
        this.bootstraperVersion = installerAccess.getCommandLineArgs().getBootstraperVersion();
        this.imgPlatform = cla.getImagePlatform();
        // With no image platform on the command line the host platform is used, which makes
        // retrieveBootstrapper skip the second download.
        if (imgPlatform == null)
        {
            imgPlatform = platform;
        }

        this.destination = destination;
        this.source = source;
        // Runs last because it reads cla and imgPlatform, both assigned above.
        setBootstrapperFiles(destination);
    }

    /**
     * A local source is only extracted from the image. A remote source downloads the host-platform
     * bootstrapper and, when the image targets another platform, a second one into the image file.
     * The same progress consumer receives both downloads.
     */
    public void retrieveBootstrapper(Consumer<Long> progress) throws MalformedURLException, IOException, DSConnectException
    {
        if (source.isLocal())
        {
            getBootstrapperAndExtractIt();
        }
        else
        {
            downloadBootstrapper(progress, platform, bootstrapperFile);
            if (imgPlatform != null && !imgPlatform.equals(platform))
            {
                downloadBootstrapperForImageOnDiffOS(progress);
            }
        }
    }

    private void downloadBootstrapperForImageOnDiffOS(Consumer<Long> progress) throws IOException, DSConnectException
    {
        downloadBootstrapper(progress, imgPlatform, bootstrapperFileForImage);
    }

    /**
     * The file taken is chosen by the host OS, not by imgPlatform. Throws IllegalStateException
     * for a source that is not local.
     */
    public void getBootstrapperAndExtractIt() throws IOException
    {
        if (!source.isLocal())
        {
            throw new IllegalStateException("Provided location " + source + " is not an image");
        }

        File image = source.getLocation();
        if (DistManUtils.isMacOSX())
        {
            ZipFileUtils.extractFileFromImage(destination, image, BOOTSTRAPPER_MAC);
            File sumSetUpBin = new File(destination, "sum-setup.bin");
            sumSetUpBin.setExecutable(true);
        }
        else
        {
            File bootstrapperToextract = new File(destination, BOOTSTRAPPER_FILENAME);
            // Falls back to the image-specific archive when the image has no bootstrapper.zip;
            // whichever archive was extracted is then unzipped in place.
            if (!ZipFileUtils.extractFileFromImage(destination, image, BOOTSTRAPPER_FILENAME))
            {
                bootstrapperToextract = new File(destination, BOOTSTRAPPER_FOR_IMAGE);
                ZipFileUtils.extractFileFromImage(destination, image, BOOTSTRAPPER_FOR_IMAGE);
            }
            ZipFileUtils.extractFile(bootstrapperToextract.toPath());
        }
    }

    /**
     * Requires a non-local source and throws IllegalStateException otherwise. SSL is forced on for
     * the metadata request and the download, and the earlier preference is restored once the
     * download block ends. Failures while fetching metadata are logged and rethrown.
     */
    public void downloadBootstrapper(Consumer<Long> progress, String platform, File outputFile) throws IOException, DSConnectException
    {
        DebugLog.debug(DebugLog.SEVERITY_INFO, "DB>> downloadBoostrapper BEGIN");

        if (source.isLocal())
        {
            throw new IllegalStateException("Location " + source + " is local");
        }
        
        if (source instanceof FixRepoDescRemote)
        {
        	server = ((FixRepoDescRemote)source).getServerUrl(); 
        }

        boolean isSSL = CommonConnect.getSSLPref();
        CommonConnect.setSSLPref(true);

        BootstrapperInfo bootstrapperData = null;
        try 
        {
            bootstrapperData = getBootstrapperData(platform);
        } 
        catch (IOException | DSConnectException e) 
        {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "Cannot get bootstraper data from sumv2 server and bootstraper downloading and fix installation will fail. " + e);
            throw e;
        }
        
        try (CommonConnect cc  = new CommonConnect(bootstrapperData.getDownloadURL(), NetworkProxy.getActive());
            FileOutputStream fos = new FileOutputStream(outputFile))
        {
            DebugLog.debug(DebugLog.SEVERITY_INFO, "DB>> Downloading " + cc.getURL() + " to "
                    + outputFile.getAbsolutePath());
            // Streams the response body into outputFile, reporting to progress as it copies.
            DistManUtils.copyStreamToStream(cc.getInputStream(), fos, progress);
        }
        finally
        {
            CommonConnect.setSSLPref(isSSL);
        }
        
        //verify the checksum
        if (!bootstrapperData.getSha256().equals(""))
        {
            // An empty checksum, as returned by the macOS fallback in parseResponse, skips this
            // check.
            DistManUtils.verifySha256(outputFile, bootstrapperData.getSha256());
        }

        // The platform argument, not the host OS, decides whether the file is a runnable binary or
        // a zip to unpack.
        if (DistManUtils.isMacOSX(platform))
        {
            outputFile.setExecutable(true);
        }
        else
        {
            //unzip the zipped bootstrapper
            ZipFileUtils.extractFile(outputFile.toPath());
        }
        DebugLog.debug(DebugLog.SEVERITY_INFO, "DB>> downloadBootstrapper END");
    }

    public File getBootstrapperForImage()
    {
        return bootstrapperFileForImage;
    }

    /**
     * The host file is sum-setup.bin on macOS and bootstrapper.zip elsewhere. The image file is
     * set only for image-writer installs, named after imgPlatform; otherwise it stays null.
     */
    public void setBootstrapperFiles(File bootstrapperDirectory)
    {
        if (!DistManUtils.isMacOSX())
        {
            this.bootstrapperFile = new File(bootstrapperDirectory, BOOTSTRAPPER_FILENAME);
        }
        else
        {
            this.bootstrapperFile = new File(bootstrapperDirectory, BOOTSTRAPPER_MAC);
        }

        if (cla.isImageWriterInstall())
        {
            this.bootstrapperFileForImage = new File(bootstrapperDirectory, BOOTSTRAPPER_FOR_IMAGE);
            if(DistManUtils.isMacOSX(imgPlatform))
            {
                this.bootstrapperFileForImage = new File(bootstrapperDirectory, BOOTSTRAPPER_MAC);
            }
        }
    }

    public long getDownloadSize()
    {
        return downloadSize;
    }

    /**
     * POSTs the JSON from generateRequest to the endpoint on server. It reads the whole reply as
     * one string with line breaks dropped and hands it to parseResponse.
     */
    BootstrapperInfo getBootstrapperData(String platform) throws IOException, DSConnectException
    {
        try (CommonConnect cc  = new CommonConnect(String.format(SUM_V2_BOOTSTRAPPER_URL, server, platform), NetworkProxy.getActive());)
        {
            cc.doPOST(generateRequest(platform), "application/json");
            DebugLog.debug(DebugLog.SEVERITY_INFO, "DB>> Fetch bootstrapper data from " + cc.getURL());
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(cc.getInputStream())))
            {
                String response = reader.lines().collect(Collectors.joining());
                return parseResponse(response, platform);
            }
        }
    }

    /**
     * macOS platforms prefer the Bootstrapper object; all others take url and checksum from
     * Vanilla. A missing key or malformed text raises JSONException, which is logged with the full
     * response and rethrown.
     */
    BootstrapperInfo parseResponse(String response, String platform)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(response);
            if (DistManUtils.isMacOSX(platform))
            {
                JSONObject root = jsonObject.optJSONObject("Bootstrapper");

                if (root != null)
                {
                    return new BootstrapperInfo(root.getString("url"), root.getString("checksum"));
                }

                DebugLog.debug(DebugLog.SEVERITY_ERROR, "Bootstrapper object couldn't be parsed from response!");
                // replaceAll works on regexes over the whole URL: every Vanilla is removed and
                // every zip becomes bin, so a path ending /x/Vanilla.zip ends /x/.bin.
                root = jsonObject.getJSONObject("Vanilla");
                // Derive the mac binary url from the vanilla zip url; no checksum is available for it
                String url = root.getString("url").replaceAll("Vanilla", "").replaceAll("zip", "bin");
                return new BootstrapperInfo(url, "");
            }
            else
            {
                JSONObject root = jsonObject.getJSONObject("Vanilla");
                return new BootstrapperInfo(root.getString("url"), root.getString("checksum"));
            }
        }
        catch (JSONException je)
        {
            DebugLog.debug(DebugLog.SEVERITY_ERROR, "Unable to parse response " + response);
            throw je;
        }
    }
    String generateRequest()
    {
        return generateRequest(this.platform);
    }

    /**
     * The body carries the target platform, the installer server version as version-suite, and the
     * bootstrapper build from the command line.
     */
    String generateRequest(String platform)
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("platform", platform);
        jsonObject.put("version-suite", suiteRelease);
        jsonObject.put("bootstrapperBuild", bootstraperVersion);
        return jsonObject.toString();
    }

    public File getBootstrapper()
    {
        return bootstrapperFile;
    }

    String getErrorMessage(String msgKey, String arg1, String arg2)
    {
        return DistManUtils.msg(installerAccess.getResourceBundle(), msgKey,
                arg1, arg2);
    }

    /**
     * An inner class, so getDownloadURL reads the outer server field at call time. The URL is
     * plain concatenation, so any separator must come from the relative part.
     */
    class BootstrapperInfo {

        private String relativeUrl;
        private String sha256;

        public BootstrapperInfo(String relativeUrl, String sha256) {
            this.relativeUrl = relativeUrl;
            this.sha256 = sha256;
        }

        public String getDownloadURL() {
            return server + relativeUrl;
        }

        public String getSha256() {
            return sha256;
        }

    }
}
