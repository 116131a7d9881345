/*
 * Collects the root-run commands for local and remote products, grouped per product, for an
 * installer. The constructor wraps each given product id in a SudoProduct and gives every id its
 * own HashSet in localActions or remoteActions. It then parses the three existing shell scripts
 * under the install's bin folder to rebuild local products and their actions. After that, the add
 * methods attach new actions to remote products only, through addAction, which also fills the flat
 * list returned by getSudoActions. removeProductActions takes one product's actions back out of
 * both.
 */
package com.wm.distman.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class SudoActionsManager implements ISudoActionsManager
{
    private IInstallerAccess installerAccess;
    /**
     * Only actions added through addAction land here; those read back from scripts are never
     * added.
     */
    private ArrayList allSudoActions;
    private ArrayList remoteSudoProducts;
    private ArrayList localSudoProducts;
    /**
     * Stays null when running as the installer.
     */
    private String[] enabledLocalProducts;
    private HashMap remoteActions; // to avoid duplicates
    private HashMap localActions; // to avoid duplicates
    private ArrayList localPreInstallProducts;
    private ArrayList localPreUninstallProducts;
    private ArrayList localPostInstallProducts;
    private File scriptsDir;

    public ArrayList getLocalSudoProducts()
    {
        return localSudoProducts;
    }

    public ArrayList getRemoteSudoProducts()
    {
        return remoteSudoProducts;
    }

    public HashMap getRemoteActions()
    {
        return remoteActions;
    }

    public ArrayList getLocalPreInstallProducts()
    {
        return localPreInstallProducts;
    }

    public ArrayList getLocalPreUninstallProducts()
    {
        return localPreUninstallProducts;
    }

    public ArrayList getLocalPostInstallProducts()
    {
        return localPostInstallProducts;
    }

    public String[] getEnabledLocalProducts()
    {
        return enabledLocalProducts;
    }
    
    public HashMap getLocalActions()
    {
        return localActions;
    }

    /**
     * installerAccess and both lists must be non-null and the lists must hold Strings, since all
     * three are dereferenced at once.
     */
    public SudoActionsManager( IInstallerAccess installerAccess,
            ArrayList localProducts,
            ArrayList remoteProducts
            )
    {
        this.installerAccess = installerAccess;
        if (!installerAccess.isInstaller())
        {
            enabledLocalProducts =  installerAccess.getInstallerProductProps().getEnabledLocalProducts();
        }


        this.localSudoProducts = new ArrayList();
        for (int i = 0; i < localProducts.size(); i++)
        {
            String local = (String)localProducts.get(i);
            localSudoProducts.add(new SudoProduct(local, true, installerAccess));
            DebugLog.debug(DebugLog.SEVERITY_DEBUG, "SAM> Added local sudo product: "+local);
        }

        this.remoteSudoProducts = new ArrayList();
        // A repeated id gives a second SudoProduct here, but only one shared HashSet below,
        // because of the containsKey check.
        for (int i = 0; i < remoteProducts.size(); i++)
        {
            String remote = (String)remoteProducts.get(i);
            remoteSudoProducts.add(new SudoProduct(remote, false, installerAccess));
            DebugLog.debug(DebugLog.SEVERITY_DEBUG, "SAM> Added remote sudo product: "+remote);
        }


        allSudoActions = new ArrayList();

        String[] products = null;
        remoteActions = new HashMap(remoteProducts.size());
        products = (String[])remoteProducts.toArray(new String[0]);
        for (int i = 0; i < products.length; i++)
        {
            if (!remoteActions.containsKey(products[i]))
                remoteActions.put(products[i], new HashSet());
        }

        localActions = new HashMap(localProducts.size());
        products = (String[])localProducts.toArray(new String[0]);
        for (int i = 0; i < products.length; i++)
        {
            if (!localActions.containsKey(products[i]))
                localActions.put(products[i], new HashSet());
        }

        // load the current scripts. 
        localPreInstallProducts = new ArrayList();
        // Starting with empty lists means a missing script leaves an empty list; a failed read
        // replaces it with null instead.
        localPostInstallProducts = new ArrayList();
        localPreUninstallProducts = new ArrayList();
        scriptsDir = new File(installerAccess.getInstallDir()+File.separator+"bin");

        // load pre-install
        File file = getPreInstallScriptFile();
        // Each load may add product ids to the shared localActions map, so a product named in
        // several scripts keeps one HashSet but gets a separate SudoProduct per script.
        if (file.exists())
        {
            localPreInstallProducts = loadActionsFromScript(file, "preInstall");
        } 
        else DebugLog.debug(DebugLog.SEVERITY_DEBUG, "SAM> There is no sudo pre-install file "+file.getAbsolutePath());

        // load post-install
        file = getPostInstallScriptFile();
        if (file.exists())
        {
            localPostInstallProducts = loadActionsFromScript(file, "postInstall");
        } 
        else DebugLog.debug(DebugLog.SEVERITY_DEBUG, "SAM> There is no sudo post-install file "+file.getAbsolutePath());

        // load pre-uninstall
        file = getPreUninstallScriptFile();
        if (file.exists())
        {
            localPreUninstallProducts = loadActionsFromScript(file, "preUninstall");
        } 
        else DebugLog.debug(DebugLog.SEVERITY_DEBUG, "SAM> There is no sudo pre-uninstall file "+file.getAbsolutePath());

    } // Constructor

    /**
     * Reads a generated shell script line by line, with marker comments switching the section, and
     * returns the products it lists together with the commands found in their action and script
     * functions. The returned list is built locally and is not stored in the field of the same
     * name.
     */
    private ArrayList loadActionsFromScript(File file, String type)
    {
        DebugLog.debug(DebugLog.SEVERITY_DEBUG, "SAM> Loading sudo script "+file.getAbsolutePath());
        ArrayList localSudoProducts = new ArrayList();
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(file));
            int section = 0;
            String line;
            int actionType = -1;
            // Pre-install and pre-uninstall commands get type 1, and post-install commands get
            // type 0.
            if (type.equals("preInstall"))
               actionType = 1; 
            else if (type.equals("preUninstall"))
               actionType = 1; 
            else actionType = 0; 

            try
            {
                while ((line = in.readLine()) != null)
                {
                    // Any line beginning with "# end" closes the current section; the other
                    // markers must match the whole line exactly.
                    if (line.startsWith("# end"))
                    {
                        section = 0;
                        continue;
                    }
                    else if (line.equals("# Products"))
                    {
                        section = 1;
                        continue;
                    }
                    else if (line.equals("# Actions"))
                    {
                        section = 2;
                        continue;
                    }
                    else if (line.equals("# Scripts"))
                    {
                        section = 3;
                        continue;
                    }
                    else if (line.equals("# Environment"))
                    {
                        section = 4;
                        continue;
                    }
                    else if (line.equals("# Execute"))
                    {
                        section = 5;
                        continue;
                    }

                    if (section == 0)
                    {
                        // empty section.
                        continue;
                    }
                    switch (section)
                    {
                        case 1:
                        // For "PROD_3=foo" the index is 3 and the product is "foo", but the index
                        // is only logged: products are appended in the order they appear. A PROD_
                        // line without "=" or a number makes substring or valueOf throw, and that
                        // is not caught below.
                        if (line.startsWith("PROD_"))
                        {
                            int index = Integer.valueOf(line.substring(line.indexOf("PROD_")+"PROD_".length(), line.indexOf("="))).intValue();
                            String product = line.substring(line.indexOf("=")+1);
                            DebugLog.debug(DebugLog.SEVERITY_DEBUG, "SAM> Loading local product "+product+" with index "+index+". Added at "+localSudoProducts.size());
                            localSudoProducts.add(new SudoProduct(product, true, installerAccess));
                            if (!localActions.containsKey(product))
                                localActions.put(product, new HashSet());

                        }
                        break;
                        case 2:
                        // action_1()
                        // {
                        //   command1
                        // } >> <logfile> 2>&1
                        if (line.startsWith("action_"))
                        {
                            // For "action_2()" this gives 1, so action_N refers to the Nth product
                            // of the Products section, which must come earlier in the file.
                            int index = Integer.valueOf(
                                line.substring(line.indexOf("action_")+"action_".length(), line.indexOf("(")).trim())
                                .intValue() - 1;
                            // Copied per function so that one "# update" marker changes the type
                            // of only the command that follows it.
                            int currentActionType = actionType;
                            line = in.readLine();
                            // The body ends at a line whose first character is "}"; a brace
                            // preceded by spaces does not end it.
                            while ((line != null) && (line.indexOf("}")!=0))
                            {
                                if (line.trim().equals("# update"))
                                {
                                    // switch to post update
                                    currentActionType = 3;
                                }
                                else if (line.trim().equals("return"))
                                    break;
                                else 
                                {
                                    String actionCmd = "";
                                    // The log redirection is cut off, so "cmd arg >> log 2>&1" is
                                    // stored as "cmd arg".
                                    if (line.indexOf(">>") > -1)
                                        actionCmd = line.substring(0, 
                                                line.indexOf(">>")).trim();
                                    else actionCmd = line.trim();
                                    // The index must be below the number of products loaded so
                                    // far, or get throws.
                                    SudoProduct product = (SudoProduct)localSudoProducts.get(index);

                                    SudoAction action = new SudoAction(currentActionType, product.getId(), actionCmd, true);
                                    action.setEnabled(true);
                                    product.addAction(action);
                                    if (!((HashSet)localActions.get(product.getId())).add(action))
                                        DebugLog.debug(DebugLog.SEVERITY_ERROR, "SAM> Sudo action of type "+currentActionType
                                                +" is already added for product "+product);

                                    // After one command the type goes back to the script's own
                                    // type.
                                    currentActionType = actionType;
                                }
                                line = in.readLine();
                            } // while

                        } 
                        break;
                        case 3:
                        // script_1() {
                        //   command1
                        // } >> <logfile> 2>&1
                        if (line.startsWith("script_"))
                        {
                            int index = Integer.valueOf(
                                line.substring(line.indexOf("script_")+"script_".length(), line.indexOf("(")).trim())
                                .intValue() - 1;
                            line = in.readLine();
                            // Script bodies have no "# update" marker and end at "}", at "return"
                            // or at the end of the file.
                            while ((line != null) && (line.indexOf("}")!=0) && !line.trim().equals("return"))
                            {
                                String actionCmd = "";
                                if (line.indexOf(">>") > -1)
                                    actionCmd = line.substring(0, 
                                            line.indexOf(">>")).trim();
                                else actionCmd = line.trim();

                                SudoProduct product = (SudoProduct)localSudoProducts.get(index);
                                // The false flag marks a plain script rather than a paired action.
                                SudoAction action = new SudoAction(actionType, product.getId(), actionCmd, false);
                                action.setEnabled(true);
                                product.addAction(action);
                                if (!((HashSet)localActions.get(product.getId())).add(action))
                                    DebugLog.debug(DebugLog.SEVERITY_ERROR, "SAM> Sudo script of type "+actionType
                                            +" is already added for product "+product);
                                line = in.readLine();
                            } // while
                        } 
                        break;
                        case 4:
                        line = line.trim();
                        if (line.startsWith("PRODUCTS="))
                        {
                            // The count is only logged and is not checked against the products
                            // actually read.
                            int numProducts = Integer.valueOf(line.substring("PRODUCTS=".length()).trim()).intValue();
                            DebugLog.debug(DebugLog.SEVERITY_DEBUG, "SAM> Loading script "+file.getAbsolutePath()+". The number of products is "+numProducts);
                        }
                        break;
                        case 5:
                        break;
                    }
                }
            }
            finally
            {
                // Runs even when parsing throws, so the reader is closed on every path.
                in.close();
            }
        }
        catch (FileNotFoundException e)
        {
            DebugLog.debug(DebugLog.SEVERITY_DEBUG, "SAM> Loading sudo script "+file.getAbsolutePath());
            DebugLog.printStackTrace(DebugLog.SEVERITY_DEBUG, e);
            // The caller then stores null instead of a list.
            return null;
        }
        catch (IOException e)
        {
            DebugLog.debug(DebugLog.SEVERITY_ERROR, "SAM> Failed to load sudo script "+file.getAbsolutePath()+". Message: "+e.getMessage());
            DebugLog.printStackTrace(DebugLog.SEVERITY_DEBUG, e);
            return null;
        }

        // Pre-install and pre-uninstall products come back in reverse file order, so Products A, B
        // gives [B, A]; post-install keeps the file order.
        if (!type.equals("postInstall"))
        {
            Collections.reverse(localSudoProducts);
        }

        DebugLog.debug(DebugLog.SEVERITY_DEBUG, "SAM> Sudo script "+file.getAbsolutePath()+" loaded successfully.");
        return localSudoProducts;
    }

    /**
     * The product id is taken from the first four path parts of the current panel's canonical
     * name. An IllegalAccessException is printed and swallowed, so in that case no script is
     * added.
     */
    public void addScript(boolean install, String[] execCmd) throws IllegalArgumentException
    {
        try
        {
            InstallerPanelManager ipm = installerAccess.getInstallerPanelManager();
            InstallerPanelStore ips = ipm.currentInstallerPanelStore();
            String panelCanonicalName = ips.canonicalName;
            InstallerProductProps ipp = installerAccess.getInstallerProductProps();
            String productId = ipp.subPath(panelCanonicalName, 0, 4);
            addScript(productId, install, execCmd);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void addScript(
        String productId, 
        boolean install, 
        String[] execCmd) throws IllegalArgumentException
    {
        // Type 0 runs after install and type 1 before uninstall; the false flag marks both as
        // plain scripts.
        SudoAction action;
        if (install)
            action = new SudoAction(0, productId, execCmd, false); // post-install
        else
            action = new SudoAction(1, productId, execCmd, false); // pre-uninstall
        addAction(productId, action);
    }

    @Override
    public void addActionsPair(
        String productId, 
        boolean useOnUpdate,
        String[] postInstallActionCmd,
        String[] preUninstallActionCmd) throws IllegalArgumentException
    {
        SudoAction action = null;
        // At least one of the two commands is required, and each one given becomes its own action.
        if (postInstallActionCmd==null && preUninstallActionCmd==null)
        {
            throw new IllegalArgumentException("Either postInstallActionCmd or preUninstallActionCmd can be null, but not both.");
        }

        if (postInstallActionCmd != null)
        {
            action = new SudoAction(0, productId, postInstallActionCmd, true);
            addAction(productId, action);
        }


        if (preUninstallActionCmd != null)
        {
            action = new SudoAction(1, productId, preUninstallActionCmd, true);
            addAction(productId, action);
        }

    }

    @Override
    public void addPreUpdateCheck(
        String productId, 
        String[] preUpdateCheckCmd) throws IllegalArgumentException
    {
        // Type 2 is the pre-update check.
        SudoAction action = new SudoAction(2, productId, preUpdateCheckCmd, true);
        addAction(productId, action);
    }

    @Override
    public void addPostUpdateAction(
        String productId, 
        String[] postUpdateActionCmd) throws IllegalArgumentException
    {
        // Type 3 is the post-update action, the same type that a "# update" marker gives when a
        // script is parsed.
        SudoAction action = new SudoAction(3, productId, postUpdateActionCmd, true);
        addAction(productId, action);
    }

    /**
     * Only remote products are searched, by linear scan, and the first one with a matching id
     * wins. The product gets the action before the set check, so a duplicate still joins the
     * product's list but not allSudoActions. The result is true only when both the set and the
     * flat list accepted it.
     */
    private boolean addAction(String productId, SudoAction action)
    {
        SudoProduct product = null;
        for (int i = 0; i < remoteSudoProducts.size(); i++)
        {
            SudoProduct current = (SudoProduct)remoteSudoProducts.get(i);
            if (current.getId().equals(productId))
            {
                product = current;
                break;
            }
        }

        if (product != null)
        {
            product.addAction(action);

            // The set exists because the constructor created one for every remote id.
            if (((HashSet)remoteActions.get(productId)).add(action))
            {
                return allSudoActions.add(action);
            }
            else
             return false;
        }

        // Local product ids also land here, because they are never searched.
        throw new IllegalArgumentException("Product "+productId+" is not a sudo product. It has no '"
                +"UsesSudo"+"' set as a product flag.");
    }

    @Override
    public ISudoAction[] getSudoActions()
    {
        // Returns a new array in the order the actions were added.
        return (ISudoAction[])allSudoActions.toArray(new ISudoAction[0]);
    }

    @Override
    public File getPreInstallScriptFile()
    {
        // The path is built on every call from the current install dir, so it follows any change
        // to it.
        return new File(
            installerAccess.getInstallDir()+File.separator
            +"bin"+File.separator
            +"beforeInstallAsRoot"
            +".sh");
    }

    @Override
    public File getPostInstallScriptFile()
    {
        return new File(
            installerAccess.getInstallDir()+File.separator
            +"bin"+File.separator
            +"afterInstallAsRoot"
            +".sh");
    }

    @Override
    public File getPreUninstallScriptFile()
    {
        return new File(
            installerAccess.getInstallDir()+File.separator
            +"bin"+File.separator
            +"beforeUninstallAsRoot"
            +".sh");
    }

    @Override
    public File getPreInstallLogFile()
    {
        // Each log sits in the same folder as the debug log.
        return new File(installerAccess.getDebugLogFile().getParentFile(), "beforeInstallAsRootLog.txt");
    }

    @Override
    public File getPostInstallLogFile()
    {
        return new File(installerAccess.getDebugLogFile().getParentFile(), "afterInstallAsRootLog.txt");
    }

    @Override
    public File getPreUninstallLogFile()
    {
        return new File(installerAccess.getDebugLogFile().getParentFile(), "beforeUninstallAsRootLog.txt");
    }

    /**
     * productId must be a remote sudo product; otherwise product stays null and getActions below
     * throws.
     */
    @Override
    public void removeProductActions(String productId) 
    {
        SudoProduct product = null;
        for (int i = 0; i < remoteSudoProducts.size(); i++)
        {
            SudoProduct current = (SudoProduct)remoteSudoProducts.get(i);
            if (current.getId().equals(productId))
            {
                product = current;
                break;
            }
        }
        ArrayList actions = product.getActions();
        for (Iterator iterator = actions.iterator(); iterator.hasNext(); )
        {
            SudoAction action = (SudoAction) iterator.next();
            // Removes the first equal entry from the flat list for each action the product holds.
            allSudoActions.remove(action);
        }
        // The product's own list and its duplicate-check set are cleared as well, so the same
        // actions can be added again later.
        product.getActions().clear();
        ((HashSet)remoteActions.get(productId)).clear();
    }
}
