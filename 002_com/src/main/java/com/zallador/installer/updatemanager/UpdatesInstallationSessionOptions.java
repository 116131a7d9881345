/*
 * Holds the option values for an updates installation session. The platform sets are copied on the
 * way in and out, so callers never share the stored sets. Proxy data can be read as stored, or
 * adjusted for a given repository descriptor.
 */
package com.zallador.installer.updatemanager;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class UpdatesInstallationSessionOptions {

    private boolean showAll;
    private FixProxyData proxyData;
    private Set<String> platforms = new HashSet<>();
    private Set<String> launcherPlatforms = new HashSet<>();
    private String updateManagerRepository;

    public Set<String> getPlatforms() {
        return new HashSet<>(this.platforms);
    }

    public void setPlatforms(Set<String> platforms) {
        // A null argument throws NullPointerException from the HashSet constructor;
        // setLauncherPlatforms checks the same case explicitly.
        this.platforms = new HashSet<>(platforms);
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public FixProxyData getProxyData() {
        return proxyData;
    }

    public FixProxyData getProxyData(FixRepoDesc desc) {
        // Only an EMPOWER descriptor whose type is not production gets a new copy, with HTTPS
        // turned into HTTP and other protocols kept. For example, HTTPS on host h, port 8080
        // becomes HTTP on h, 8080. All other cases return the stored object itself. desc is
        // dereferenced only when proxy data exists.
        if ((proxyData != null)
                && desc.getRepoType() == FixRepoDesc.FixRepoType.EMPOWER
                && !desc.getRepoType().isProduction()) {
            FixProxyData proxyDataNew = new FixProxyData();
            proxyDataNew.setHost(proxyData.getHost());
            proxyDataNew.setPort(proxyData.getPort());
            proxyDataNew.setProtocol("HTTPS".equals(proxyData.getProtocol()) ? "HTTP" : proxyData.getProtocol());
            proxyDataNew.setUserId(proxyData.getUserId());
            proxyDataNew.setPassword(proxyData.getPassword());
            proxyDataNew.setNonProxyHosts(proxyData.getNonProxyHosts());
            return proxyDataNew;
        } else {
            return proxyData;
        }
    }

    public void setProxyData(FixProxyData proxyData) {
        this.proxyData = proxyData;
    }

    public Set<String> getLauncherPlatforms() {
        return new HashSet<>(launcherPlatforms);
    }

    public void setLauncherPlatforms(Set<String> launcherPlatforms) {
        this.launcherPlatforms = new HashSet<>(Objects.requireNonNull(launcherPlatforms));
    }

    public String getUpdateManagerRepository() {
        return updateManagerRepository;
    }

    public void setUpdateManagerRepository(String updateManagerRepository) {
        this.updateManagerRepository = updateManagerRepository;
    }
}
