// Stand-in for the Integration Server standalone repository server, over an in-memory FSData store.
package com.wm.app.repov4.server;

import com.wm.app.repov4.IRepoDataInit;
import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepoServer;
import com.wm.app.repov4.IRepository;
import com.wm.app.repov4.ISecurityCredentials;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.RepositoryNoEntryException;
import com.wm.driver.data.fs.FSData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.SortedMap;

/**
 * Stands in for the Integration Server standalone repository server. It serves sessions over the
 * entry table of the store its IRepoDataInit opens (an FSData): a directory is an entry marked as
 * one, and the entries below it have its path as prefix. A session writes changes at once and
 * records them, so that rollback (and logoff) undoes what was not committed.
 */
public class RepoServerBase implements IRepoServer {
	static final Object DIR = new Object();
	static final Object ABSENT = new Object();

	private final FSData store;
	private boolean down;

	public RepoServerBase(IRepoDataInit init, Properties prop) throws RepositoryException {
		init.init();
		store = (FSData) init.getStoreImpl();
	}

	public IRepository createSession() throws RepositoryException {
		entries();
		return new Session();
	}

	public void shutdown() {
		down = true;
	}

	SortedMap<String, Object> entries() throws RepositoryException {
		SortedMap<String, Object> m = store == null ? null : store.getEntries();
		if (m == null || down) {
			throw new RepositoryException("The repository is closed");
		}
		return m;
	}

	class Session implements IRepository {
		private final List<Object[]> undo = new ArrayList<Object[]>();
		private boolean open = true;

		public IRepoDirectory logon(String url, ISecurityCredentials credentials) throws RepositoryException {
			if (url != null && !url.equals("local")) {
				throw new RepositoryException("Unknown repository " + url);
			}
			return getRootDirectory();
		}

		public IRepoDirectory getRootDirectory() throws RepositoryException {
			check();
			return new Directory(this, "");
		}

		public void commit() throws RepositoryException {
			check();
			undo.clear();
		}

		public void rollback() throws RepositoryException {
			check();
			SortedMap<String, Object> m = entries();
			synchronized (m) {
				for (int i = undo.size() - 1; i >= 0; i--) {
					Object[] u = undo.get(i);
					if (u[1] == ABSENT) {
						m.remove(u[0]);
					} else {
						m.put((String) u[0], u[1]);
					}
				}
			}
			undo.clear();
		}

		public void logoff() throws RepositoryException {
			rollback();
			open = false;
		}

		void check() throws RepositoryException {
			if (!open) {
				throw new RepositoryException("The repository session is logged off");
			}
		}

		void set(SortedMap<String, Object> m, String path, Object value) {
			undo.add(new Object[] { path, m.containsKey(path) ? m.get(path) : ABSENT });
			if (value == ABSENT) {
				m.remove(path);
			} else {
				m.put(path, value);
			}
		}
	}

	class Directory implements IRepoDirectory {
		private final Session session;
		private final String path;
		private boolean valid = true;

		Directory(Session session, String path) {
			this.session = session;
			this.path = path;
		}

		String full(String key) {
			return path.length() == 0 ? key : path + "/" + key;
		}

		SortedMap<String, Object> map() throws RepositoryException {
			if (!valid) {
				throw new RepositoryException("The directory handle " + path + " is destroyed");
			}
			session.check();
			return entries();
		}

		public boolean containsKey(String key) throws RepositoryException {
			SortedMap<String, Object> m = map();
			synchronized (m) {
				return m.containsKey(full(key));
			}
		}

		public IRepoDirectory getDirectory(String p) throws RepositoryException {
			SortedMap<String, Object> m = map();
			String f = full(p);
			synchronized (m) {
				if (!m.containsKey(f)) {
					throw new RepositoryNoEntryException(f);
				}
				if (m.get(f) != DIR) {
					throw new RepositoryException(f + " is not a directory");
				}
			}
			return new Directory(session, f);
		}

		public IRepoDirectory createDirectories(String p) throws RepositoryException {
			SortedMap<String, Object> m = map();
			String f = full(p);
			synchronized (m) {
				for (int i = f.indexOf('/');; i = f.indexOf('/', i + 1)) {
					String d = i < 0 ? f : f.substring(0, i);
					if (!m.containsKey(d)) {
						session.set(m, d, DIR);
					} else if (m.get(d) != DIR) {
						throw new RepositoryException(d + " is not a directory");
					}
					if (i < 0) {
						break;
					}
				}
			}
			return new Directory(session, f);
		}

		public Object get(String key) throws RepositoryException {
			SortedMap<String, Object> m = map();
			Object v;
			synchronized (m) {
				v = m.get(full(key));
			}
			return v == DIR ? new Directory(session, full(key)) : v;
		}

		public void insert(String key, Object value) throws RepositoryException {
			SortedMap<String, Object> m = map();
			String f = full(key);
			synchronized (m) {
				if (m.containsKey(f)) {
					throw new RepositoryException("The repository entry " + f + " exists");
				}
				int i = f.lastIndexOf('/');
				if (i >= 0 && m.get(f.substring(0, i)) != DIR) {
					throw new RepositoryNoEntryException(f.substring(0, i));
				}
				session.set(m, f, value);
			}
		}

		public void update(String key, Object value) throws RepositoryException {
			SortedMap<String, Object> m = map();
			String f = full(key);
			synchronized (m) {
				if (!m.containsKey(f)) {
					throw new RepositoryNoEntryException(f);
				}
				if (m.get(f) == DIR) {
					throw new RepositoryException(f + " is a directory");
				}
				session.set(m, f, value);
			}
		}

		public void delete(String key) throws RepositoryException {
			SortedMap<String, Object> m = map();
			String f = full(key);
			synchronized (m) {
				if (!m.containsKey(f)) {
					throw new RepositoryNoEntryException(f);
				}
				List<String> below = new ArrayList<String>(m.subMap(f + "/", f + "/\uffff").keySet());
				below.add(f);
				for (String k : below) {
					session.set(m, k, ABSENT);
				}
			}
		}

		public Enumeration keys() throws RepositoryException {
			SortedMap<String, Object> m = map();
			String prefix = path.length() == 0 ? "" : path + "/";
			List<String> names = new ArrayList<String>();
			synchronized (m) {
				for (String k : m.subMap(prefix, prefix + "\uffff").keySet()) {
					if (k.indexOf('/', prefix.length()) < 0) {
						names.add(k.substring(prefix.length()));
					}
				}
			}
			return Collections.enumeration(names);
		}

		public void destroy() {
			valid = false;
		}
	}
}
