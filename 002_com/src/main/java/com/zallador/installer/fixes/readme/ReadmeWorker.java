/*
 * Fetches fix readmes into a local storage folder and serves them from there. saveReadmes maps
 * each selected fix to a name of the form id_version_readme.txt and fetches those names. It
 * extracts them from a local archive when the repository URL uses the file protocol, and otherwise
 * downloads them over HTTP(S), skipping files already cached. It then logs fixes whose readmes are
 * missing and copies each cached readme into the target folder. getFormattedReadme reads one
 * cached readme, so it only finds files an earlier save put in local storage. A wait cursor is
 * shown during downloads unless the install runs in console mode.
 */
package com.zallador.installer.fixes.readme;

import com.zallador.installer.fixes.IUMock;
import com.zallador.installer.fixes.IUMockBase;
import com.zallador.installer.utils.Util;
import com.zallador.installer.utils.ZipFileUtils;
import com.wm.distman.install.CommonConnect;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.NetworkProxy;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

public class ReadmeWorker
{

    /**
     * Repository location; its protocol picks archive extraction or download, and its path is the
     * base for readme URLs.
     */
    private URL p2URL;
    /**
     * Cache folder where readmes land before being copied to a target, and from which
     * getFormattedReadme reads.
     */
    private Path localStorage;

    public ReadmeWorker( URL p2URL, Path localStorage, IInstallerAccess installerAccess )
    {
        this.p2URL = p2URL;
        this.localStorage = localStorage;
        this.installerAccess = installerAccess;
    }

    public Path getLocalStorage()
    {
        return localStorage;
    }

    /**
     * Downloads the readmes for all selected fixes and puts them in targetDirectory.
     */
    public boolean saveReadmes( Set< IUMock > selectedFixes, Path targetDirectory ) throws Exception
    {
        // Both folders are created up front, so the copy and the later Files.list on local storage
        // do not fail on a missing directory.
        if ( Files.notExists( targetDirectory ) )
        {
            Files.createDirectories( targetDirectory );
        }
        if ( Files.notExists( localStorage ) )
        {
            Files.createDirectories( localStorage );
        }
        // A set, so two fixes with the same id and version are fetched and copied only once.
        Set< String > selectedReadmeNames = selectedFixes.stream()
            .map( f -> getReadmeUrlName( f.getId(), f.getVersion().getStringVersion() ) )
            .collect( Collectors.toSet() );
        boolean isDownloadSuccessfully = false;
        // Only the file protocol reads from a local archive; every other protocol goes through the
        // download path.
        if ( p2URL.getProtocol().equals( "file" ) )
        {
            isDownloadSuccessfully = copyReadmesFromImage( selectedReadmeNames, localStorage );
        }
        else
        {
            isDownloadSuccessfully = downloadRemoteReadmes( selectedReadmeNames, localStorage );
        }
        // A failed fetch is only logged here: it lists the fixes whose readme name is absent from
        // local storage, and the copy step below still runs for them.
        if(!isDownloadSuccessfully)
        {
            Set< String > allDownloadedReadmes = Files.list( localStorage )
                .map( p -> p.getFileName().toString() )
                .collect( Collectors.toSet() );
            String fixesForFailedReadmes = selectedFixes.stream()
                .filter( f -> ! allDownloadedReadmes.contains( getReadmeUrlName( f.getId(), f.getVersion().getStringVersion() ) ) )
                .map( IUMockBase::getIdAndVersion )
                .collect( Collectors.joining( "," ) );
            DebugLog.debug( DebugLog.SEVERITY_WARNING, "Readme files for following fixes are not downloaded: " + fixesForFailedReadmes );
        }
        // Returns true or throws, since the copy step reports missing readmes through an
        // IllegalStateException.
        return copyFromLocalStorageToTargetDirectory( selectedReadmeNames, targetDirectory );
    }

    /**
     * Logs and returns null when the readme was never cached; otherwise format reads the whole
     * file into memory and may throw IOException.
     */
    public IFormattedReadme getFormattedReadme( IUMock fix ) throws IOException
    {
        FormattedReadmeImpl formattedReadme = new FormattedReadmeImpl();
        String readmeName = getReadmeUrlName( fix.getId(), fix.getVersion().getStringVersion() );
        Path readmePathInLocalStorage = getReadmePathFromLocalStorage( readmeName );
        if ( Files.notExists( readmePathInLocalStorage ) )
        {
            String errorMsg = "Readme " + readmeName + " does not exists in " + localStorage.toString();
            DebugLog.debug( DebugLog.SEVERITY_ERROR, errorMsg );
            return null;
        }
        formattedReadme.setLocalFile( readmePathInLocalStorage.toFile() );
        formattedReadme.format();
        return formattedReadme;
    }

    private Path getReadmePathFromLocalStorage( String readmeName )
    {
        return Paths.get( localStorage.toString(), readmeName );
    }

