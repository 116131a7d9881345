package com.wm.app.repov4;

/**
 * Stands in for the Integration Server repository engine's exception: the key names no entry.
 */
public class RepositoryNoEntryException extends RepositoryException {
	private static final long serialVersionUID = 1L;

	public RepositoryNoEntryException(String key) {
		super("No repository entry " + key);
	}
}
