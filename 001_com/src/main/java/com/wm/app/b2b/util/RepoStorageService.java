package com.wm.app.b2b.util;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepository;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.RepositoryNoEntryException;
import com.wm.util.RepositoryManager;

import java.io.IOException;
import java.util.Enumeration;

public class RepoStorageService {
	IRepository repoSession;
	private IRepoDirectory directory;
	private IRepoDirectory root;
	private String path;
	private boolean ownsSession;

	/**
	 * The other service's session is shared but not owned, so ownsSession stays false and close
	 * never logs it off.
	 */
	public RepoStorageService(RepoStorageService service, String path) throws RepositoryException {
		this.repoSession = service.repoSession;
		init(path);
	}

	public RepoStorageService(String path) throws RepositoryException {
		repoSession = RepositoryManager.getCurrent().getDefaultRepoLogon();
		ownsSession = true;
		init(path);
	}

	/**
	 * Opens or creates the directory SYSTEM/SERVER/dirName and commits.
	 * @param dirName
	 * @throws RepositoryException
	 */
	private void init(String dirName) throws RepositoryException {
		try {
			root = repoSession.getRootDirectory();
			// The name is placed under SYSTEM/SERVER/; for example "abc" becomes
			// "SYSTEM/SERVER/abc".
			path = "SYSTEM/SERVER/" + dirName;
			if (root.containsKey(path)) {
				directory = root.getDirectory(path);
			} else {
				directory = root.createDirectories(path);
			}
			// Only directory creation is committed here; put, add, delete and update stay
			// uncommitted until commit() is called.
			repoSession.commit();
		} catch (RepositoryException e) {
			// A rollback error is dropped so the original exception is the one rethrown.
			try {
				if (repoSession != null)
					repoSession.rollback();
			} catch (RepositoryException e1) {
			}
			throw e;
		}
	}
	/**
	 * Get the value for this key.  The operation is not transacted,
	 * so no need for a commit here.
	 * @param key
	 * @return the value retrieved from the repository
	 * @throws RepositoryException
	 */
	public synchronized Object get(String key) throws RepositoryException {
		return directory.get(key);
	}

	/**
	 * Associate this value with this key.  Tries an update first and inserts
	 * the value if the key does not exist yet.
	 * @param key
	 * @param value
	 * @throws RepositoryException
	 */
	public void put(String key, Object value) throws RepositoryException {
		try {
			// A new key costs one failed update before the insert.
			directory.update(key, value);
		} catch (RepositoryNoEntryException e) {
			// fine, this is normal for put if it doesn't exist.
			directory.insert(key,value);
		}
			
	}
	/**
	 * If not already there, add this value with key in the repository.  If the value
	 * is already there, it is not added
	 * @param key
	 * @param value
	 * @throws RepositoryException
	 */
	public boolean  add(String key, Object value) throws RepositoryException {
		if (directory.containsKey(key))
			return false;
		directory.insert(key,value);
		return true;
	}
	// notice no commit
	public void deleteDirectory() throws RepositoryException {
		root.delete(path);
	}
	/*
	 *  Remove this key from the repository.  Returns false if the key is not there.
	 */
	public boolean delete(String key) throws RepositoryException {
		if (directory.containsKey(key) == false)
			return false;
		directory.delete(key);
		return true;
	}
	/**
	 * Update the repositories value for this key.  Returns false
	 * if the entry is missing.
	 * @param key
	 * @param value
	 * @throws RepositoryException
	 */
	public boolean update(String key, Object value) throws RepositoryException {
		if (directory.containsKey(key) == false)
			return false;
		directory.update(key,value);
		return true;
	}
	
	public boolean containsKey(String key) throws RepositoryException {
		return directory.containsKey(key);
	}

	public Enumeration keys() throws RepositoryException {
		return directory.keys();
	}
	
	// low level repo operation.
	public void commit() throws RepositoryException {
		repoSession.commit();
	}
	public void rollback() throws RepositoryException {
		repoSession.rollback();
	}
	/**
	 * The flag is not read; rollback errors are always swallowed.
	 */
	public void rollback(boolean silent) {
		try {
			rollback();
		} catch (RepositoryException e) {
			; // don't care.
		}
	}
	public void close() {
		try {
			// An exception part-way through leaves the fields set, and the session is logged off
			// only if this instance opened it.
			if (root != null) {
				root.destroy();
			}
			if (directory != null) {
				directory.destroy();	
			}
			if (repoSession != null && ownsSession) {
				repoSession.logoff();
			}
			root = null;
			directory = null;
			repoSession =null;
		} catch (RepositoryException e) {
			// ignored
		}
	}
	@Override
	protected void finalize() throws IOException {
		// An unclosed instance releases its handles, and an owned session, when it is garbage
		// collected.
		close();
	}

}