    private boolean copyFromLocalStorageToTargetDirectory( Set< String > selectedReadmeNames, Path targetDirectory ) throws IOException
    {
        StringBuilder errorMessages = new StringBuilder();
        // Declared outside the loop so the catch block can name the path that failed.
        Path readmePathInLocalStorage = null;
        for ( String readme : selectedReadmeNames )
        {
            try
            {
                readmePathInLocalStorage = Paths.get( localStorage.toString(), readme );
                if ( Files.notExists( readmePathInLocalStorage ) )
                {
                    // Missing readmes are collected rather than stopping the loop, so all other
                    // readmes are still copied before the combined message is thrown.
                    errorMessages.append( readme + " does not exist or cannot be downloaded." ).append( System.lineSeparator() );
                    continue;
                }
                // REPLACE_EXISTING lets a repeated save overwrite readmes copied earlier.
                Files.copy( readmePathInLocalStorage, Paths.get( targetDirectory.toString(), readme ),
                    StandardCopyOption.REPLACE_EXISTING );
            }
            catch ( Exception e )
            {
                errorMessages.append( e.getMessage() ).append( System.lineSeparator() );
                DebugLog.debug( DebugLog.SEVERITY_ERROR,
                    "Cannot copy " + readmePathInLocalStorage.toAbsolutePath() + " from " + localStorage.toString() + " to " +
                        targetDirectory.toString() + ". Exception message: " + e.getMessage() +
                        ". Exception stacktrace " + Arrays.toString( e.getStackTrace() ) );
            }
        }
        // A single exception carries every missing or failed readme, one per line.
        if ( errorMessages.length() != 0 )
        {
            throw new IllegalStateException( errorMessages.toString() );
        }
        return true;
    }

    private boolean copyReadmesFromImage( Set< String > selectedReadmeNames, Path targetDirectory ) throws URISyntaxException
    {
        // Readmes are looked up under the readme/ folder of the archive at the repository URL, and
        // the parent of the given folder is passed as the extraction root.
        Set< String > readmeLocation = selectedReadmeNames.stream().map( name -> "readme/" + name ).collect( Collectors.toSet() );
        return ZipFileUtils.extractFilesFromZip( readmeLocation, Paths.get( p2URL.toURI() ), targetDirectory.getParent(), false );
    }

    private boolean downloadRemoteReadmes( Set< String > selectedReadmeNames, Path targetDirectory ) throws Exception
    {
        // putIfAbsent keeps the first URL per name; since the names come from a set, each name is
        // added once.
        Map< String, URL > allReadmeURLs = new HashMap< String, URL >();

        for ( String readmeName : selectedReadmeNames )
        {
            URL downloadURL = getReadmeRemoteURL( readmeName );
            allReadmeURLs.putIfAbsent( readmeName, downloadURL );
        }
        // The active proxy is fetched once and reused for every connection.
        NetworkProxy np = NetworkProxy.getActive();
        modifyCursor( true );
        boolean allIsDownloadedSuccessful = true;
        for ( Map.Entry< String, URL > readme : allReadmeURLs.entrySet() )
        {
            Path fileToCopyPath = Paths.get( targetDirectory.toString(), readme.getKey() );
            // Readmes already in the cache are not downloaded again, so an existing cached file is
            // kept as is.
            if ( Files.exists( fileToCopyPath ) )
            {
                continue;
            }
            try
            {
                CommonConnect cc = new CommonConnect( readme.getValue(), np );
                try ( InputStream is = cc.getInputStream() )
                {
                    Files.copy( is, fileToCopyPath, StandardCopyOption.REPLACE_EXISTING );
                }
            }
            catch ( Exception e )
            {
                DebugLog.debug( DebugLog.SEVERITY_ERROR, e.toString() + Arrays.toString( e.getStackTrace() ) );
                // A failure marks the overall result false, but the loop continues with the
                // remaining readmes, so the cursor reset below is still reached.
                allIsDownloadedSuccessful = false;
            }
        }

        modifyCursor( false );
        return allIsDownloadedSuccessful;
    }

    private void modifyCursor( boolean isWaitCursor )
    {
        // On the Swing event thread the cursor is changed directly; otherwise the change is queued
        // onto that thread. Console installs have no window and are skipped.
        synchronized ( this )
        {
            if ( !installerAccess.isConsoleInstall() ){
                if ( SwingUtilities.isEventDispatchThread() )
                {
                    Util.setCursor( installerAccess, isWaitCursor );
                }
                else
                {
                    Runnable r = () -> Util.setCursor( installerAccess, isWaitCursor );
                    EventQueue.invokeLater( r );
                }
            }
        }
    }

    private URL getReadmeRemoteURL( String readmeName ) throws Exception
    {
        // The trailing slash is removed so the joined path has a single separator, e.g. path
        // /repo/ and name a.txt give /repo/readme/a.txt.
        String existingSpec = p2URL.getFile();
        if ( existingSpec.endsWith( "/" ) )
        {
            existingSpec = existingSpec.substring( 0, existingSpec.length() - 1 );
        }
        URL readmeURL = null;
        // Any other protocol leaves the result null.
        if ( p2URL.getProtocol().equals( "http" ) || p2URL.getProtocol().equals( "https" ) )
        {
            readmeURL = new URL( p2URL, existingSpec + "/" + "readme/" + readmeName );
        }
        return readmeURL;
    }

    private String getReadmeUrlName( String fixId, String fixVersion )
    {
        // For example, id X and version 1.0 give X_1.0_readme.txt; the same name is used in the
        // archive, the remote folder and local storage.
        return fixId + "_" + fixVersion + "_" + "readme.txt";
    }

    /**
     * Installer services, used to detect console mode and to set the cursor.
     */
    private IInstallerAccess installerAccess;
}
