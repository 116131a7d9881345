package com.wm.app.repov4;

/**
 * Stands in for the Integration Server repository session. Changes made through its
 * directories hold until commit() and are undone by rollback() or logoff().
 */
public interface IRepository {

	IRepoDirectory logon(String url, ISecurityCredentials credentials) throws RepositoryException;

	IRepoDirectory getRootDirectory() throws RepositoryException;

	void commit() throws RepositoryException;

	void rollback() throws RepositoryException;

	void logoff() throws RepositoryException;
}
