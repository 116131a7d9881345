package com.wm.distman.helpers;

import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerPersistException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Creates and removes Windows start menu items described by product metadata. Each method may also
 * persist changes to the local metadata, hence the InstallerPersistException and IOException on
 * both the create and delete paths.
 */
public interface IStartMenuPropertiesHelper {

    /**
     * Create start menu items from a metadata file that was loaded from the source image
     * @param actions the list of actions to create
     * @throws InstallerPersistException in the case of a problem writing changes made to the local metadata.
     * @throws IOException in the case of a problem writing changes made to the local metadata.
     * @throws StartMenuHelperException in the case of an error performing start menu actions
     */
    public void createStartMenuItemsFromJson( List<String> actions ) throws InstallerPersistException, IOException, StartMenuHelperException;

    /**
     * Create start menu items from a metadata file that was loaded from the source image
     * @param items name target dictionary
     * @throws InstallerPersistException in the case of a problem writing changes made to the local metadata.
     * @throws StartMenuHelperException in the case of an error performing start menu actions
     * @throws IOException in the case of a problem writing changes made to the local metadata.
     */
    public void createStartMenuItemsFromJson(Map<String,String> items) throws InstallerPersistException, StartMenuHelperException, IOException;

    /**
     * Delete items from the Windows start menu
     * @param actions list of actions
     * @throws InstallerPersistException in the case of a problem writing changes made to the local metadata.
     * @throws IOException in the case of a problem writing changes made to the local metadata.
     * @throws StartMenuHelperException in the case of an error performing start menu actions
     */
    public void deleteStartMenuItems(List<String> actions) throws InstallerPersistException, IOException, StartMenuHelperException;

    /**
     * Delete items from the Windows start menu
     * @param items item names
     * @throws InstallerPersistException in the case of a problem writing changes made to the local metadata.
     * @throws StartMenuHelperException in the case of an error performing start menu actions
     * @throws IOException in the case of a problem writing changes made to the local metadata.
     */
    public void deleteStartMenuItems(Map<String,String> items) throws InstallerPersistException,IOException,StartMenuHelperException;
    
    /**
     * Retrieve information about the start menu items to create for each product in the list for which information
     * is available.
     * 
     * @param dependenciesOfProductValue the list of products
     * @param obj the object to process
     * @return list of maps with information about the items to create
     * @throws InstallerPersistException
     */
     public ArrayList<Map<String,String>> getStartMenuItemsFromJson( String dependenciesOfProductValue, JSONObject obj) throws InstallerPersistException;
     
     /**
      * Installer access this helper works through; set it before calling the create, delete or
      * lookup methods.
      */
     public void setInstallerAccess(IInstallerAccess installerAccess);
     

     public IInstallerAccess getInstallerAccess();

     /**
      * Start menu folder this helper works in; setStartMenuFolder assigns it.
      */
     public String getStartMenuFolder();

     public void setStartMenuFolder(String fldr);


}
