package com.wm.app.repov4;

/**
 * Stands in for the Integration Server repository engine's exception: a repository call failed.
 */
public class RepositoryException extends Exception {
	private static final long serialVersionUID = 1L;

	public RepositoryException(String msg) {
		super(msg);
	}
}
