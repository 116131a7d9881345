/*
 * Holds a server name, a repository name and a production flag, which FixRepoDescRemote reads. The
 * constants name repositories, and GA_FIX_REPO_STR builds the full metadata URIs.
 */
package com.zallador.installer.updatemanager;

public class FixRepoHost {

	public static final String QAREPO_NAME = "QARepo";
	public static final String DEVREPO_NAME = "devRepo";
	public static final String PROD_REPO_STR = "prodRepo";
	public static final String GA_FIX_REPO_STR = "GA_Fix_Repo";

	private String server;
	private String repo;
	private boolean production;

	/**
	 * Production defaults to false here.
	 */
	public FixRepoHost(String server, String repo) {
		this.server = server;
		this.repo = repo;
		production = false;
	}

	public FixRepoHost(String server, String repo, boolean production) {
		this.server = server;
		this.repo = repo;
		this.production = production;
	}

	public String getServer() {
		return server;
	}

	public String getRepo() {
		return repo;
	}

	public boolean isProduction() {
		return production;
	}
}
