/*
 * Builds a standalone local repository server when constructed, and a client factory bound to it,
 * through the setters inherited from RepositoryManager. The anonymous IRepoDataInit gives the
 * server its starting data, built from the same properties, and the local engine as its store. A
 * failed recreate passes the properties to deleteFSData, while the message hooks and shutdown do
 * nothing.
 */
package com.wm.app.b2b.util;

import com.wm.app.repov4.IRepoDataInit;
import com.wm.app.repov4.RepoClient;
import com.wm.app.repov4.RepoServerFactory;
import com.wm.app.repov4.RepositoryException;
import com.wm.data.IData;
import com.wm.driver.data.fs.FSException;
import com.wm.util.RepositoryManager;

import java.io.IOException;
import java.util.Properties;

/**
 * This is the concrete class for the client implementation of the RepositoryManager
 */
public class RepositoryManagerClientImpl extends RepositoryManager {

	public RepositoryManagerClientImpl() throws Exception {
		init();
	}
	
    private void init() throws Exception
    {
        Properties prop = new Properties();
        prop.setProperty("mode", "standalone");
        prop.setProperty("persiststore", "webmethods");
        prop.setProperty("fsdata.dbGroup", "WmRepository4");
        prop.setProperty("fsdata.threshold", "85");
        prop.setProperty("fsdata.dbSize", "5");
        prop.setProperty("fsdata.logSize", "1");
        prop.setProperty("fsdata.avgBlockSize", "400");
        prop.setProperty("fsdata.blockDevice", "RAF");
        prop.setProperty("debuglevel", "0");
        prop.setProperty("logfile", "logs/repo.log");
        prop.setProperty("sessiontimeout", "60");
        prop.setProperty("fsdata.fullConsistencyCheck", "conditional");
        // A final reference, so the anonymous initializer below can capture the same property set
        // that is passed to the server and the client.
        final Properties localProps = prop;
        IRepoDataInit initLocalObj = new IRepoDataInit()
        {

            @Override
            public IData init()
                throws RepositoryException
            {
                return initLocalIData(localProps, null);
            }

            @Override
            public Object getStoreImpl()
                throws RepositoryException
            {
                return getLocalEngine();
            }

        };
		// A RepositoryException from server creation is swallowed here, so the client is still
		// built from whatever getLocalServer returns at that point.
		try {
			setLocalServer(RepoServerFactory.createStdAloneServer(initLocalObj, prop));
		} catch (RepositoryException e) {
			// ignored; the client is created with the current local server.
		}
		setClientFactory(new RepoClient(getLocalServer(), prop));
		
    }
  
	// overrides
	@Override
	protected void recreateFail(Properties prop, Exception exception) {
		// Receives the same kind of property set as init, which holds the fsdata settings used to
		// locate the data to delete.
		deleteFSData(prop);
	}

	@Override
	protected void openExceptionMsg(Exception ex) {
		
	}

	@Override
	protected void renameMsg(String oldName) {
		
	}

	@Override
	protected void renameExceptionMsg(Exception exception) {
		
	}
	
	@Override
	public void shutdown() throws IOException, FSException {
	}
}
