package com.wm.app.repov4;

/**
 * Stands in for the Integration Server repository server: hands out repository sessions.
 */
public interface IRepoServer {

	IRepository createSession() throws RepositoryException;
}
