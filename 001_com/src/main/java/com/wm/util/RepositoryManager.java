/*
 * Keeps the repository client factory, local repository server and file-system data engine for a
 * server, and builds that engine from properties. Subclasses install the factory, server and
 * engine through the protected setters. They also supply the four message hooks that initIData
 * calls while opening, renaming and recreating a damaged store. The logon methods need the client
 * factory set first, and shutdown closes the engine before shutting down the local server. The
 * last instance constructed is published for getCurrent.
 */
package com.wm.util;

import com.wm.app.repov4.IRepoDirectory;
import com.wm.app.repov4.IRepoServer;
import com.wm.app.repov4.IRepository;
import com.wm.app.repov4.ISecurityCredentials;
import com.wm.app.repov4.RepoClient;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.server.RepoServerBase;
import com.wm.data.IData;
import com.wm.driver.data.fs.FSData;
import com.wm.driver.data.fs.FSException;
import com.wm.passman.PasswordManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public abstract class RepositoryManager {

    public static final String ROOT_CTX = "SYSTEM/SERVER/";
    /**
     * Set by every constructor call, so it holds the most recently created instance, or null
     * before any.
     */
    private static RepositoryManager _repoMgr;
    /**
     * RepoClient factory
     */
    private RepoClient _clientFactory;
    /**
     * local IRepoServer
     */
    private IRepoServer _localServer;    

    /**
     * FSData Object (FS Implementation of IData)
     */
    private FSData _FSLocalEngine;
    
    public RepositoryManager() {
	    _repoMgr = this;
	    _clientFactory = null;
	    _localServer = null;
	    _FSLocalEngine = null;
    }
    public static RepositoryManager getCurrent() {
        return _repoMgr;
    }

    /**
     * Uses the client factory directly, so setClientFactory must have been called first.
     */
    public IRepository getRepository() throws RepositoryException {
	    return _clientFactory.create();
    }
    /**
     * Does a logon to the default repository, then forces a commit of changes.
     */
    public IRepository getDefaultRepoLogon() throws RepositoryException {
	    return getRepoLogon(null);
    }
    /**
     * Does a logon to the local repository, then forces a commit of changes.
     */
    public IRepository getLocalRepoLogon() throws RepositoryException {
	    return getRepoLogon("local");
    }
    /**
     * Logs on with empty credentials to the given URL (null for the default repository, "local"
     * for the local one), destroys the returned directory and commits before handing back the
     * repository.
     */
    private IRepository getRepoLogon(String url) throws RepositoryException {
	    IRepository repo = (IRepository)_clientFactory.create();
	    IRepoDirectory dir = repo.logon(url, new ISecurityCredentials() {});
	    dir.destroy();
	    repo.commit();
	    return repo;
    }
    /**
     * Closes the local engine and shuts down the local repository server.
     */
    public void shutdown()
            throws IOException, FSException {
	    if (_FSLocalEngine != null) {
	        _FSLocalEngine.close();
	        // Cleared so a second shutdown does not close the engine again.
	        _FSLocalEngine = null;
	    }
	
	    // The local server is only shut down when it is a RepoServerBase; other implementations
	    // are left running.
	    if (_localServer instanceof RepoServerBase) {
	        ((RepoServerBase)_localServer).shutdown();
	    }
    }
    protected IData initLocalIData(
            Properties prop, 
            PasswordManager pswdMgr) throws RepositoryException {

	    // The engine is stored before the password manager is set on it, so getLocalEngine returns
	    // it even if a later step fails.
	    setLocalEngine(initIData(prop));
	    getLocalEngine().setPasswordManager(pswdMgr);
	    return getLocalEngine().getData();
    }
    protected FSData initIData (Properties prop) throws RepositoryException {
	    FSData fsdata = null;

	    try {
	        boolean exists = true;
	
	        try {
	            // If the device check itself fails, exists stays true and the store is opened.
	            exists = FSData.checkDataDevices(prop);
	        }
	        catch (FSException e) {;} // keep assuming the devices exist
	
	        if (exists == false) {
	            try {
	                fsdata = FSData.create(prop);
	            } catch (IOException ex) {
	                // Removes a partly created store before the error propagates.
	                deleteFSData(prop);		
	                throw ex;
	            } catch (FSException ex) {
	                deleteFSData(prop);		
	                throw ex;
	            }
	        } else {
	            Exception openException = null;
	
	            try {
	                fsdata = FSData.open(prop);
	            }catch (FSException ex) {
	                openException = ex;
	            }catch (IOException ex) {
	                openException = ex;
	            }
	            if (openException != null) {
	                // Hooks run in this order: openExceptionMsg, then renameMsg after a successful
	                // rename, or renameExceptionMsg before rethrowing.
	                openExceptionMsg(openException);
	
	                //
	                // Try to rename the invalid repository and create a new one.
	                //
	
	                SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmssSSS");
	                Date now = new Date();
	                // The damaged store is renamed to "damaged" plus a 17-digit timestamp running
	                // from year to millisecond.
	                String renamed = "damaged" + sdf.format(now);
	                try {
	                    FSData.rename(prop, renamed);
	                    renameMsg(renamed);
	                } catch (FSException ex) { 
	                    renameExceptionMsg(ex);
	                    throw ex;
	                }
	                try {
	                    // A fresh store is created with the same properties once the old one is
	                    // moved aside.
	                    fsdata = FSData.create(prop);
	                } catch (IOException ex) { 
	                    recreateFail(prop, ex);
	                    throw ex;
	                } catch (FSException ex) { 
	                    recreateFail(prop,ex);
	                    throw ex;
	                }
	            }
	        }
	        //if user sets debuglevel above 9, raise the log level of the engine
	        int debuglevel = Integer.valueOf(prop.getProperty("debuglevel", "0").trim()).intValue();
	        if (debuglevel > 9) {
	            // A debuglevel of 10 or higher sets the engine log level to 6; lower values leave
	            // its level unchanged.
	            fsdata.setLogLevel(6);
	        }
	    }catch (IOException e) {
	        // Every failure, including the ones rethrown above, reaches the caller as a
	        // RepositoryException whose message is the exception class name, a colon and its
	        // message.
	        throw new RepositoryException(new String(e.getClass().getName() + ":" + e.getMessage()));
	    }catch (FSException e){
	        throw new RepositoryException(new String(e.getClass().getName() + ":" + e.getMessage()));
	    }  catch (Exception e) {
	        throw new RepositoryException(new String(e.getClass().getName() + ":" + e.getMessage()));
	    }    
	    return fsdata;
    }

    protected void deleteFSData(Properties prop) {
        try {
            // Delete errors are ignored so the original creation error is the one reported.
            FSData.delete(prop);
        } catch (FSException ex) {}
    }	
    /**
     * Called when recreating the store after a rename fails, just before the error is rethrown.
     */
    protected abstract void recreateFail(Properties prop, Exception ex);
    protected abstract void openExceptionMsg(Exception ex);
    protected abstract void renameMsg(String renamed);
    protected abstract void renameExceptionMsg(Exception ex);

    /**
     * Same as getClientFactory, but public and declared to throw RepositoryException.
     */
    public RepoClient getFactory() throws RepositoryException {
	    return getClientFactory();
    }
    protected RepoClient getClientFactory() {
	    return _clientFactory;
    }
    protected void setClientFactory(RepoClient factory) {
	    _clientFactory = factory;
    }
    protected FSData getLocalEngine() {
	    return _FSLocalEngine;
    }
    protected void setLocalEngine(FSData localEngine) {
	    _FSLocalEngine = localEngine;
    }
    protected IRepoServer getLocalServer() {
	    return _localServer;
    }
    protected void setLocalServer(IRepoServer server) {
	    _localServer = server;
    }
}
