package com.wm.app.repov4;

import com.wm.app.repov4.server.RepoServerBase;

import java.util.Properties;

/**
 * Stands in for the Integration Server repository server factory.
 */
public class RepoServerFactory {

	public static IRepoServer createStdAloneServer(IRepoDataInit init, Properties prop) throws RepositoryException {
		return new RepoServerBase(init, prop);
	}
}
