package com.wm.app.repov4;

/**
 * Stands in for the Integration Server repository engine's hook that opens the data store
 * of a standalone server: init() opens it, getStoreImpl() returns the store engine.
 */
public interface IRepoDataInit {

	Object init() throws RepositoryException;

	Object getStoreImpl() throws RepositoryException;
}
