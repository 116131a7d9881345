package com.wm.app.repov4;

import java.util.Properties;

/**
 * Stands in for the Integration Server repository client: creates sessions on its server.
 */
public class RepoClient {
	private final IRepoServer server;

	public RepoClient(IRepoServer server, Properties prop) {
		this.server = server;
	}

	public IRepository create() throws RepositoryException {
		if (server == null) {
			throw new RepositoryException("No repository server");
		}
		return server.createSession();
	}
}
