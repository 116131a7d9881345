/*
 * Sets up the state for one updates installation. The constructor builds default options from the
 * command-line arguments and the active network proxy, then builds a remote repository descriptor
 * from those options and the given server. Callers can later replace the repository and record
 * whether the session has been initialized, which starts as false.
 */
package com.zallador.installer.updatemanager;

import com.wm.distman.install.CommandLineArgs;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.NetworkProxy;

public class UpdatesInstallationSession {

    private FixRepoDesc updatesRepository;
    private UpdatesInstallationSessionOptions updatesInstallationSessionOptions;
    private boolean isInitialized;

    public UpdatesInstallationSession(final String server, final CommandLineArgs cla) {
        // Options must be built first, since initDefaultRepository reads the repository name from
        // them; reversing these two lines would throw NullPointerException.
        updatesInstallationSessionOptions = initDefaultOptions(cla);
        updatesRepository = initDefaultRepository(server);
    }

    public void setUpdatesRepository(FixRepoDesc updatesRepository) {
        this.updatesRepository = updatesRepository;
    }

    public FixRepoDesc getUpdatesRepository() {
        return updatesRepository;
    }

    public UpdatesInstallationSessionOptions getUpdatesInstallationSessionOptions() {
        return updatesInstallationSessionOptions;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void setInitialized(boolean initialized) {
        isInitialized = initialized;
    }

    private UpdatesInstallationSessionOptions initDefaultOptions(final CommandLineArgs cla) {
        final UpdatesInstallationSessionOptions options = new UpdatesInstallationSessionOptions();

        options.setShowAll(cla.isShowAll());
        options.setUpdateManagerRepository(cla.getUpdateManagerRepository());
        final NetworkProxy proxy = NetworkProxy.getActive();
        // Proxy data is attached only for an active, non-direct proxy; otherwise the options keep
        // a null proxy.
        if (proxy != null && proxy.getType() != NetworkProxy.TYPE_DIRECT) {
            options.setProxyData(new FixProxyData(proxy));
        }

        return options;
    }

    private FixRepoDescRemote initDefaultRepository(final String server) {
        FixRepoDescRemote updatesRemoteRepository = null;
        final String updateManagerRepositoryParameter = updatesInstallationSessionOptions.getUpdateManagerRepository();
        // Both the repository parameter and the server are required, and if either is missing the
        // session starts with a null repository. The third FixRepoHost argument is true when the
        // server string contains sdc.
        if (updateManagerRepositoryParameter != null && server != null) {
            updatesRemoteRepository = new FixRepoDescRemote("RemoteRepo",
                    new FixRepoHost(server, updateManagerRepositoryParameter,
                            server.contains("sdc")), true);

            DebugLog.debug(DebugLog.SEVERITY_INFO, "UIS >> -updateManagerRepository parameter is passed.");
            DebugLog.debug(DebugLog.SEVERITY_INFO, "UIS >> Using " + updatesRemoteRepository + " repository for installing updates.");
        }

        return updatesRemoteRepository;
    }
}
