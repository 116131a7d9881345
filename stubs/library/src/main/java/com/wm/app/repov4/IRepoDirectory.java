package com.wm.app.repov4;

import java.util.Enumeration;

/**
 * Stands in for the Integration Server repository directory handle. Keys may be paths
 * ("a/b/c") below this directory.
 */
public interface IRepoDirectory {

	boolean containsKey(String key) throws RepositoryException;

	IRepoDirectory getDirectory(String path) throws RepositoryException;

	IRepoDirectory createDirectories(String path) throws RepositoryException;

	/** The value of the key, a directory handle for a directory, null if there is no entry. */
	Object get(String key) throws RepositoryException;

	void insert(String key, Object value) throws RepositoryException;

	void update(String key, Object value) throws RepositoryException;

	/** Deletes an entry, or a directory with everything below it. */
	void delete(String key) throws RepositoryException;

	/** The names of the entries and directories directly in this directory. */
	Enumeration keys() throws RepositoryException;

	void destroy() throws RepositoryException;
}
