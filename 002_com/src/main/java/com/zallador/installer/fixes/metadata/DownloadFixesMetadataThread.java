/*
 * Fetches the fix-tree metadata for the updates repository and stores it in a temporary
 * content.jar file. A call first builds an inventory file and a temporary output file, and returns
 * an empty result if either can't be made. It then takes the session's repository, or resolves one
 * from the repository service, or falls back to a default name. The inventory JSON is posted to
 * the SumV2 getFixTree endpoint, and the response body is written to the temp file. That file is
 * then attached to the repository descriptor that is returned. The global SSL preference is forced
 * on during the request and restored afterwards.
 */
package com.zallador.installer.fixes.metadata;

import com.zallador.installer.updatemanager.FixRepoDesc;
import com.zallador.installer.updatemanager.FixRepoDescRemote;
import com.zallador.installer.updatemanager.FixRepoHost;
import com.zallador.installer.updatemanager.InventoryFileBuilder;
import com.zallador.installer.updatemanager.InventoryGenerator;
import com.zallador.installer.updatemanager.UpdatesInstallationSession;
import com.wm.distman.install.CommonConnect;
import com.wm.distman.install.DSConnect;
import com.wm.distman.install.DSConnectException;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerAccess;
import com.wm.distman.install.NetworkProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFixesMetadataThread implements Callable<Optional<FixRepoDesc>> {

    private static final String PANEL_NAME_LOG_PREFIX = "DFMT >> ";
    /**
     * The server URL is placed right before the path with no separator, so it must already end
     * with a slash.
     */
    private static final String REPOSITORY_SERVICE_SANDBOXES_URL = "%ssd-repository-service/v1/repositories/sandboxes/%s";
    private static final String CONTENT_JAR = "content.jar";

    private static final String UPDATES_METADATA_INVENTORY_FILE = "UpdatesMetadataInventoryFile";
    /**
     * The last value is the session's showAll flag, rendered as "true" or "false".
     */
    private static final String SUM_V2_API_URL = "%ssumv2/api/getFixTree?repo=%s&showAll=%s";

    private IInstallerAccess installerAccess;
    private DSConnect dsConnect;
    private UpdatesInstallationSession updatesInstallationSession;

    /**
     * The cast means any IInstallerAccess that is not an InstallerAccess fails here with a
     * ClassCastException.
     */
    public DownloadFixesMetadataThread(IInstallerAccess installerAccess) {
        this.installerAccess = installerAccess;
        this.dsConnect = ((InstallerAccess)installerAccess).getDSConnect();
        this.updatesInstallationSession = installerAccess.getUpdatesInstallationSession();
    }

    @Override
    public Optional<FixRepoDesc> call() throws Exception {
        return downloadContentJar();
    }

    private Optional<FixRepoDesc> downloadContentJar()
            throws IOException, DSConnectException {
        // The temp file is created even when the inventory builder returns empty; both must exist
        // before any network call is made.
        Optional<InventoryGenerator> inventoryGeneratorOptional = InventoryFileBuilder.newBuilder(installerAccess).create(UPDATES_METADATA_INVENTORY_FILE).noMoreParameters().build();

        Optional<File> contentFileOptional = createTempContentFile();

        if(!inventoryGeneratorOptional.isPresent() || !contentFileOptional.isPresent()) {
            return Optional.empty();
        }
        File inventoryFile = inventoryGeneratorOptional.get().getFile();
        logInfo(String.format("Updates metadata inventory file was created at the following location: %s", inventoryFile.getAbsolutePath()));

        // A repository resolved here is only used for this call; it is not written back into the
        // session.
        FixRepoDesc updatesRemoteRepository = updatesInstallationSession.getUpdatesRepository();
        if(updatesRemoteRepository == null) {
            updatesRemoteRepository = generateUpdatesRepository();
        }

        // SumV2 requests are always made over SSL; the previous preference is restored afterwards
        boolean isSSl = CommonConnect.getSSLPref();
        CommonConnect.setSSLPref(true);
        // The cast requires the session repository, if one is set, to be a FixRepoDescRemote.
        try (CommonConnect cc = prepareSumV2Connection(((FixRepoDescRemote) updatesRemoteRepository).getRepoName())) {
            // The whole inventory file is read into memory and sent as the request body, decoded
            // with the platform default charset.
            cc.doPOST(new String(Files.readAllBytes(inventoryFile.toPath())), "application/json");
            try (FileOutputStream fos = new FileOutputStream(contentFileOptional.get())) {
                DistManUtils.copyStreamToStream(cc.getInputStream(), fos);
            }

            // When the descriptor comes from the session, this changes the object that the session
            // shares.
            updatesRemoteRepository.setUpdatesMetadataFile(contentFileOptional.get());
            return Optional.of(updatesRemoteRepository);
        } finally {
            // Runs on both success and exception, so a failed request still restores the caller's
            // SSL setting.
            CommonConnect.setSSLPref(isSSl);
        }

    }


    private CommonConnect prepareSumV2Connection(String updatesRepositoryName) throws IOException {

        return new CommonConnect(generateSumV2APIURL(updatesRepositoryName), NetworkProxy.getActive());
    }

    /**
     * A null from createFile becomes an empty Optional, which makes downloadContentJar return
     * empty; an IOException is logged and then rethrown.
     */
    private Optional<File> createTempContentFile() throws IOException {
        Optional<File> contentFile = Optional.empty();
        try {
            contentFile = Optional.ofNullable(installerAccess.getTempFilesUtils().createFile(CONTENT_JAR));
        } catch (IOException e) {
            DebugLog.debug(DebugLog.SEVERITY_ERROR, PANEL_NAME_LOG_PREFIX
                    + "There was a problem while creating updates content.jar file!");
            throw e;
        }
        return contentFile;
    }

    private URL generateSumV2APIURL(String updatesRepositoryName) throws IOException {

        String uri = String.format(SUM_V2_API_URL, dsConnect.getAquariusServerURL(), updatesRepositoryName, String.valueOf(updatesInstallationSession.getUpdatesInstallationSessionOptions().isShowAll()));
        logInfo(String.format("Request repository information using the following URL: %s", uri));
        return URI.create(uri).toURL();
    }

    /**
     * Asks the repository service which repository the configured sandbox uses, and falls back to
     * "prodRepo" on a production server or "GA_Fix_Repo" otherwise; the fallback sets no disabled
     * products.
     */
    private FixRepoDescRemote generateUpdatesRepository() {
        String repositoryServiceAPIURL = String.format(REPOSITORY_SERVICE_SANDBOXES_URL, dsConnect.getAquariusServerURL(), dsConnect.getAquariusSandbox());
        logInfo(String.format("Request repository information using the following URL: %s", repositoryServiceAPIURL));

        Optional<FixRepoDescRemote> updatesRepositoryFromServices = generateUpdatesRepositoryFromServicesData(repositoryServiceAPIURL);
        String defaultRepo = dsConnect.isProductionServer() ? "prodRepo" : "GA_Fix_Repo";

        return  updatesRepositoryFromServices.isPresent() ? updatesRepositoryFromServices.get()
                : new FixRepoDescRemote(defaultRepo, new FixRepoHost(dsConnect.getAquariusServer(), defaultRepo, dsConnect.isProductionServer()),
                dsConnect.isSSL());
    }

    /**
     * Steps: fetch the body (null on any failure), unwrap data.updates, and read its "repository"
     * name. A missing or empty name, or malformed JSON, gives an empty result, which makes the
     * caller use the default repository.
     */
    private Optional<FixRepoDescRemote> generateUpdatesRepositoryFromServicesData(String repositoryServiceAPIURL) {
        final String jsonResponse = retrieveJSONResponse(repositoryServiceAPIURL);
        FixRepoDescRemote updatesRepository = null;
        try {
            Optional<JSONObject> response = readJSONResponse(jsonResponse);
            if(response.isPresent()){
                String fixRepositoryName = response.get().optString("repository");
                if(fixRepositoryName != null && !fixRepositoryName.isEmpty()) {
                    updatesRepository = new FixRepoDescRemote(fixRepositoryName, new FixRepoHost(dsConnect.getAquariusServer(), fixRepositoryName, dsConnect.isProductionServer()), dsConnect.isSSL());
                    Set<DisabledProduct> disabledProducts = new HashSet<>();
                   JSONArray jsonArray = response.get().optJSONArray("disabledProducts");
                   if(jsonArray != null){
                       // Each array item is cast to JSONObject, so an item of another type throws
                       // a ClassCastException, which the JSONException handler below does not
                       // catch.
                       jsonArray.forEach(item -> {
                           JSONObject obj = (JSONObject) item;
                           String build = obj.optString("build");
                           String sagProductCode = obj.optString("sagProductCode");
                           // An entry is kept only when both fields are non-empty; optString gives
                           // an empty string for a missing key, so such entries are skipped.
                           if(build != null && !build.isEmpty() && sagProductCode != null && !sagProductCode.isEmpty()){
                               disabledProducts.add(new DisabledProduct(build, sagProductCode));
                           }
                       });
                   }
                    updatesRepository.setDisabledProducts(disabledProducts);
                }
            } else {
                // Also reached when the body is empty or lacks a "data" or "updates" object.
                logInfo("There is no update metadata for sandbox!");
            }
        } catch (JSONException e) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "DFMT >> Cannot read JSON response properly while getting the fix repository name:");
            DebugLog.printStackTrace(DebugLog.SEVERITY_WARNING, e);
        }

        return Optional.ofNullable(updatesRepository);
    }

    /**
     * Returns the body only for status 200; any other status, or an IOException or
     * DSConnectException, is logged and returns null.
     */
    private String retrieveJSONResponse(String repositoryServiceAPIURL) {
        String jsonResponse = null;
        try (CommonConnect repositoryServiceConnection = new CommonConnect(
                repositoryServiceAPIURL, NetworkProxy.getActive())) {

            repositoryServiceConnection.doGET();
            int status = repositoryServiceConnection.getResponseCode();

            if (status == 200) {
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader((repositoryServiceConnection.getInputStream())));) {
                    // Lines are joined with the system line separator and no trailing one; the
                    // reader uses the platform default charset.
                    jsonResponse = br.lines().collect(Collectors.joining(System.lineSeparator()));
                }
            } else {
                DebugLog.debug(DebugLog.SEVERITY_WARNING, "DFMT >> There was a problem while loading updates content.jar file!" + " | "
                        + "Status code from request: " + status + " | Response message: "
                        + repositoryServiceConnection.getResponseMessage());
            }
        } catch (IOException | DSConnectException e) {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "DFMT >> There was a problem while loading updates content.jar file! " + e);
        }

        return jsonResponse;
    }

    /**
     * Expects a body shaped like {"data":{"updates":{...}}} and returns the inner updates object.
     * A null or empty string, a missing "data" object, or an "updates" value that is not an object
     * gives an empty result. Text that is not valid JSON throws a JSONException to the caller.
     */
    protected Optional<JSONObject> readJSONResponse(String jsonResponse) {
        logInfo(String.format("JSON response from repository service: %s", jsonResponse));
        if(jsonResponse == null || jsonResponse.isEmpty()){
            return Optional.empty();
        }
        JSONObject jo = new JSONObject(jsonResponse);
        JSONObject jsonResponseData = jo.optJSONObject("data");
        if(jsonResponseData == null){
            return Optional.empty();
        }
        return Optional.ofNullable(jsonResponseData.optJSONObject("updates"));
    }

    /**
     * Adds the "DFMT >> " prefix and logs at info severity.
     */
    private void logInfo(String message) {
        DebugLog.debug(DebugLog.SEVERITY_INFO, PANEL_NAME_LOG_PREFIX + message);
    }

}
