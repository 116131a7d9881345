/*
 * Describes a fix repository on an update server. It builds its id URI from the server and repo
 * name, and a second URI for the GA fix repo that serves as full metadata. Both are rebuilt
 * whenever the SSL flag changes.
 */
package com.zallador.installer.updatemanager;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

public class FixRepoDescRemote extends FixRepoDesc {

	private String serverName;
	private String repoName;
	private boolean sslEnabled;
	private File location;
	private URI uri;
	private URI fullMetadaUri;
	private boolean isProduction;

	/**
	 * The first calculations run while sslEnabled is still false; setSslEnabled then rebuilds both
	 * URIs with the real flag, so the scheme follows the constructor argument.
	 */
	public FixRepoDescRemote(String displayName, FixRepoHost fixRepoHost, boolean sslEnabled) {
		this.displayName = displayName;
		this.serverName = fixRepoHost.getServer();
		this.repoName = fixRepoHost.getRepo();
		calculateBaseURI();
		calculateGAFixRepo();
		isProduction = fixRepoHost.isProduction();
		setSslEnabled(sslEnabled);
	}

	@Override
	public File getLocation() {
		return location;
	}

	/**
	 * Read from the scheme of the current URI, not from the stored flag.
	 */
	@Override
	public boolean isSslEnabled() {
		return "https".equalsIgnoreCase(uri.getScheme());
	}

	public void setSslEnabled(boolean sslEnabled) {
		this.sslEnabled = sslEnabled;
		calculateBaseURI();
		calculateGAFixRepo();
	}

	public String getServerName() {
		return serverName;
	}

	/**
	 * Keeps only the scheme and host, dropping any port and path.
	 */
	public String getServerUrl() {
		return uri.getScheme() + "://" + uri.getHost();
	}

	public String getRepoName() {
		return repoName;
	}

	private void calculateBaseURI() {
		uri = getServerURI(serverName, repoName, sslEnabled);
		super.uri = uri;
	}

	private void calculateGAFixRepo() {
		fullMetadaUri = getServerURI(serverName, FixRepoHost.GA_FIX_REPO_STR, sslEnabled);
	}

	private URI getServerURI(String server, String repoName, boolean enableSSL) {
		URI result = null;
		StringBuilder uriString = new StringBuilder(30);

		uriString = enableSSL ? uriString.append("https://") : uriString.append("http://");
		uriString.append(server).append("/");
		uriString.append("updates").append("/");
		uriString.append(repoName).append("/");

		try {
			result = new URI(uriString.toString());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public URI getId() {
		return uri;
	}

	@Override
	public URI getFullMetadataID() {
		return fullMetadaUri;
	}

	@Override
	public FixRepoType getRepoType() {
		FixRepoType repoType = FixRepoType.EMPOWER;
		repoType.isProduction = isProduction;
		return repoType;
	}

	public boolean isProductionServer() {
		return isProduction;
	}
}
