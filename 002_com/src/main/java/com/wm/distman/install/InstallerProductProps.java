package com.wm.distman.install;

import com.wm.distman.install.props.Flags;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

public class InstallerProductProps {
	
	/**
	 * Name of the product property read by getTextFilesNotModifiedPattern; its value is a comma
	 * list of wildcard file patterns that the method turns into one regular expression.
	 */
	public static final String PROPERTY_NAME_TEXT_FILES_NOT_MODIFIED = "textFileNoModify";

    /**
     * All product data lives in this one table; initProductVars creates it when null, and
     * internalSetProperty removes a key when given a null value instead of storing it.
     */
    protected Properties productProps;

    /**
     * Read from install vars by initProductVars; processLine drops any line whose key does not
     * start with suite/version/, and processProductLine keeps only product ids that start with
     * suite/version.
     */
    protected String suite, version;

    /**
     * Memo for getCustomInstallJars: filled by its first call with a non-null product list and
     * returned unchanged by later calls whatever encryption or remote flag they pass, until
     * initProductVars resets it to null.
     */
    protected String [] customInstallJars = null;
    /**
     * Copied from the installer access by initProductVars; while null, the init overloads skip
     * reading local .prop files and reloadLocalResourceJars returns with a warning.
     */
    protected String installDir = null;
    
    /**
     * Set by the introspection init overload; myInstallerAccess falls back to the global
     * DistMan.installerAccess while this stays null.
     */
    private InstallerAccess installerAccess = null;

    /**
     * Once true, getRemoteProducts stops logging the list, so it reaches the debug log at most
     * once per instance.
     */
    protected boolean debugRemote = false;
    /**
     * Same one-time logging guard for getLocalProducts.
     */
    protected boolean debugLocal = false;

    /**
     * Result caches for getTargetDependProducts, one for lookups against the local list and one
     * for the remote list, keyed by product, index and property names; initProductVars replaces
     * both with empty tables.
     */
    protected Hashtable localDependHash, remoteDependHash;
    
    /**
     * Set true by initProductVars and cleared once the supplant feature is found off or its object
     * cannot be built, so construction is attempted once per reset.
     */
    protected boolean hasSupplant;
    /**
     * The reflectively built supplant object; null until initComponentSupplant succeeds.
     */
    protected Object  componentSupplant;
    /**
     * Locale-variant jar names added by the latest getResourceJars call; the set is replaced at
     * the start of each call.
     */
    private HashSet ignoreJars;
    
    /**
     * Maps a canonical file path to a Vector of owning product ids; built up by
     * scanLocalContentsFiles and not cleared within this class.
     */
    private Hashtable fileProductOwnerHash;
    /**
     * Products already scanned into fileProductOwnerHash, so repeated getFileProductOwner calls
     * read each product's .contents files once.
     */
    private HashSet fileProductOwnerSet;
    
    /**
     * When true, populateLocalInstallerProductProps also reads .newprop files and skips a .prop
     * whose .newprop twin exists.
     */
    private boolean readNewPropFiles;
    
    /**
     * Built lazily by initIPPC; holds derived product lists and sets, and is told dataChanged()
     * whenever the lists or enable flags here are rewritten so it does not serve stale results.
     */
    private InstallerProductPropsCached ippc;
    
    /**
     * Only stored and returned here, through its getter and setter.
     */
    private long totalRequiredBytes;
   
    // Map<String ComponentCanonicalName, Boolean isPicked>
    private Map<String, Boolean> dockerRuntimeProducts = new HashMap<>();
    
    /**
     * Delegates to the cache helper, creating it first if needed; null means no remote products
     * are known.
     */
    public String[] getRemoteProducts () {
        if (this.ippc == null) {
		    initIPPC ();
        }
	   	String [] storedArray = this.ippc.getRemoteProducts ();
	   	if (storedArray == null) {
		    return null;
           }
	
	    if (this.debugRemote) {
		    return storedArray;
           }

	    DebugLog.println ("IPP> getRemoteProducts returns: ");
	    for (int i=0; i<storedArray.length; i++) {
		    DebugLog.println ("IPP> " + i + ": " + storedArray[i]);
        }
	    this.debugRemote = true;
	    return storedArray;
    }

    public String[] getLocalProducts () {
	   // Overwrite installs report null here before the cache is consulted, so setEncryptionLevel,
	   // cleanLocalEntries and the build-module planners that call this see no local products at
	   // all.
	   if (myInstallerAccess().isOverwriteInstall ()) {
		  return null; // empty list of local products!
           }
        if (this.ippc == null) {
		    initIPPC ();
        }
	
	   String[] storedArray = this.ippc.getLocalProducts ();
	   if (storedArray == null) {
		   return null;
		}
	
	    if (this.debugLocal) {
		return storedArray;
           }

	    DebugLog.println ("IPP> getLocalProducts returns: ");
	    for (int i=0; i<storedArray.length; i++) {
		   DebugLog.println ("IPP> " + i + ": " + storedArray[i]);
           }
      
	    this.debugLocal = true;
	    return storedArray;
    }

    /**
     * Appends one synthetic SUM id to the local list. The manager file is read as properties; its
     * id names a directory, and config.properties in the bin folder beside that directory supplies
     * a version that convertOsgiVersionToSag reformats. A missing file, empty id, missing
     * directory, read error or unconvertible version returns the plain local list. On success the
     * new id also gets display props in the shared table, whose values are bundle keys served by
     * generateSumResourceBundle, and the manager file's modification time as installDate.
     */
    public String[] getLocalProductsForSPM () {

        String[] localProductsArray = getLocalProducts();

        if (localProductsArray == null) {
            return null;
        }

        if (myInstallerAccess() == null) {
            return localProductsArray;
        }

        if (myInstallerAccess().getInstallDir() == null) {
            return localProductsArray;
        }

        // check manager file availability
        File manager = new File(myInstallerAccess().getInstallDir(),
                "install" + File.separator +
                        "fix" + File.separator + "manager");
        if (!manager.exists()) {
            return localProductsArray;
        }

        // Manager Properties to Properties object to get SUM's installation folder
        Properties managerProperties = new Properties();
        Properties configProperties = new Properties();
        try (FileInputStream fis = new FileInputStream(manager)) {
            managerProperties.load(fis);
            String id = managerProperties.getProperty("id");
            // check SUM's availability
            if (id == null || id.isEmpty()) {
                return localProductsArray;
            }
            // The id value is used as a path exactly as written; a relative id resolves against
            // the process working directory.
            File sumDir = new File(id);
            if (!sumDir.exists()) {
                return localProductsArray;
            }
            // Example: an id of /opt/tool/lib leads to /opt/tool/bin/config.properties.
            File configPropsFile = new File(sumDir.getParentFile(),"bin" + File.separator + "config.properties");
            // When this file is absent configProperties stays empty, the version lookup below
            // gives null and the method returns the plain list.
            if (configPropsFile.exists()) {
                try (FileInputStream configFileFis = new FileInputStream(configPropsFile)) {
                    configProperties.load(configFileFis);
                }
            }
        } catch (IOException e) {
            DebugLog.println("IPP> getLocalProductsForSPM (Cannot find or read UpdateManager related properties!)\n" +
                    e.getMessage());
            return localProductsArray;
        }
        // SUM_version folder name
        String sumVersion = convertOsgiVersionToSag(configProperties.getProperty("version"));
        if (sumVersion == null || sumVersion.isEmpty()) {
            return localProductsArray;
        }
        // adding SUM canonical id to the localProductsArray
        int newArraySize = localProductsArray.length;
        // The copy has one extra slot at index newArraySize, the old length, which receives the
        // new id.
        String[] localProductsForSPM = Arrays.copyOf(localProductsArray, newArraySize + 1);
        // The getProductDisplay*US methods recognise this id through subPath(product, 4, 4)
        // returning SUM and then fall back to generateSumResourceBundle, since the id has no
        // resourceBundle prop.
        String canonicalId = "e2ei/11/SUM_" + sumVersion + "/Platform/SUM";
        localProductsForSPM[newArraySize] = canonicalId;
        // properties for SUM's canonical id
        setProp(canonicalId, "displayName", "SUM.displayName");
        setProp(canonicalId, "displayDescript" , "SUM.displayDescript");
        setProp(canonicalId, "displayGroup", "SUM.displayGroup");
        setProp(canonicalId, "sagProductCode", "SUM");
        // lastModified gives milliseconds since the epoch, or 0 if the file cannot be read,
        // matching the millisecond form written for installDate elsewhere.
        setProp(canonicalId, "installDate", String.valueOf(manager.lastModified()));
        return localProductsForSPM;
    }

    /**
     * True when at least one child component of the product matches the platform and the current
     * encryption level or Any. A null platform means the running platform from pkgString; unlike
     * pkgSupported, no image or validation platform is consulted. A null product or a product
     * without children gives false.
     */
    public boolean isProductSupported (String product, String platform) {
	DebugLog.println ("IPP> isProductSupported (" + product + "," + platform + ")");
	if (product == null) {
           DebugLog.println ("IPP> null given to isProductSupported");
	   return false;
        }	

	if (platform == null) {
	    platform = DistManUtils.pkgString();	    
	}

	String encryption = myInstallerAccess ().getEncryptionLevel ();

	String[] components = getChildren (product);
	if (components == null) {
	    DebugLog.println ("IPP> isProductSupported: product " + product + " has no children, return false");
	    return false;	
	}

	for (int i=0; i<components.length; i++) {
	    if (DistManUtils.pkgSupported (DistManUtils.pkgOS (components[i]), platform)) {
		if (DistManUtils.pkgEncryption (components[i]).equals (encryption) ||
		    DistManUtils.pkgEncryption (components[i]).equals ("Any")) {
		    return true;
		}
	    }
	}
	DebugLog.println ("IPP> it is not");
	return false;
    }


    /**
     * Reads the install dir from the installer access through initProductVars, runs the platform
     * upgrade check at most once per install dir within a run, marking it done in an install var,
     * and loads local .prop files. Revert installs then rebuild remoteProducts from the revert
     * data, and setEncryptionLevel runs last because it reads both lists just loaded.
     */
    public void initInstallerProductProps () {
       	
       DebugLog.println ("IPP> initInstallerProductProps");
	   
       initProductVars ();
	   
       if (installDir != null) {
		InstallerUpgradeUtils iuu = new InstallerUpgradeUtils (myInstallerAccess(), installDir, null);
		/* Check to see if platform upgrade has been done. */
		String doneKey = "com/zallador/distman/install/CheckUpgrade/" + installDir;
		String doneAlready = (String)myInstallerAccess().getInstallVar(doneKey);
		if (doneAlready == null) {
		   DebugLog.println ("IPP> Check for platform upgrade");
		   iuu.checkUpgrade();
		   // Set only after checkUpgrade returns, so an exception thrown there leaves the marker
		   // unset for the next attempt.
		   myInstallerAccess().setInstallVar(doneKey, "true");
		   } 
		else {
		   DebugLog.println ("IPP> Already checked platform upgrade");
		   }
		
		DebugLog.println ("IPP> Pop local");

		populateLocalInstallerProductProps (installDir);
       }


       if (myInstallerAccess().isRevertInstall ()) {
 	   populateRevertInstallerProductProps (installDir);
 	}

        setEncryptionLevel ();
    }

    /**
     * Introspection entry point that loads resource jars as well.
     */
    public void initInstallerProductProps (IInstallerAccess installerAccess) {
        initInstallerProductProps (installerAccess, true);
    }
    /* Used for Introspection */
    public void initInstallerProductProps (IInstallerAccess installerAccess, boolean loadResourceJars) {
         // The cast throws ClassCastException for an IInstallerAccess that is not an
         // InstallerAccess. Only this field is set before a null install dir aborts the call.
         this.installerAccess = (InstallerAccess) installerAccess;

	 String installDir = installerAccess.getInstallDir ();
         if (installDir == null) {
	     DebugLog.println ("IPP> initInstallerProductProps called with null install directory, abort");
	     return;
         }

         // Installs this access as the global one only when none is set, so an existing global
         // access is kept.
         if (DistMan.installerAccess == null) {
	     DistMan.setInstallerAccess(this.installerAccess);
         }

         // Created here but handed to the installer access only when loadResourceJars is true; the
         // jar loop below adds jars to this same loader.
         InstallerClassLoader icl = new InstallerClassLoader(installerAccess);

         try {
             // Set before initProductVars, which reads suite and version from these vars;
             // processLine and processProductLine then filter every loaded key and product id by
             // them.
             installerAccess.setInstallVar("distman/install/suite", "e2ei");
             installerAccess.setInstallVar("distman/install/version", "11");
             if (loadResourceJars == true) {
                 installerAccess.setInstallerClassLoader(icl);
             }
         } catch (IllegalAccessException iae) {
             //doesn't happen, we are in introspection...
         }

	 DebugLog.println ("IPP> initInstallerProductProps for introspection");
	 File jarDir = new File (installDir +
                                 File.separator + "install" +
				 File.separator + "jars");
         // Resets caches and reads installDir, suite and version from the installer access set
         // above.
         initProductVars ();

	 DebugLog.println ("IPP> pop local on " + installDir);
	 populateLocalInstallerProductProps (installDir);
	 setEncryptionLevel ();
         
         // Stops after loading .prop data and fixing the encryption level, leaving the loader
         // unregistered and no jars added to it.
         if (loadResourceJars == false) {
             ClientLog.println("IPP> skip loading resource jars ");
             //does not load the resource jars
             return;
         }
	 	 // Resource jar ids are canonical paths; getNodeName gives the file name stem looked up as
	 	 // install/jars/<stem>.jar. Missing files are skipped and IO failures logged, so one bad
	 	 // jar does not stop the rest.
	 	 String[] resourceJars = getResourceJars (installerAccess.getEncryptionLevel(), false);
	 	 if (resourceJars != null && jarDir.exists()) {
        for (int i=0; i<resourceJars.length; i++) {
			    File jarFile = new File (jarDir.getAbsolutePath () + File.separator +
				 getNodeName (resourceJars[i]) + ".jar");

                if (!jarFile.exists()) {
                    DebugLog.println("IPP> skip non-existant jar file " + jarFile.getAbsolutePath());
			    }
			    else {
				   DebugLog.println ("IPP> pop local " + jarFile.getAbsolutePath ());
                            
				   try {
                       icl.addJar2 (jarFile, getNodeName (resourceJars[i]), 0, true);
				   }
				   catch (IOException ioe) {
				       DebugLog.println ("IPP> ignoring IO Exception: " + ioe);
				   }
			    }
		    }
	    }
    }

    /**
     * Parses remote text and then local .prop files.
     */
    public void initInstallerProductProps (String productPropsString) {
	initInstallerProductProps (productPropsString,true);
    }

    /**
     * Remote text is parsed first with overwriting on, then local .prop files with overwriting
     * off, so for a key present in both the remote value stays. A null string skips the remote
     * step; isPopulateLocal false or a null install dir skips the local step.
     */
    public void initInstallerProductProps (String productPropsString, boolean isPopulateLocal) {
	DebugLog.println ("IPP> initInstallerProductProps (1/4)\n");
	initProductVars ();

	DebugLog.println ("IPP> initInstallerProductProps (2/4)\n");

	if (productPropsString != null) {
	    DebugLog.println ("IPP> pop remote");
	    populateRemoteInstallerProductProps (productPropsString);
	}
	DebugLog.println ("IPP> initInstallerProductProps (3/4)\n");
    if (installDir != null) {
        if (isPopulateLocal == true) {
            DebugLog.println ("IPP> pop local");
            populateLocalInstallerProductProps (installDir);
        }
    }
	DebugLog.println ("IPP> initInstallerProductProps (4/4)\n");
	setEncryptionLevel ();
    }


    /**
     * Starts from a fresh table holding every key of the old instance except the three
     * product-list keys, so the lists are rebuilt from new data while other props survive. New
     * remote text is parsed over it, then local files, which do not overwrite, so carried-over
     * keys win over local .prop values. Each old remote or local product that still has a raw key
     * here gets its old enable state back, and the encryption level is recomputed at the end.
     */
    public void initInstallerProductProps (InstallerProductProps ipp, String productPropsString) {
	DebugLog.println ("IPP> initInstallerProductProps (X,Y)\n");
	
	// Keep the previous install.prop keys, except the product lists
	initProductVars ();
	// When the old instance or its table is null, the table kept by initProductVars stays in use,
	// which may still hold this instance's earlier data.
	if (ipp != null && ipp.getProperties() != null) {
	    productProps = new Properties ();
	    Properties oldProps = ipp.getProperties ();	    
	    ClientLog.println ("IPP> restoring previous install.prop keys");
	    Enumeration e = oldProps.propertyNames ();
	    while (e.hasMoreElements ()) {
		String key = (String)e.nextElement ();
		if (key.equals ("products") || key.equals ("remoteProducts") || key.equals ("localProducts")) {
		    continue;
		}
		String sval = oldProps.getProperty(key);
		internalSetProperty (key,sval);
	    }
	}
	
	// Runs again after the table was replaced so the dependency caches and the cache helper are
	// reset against the rebuilt table.
	initProductVars ();

	if (productPropsString != null) {
	    DebugLog.println ("IPP> pop remote");
	    populateRemoteInstallerProductProps (productPropsString);
	}

	if (installDir != null) {
	    DebugLog.println ("IPP> pop local");
	    populateLocalInstallerProductProps (installDir);	    
	}

	if (ipp != null) {
	    String [] products = ipp.getRemoteProducts ();
	    for (int i=0; products != null && i<products.length; i++) {
		// productPropExists looks for a key equal to the product id itself, not its /props
		// entries.
		if (productPropExists (products[i])) {
		    setProductIsEnabled (products[i], ipp.productIsEnabled (products[i]));
		}
	    }

	    products = ipp.getLocalProducts ();
	    if (products != null) {
		for (int i=0; i<products.length; i++) {
		    if (productPropExists (products[i])) {
			setProductIsEnabled (products[i], ipp.productIsEnabled (products[i]));
		    }
		}
	    }
	}
	else {
	    DebugLog.println ( "IPP> Old ipp is 'null'. No user_hints flags were saved!");
	}

	setEncryptionLevel ();
    }

    /**
     * Reads local .prop files without reloading resource jars.
     */
    public void populateLocalInstallerProductProps (String installDir) {
        populateLocalInstallerProductProps(installDir,false);
    }

    public void populateLocalInstallerProductProps (String installDir,
                                                    boolean loadResourceJars) {
        // cleanLocalEntries disables local products that have no remote product of the same node
        // name and drops the localProducts key, so the scan below rebuilds that list from scratch.
        cleanLocalEntries ();
        DebugLog.println ("IPP> populateLocalInstallerProductProps: " + installDir);

        File productsDir = new File (installDir +
                                    File.separator + "install" +
                                    File.separator + "products");

        // A missing install/products directory leaves the localProducts key removed, meaning no
        // local products.
        if (!productsDir.exists ()) {
            return;
        }

        DebugLog.println ("IPP> Examine .prop files");
        File propFiles[] = productsDir.listFiles ();
        if (propFiles != null) {
            DebugLog.println ("IPP> Found " + propFiles.length + " potential .prop files");
            for (int i=0; i<propFiles.length; i++) {
                // .prop files are read in any case; .newprop files only when readNewPropFiles is
                // set.
                if (propFiles[i].getName().endsWith (".prop")
                        || (this.readNewPropFiles == true
                        && propFiles[i].getName().endsWith(".newprop"))) {
					
					// Skip a .prop file that has a matching .newprop file
					String propName = propFiles[i].getAbsolutePath();
					if(this.readNewPropFiles == true && propName.endsWith(".prop")){
						// Example: /d/install/products/Foo.prop is skipped when
						// /d/install/products/Foo.newprop exists, so the newer file alone supplies
						// Foo's data.
						String newPropName = propName.replaceFirst("\\.prop", ".newprop");
						if (new File(newPropName).exists()){
							ClientLog.println(new String[]{"IPP> do not read in ",propName});
							continue;
						}
					}
					
                    DebugLog.println ("IPP> Read in .prop file: " + propFiles[i].getPath ());
                    // Each file's text is parsed with overwriting off, so values already in the
                    // table from remote data or earlier files keep precedence for shared keys.
                    addLocalInstallerProductProps (readProductPropFile (propFiles[i]));
                }
            }
        }

        // Jars are reloaded after every file is read, since getResourceJars works from the rebuilt
        // local list.
        if (loadResourceJars) {
            reloadLocalResourceJars();
        }
    }

    /**
     * The bundle name comes from the product's resourceBundle prop and is loaded through the
     * installer class loader, so it resolves only from classes and jars that loader can see. A
     * missing bundle falls back to the one-argument overload, which uses the installer or JVM
     * locale and returns null if that also fails.
     */
    public ResourceBundle getProductResourceBundle (String product, Locale locale) {
        ResourceBundle resBund = null;
        String resourceBundleName = getProp (product, "resourceBundle");
        if (resourceBundleName == null) {
            return null;
        }

        try {
            resBund = ResourceBundle.getBundle (resourceBundleName,
                                                locale,
                                                myInstallerAccess().getInstallerClassLoader());
        }
        catch (MissingResourceException mre) {
            DebugLog.println ("WARNING: MissingResourceException: " + mre);
            return getProductResourceBundle (product);
        }
	
	return resBund;
    }
    
    
    /**
     * Uses the installer's chosen locale when one was set, else the JVM default locale. On
     * MissingResourceException it logs each jar name in the installer class loader's tables and
     * the file each came from, then returns null so callers fall back to their missing-resource
     * text.
     */
    public ResourceBundle getProductResourceBundle (String product) {
        ResourceBundle resBund = null;

        String resourceBundleName = getProp (product, "resourceBundle");
        if (resourceBundleName == null) {
            return null;
        }

        try {
            Locale tmpLocale = null;
            if (myInstallerAccess().isNonDefaultLocale()) {
                tmpLocale = myInstallerAccess().getLocale();
            }
            else {
                tmpLocale = Locale.getDefault();
            }
            resBund = ResourceBundle.getBundle (resourceBundleName,
                                                tmpLocale,
                                                myInstallerAccess().getInstallerClassLoader());
        }
        catch (MissingResourceException mre) {
            
            InstallerClassLoader icl = myInstallerAccess().getInstallerClassLoader();
            Hashtable jarNames = icl.getJarTable();
            StringBuilder sb = new StringBuilder();
            Enumeration e = jarNames.keys();
            while (e.hasMoreElements()) {
                String jarName = (String) e.nextElement();
                sb.append(jarName).append(",");
            }

            DebugLog.debug(DebugLog.SEVERITY_DEBUG,
                           "Jar names of all jars which are loaded: " + sb.toString());
            
            sb = new StringBuilder();
            Hashtable jars = icl.getJarFileTable();
            Enumeration e1 = jars.keys();
            while (e1.hasMoreElements()) {
                String jarName = (String) e1.nextElement();
                File jarFileSource = (File) jars.get(jarName);
                sb.append("Jar: " + jarName + " loaded from " +
                          jarFileSource.getAbsolutePath() + System.lineSeparator());
            }
            
            DebugLog.debug(DebugLog.SEVERITY_DEBUG,
                           "All loaded jar files: " + System.lineSeparator() + sb.toString());

            DebugLog.println ("IPP> MISSING RESOURCE EXCEPTION, RB:" + resourceBundleName +
                              " for product: " + product + " : " + mre.getMessage ());
            return null;
        }
        return resBund;
    }

    /***************************** THE "GET" METHODS **********************************/

    public String getProductDisplayName (String product) {
	
	// The supplant object answers first; otherwise the displayName prop holds a bundle key that
	// getProductString resolves in the product's bundle.
	String supplantString;
	supplantString = invokeComponentSupplant (product, "displayName", null);
	if (supplantString != null) {
	    return supplantString;
	}

        //Works with default locale only
        return getProductString (product, "displayName");

    }

    /**
     * An empty Locale asks ResourceBundle for the root bundle, giving untranslated text where such
     * a bundle exists. The synthetic SUM id has no resourceBundle prop, so it gets the fixed
     * bundle from generateSumResourceBundle.
     */
    public String getProductDisplayNameUS (String product) {

        String supplantString;
        supplantString = invokeComponentSupplant (product, "displayName", new Locale ("", ""));
        if (supplantString != null) {
            return supplantString;
        }

        ResourceBundle resBund = getProductResourceBundle (product,
                new Locale ("", ""));

        if (resBund == null && "SUM".equals(subPath(product, 4, 4))) {  // SUM canonical id without resource bundle
            resBund = generateSumResourceBundle();
        }
        return getProductStringInResourceBundle (product, "displayName", resBund);
    }


    /**
     * Same resolution path as getProductDisplayName, for the displayGroup key.
     */
    public String getProductDisplayGroup (String product) {
	String supplantString;
	supplantString = invokeComponentSupplant (product, "displayGroup", null);
	if (supplantString != null) {
	    return supplantString;
	}

        return getProductString (product, "displayGroup");
    }


    /**
     * Root-locale group text, with the same SUM fallback as getProductDisplayNameUS.
     */
    public String getProductDisplayGroupUS (String product) {
	String supplantString;
	supplantString = invokeComponentSupplant (product, "displayGroup", new Locale ("", ""));
	if (supplantString != null) {
	    return supplantString;
	}

	ResourceBundle resBund = getProductResourceBundle	(product,
								 new Locale ("", ""));

        if (resBund == null && "SUM".equals(subPath(product, 4, 4))) {  // SUM canonical id without resource bundle
            resBund = generateSumResourceBundle();
        }
	return getProductStringInResourceBundle (product, "displayGroup", resBund);
    }


    /**
     * Same resolution path for displayDescript; getProductString adds the version and empty-value
     * rules for this key.
     */
    public String getProductDisplayDescript (String product) {
	String supplantString;
	supplantString = invokeComponentSupplant (product, "displayDescript", null);
	if (supplantString != null) {
	    DebugLog.println("IPP> supplant string is ",supplantString);
	    return supplantString;
	}
    String tmp = getProductString(product, "displayDescript");
    return tmp;
    }

    /**
     * Root-locale description, with the same SUM fallback as the other root-locale getters.
     */
    public String getProductDisplayDescriptUS (String product) {
	String supplantString;
	supplantString = invokeComponentSupplant (product, "displayDescript", new Locale ("", ""));
	if (supplantString != null) {
	    return supplantString;
	}
	ResourceBundle resBund = getProductResourceBundle	(product,
								 new Locale ("", ""));
        if (resBund == null && "SUM".equals(subPath(product, 4, 4))) {  // SUM canonical id without resource bundle
            resBund = generateSumResourceBundle();
        }
	return getProductStringInResourceBundle (product, "displayDescript", resBund);
    }

    /**
     * Tries the supplant object, then resolves the prop's value as a key in the product's bundle.
     * For displayDescript two extra rules apply: a product whose version, using displayVersion
     * when set, compareVersions ranks below 8.0 needs a supplantLevel of at least 1 or gets null;
     * and a missing description prop gives an empty string rather than the missing-resource text.
     * Example: such an older product with no supplantLevel has client level 0, so the result is
     * null.
     */
    public String getProductString (String product, String prop) {

	    String supplantString;
		supplantString = invokeComponentSupplant (product, prop, null);
		if (supplantString != null) {	    
		    return supplantString;
		}

        // Products below version 8.0 need a supplant level to get a description
		if ((prop != null) && (prop.equals("displayDescript"))) {
			String productVersion = productVersionString(product, myInstallerAccess().getEncryptionLevel(), true);
			if (DistManUtils.compareVersions(productVersion,"8.0") == -1) {
				int clientLevel = getClientLevel (product);
				if (clientLevel < 1) {
					DebugLog.println("IPP> Reject client level for "+ product + " only: " + clientLevel );
					return null;
				}
			}
            if ((getProp (product, prop) == null) ||
                    ("".equals(getProp (product, prop)))) {
                // displayDescription is expected as empty string
                    ClientLog.println (new String[] {"IPP> displayDescript not set on ", product,
                    " use an empty string"});
			    return "";
			}
		}

        ResourceBundle resBund = getProductResourceBundle (product);
        return getProductStringInResourceBundle (product, prop, resBund);
    }

    /**
     * Resolves against the product's own bundle.
     */
    public String getProductResBundString (String product, String key) {
        return getProductResBundString(product, key, null);
    }

    /**
     * Starts from a localized missing-resource message built from the key and returns it for a
     * null product, a null key or no bundle, and also keeps it when the lookup throws
     * NullPointerException. A null bundle argument means the product's own bundle from
     * getProductResourceBundle.
     */
    public String getProductResBundString (String product, String key, ResourceBundle resBund) {

        String displayText = DistManUtils.msg (myInstallerAccess().getClientResourceBundle (),
    		"DistManUtils.missingResourceError", key);

	if (product == null) {
	    DebugLog.println ("WARNING: ipp.getProductString was given a null product");
	    return displayText;
	}
	
	if (key == null) {
	    DebugLog.println ("WARNING: ipp.getProductString was given a null resource bundle key");
	    return displayText;
	}	
	
	if (resBund == null) {
	    resBund = getProductResourceBundle(product);
	}

	if (resBund == null) {
	    DebugLog.println ("WARNING: ipp.getProductString cannot find resource bundle for " + product);
	    return displayText;
	}	

	try {
	displayText = DistManUtils.msg (resBund, key);
	} catch (NullPointerException npe) {
	    DebugLog.println (0,"WARNING Lookup message " + key + " in resource Bundle " +
	    		resBund.getClass().getName()+ " produces NullPointerException "+npe.getMessage());
	    Cleanup.printStackTrace(npe,"IPP> ");
	}	

	return displayText;
    }

    /**
     * The prop value is the bundle key; a missing or empty prop gives a null key and so the
     * missing-resource message.
     */
    public String getProductStringInResourceBundle (String product, String prop, ResourceBundle resBund) {
	    String key = getProp (product, prop);

	    return getProductResBundString (product, key, resBund);

    }

    /**
     * The flags prop is a comma list of type names checked by productIsOfType; null for a null
     * product or when unset.
     */
    public String getProductFlags (String product) {
	if (product == null) {
	    return null;
	}

	return getProp (product, "flags");
    }

    /**
     * True only when one entry of the flags list equals type exactly; null inputs or no flags give
     * false.
     */
    public boolean productIsOfType (String product, String type) {
	if (product == null) {
	    return false;
        }

        if (type == null) {
	    return false;
        }

	String[] flags = DistManUtils.
	    scalarToArray (getProductFlags (product));
	if (flags == null) {
	    return false;
	}

	for (int i=0; i<flags.length; i++) {
	    if (flags[i].equals (type)) {
		return true;
	    }
	}

	return false;
    }

    public boolean productIsUninstallType (String product) {
	return productIsOfType (product, "UninstallType");
    }


    /**
     * HiddenType counts only on products also flagged UninstallType or LanguagePackType; on other
     * products it is ignored and the result is false.
     */
    public boolean productIsHiddenType (String product) {
		if (!productIsUninstallType(product) && 
				!productIsLanguagePackType(product)) {
		    return false;
		}
			
		return productIsOfType (product, "HiddenType");		
    }


    public boolean productIsServicePackType (String product) {
	return productIsOfType (product, "ServicePackType");
    }


    public boolean productIsLanguagePackType (String product) {
	return productIsOfType (product, "LanguagePackType");
    }

    /**
     * Builds one regular expression with an alternative per comma-separated wildcard pattern,
     * turning ? into . and * into .*. Example: *.txt,a?.cfg becomes (.*.txt)|(a..cfg)|. Null when
     * the prop is unset or empty.
     */
    public Pattern getTextFilesNotModifiedPattern(String product) {
        Pattern result = null;
        String rawProperty = getProp(product, PROPERTY_NAME_TEXT_FILES_NOT_MODIFIED);
        if (rawProperty == null) {
            return result;
        }
        DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "IPP> " + product +" : " + PROPERTY_NAME_TEXT_FILES_NOT_MODIFIED + " = " + rawProperty);
        StringBuffer resultString = new StringBuffer();
        StringTokenizer filePatterns = new StringTokenizer(rawProperty, ",");
        while (filePatterns.hasMoreTokens()) {
            String tmpFilePattern = filePatterns.nextToken();
            resultString.append('(');
            resultString.append(tmpFilePattern.replace('?', '.').replace("*", ".*"));
            resultString.append(")|");
        }
        result = Pattern.compile(resultString.toString());
        return result;
    }
    
    /**
     * Works in two passes over the chosen product list: first it collects the jar node names of
     * UninstallType products, then it gathers every product's jars that carry one of those names,
     * so copies shipped by other products compete. filterJarsByTimestamp then keeps one jar per
     * name. The result is memoised in customInstallJars; a null product list returns null without
     * memoising.
     */
    public String [] getCustomInstallJars (String encryption, boolean remote) {
     	HashSet customJarSet = new HashSet ();
     	Vector possibleJars = new Vector ();

    	if (customInstallJars == null) {
	    /* Precondition: All custom install jars are in uninstall product. */
	    String products [];
	    if (remote) {
		products = getRemoteProducts ();
	    }
	    else {
		products = getLocalProducts ();
	    }
            if (products == null) {
		return products;
            }

     	    for (int i=0; i<products.length; i++) {
	
            	if (productIsUninstallType (products[i])) {
		    DebugLog.println ("IPP> " + products[i] + " is an uninstall_type");
            	    String [] jars = productJars (products[i], encryption);
            	    if (jars != null) {
			for (int j=0; j<jars.length; j++) {			    
			    DebugLog.println ("IPP> Add " + jars[j] + " to map");
		    	    customJarSet.add (getNodeName (jars[j]));
			}
            	    }
   		}		
     	    }
	    	
     	    for (int i=0; i<products.length; i++) {
            	String [] jars = productJars (products[i], encryption);
            	if (jars != null) {
		    for (int j=0; j<jars.length; j++) {
			if (customJarSet.contains (getNodeName (jars[j]))) {
			    possibleJars.add (jars[j]);
			}
		    }
		}        		
     	    }
	
	    customInstallJars = filterJarsByTimestamp (DistManUtils.vectorToArray (possibleJars));
    	}
    	if (customInstallJars != null) {
	    DebugLog.println ("IPP> customInstallJars:");
	    for (int i=0; i<customInstallJars.length; i++) {
		DebugLog.println ("IPP> #"+i+": "+customInstallJars[i]);
	    }
    	}	

    	return customInstallJars;
    }

    /**
     * Returns the set built by the most recent getResourceJars call; null before the first call.
     */
    public HashSet getIgnoreJars() {
        return ignoreJars;
    }
    
    /**
     * Lists product/jars/<name> for the resourceJars prop of each product that has at least one
     * component supported on this platform and encryption. With a non-English locale and outside
     * the installer itself, it also lists locale variants of each name and records them in
     * ignoreJars. The combined list is reduced to one jar per node name by filterJarsByTimestamp.
     */
    public String [] getResourceJars (String encryption,
				      boolean remote) {
        ClientLog.println("IPP>> getResourceJars BEGIN");
     	Vector possibleJars = new Vector ();
        ignoreJars = new HashSet();
	// localeSuffix holds the full locale such as de_DE and localeSuffix2 only its language such as
	// de; both stay null for English, which turns off the variant step below.
	String localeSuffix = null;
	String localeSuffix2 = null;
	Locale defLoc = Locale.getDefault();
	// The installer's chosen locale takes precedence; the JVM default is used only when none was
	// chosen.
	if (myInstallerAccess().isNonDefaultLocale()) {
	    Locale tmpLocale = myInstallerAccess().getLocale();	    
	    if (!(tmpLocale.getLanguage().equals("en"))) {
		localeSuffix = tmpLocale.toString();
		localeSuffix2 = tmpLocale.getLanguage();
		DebugLog.println ("IPP> We're in non-default non-US Locale: " + localeSuffix);
	    }
	}
	else if (!(defLoc.getLanguage().equals("en"))) {
	    localeSuffix = defLoc.toString();
	    localeSuffix2 = defLoc.getLanguage();
	    DebugLog.println ("IPP> We're in non-US Locale: " + localeSuffix);
	}

	String products [];
	if (remote) {
	    products = getRemoteProducts ();
	}
	else {
	    products = getLocalProducts ();
	}
        if (products == null) {
	    return null;
        }

     	for (int i=0; i<products.length; i++) {
	    boolean listJar = false;
	    String comps[] = getChildren (products[i]);
	    if (comps != null) {
		for (int j=0; j<comps.length; j++) {
		    if (pkgSupported (comps[j])) {
			listJar = true;
		    }
	        }
	    if (listJar) {
		String resourceJars = getProp (products[i], "resourceJars");
             	/* Format is jarName-os-encryption. */
		String[] jars = DistManUtils.scalarToArray (resourceJars);
                    if (jars == null) {
                        DebugLog.debug(DebugLog.SEVERITY_WARNING, "IPP> Warning: product " + products[i] + " has no resourceJars at all!");
                    }
             	for (int j=0; jars != null && j<jars.length; j++) {
		    DebugLog.println ("IPP> Adding resource Jar: " + products[i] +
				      "/jars/" + jars[j]);
		    possibleJars.add (products[i] + "/jars/" + jars[j]);
		    if (localeSuffix != null) {
			String jarName = null; 
			String jarOS = null; 
			String jarCrypt = null;
			// Splits a name of the form jarName-os-encryption; with more dashes the last part ends
			// up in jarCrypt, and without dashes os and encryption stay null.
			StringTokenizer sT = new StringTokenizer (jars[j], "-", false);
			int count = 0;

			while (sT.hasMoreElements ()) {
			    String nextToken = sT.nextToken ();
			    if (count == 0) {
				jarName = nextToken;
			    }
			    else if (count == 1) {
				jarOS = nextToken;
					} 
			    else {
				jarCrypt = nextToken;
			    }
			    count++;
			}

			// Example for Core-win-Any with de_DE: Core-win-Any_de_DE here, then
			// Core_de_DE-win-Any and Core_de-win-Any in the step below.
			String localeJar = products[i] + "/jars/" + jars[j] + "_" + localeSuffix;
			if (!myInstallerAccess().isInstaller()) {
			    possibleJars.add (localeJar);
			    ignoreJars.add(localeJar);
			}
			
			// Names ending in Messages get the locale inserted before that suffix, in full and
			// language-only forms, followed by the os and encryption parts parsed above.
			if (jars[j].endsWith("Messages") && !myInstallerAccess().isInstaller()) {
			    String jarNameNoMessages = jars[j].substring(0,jars[j].length() - 8);
			    localeJar = products[i] + "/jars/" + jarNameNoMessages + "_" + localeSuffix + "_Messages" + 
				    "-" + jarOS + 
				    "-" + jarCrypt;
			    possibleJars.add (localeJar);
			    ignoreJars.add(localeJar);
			    
			    // also the language-only form, with the underscore before "Messages"
			    localeJar = products[i] + "/jars/" + jarNameNoMessages + "_" + localeSuffix2 + "_Messages" + 
				    "-" + jarOS + 
				    "-" + jarCrypt;
			    possibleJars.add (localeJar);
			    ignoreJars.add(localeJar);
			}

			if (!myInstallerAccess().isInstaller()) {
			    // also the forms with the locale before the os string
			    localeJar = products[i] + "/jars/" + 
					jarName + "_" + localeSuffix + 
					"-" + jarOS + 
					"-" + jarCrypt;
			    
			    possibleJars.add (localeJar);
			    ignoreJars.add(localeJar);

			    localeJar = products[i] + "/jars/" + 
					jarName + "_" + localeSuffix2 + 
					"-" + jarOS + 
					"-" + jarCrypt;
			    possibleJars.add (localeJar);
			    ignoreJars.add(localeJar);
			}
		    }
		}
            }
	}
     	}

        ClientLog.println("IPP>> getResourceJars END");
     	return filterJarsByTimestamp (DistManUtils.vectorToArray (possibleJars));
    }

    /**
     * Registers each existing resource jar from install/jars with the installer class loader,
     * using the local product list. It reads the loader and encryption level from the
     * installerAccess field and returns early with a warning when installDir or the loader is
     * unset.
     */
    public void reloadLocalResourceJars() {
        if (this.installDir == null) {
            ClientLog.warning("IPP> installDir is not set. Skip reloadResourceJars");
            return;
        }

        File jarDir = new File (this.installDir,
                                "install" +
                                File.separator + "jars");

        InstallerClassLoader icl = this.installerAccess.getInstallerClassLoader();

        if (icl == null) {
            ClientLog.warning("IPP> InstallerClassLoader is not set. Skip reloadResourceJars");
            return;
        }
        
	// The list is computed for local products only, so resource jars of remote-only products are
	// not loaded here.
	String [] resourceJars = getResourceJars (this.installerAccess.getEncryptionLevel(), false);
	
	if (resourceJars != null && jarDir.exists()) {
            for (int i=0; i<resourceJars.length; i++) {
                File jarFile = new File (jarDir.getAbsolutePath () + File.separator +
                                         getNodeName (resourceJars[i]) + ".jar");
                if (!jarFile.exists()) {
                    ClientLog.warning("IPP> skip non-existant jar file " + jarFile.getAbsolutePath());
                }
                else {
                    ClientLog.println("IPP> pop local " + jarFile.getAbsolutePath ());
                    
                    try {
                        icl.addJar2 (jarFile, getNodeName (resourceJars[i]), 0, true);
                    }
                    catch (IOException ioe) {
                        ClientLog.println("IPP> ignoring IO Exception: " + ioe);
                    }
                }
            }
        }
    }

    /**
     * Checks a raw key equal to prop itself, not a node's /props entries.
     */
    public boolean productPropExists (String prop) {
	  return (internalGetProperty (prop) != null);
    }

    /**
     * The comma list under var/props names each property set on node var through setProp.
     */
    public String [] getProps (String var) {
	return DistManUtils.scalarToArray (internalGetProperty (var +
	    "/props"));
    }

    /**
     * Reads var/props/prop and turns a stored empty string into null, the form setProp uses for
     * cleared values.
     */
    public String getProp (String var, String prop) {
	String val = internalGetProperty (var +
	    "/props" +
	    "/" + prop);
        if (val != null && val.equals ("")) {
	    return null;
        }
	return val;
    }

    /**
     * Keeps var/props, the list of property names, in step with the var/props/<name> entries. A
     * null or empty value stores an empty string under the entry, which getProp reads as null, and
     * removes the name from the list; otherwise the name is added to the list through addToScalar
     * and the value stored. Example: with var/props = a,b, setProp(var, a, null) leaves
     * var/props/a empty and var/props = b.
     */
    public void setProp (String var, String prop, String val) {
	String props[] = getProps (var);
        if (val == null || val.equals ("")) {
	    internalSetProperty (var + "/props" +
		"/" + prop, "");

	    if (props == null) {
            return;
            }

	    StringBuffer sB = new StringBuffer ();
	    for (int i=0; i<props.length; i++) {
		if (!props[i].equals (prop)) {
		    if (sB.length () > 0) {
			sB.append (",");
            }
		    sB.append (props[i]);
		}
            }
	    internalSetProperty (var + "/props", sB.toString ());
        }
	else {
	    if (props == null) {
		internalSetProperty (var + "/props", prop);
            }
	    else {
		internalSetProperty (var + "/props",
		    DistManUtils.addToScalar (DistManUtils.arrayToScalar (props), prop));
		}
	    internalSetProperty (var + "/props" +
	    "/" + prop, val);
        }
    }

    /**
     * Raw access to any key, bypassing the props-list bookkeeping of setProp.
     */
    public void setKey (String key, String val) {
	internalSetProperty (key, val);
    }

    public String getKey (String key) {
        return internalGetProperty (key);
    }

    /**
     * Children form the tree product, component, build module: with P/children = c1 and
     * P/c1/children = bm1, supportedBuildModules yields P/c1/bm1.
     */
    public String [] getChildren (String var) {
	return DistManUtils.scalarToArray (internalGetProperty (var +
	    "/children"));
    }

    public void setChildren (String var, String children) {
	 internalSetProperty (var + "/children",
	     children);
     }


    /**
     * Panel names listed under product/panels; each panel's own props live under
     * product/panels/<name>/props.
     */
    public String[] getInstallerPanels (String product) {
	return DistManUtils.scalarToArray (internalGetProperty (product +
	    "/panels"));
    }


    /**
     * Resolves each panel's class prop; an entry is null when a panel has no class set. Null when
     * the product lists no panels.
     */
    public String[] getInstallerPanelClassNames	(String product) {

	String[] panels = getInstallerPanels (product);
	if ( (panels == null) || (panels.length == 0) ) {
	    return null;
	}

	String[] panelClassNames = new String[panels.length];
	for (int i = 0; i < panels.length; i++) {
	    panelClassNames[i] = getProp (product + "/panels" + "/" + panels[i],
					  "class");
	    ClientLog.println ("IPP> PCLASS: " + panelClassNames[i]);
	}

	return panelClassNames;
    }


    /**
     * Returns the raw names under product/jars, without the product/jars/ prefix used for
     * canonical jar ids elsewhere.
     */
    public String [] getJars (String product) {
	return DistManUtils.scalarToArray
	    (internalGetProperty (product + "/jars"));
    }

    /**
     * Thin wrappers over the DistManUtils path helpers, kept on this class for its callers.
     */
    public String getParent (String child, int generations) {
	return DistManUtils.getParent (child, generations);
    }

    public String getParent (String child) {
	return DistManUtils.getParent (child);
    }

    public String getNodeName (String node) {
	return DistManUtils.getNodeName (node);
    }

    public String subPath (String path, int start, int end) {
	return DistManUtils.subPath (path, start, end);
    }


    /**
     * Stored as the text true or false, which isBuildModuleEnabled reads back.
     */
    public void setBuildModuleEnabled (String bm, boolean enable) {
        DebugLog.println("IPP> setBuildModuleEnabled " + bm + " " + enable);
  
        if (enable) {
	       setProp (bm, "enabled", "true");
        } else {
	       setProp (bm, "enabled", "false");	    
        }
    }

    public boolean isBuildModuleEnabled(String bm) {
        // The partial sets come from the cache helper, built here if needed; after the partial
        // check, a stored enabled value other than the text true reads as disabled.
        if (this.ippc == null) {
            initIPPC();
        }
      
    	Set<String> partialOffBMSet = this.ippc.getPartialOffBMSet ();
    	Set<String> partialOnBMSet = this.ippc.getPartialOnBMSet ();

    	// BMs turned off by a partial dependency stay off unless turned on again
    	if (partialOffBMSet.contains (bm) && !partialOnBMSet.contains (bm)) {
    	    return false;
    	}

    	// A BM without an "enabled" property is enabled by default
    	String prop = getProp (bm, "enabled");
    	return (prop == null || prop.equals ("true"));
    }

    public boolean getBuildModuleEnabled(String bm) {   
    	return isBuildModuleEnabled(bm);   
    }

    /**
     * Writes user_hints only when the state changes and then tells the cache helper, whose
     * enabled-product sets depend on these hints. Since a missing hint already reads as disabled,
     * disabling a product without a hint writes nothing.
     */
    public void setProductIsEnabled (String product, boolean enable) {
	ClientLog.println ("IPP> setProductIsEnabled ("+product+","+enable+")");
	boolean existing = productIsEnabled (product);
	if (enable ==	existing) {
	    return;
	}

	if (enable) {
	    setProp (product, "user_hints", "enable");
	}
	else {
	    setProp (product, "user_hints", "disable");
	}
	if (this.ippc != null) {
	    this.ippc.dataChanged ();
	}
    }

    /**
     * True when user_hints contains enable according to memberOf; a missing hint means disabled.
     */
    public boolean productIsEnabled (String product) {
	String userHint = getProp (product, "user_hints");
	if (userHint == null) {
	    return false;
	}

	if (DistManUtils.memberOf (userHint, "enable")) {
	    return true;
	}

	return false;
    }

    public String productVersionString (String product, String encryption) {
	return productVersionString (product, encryption, false);
    }

    /**
     * With override set and a displayVersion prop present, that text is returned as is. Otherwise
     * the result is the highest version prop among the product's supported build modules, limited
     * to the node names in versionBM when override is set, starting from Version 0.0.0. That start
     * value comes back when no module has a higher version, and the collected debug text is then
     * written to the client log. Example: modules at Version 9.0 and Version 9.5 give Version 9.5
     * when compareVersions ranks it higher.
     */
    public String productVersionString (String product, String encryption, boolean override) {

	StringBuilder debugSB = new StringBuilder ();
	String displayVersionProp = getProp (product, "displayVersion");
	debugSB.append ("IPP> productVersionString for ");
	debugSB.append (product);
	debugSB.append ("displayVersion is ").append (displayVersionProp);
	debugSB.append (DistManUtils.getLineSeparator ());

        if (	displayVersionProp != null && override) {
        	DebugLog.println ("IPP> Override version string for product "+ product + " version string is: " + displayVersionProp);
		return displayVersionProp;
	}
    	String [] overrideVersions = DistManUtils.scalarToArray (getProp (product, "versionBM"));
	String greatestVersionString = "Version 0.0.0";
	String[] buildModules = supportedBuildModules (product, encryption);
	if (buildModules != null) {
	    for (int i=0; i<buildModules.length; i++) {

        	if (overrideVersions != null &&	override) {
        	    boolean inList = false;
        	    for (int j=0; j<overrideVersions.length; j++) {
        		DebugLog.println ("IPP> versionBM is set, check to see if " + buildModules[i] + " is part of the list which includes " + overrideVersions[j]);
        		if (overrideVersions[j].equals (getNodeName (buildModules[i]))) {
        		    inList = true;
    			    break;
        		}
        	    }
    		if ( !inList)	{
    		    DebugLog.println ("IPP> skip " + buildModules[i] + " not in the versionBM list");
    		    continue;
    		}

        	}

		String buildModuleVersion = buildModuleVersion (buildModules[i]);

		debugSB.append ("IPP> found build module version ");
		debugSB.append (buildModuleVersion).append (" for BM ");
		debugSB.append (buildModules[i]);
		debugSB.append (DistManUtils.getLineSeparator ());

		if (DistManUtils.compareVersions (greatestVersionString,
		    buildModuleVersion) < 0) {
		    greatestVersionString = buildModuleVersion;
		}
	    }
	}
	else {
	    debugSB.append ("IPP> no build modules, so ");
	    debugSB.append (product).append (" is version 0.0.0");
	    debugSB.append (DistManUtils.getLineSeparator ());
	}

	if (greatestVersionString.equals ("Version 0.0.0")) {

	    String [] debugLines = debugSB.toString ().split ("\r\n");

	    for (int i=0; i<debugLines.length; i++) {
		ClientLog.println (debugLines [i]);
	    }
	}
	return greatestVersionString;
    }

    /**
     * Sums expanded_size over the supported build modules; a module with a missing or non-numeric
     * size adds 0.
     */
    public long productInstallSize (String product, String encryption) {
	String [] buildModules = supportedBuildModules (product, encryption);
	long size = 0;
	if (buildModules != null) {
	    for (int i=0; i<buildModules.length; i++) {
		size += buildModuleExpandedSize (buildModules[i]);
	    }
	}
	return size;
    }

    /*
     Returns : -2 if not found
     -1 if found, passed in BM is lesser version
     0 if found, passed in BM is same version
     1 if found, passed in BM is higher version
     */
    public int compareBuildModuleToList (String buildModule,
    String[] products, String encryption) {
        // The first product in the list holding a build module with the same node name decides the
        // result; later products are not examined. The given module's version is compared against
        // that module's version, so -1 means the given one is older.
        int retVal = -2;
        if (buildModule == null) {
            return retVal;
        }
        if (products == null) {
            return retVal;
        }

        String	buildModuleVersion = buildModuleVersion (buildModule);
        for (int i=0; i<products.length; i++) {
            String[] buildModules = supportedBuildModules (products[i],
            encryption);
            if (buildModules != null) {
                for (int j=0; j<buildModules.length; j++) {
                    if (getNodeName (buildModules[j]).equals (getNodeName (buildModule))) {
                        return DistManUtils.compareVersions (buildModuleVersion, this.buildModuleVersion (buildModules[j]));
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * For each enabled remote product, each supported build module is compared by node name
     * against the local products. New modules and higher versions are taken, equal versions
     * skipped, and lower versions taken only when okToInstallLesserBuildModule allows. The result
     * holds one module per node name, the highest version seen across remote products, in
     * Hashtable order; null when nothing is taken or no remote products exist.
     */
    public String [] getInstallBuildModules (String encryption) {
        DebugLog.println ("IPP> Get list of build modules to install");
        Hashtable buildModuleHash = new Hashtable ();
        String[] remoteProducts = this.getRemoteProducts ();
        if (remoteProducts == null) {
            return null;
        }
        // A null local list makes every comparison report not found, so every supported module is
        // taken.
        String[] localProducts = this.getLocalProducts ();
        for (int i=0; i<remoteProducts.length; i++) {
            if (this.productIsEnabled (remoteProducts[i])) {
                DebugLog.println ("IPP> List: examine: " + remoteProducts[i]);
                String[] buildModules = supportedBuildModules (remoteProducts[i], encryption);
                if (buildModules != null) {
                    for (int j=0; j<buildModules.length; j++) {
                        DebugLog.println ("IPP> Examine BM: " + buildModules[j]);
                        int compare = compareBuildModuleToList (buildModules[j], localProducts, encryption);
                        boolean install = false;
                        switch (compare) {
                            case -2:
                                DebugLog.println ("IPP> not installed yet: " + buildModules[j]);
                                install = true;
                                break;
                            case -1:
                                DebugLog.println ("IPP> already install, lesser version: " + buildModules[j]);
                                install = okToInstallLesserBuildModule (buildModules[j], localProducts, remoteProducts[i], encryption);
                                if (install) {
                                    DebugLog.println ("IPP> OK TO INSTALL LESSER VERSION");
                                }
                                break;
                            case 0:
                                DebugLog.println ("IPP> already installed, same version, don't install:" + buildModules[j]);
                                install = false;
                                break;
                            case 1:
                                DebugLog.println ("IPP> already installed, higher version, install:" + buildModules[j]);
                                install = true;
                                break;
                        }

                        if (install) {
                            install = true;
                            // Example: remote products A and B both carry core, at 9.0 and 9.5;
                            // whichever comes later replaces the stored one unless its version is
                            // lower, so 9.5 is kept either way, and an equal version replaces the
                            // earlier entry.
                            String bmHash = (String)buildModuleHash.get(getNodeName (buildModules[j]));
                            if (bmHash != null){
                                // this is not an ordered list, so must check if the new buildModule has a
                                // higher version, then the buildModule which was placed in the hashTable earlier!
                                String hashedVersion = buildModuleVersion(bmHash);
                                String bmVersion = buildModuleVersion(buildModules[j]);
                                // the already hashed version is greater, so don't add
                                if (DistManUtils.compareVersions(bmVersion, hashedVersion) == -1){
                                    install = false;
                                }
                            }
                            if (install) {
                                buildModuleHash.put (getNodeName (buildModules[j]), buildModules[j]);
                            }

                        }
                    }
                }
            }
        }

        // An empty result is reported as null rather than an empty array.
        if (buildModuleHash.size () == 0) {
            return null;
        }

        String[] retString = new String[buildModuleHash.size()];
        int index = 0;
        for (Enumeration e=buildModuleHash.keys(); e.hasMoreElements();) {
            retString [index] = (String)buildModuleHash.get (e.nextElement());
            DebugLog.println ("Install buildModule: " + retString [index]);
            index++;
        }
        return retString;
    }

    /**
     * A local build module is an orphan when its product has an enabled remote product of the same
     * node name and its node name appears neither among installModules, nor among the modules of
     * any such matched remote product, nor among the modules of local products without an enabled
     * remote counterpart. Null comes back when either product list is null. Example: local P has a
     * and b, enabled remote P has a and c, installModules is c; b is an orphan unless an unmatched
     * local product also has b.
     */
    public String[] listOrphanedBuildModules(String [] installModules, String encryption) {
    	Hashtable localHash = new Hashtable();
    	Hashtable remoteHash = new Hashtable();
        Hashtable notOrphanHash = new Hashtable();

       	Vector potOrphans = new Vector();
       	Vector orphans	= new Vector();

        DebugLog.println ("IPP> List orphaned build modules");

      	if(installModules != null) {
      	    for (int i = 0; i < installModules.length; i++) {
      		notOrphanHash.put(getNodeName(installModules[i]), installModules[i]);
      	    }
      	}

      	String[] localProducts = this.getLocalProducts();
      	String[] remoteProducts = this.getRemoteProducts();

      	if(localProducts == null || remoteProducts == null) {
      	    return null;
        }

        for(int i = 0; i < localProducts.length; i++) {
            localHash.put(getNodeName(localProducts[i]), localProducts[i]);
        }

        for(int i = 0; i < remoteProducts.length; i++) {
            if(productIsEnabled(remoteProducts[i]))
                remoteHash.put(getNodeName(remoteProducts[i]), remoteProducts[i]);
        }

        for(int i = 0; i < localProducts.length; i++) {
            String remoteEquiv = (String)remoteHash.get(getNodeName(localProducts[i]));
            if(remoteEquiv == null) {
                String [] localModules = supportedBuildModules(localProducts[i], encryption);
                for(int j = 0; localModules != null && j < localModules.length; j++) {
                    notOrphanHash.put(getNodeName(localModules[j]), localModules[j]);
                }
            } else {
            	String [] localModules = supportedBuildModules(localProducts[i], encryption);
            	String [] remoteModules = supportedBuildModules(remoteEquiv, encryption);

            	if (localModules != null) {
            	    if (remoteModules != null) {
            		for(int j = 0; j < remoteModules.length; j++)
                                    notOrphanHash.put(getNodeName(remoteModules[j]), remoteModules[j]);
            	    }
            	    for(int j = 0; j < localModules.length; j++)
            	    	potOrphans.add(localModules[j]);
            	}
            }
        }

        for(Enumeration e = potOrphans.elements(); e.hasMoreElements(); ) {
        	String potOrphan = (String)e.nextElement();
        	if(notOrphanHash.get(getNodeName(potOrphan)) == null) {
        	    DebugLog.println ("IPP> ORPHAN: " + potOrphan);
        	    orphans.add(potOrphan);
        	}
        }
        return DistManUtils.vectorToArray(orphans);
    }

    /**
     * Orphans plus each module to install that some local product already holds under the same
     * node name, in any version; with no modules to install only the orphans are returned.
     */
    public String[] getRemoveBuildModules (String[] installBuildModules, String encryption) {

        Vector removeList = new Vector ();

        String[] orphans = listOrphanedBuildModules(installBuildModules, encryption);

        if(orphans != null) {
        	removeList = DistManUtils.arrayToVector(orphans);
        }
        if (installBuildModules == null) {
            return DistManUtils.vectorToArray (removeList);
        }
        String[] localProducts = this.getLocalProducts ();

        for (int i=0; i<installBuildModules.length; i++) {
            // remove an already installed build module that belongs to a local product
             if (compareBuildModuleToList (installBuildModules [i], localProducts, encryption) != -2) {       	    
        	        removeList.add (installBuildModules [i]);

        	}
        }
        return DistManUtils.vectorToArray (removeList);
    }

    /**
     * Sums expanded sizes over enabled remote products except language packs, counting each build
     * module node name once per target directory, which is the product's installDir prop or else
     * the main install dir. Example: two products both carrying core into the same directory count
     * it once; into different directories, twice.
     */
    public long remoteProductsInstallSize (String encryption) {

	DebugLog.debug(DebugLog.SEVERITY_INFO,"IPP> remoteProductsInstallSize");
	Hashtable buildModuleHash = new Hashtable ();
	long size = 0;
	String[] products = getRemoteProducts ();
	for (int i=0; i<products.length; i++) {
	    if (productIsEnabled (products [i])) {
            if (productIsLanguagePackType(products[i])){
		        DebugLog.debug(DebugLog.SEVERITY_INTERNAL,"IPP> ignore "+ products[i]+ " is lang pack");
                continue;
            }

            String iDir = this.getProp (products[i],
                               "installDir");
            if (iDir == null) {
            iDir = myInstallerAccess().getInstallDir ();
        }
		String[] buildModules = supportedBuildModules (products[i], encryption);
		if (buildModules != null) {
		    for (int j=0; j<buildModules.length; j++) {
			String hashKey = iDir + "," + getNodeName (buildModules[j]);
			if (buildModuleHash.get (hashKey) == null) {
			    buildModuleHash.put (hashKey, buildModules[j]);
			    DebugLog.debug(DebugLog.SEVERITY_INTERNAL,"IPP> Increasing size, adding in " + buildModules[j]);
			    long	bmSize = buildModuleExpandedSize (buildModules[j]);
			    size += bmSize;
			    DebugLog.debug(DebugLog.SEVERITY_INTERNAL,"IPP> size += " + bmSize + " for " +
              buildModules[j] + " total is now " + size);
			}
		    }
		}
	    }
	}
    DebugLog.debug(DebugLog.SEVERITY_INFO,"IPP> remoteProductsInstallSize: total size is " + size);
	return size;
    }

    public long buildModuleCompressedSize (String buildModule) {
    	return this.buildModuleSize (buildModule, true);
    }

    public long buildModuleExpandedSize (String buildModule) {
        return this.buildModuleSize (buildModule, false);
    }

    /**
     * A null module, a missing size prop or a non-numeric size yields 0, so sums over many modules
     * simply skip bad data.
     */
    private long buildModuleSize (String buildModule, boolean compressedSize) {
        String debugString = compressedSize ? "Compressed" : "Expanded";
        ClientLog.println (new String [] {"IPP> Calling buildModule", debugString, "Size", " on ", buildModule});
        if (buildModule == null) {
            ClientLog.println (new String [] {"IPP> Warning: buildModule", debugString, "Size", " size called with NULL!"});
            return 0L;
        }
        String size = getProp (buildModule, compressedSize ? "compressed_size" : "expanded_size");
        ClientLog.println (new String [] {"IPP> ", debugString, "Size is ", size});
        if (size == null) {
            return 0L;
        }
        try {
            return Long.valueOf (size);
        }
        catch (NumberFormatException nfe) {
            ClientLog.error (new String [] {"IPP> Warning: buildModule", debugString, "Size on ", buildModule, " returns: ", size, " :", nfe.getMessage ()});
        }
        return	0L;
    }

    /**
     * Null when the module has no version prop or an empty one.
     */
    public String buildModuleVersion (String buildModule) {
      return getProp (buildModule, "version");
    }

    /**
     * Missing timestamps read as 0 so callers that parse them as numbers get a value.
     */
    public String buildModuleTimestamp (String buildModule) {
	// Precondition: buildModule is canonicalName.
	String timestamp = getProp (buildModule, "timestamp");
	if (timestamp == null) {
	    return "0";
	}
	else {
	    return timestamp;
	}
    }

    /**
     * Jars keep their timestamp under the same prop name as build modules.
     */
    public String jarTimestamp (String jar) {
	return buildModuleTimestamp (jar);
    }

    /**
     * Unlike supportedBuildModules, this filters components only by their encryption part,
     * matching encryption or Any, and ignores the OS part.
     */
    public String [] buildModules (String product, String encryption) {
	Vector moduleVector = new Vector ();
     	String [] comps = getChildren (product);
     	if (comps != null) {
            for (int i=0; i<comps.length; i++) {
                if (DistManUtils.pkgEncryption (comps [i]).equals (encryption) ||
                    DistManUtils.pkgEncryption (comps [i]).equals ("Any")) {
                     String [] buildModules = getChildren (
                         product + "/" + comps[i]);
                     for (int j=0; j<buildModules.length; j++) {
                         String buildModule =
                             product + "/" +
                             comps[i] + "/" + buildModules[j];
            		     moduleVector.add (buildModule);
                     }
		         }
	        }
     	}

    	return DistManUtils.vectorToArray (moduleVector);
    }

    /**
     * Components pass through pkgSupported, which checks both OS and encryption against the
     * installer's current settings; each matching component's children become
     * product/component/module paths.
     */
    public String [] supportedBuildModules (String product, String encryption) {

        Vector moduleVector = new Vector ();
        String [] comps = this.getChildren (product);
        if (comps != null) {
            for (int i=0; i<comps.length; i++) {
                if (pkgSupported (comps[i])) {
                    String [] buildModules = getChildren (product + "/" + comps[i]);
                    if (buildModules != null) {
                        for (int j=0; j<buildModules.length; j++) {
                            String buildModule = product + "/" + comps[i] + "/" + buildModules[j];
                            moduleVector.add (buildModule);
                        }
                    }
                }
            }
        }
        return DistManUtils.vectorToArray (moduleVector);
    }

    public String [] remoteProductJars (String encryption) {
        String [] result = this.productJars (encryption, true);

        return (result);
    }

    public String [] localProductJars (String encryption) {
	return productJars (encryption, false);
    }

    /* JARS */
    public String [] productJars (String encryption, boolean remote) {
	// Enabled products that are not UninstallType contribute their supported component jars; a
	// disabled product contributes too when it has a panel flagged AlwaysExecuteType. The list is
	// then reduced to one jar per node name by filterJarsByTimestamp.
	Vector possibleJars = new Vector ();
	String products [];
	if (remote) {
	    products = getRemoteProducts ();
	}
	else {
	    products = getLocalProducts ();
	}
        if (products == null) {
      	    return null;
        }
	for (int i=0; i<products.length; i++) {

      		boolean alwaysExecutePanel = false;
			boolean productEnabled = productIsEnabled(products[i]);
			
			if(!productEnabled)
			{
      		if(getAlwaysExecutePanels(products[i]) != null)
      		{
			        ClientLog.println(new String[]{"IPP> product ", products[i] ," has a panel with AlwaysExecuteType set,"
      			+ " so even though it's not enabled," +
      		    		    		"" + " add the jars to the list" });
				alwaysExecutePanel = true;
      			}
      		}
      		
      		if(productEnabled || alwaysExecutePanel)
      		{
		DebugLog.println ("IPP> Examine " + products[i]);
		if (!productIsUninstallType (products[i])) {
		    DebugLog.println ("IPP> Get product jars for " + products[i]);
		    String [] jars = productJars (products[i], encryption);
		    if (jars == null)
		    	ClientLog.println("IPP> product jars are null");
		    else {

			for (int j=0; j<jars.length; j++) {
			    DebugLog.println ("ADD " + jars[j] + " to list of productJars");
			    possibleJars.add (jars[j]);
			}

		    }
		}
      		}
	}
	return filterJarsByTimestamp (DistManUtils.vectorToArray (possibleJars));
    }

    /**
     * Orders jar ids by node name unless ignoreJarName is set, then by jar_version descending,
     * then by timestamp descending, so within one name the newest comes first. If only one side
     * has a version, the other counts as Version 0.0; if neither has one, timestamps decide.
     * Example: same name at versions 2.0 and 1.5 puts 2.0 first; equal versions with timestamps
     * 200 and 100 put 200 first.
     */
    public class JarTimestampComparator implements Comparator {
	/**
	 * True makes the order depend on version and timestamp alone, as used for the final ordering
	 * of already deduplicated jars.
	 */
	protected boolean ignoreJarName;

	public JarTimestampComparator (boolean ignoreJarName) {
	    this.ignoreJarName = ignoreJarName;
	}

	public int compare (Object o1, Object o2) {
	    String s1 = getNodeName ((String)o1);
	    String s2 = getNodeName ((String)o2);

	    int nameCompare = s1.compareTo (s2);
	    if (nameCompare != 0 && !ignoreJarName) {
		return	nameCompare;
	    }
	    String j1 = jarVersion ((String)o1);
	    String j2 = jarVersion ((String)o2);
	    if ( ((j1 != null && !j1.equals ("")) || (j2 != null && !j2.equals (""))) ) {
		if (j1 == null || j1.equals ("")) {
		    j1 = "Version 0.0";
		}
		if (j2 == null || j2.equals ("")) {
		    j2 = "Version 0.0";
		}

		int verCompare = DistManUtils.
		    compareVersions (j1, j2);

		if (verCompare != 0) {
		    return -verCompare;
		}
	    }

	    /* Go on to check timestamps. */

	    String t1 = jarTimestamp ((String)o1);
	    String t2 = jarTimestamp ((String)o2);
	    long l1 = 0;
	    long l2 = 0;
	    if (t1 != null && !t1.equals ("")) {
		// A non-numeric timestamp makes parseLong throw NumberFormatException out of the sort.
		l1 = Long.parseLong (t1);
	    }
	    else {
		l1 = 0;
	    }

	    if (t2 != null && !t2.equals ("")) {
		l2 = Long.parseLong (t2);
	    }
	    else {
		l2 = 0;
	    }

	    if (l1 == l2) {
		return 0;
	    }
	    else if (l1 < l2) {
		return 1;
	    }
	    return -1;
	}
    }

    /**
       Sorts potentially duplicated jars by jarName, version and timestamp.
       Only the most recent jar of each name is in the returned list.
       <P>
       The returned list may be shorter than the parameter list - since only the
       highest jar version is in the returned list.
     */
    public String [] filterJarsByTimestamp (String [] jars) {
	// The linked-set map is built from the unsorted input, then the caller's array is sorted in
	// place, which the caller can see. After the per-name pass, the survivors are sorted again
	// ignoring names, newest versions first; a null from vectorToArray is returned as is.
	Hashtable jarNameHash = new Hashtable ();
	Vector returnVector = new Vector ();

	if (jars == null) {
            return null;
        }

	ClientLog.println("IPP> sorting jars by jar_version");
	Map<String, String> linkJarVersionMap = buildLinkJarVersionMap (jars);
	// sort jars by name, version and timestamp
	Arrays.sort (jars, new JarTimestampComparator (false));
for (int i=0; i<jars.length;
	     i++
     ) {
	    String jar = jars[i];
	    ClientLog.println (new String[] {"IPP> before jar sort, index ", Integer.toString(i), " : ", jar, " version: ", jarVersion(jar)});
	}

	/* Now all jars are sorted correctly, we find the most recent ones. */
	for (int i=0; i<jars.length; i++) {
	    String jar = jars[i];
	    String jarName = getNodeName (jar);
	    String existingJar = (String)jarNameHash.get (jarName);
	    String targetJar = linkJarVersionMap.get (jarName);

	    // Example: when the linked-set map chose P/jars/a at version 2.0, each other jar named a
	    // is dropped here, even a newer one, so linked jars stay at one common version.
	    if (targetJar != null && !targetJar.equals (jar)) {
		ClientLog.println (new String[] {"IPP> remove index ", Integer.toString(i), " jar ", jar, " (", jarVersion (jar), ") it's part of a linked set of jars"});
		continue;
	    }
	    // Later entries of a name already kept sort as older, so they are dropped.
	    if (existingJar != null) {
		// Error check: don't allow multi-versions of the same jar.
		ClientLog.println (new String[]{"IPP> remove index ", Integer.toString(i), " jar ", jar, " (", jarVersion (jar), ") we already have jar ", existingJar, " (", jarVersion (existingJar), ")"});
		continue;
	    }
	    returnVector.add (jar);
	    jarNameHash.put (jarName, jar);
	}
	jars = DistManUtils.vectorToArray (returnVector);
	if (jars == null) {
	    return jars;
	}
	Arrays.sort (jars, new JarTimestampComparator (true));
	for (int i=0; i<jars.length; i++) {
	    String jar = jars[i];
	    ClientLog.println (new String[] {"IPP> after jar sort, index ", Integer.toString(i), " : ", jar, " version: ", jarVersion(jar)});
	}
	return jars;
    }

    /**
     * Returns the jars of the first supported component that has a jars prop, prefixed with
     * product/jars/ to form canonical ids; the text null counts as no jars. Null when the product
     * has no children or no supported component lists jars.
     */
    public String [] productJars (String product, String encryption) {
     	String jarName = null;
     	String [] comps = getChildren (product);

	if (comps == null) {
       DebugLog.println ("IPP> Warning: product " + product + " has no children!");
	    return null;
	}

     	for (int i=0; i<comps.length; i++) {
	    if (pkgSupported (comps[i])) {
     	        jarName = getProp (product + "/" + comps[i], "jars");
        	if (jarName != null && !"null".equals (jarName)) {
		    String[] jarNames = DistManUtils.scalarToArray (jarName);
		    if (jarNames != null) {
     			String[] fullJarNames = new String [jarNames.length];
	    		for (int j=0; j<jarNames.length; j++) {
			    fullJarNames [j] = product + "/jars/" + jarNames [j];
			}
			return fullJarNames;
     		    }
		}
	    }
     	}
     	return null;
    }

    // Get a list of jars to load into the product's classpath
    // This includes panel jars, resource jars.
    public String [] productJars (String product,
            boolean panelJars,
            boolean resourceJars) {
	
	// Panel jars come first in the result, then resource jars whose text is not already in the
	// set. Null when neither source yields a jar.
	Set<String> doneSet = new HashSet ();
	List<String> jarList = new ArrayList ();

     	if (panelJars) {
     		String [] jars = productJars (product, myInstallerAccess().getEncryptionLevel ());
     		if (jars != null) {
			for (int i=0; i<jars.length; i++) {
				doneSet.add (jars[i]);
       			jarList.add (jars[i]);
			}
		}
     	}
	
	// Add resource Jars to the list of jars, but ensure no duplicate
	// names.
		if (resourceJars) {
			String scalarJars = getProp (product, "resourceJars");
			String[] jars = DistManUtils.scalarToArray (scalarJars);
			if (jars != null) {
				for (int i=0; i<jars.length; i++) {
					if (!doneSet.contains (jars[i])) {
						doneSet.add (jars[i]);
						jarList.add (jars[i]);
					}
				}
			}
		}
		
		if (jarList.size () == 0) {
			return null;
		}
		
		return jarList.toArray (new String [0]);
     }
	
    public String [] remoteResourceJars () {
	return resourceJars (true);
    }

    public String [] localResourceJars () {
	return resourceJars (false);
    }

    /**
     * Takes each product's resourceJars, enabled or not and regardless of platform, as
     * product/jars/<name>, then keeps one per node name.
     */
    public String [] resourceJars (boolean remote) {
	Vector possibleJars = new Vector ();
	String products [];
	if (remote) {
	    products = getRemoteProducts ();
	}
	else {
	    products = getLocalProducts ();
	}

	for (int i=0; products != null && i<products.length; i++) {
	    String [] jarNames = DistManUtils.
		scalarToArray (getProp (products[i],
					"resourceJars"));
	    for (int j=0; jarNames != null && j<jarNames.length; j++) {
                       possibleJars.add (products[i] + "/jars/" + jarNames[j]);
	    }
	}
	return filterJarsByTimestamp (DistManUtils.vectorToArray (possibleJars));
    }

    /**
     * Picks, per build module node name, the module with the greatest timestamp across enabled
     * remote products; on a tie the later product wins because of the <= test. Missing timestamps
     * count as 0, while non-numeric ones throw NumberFormatException.
     */
    public String[] remoteInstallableBuildModules (String encryption) {
	Hashtable timestampHash = new Hashtable ();
	Hashtable buildModuleHash = new Hashtable ();
	String[] products = getRemoteProducts ();
	for (int i=0; i<products.length; i++) {
	    if (productIsEnabled (products[i])) {
		String[] buildModules =	supportedBuildModules (products[i], encryption);
		if (buildModules != null) {
		    for (int j=0; j<buildModules.length; j++) {
			String buildModuleName = getNodeName (buildModules [j]);
			String timestamp = buildModuleTimestamp (buildModules [j]);
			String oldTimestamp = (String)timestampHash.get (buildModuleName);
			if (oldTimestamp == null) {
			    timestampHash.put (buildModuleName, timestamp);
			    buildModuleHash.put (buildModuleName, buildModules[j]);
			}
			else {
			    if (Long.valueOf (oldTimestamp).longValue () <= Long.valueOf (timestamp).longValue ()) {
			        timestampHash.put (buildModuleName, timestamp);
				    buildModuleHash.put (buildModuleName, buildModules [j]);
			    }
			}
		    }
		}
	    }
	}
	String [] returnVal = new String [buildModuleHash.size ()];
	int index = 0;
	for (Iterator i=buildModuleHash.values().iterator(); i.hasNext(); ) {
	    returnVal[index] = (String)i.next();
	    index++;
	}
	return returnVal;
    }


    public String [] getEnabledRemoteProducts () {
	return getEnabledProducts (true);
    }

    public String [] getEnabledLocalProducts () {
	return getEnabledProducts (false);
    }

    /**
     * Null when the list itself is null; otherwise the enabled entries in list order.
     */
    protected String [] getEnabledProducts (boolean remote) {
	Vector retVal = new Vector ();

	String [] products;
	if (remote) {
	    products = getRemoteProducts ();
	}
	else {
	    products = getLocalProducts ();
	}

        if (products == null) {
           return null;
	}

	for (int i=0; i<products.length; i++) {
	    if (productIsEnabled (products[i])) {
		retVal.add (products[i]);
	    }
	}
	return DistManUtils.vectorToArray (retVal);
    }

    /**
     * Names the .contents file after the module's node name.
     */
    public void writeBuildModulePropFile (String installDir, String buildModule, String[] fileEntries) {
	writeBuildModulePropFile (installDir, buildModule, getNodeName (buildModule), fileEntries);
    }

    /**
     * Writes install/bms/<bmPropName>.contents with name, version and timestamp lines, a blank
     * line, then the file entries except ___comment_block markers. Errors are only logged; a null
     * entry array leaves just the header, and the finally block closes the writer on every path
     * out of the try.
     */
    public void writeBuildModulePropFile (String installDir, String buildModule,
				   String bmPropName,
				   String [] fileEntries) {
	DebugLog.println ("IPP> Write out .prop file: " + bmPropName);
        StringBuffer sb = new StringBuffer ();
		
        sb.append (installDir).append (File.separator);
        sb.append ("install");
        sb.append (File.separator);
        sb.append ("bms");
        sb.append (File.separator);
        sb.append (bmPropName).append (".contents");
	    	
        File contentsFile = new File (sb.toString ());
        // A failed mkdirs is only logged; the FileWriter below then fails and that IOException is
        // logged too.
        if (!contentsFile.getParentFile().exists()) {
            if (!contentsFile.getParentFile().mkdirs()) {
                DebugLog.println("IPP> Cannot create the 'bms' directory: " + sb.toString());
            }
        }
        DistManUtils.testWrite (contentsFile, false, true);
	
        FileWriter fW = null;
        try {
            fW = new FileWriter (contentsFile, false);
            fW.write ("name=" + buildModule + "\n");
            fW.write ("version=" + this.buildModuleVersion (buildModule) + "\n");
            fW.write ("timestamp="+this.buildModuleTimestamp (buildModule)+"\n");
            fW.write ("\n");

            if (fileEntries == null) {
                return;
            }

            for (int i=0; i<fileEntries.length; i++) {      
                if (! fileEntries[i].equals ("___comment_block") ) {
                    fW.write (fileEntries[i] + "\n");
                }
			   
            }
        }
        catch (IOException ioe) {
            DebugLog.println("Exception in writeBuildModulePropFile ():" + ioe);
        }
        finally {
            try {
                if (fW != null) {
                    fW.close();
                }
            }
            catch (IOException e) {
                DebugLog.println("Can't close the Writer!");
            }
        }


    }

    /**
     * If a file named by the canonical path plus fix exists, as Foo.propfix beside Foo.prop, it
     * replaces the .prop before reading; delete or rename failures are only logged. The text comes
     * back with \n line ends, null when the file cannot be opened, and a read error mid-file
     * returns what was read so far.
     */
    public String readProductPropFile (File propFile) {
	StringBuffer	retVal = new StringBuffer ();
	BufferedReader bR;

        try {
          File altFile = new File (propFile.getCanonicalPath() + "fix");
          if (altFile.exists()) {
            DebugLog.println ("IPP> Found .propfix, remove .prop and rename .propfile");
            if (!propFile.delete()) {
              DebugLog.println("IPP> Cannot delete the .prop file");
            }
            if (!altFile.renameTo (propFile)) {
              DebugLog.println("IPP> Cannot rename the .propfile file");
            }
          }
        }
        catch (IOException ioe) {
          DebugLog.println("IPP> IO Exception in readProductPropFile! " + ioe);
        }


	try {
	    bR = new BufferedReader (new FileReader (propFile));
	    String line = null;
	    try {
		while ((line = bR.readLine ()) != null) {
		    retVal.append (line + "\n");
		}
		bR.close ();
	    }
	    catch (IOException ioe) {
		DebugLog.println ("IPP> IO exception: " + ioe);
	    }
	}
	catch (FileNotFoundException fnfe) {
	    return null;
	}
	return retVal.toString ();
    }

	/**
	 * Writes one product= header listing all products, then each product's body. installDate is
	 * read from each product's existing .prop file first so a rewrite keeps the original date. A
	 * new writer wraps out in each step and is flushed, not closed, leaving the stream open for
	 * the caller.
	 */
	public void writeProductsPropFile (OutputStream out, String[] products) {				
            writeProductsPropHeader (out, null, products);
            for (int i = 0; i < products.length; i++) {
		String product = products[i];
		String installDate = getLocalInstallDateProperty(product);
                writeProductPropBody (out, null, product, installDate);
            }
	}
	
	public void writeProductPropFile (OutputStream out, String product) {
	    writeProductsPropFile (out, new String [] {product});
	}

	/**
	 * The .prop file under the installer access's install dir; null when the access or its install
	 * dir is unset.
	 */
	public File getProductPropFile(String product) {
            return getProductPropFile(product, ".prop");
        }

	public File getProductPropFile(String product, String suffix) {
            IInstallerAccess installerAccess = myInstallerAccess();
            if (installerAccess == null) {
            	ClientLog.println("IPP> getProductPropFile: installerAccess null");
                return null;
            }

            String installDir = installerAccess.getInstallDir();
            if (installDir == null) {
            	ClientLog.println("IPP> getProductPropFile: installDir null");
                return null;
            }
            return getProductPropFile(installDir, product, suffix);
    }

    /**
     * Builds <installDir>/install/products/<getNodeName(product)><suffix>; null only for a null
     * install dir.
     */
    public File getProductPropFile(String installDir, String product,
                                   String suffix)
    {
        if (installDir == null) {
            return null;
        }

        StringBuffer pathBuf = new StringBuffer();

        pathBuf.append(installDir);
        pathBuf.append(File.separator);
        pathBuf.append("install");
        pathBuf.append(File.separator);
        pathBuf.append("products");
        pathBuf.append(File.separator);
        pathBuf.append(getNodeName(product)).append(suffix);

        return new File(pathBuf.toString());
    }

    /**
     * Creates the products directory if needed and throws IOException when that fails.
     */
    public void writeProductPropFile(String installDir, String product,
                                     String suffix)
        throws IOException
    {
        File propFile = getProductPropFile(installDir, product, suffix);
        File parentFile = propFile.getParentFile();

        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                throw new IOException ("Cannot create directory: " +
									   parentFile.getAbsolutePath());
            }
        }

		// Read before the FileWriter below truncates the file, so the old date survives the
		// rewrite.
		String installDate = getLocalInstallDateProperty(propFile, product);

        FileWriter fW = new  FileWriter(propFile, false);
        // writeProductPropBody closes fW because it is passed in as the writer; the close below
        // runs on an already closed writer.
        writeProductsPropHeader(null, fW, new String[] { product });
        writeProductPropBody(null, fW, product, installDate);
        fW.close();
    }

    public void writeProductPropFile(String installDir, String product) {
        try {
            writeProductPropFile(installDir, product, ".prop");
        }
        catch (IOException ioe) {
            DebugLog.println ("IPP> IOException occurred. Message is: " +
                              ioe.getMessage());
        }
    }

    /**
     * When osw is null, out is wrapped with the platform default charset; nothing is written for a
     * null product list. IOExceptions are logged only.
     */
    protected void writeProductsPropHeader (OutputStream out, OutputStreamWriter osw,  String[] products) {
		if (products == null ) {
			return;
		}
    	try {
    		if (osw == null) {    		    
    		    osw = new OutputStreamWriter (out);
    		}

    		osw.write ("\nproduct=" +
    			DistManUtils.arrayToScalar (products) + "\n\n");
    		osw.flush();
    		if (out != null) {
    			out.flush();
    		}
    	}
    	catch (IOException ioe) {
    		DebugLog.println ("IPP> IOException occurred. Message is: " +
    				  ioe.getMessage ());
    	}
    }

    /**
     * A writer passed in is closed at the end, together with out if given; a writer created here
     * around out is only flushed, leaving out open. Sections follow in order: children list,
     * product props, jars and panels through outputChildrenProps, then each component's props and
     * its build modules' props. IOExceptions are logged only.
     */
    public void writeProductPropBody(OutputStream out,
                                     OutputStreamWriter osw,
                                     String product,
                                     String installDate)
    {
        boolean closeStream = false;

        try {
            if (osw == null) {
                osw = new OutputStreamWriter (out);
            } else {
                closeStream = true;
            }

          String [] comps = this.getChildren (product);
          if (comps != null) {
            osw.write (product+"/children=" +
                   DistManUtils.arrayToScalar (comps) + "\n\n");
            }

          String [] props;

          props = this.getProps (product);
          if (props != null) {
          osw.write ("## Product " + product + " properties" +
                  " ##\n\n");
          String productPropsCSV = DistManUtils.arrayToScalar (props);

          String installDateProp = "installDate";
          // While installing, a product whose props lack installDate gets one, the passed date or
          // else the current time in milliseconds; this also changes the shared table through
          // setProp before writing.
          if (!Arrays.asList(props).contains(installDateProp) && myInstallerAccess().isInstalling()) {
              if (installDate == null) {
                  installDate = System.currentTimeMillis() + "";
              }
              this.setProp (product, installDateProp, installDate);
              props = getProps(product);
              productPropsCSV = DistManUtils.arrayToScalar (props);
          }
          osw.write (product+
                     "/props" + "=" +
                     productPropsCSV + "\n");


          for (int i=0; i<props.length; i++) {
            osw.write (product+
                   "/props" +
                   "/" + props[i] + "=" +
                   this.getProp (product,
                         props[i]) + "\n");
            }
          osw.write ("\n");
          }

        outputChildrenProps(osw, product, "jars");
          outputChildrenProps(osw, product, "panels");

          if (comps != null) {
            osw.write ("## Product " + product + " components ##\n\n");
            for (int i=0; i<comps.length; i++) {
                props = getProps (product+"/"+comps[i]);
                if (props != null) {
                        osw.write ("## Component properties for " + product +
                            "/" + comps [i] + "##\n\n");
                    osw.write (product+"/"+comps[i] +
                       "/props" + "=" +
                       DistManUtils.arrayToScalar (props)
                               + "\n");
                    for (int j=0; j<props.length; j++) {
                        osw.write (product+"/"+comps[i] +
                           "/props" +
                           "/" + props[j] + "=" +
                           this.getProp (product+"/"+comps[i],
                             props[j]) + "\n");
                    }
                    osw.write ("\n");
                }

                String [] buildModules = getChildren (product+"/"+comps[i]);
                if (buildModules != null) {
                    osw.write ("## Buildmodule info for " + product +
                             "/" + comps [i] + " ##\n\n");
                    osw.write (product+"/"+comps[i] +
                       "/children" + "=" + DistManUtils.arrayToScalar
                           (buildModules) + "\n");
                    for (int j=0; j<buildModules.length; j++) {
                        props = getProps (product+"/"+comps[i] +
                                                       "/"+buildModules[j]);

                        if (props != null) {
			    osw.write (product+"/"+comps[i] +
				       "/"+buildModules[j] +
				       "/props" + "=" +
				       DistManUtils.arrayToScalar (props) + "\n");
			    for (int k=0; k<props.length; k++) {
				osw.write (product+"/"+comps[i] +
					   "/"+buildModules[j] +
					   "/props" +
					   "/" +
					   props[k] + "=" +
					   getProp (product+"/"+comps[i] + "/"+
						    buildModules[j], props[k]) + "\n");
			    }
                        }
                    }
                }
                    osw.write ("\n");
            }
          }

          if (closeStream) {
              osw.close();
              if (out != null) {
                      out.close();
              }
          } else {
              osw.flush();
              if (out != null) {
                  out.flush();
              }
          }
    }catch (IOException ioe) {
        DebugLog.println("Exception in writeBuildModulePropFile ()");
    }




 }


    /**
     * local reads localInstallDir, otherwise installDir; a missing prop returns the main install
     * dir. With absolute set, a relative prop is joined to the main install dir, so sub becomes
     * <installDir>/sub; an absolute prop is returned as is.
     */
    public	String productInstallDir (String product,
                      boolean local,
                      boolean absolute) {
      String iDir = null;
      if (local) {
          iDir = this.getProp (product, "localInstallDir");
      }
      else {
        iDir = this.getProp (product, "installDir");
      }

      if (iDir == null) {
           return myInstallerAccess().getInstallDir ();
        }

      if (!absolute) {
          return iDir;
        }

      if (DistManUtils.isRelativePath (iDir)) {
        return myInstallerAccess().getInstallDir () + File.separator + iDir;
        }

      return iDir;
    }

    /**
     * An existing installDirMultiRootNo is returned directly. When both the local and remote dirs
     * equal the main install dir, no number is needed and null is returned. Otherwise a number
     * already used by a local, then a remote, product with the same dir is reused, the remote dir
     * being the one compared when set; failing that, grabNextMultiRootNo picks a free one. The
     * chosen number is stored on the product.
     */
    public String getMultiRootNo (String product) {
	String no = getProp (product, "installDirMultiRootNo");
	DebugLog.println ("IPP> installDirMultiRootNo == " + no);
	if (no != null) {
	    return no;
	}

	String iDirLocal = productInstallDir (product, true, false);
	if (iDirLocal.equals (myInstallerAccess().getInstallDir ())) {
	    iDirLocal = null;
	}

	String iDirRemote = productInstallDir (product, false, false);
	if (iDirRemote.equals (myInstallerAccess().getInstallDir ())) {
	    iDirRemote = null;
	}
	DebugLog.println ("IPP> iDirLocal == " + iDirLocal + " iDirRemote == " + iDirRemote);
	if (iDirLocal == null && iDirRemote == null) {
	    return null;
	}

	String iDir = iDirRemote;
	if (iDir == null) {
	    iDir = iDirLocal;
	}
	String[] remoteProducts = getRemoteProducts ();
	String[] localProducts = getLocalProducts ();
        if (localProducts != null) {
            for (int i=0; i<localProducts.length; i++) {
                iDirLocal = productInstallDir (localProducts[i], true, false);
                // Local products are compared by their localInstallDir against iDir.
                if (iDirLocal != null && iDirLocal.equals (iDir)) {
                    String no2 = getProp (localProducts[i], "installDirMultiRootNo");
                    if (no2 != null) {
                        DebugLog.println ("IPP> Return multiRootNo " + no2 + " because local " + localProducts[i] +
                                          " shares the same installDir");
                        setProp (product, "installDirMultiRootNo", no2);
                        return no2;
                    }
                }
            }
        }
	if (remoteProducts != null) {
	    for (int i=0; i<remoteProducts.length; i++) {
		iDirRemote = productInstallDir (remoteProducts[i], false, false);
		if (iDirRemote != null && iDirRemote.equals (iDir)) {
		    String no2 = getProp (remoteProducts[i], "installDirMultiRootNo");
		    if (no2 != null) {
			DebugLog.println ("IPP> Return multiRootNo " + no2 + " because remote " +
				       remoteProducts[i] + " shares the same installDir");
			setProp (product, "installDirMultiRootNo", no2);
			return no2;
		    }
		}
	    }
	}

        // No product shares the directory, so a fresh number is taken.
        no = grabNextMultiRootNo();
        DebugLog.println ("IPP> grabNextMultiRootNo returned multiRootNo: "+no);
        setProp (product, "installDirMultiRootNo", no);
        return no;
}


    /**
     * Examines every productRequires entry.
     */
    public List<String> getDependProducts (String[] products, String dependProduct) {
        return getDependProducts (products, dependProduct, -1);
    }
    /**
     * Accepts soft, hard, full and partial entries alike.
     */
    public List<String> getDependProducts (String[] products, String dependProduct, int dependIndex) {
        return getDependProducts(products, dependProduct, dependIndex, true, true, true, true);
    }

    /**
     * Reads productRequires, a comma list whose entries have the form name[?][:version[:modules]];
     * ? marks a soft dependency and a third part makes it partial. Each entry that passes the four
     * kind flags is matched by node name against products, adding every match when no version is
     * given, else those whose productVersionString satisfies versionMatch. Example: Foo?:1.0:core
     * is soft, wants version text 1.0 and is partial. The result is an empty list, never null, on
     * missing input.
     */
    public List<String> getDependProducts (String[] products, String dependProduct,
            int dependIndex, boolean softDependencies, boolean hardDependencies,
            boolean fullDependencies, boolean partialDependencies) {
        List<String> retList = new ArrayList<String>();
        if (products == null) {
            return retList;
        }
        
        if (dependProduct == null) {
            return retList;
        }

        String requiresProp = getProp(dependProduct, "productRequires");
        
        if (requiresProp == null) {
            return retList;
        }

        String [] requiresProps = DistManUtils.split(requiresProp, ',');

        int beginIndex = dependIndex;
        if (beginIndex == -1) {
            beginIndex = 0;
        }

        boolean ranOnceAlready = false;

        forDocs:

        for (int i=beginIndex; i<requiresProps.length; i++) {

            ClientLog.println(new String []{"IPP> getDependProducts examine dependency ", requiresProps[i], " for product ", dependProduct});

            // With a specific index only the entry at that index is examined: ranOnceAlready is
            // set before the filters below, so even a filtered-out entry ends the loop. An index
            // past the end yields an empty list.
            if (ranOnceAlready && dependIndex != -1) {
                break forDocs;
            }

            ranOnceAlready = true;

            String d = requiresProps[i];

            String [] dParts = DistManUtils.split(d, ':');

            boolean softDependency = false;

            String dProduct = dParts[0];

            ClientLog.println(new String [] {"IPP> dependProduct: ", dProduct});

            if (dProduct.endsWith("?")) {
                    softDependency = true;
                    dProduct = dProduct.substring (0, dProduct.length()-1);
            }

            // if softDependency returns true and softDependencies is false --> continue
            if (softDependency && !softDependencies) {
                continue;
            }
            ClientLog.println ("IPP> passed soft dependency check");                
            // if softDependency returns false and hardDependencies is false --> continue
            if (!softDependency && !hardDependencies) {
                continue;
            }
            ClientLog.println ("IPP> passed hard dependency check");

            String dVersion = null;
            if (dParts.length > 1) {
                dVersion = dParts[1].trim();
            }

            // An empty version or module part counts as absent.
            if ("".equals(dVersion)) {
                dVersion = null;
            }

            String pDepends = null;

            if (dParts.length > 2) {
                pDepends = dParts[2].trim();
            }

            if ("".equals(pDepends)) {
                pDepends = null;
            }

            ClientLog.println(new String [] {"IPP> pDepends: ",
                                             pDepends,
                                             " full wanted? ",
                                             Boolean.toString(fullDependencies),
                                             " partial wanted? ",
                                             Boolean.toString(partialDependencies)});

            // if buildModule is null and fullDependencies is false --> continue
            // if buildModule is not null and partialDependencies is false --> continue
            if ((pDepends == null && !fullDependencies) || (pDepends != null && !partialDependencies)) {
                continue;
            }

            for (int j=0; j <products.length; j++) {
                ClientLog.println (new String [] {"IPP> dependProducts dependency on ",
                        dependProduct, " dependency: ",
                        d, " on product ",
                        dProduct,	 " version ",
                        dVersion == null ? "any" : dVersion, " BMs ",
                        dParts.length > 2 ? dParts[2] : " all ", " check vs. ",
                        products [j]
                });

				String productName = DistManUtils.getNodeName(products[j]);//extract product name from product canonical
                String productVersion = null;

                if (dProduct.equals (productName)) {
                    if (dVersion == null) {
                        ClientLog.println(new String [] {"IPP> dependProducts add ", products [j]});
                        // No match on version, it doesn't matter what version
                        retList.add (products[j]);
                        continue;
                    }
					productVersion = productVersionString (products [j], myInstallerAccess().getEncryptionLevel ());
                    if (DistManUtils.versionMatch(dVersion, productVersion)) {
                        ClientLog.println(new String [] {"IPP> dependProducts add ", products [j]});
                        retList.add (products[j]);
                    }
                }
            }
        }
        return retList;
    }

    /**
     * Partial build-module set from the cache helper, built here if needed.
     */
    public Set<String> getDependPartialBM(String sourceProduct, String targetProduct){ 
    	
    	 if (this.ippc == null) {
             this.initIPPC();
         }
        
        return this.ippc.getDependPartialBM (sourceProduct, targetProduct);
      }
    
    /**
     * Uses the requiresRegexp and requiresVersionRegexp props.
     */
    public String [] getTargetDependProducts (String [] products, String dependProduct) {
      return getTargetDependProducts(products, dependProduct,
				     "requiresRegexp",
				     "requiresVersionRegexp");
    }

    public String [] getTargetDependProducts (String [] products, String dependProduct,
                                              String regexpString,
                                              String regexpVersionString) {
       return getTargetDependProducts(products, dependProduct,
				      regexpString,
				      regexpVersionString,
				      -1);
    }

 /*
    * Returns an array of other products that we depend on.
  * The previous return value is cached.
  * Note: There are two caches - one for remote products and one for local
  *	products.  This is because some callers will call with
  *	localProducts and then later call with remoteProducts for
  *	the same product.  Results shouldn't mix.
    */
    public String [] getTargetDependProducts (String [] products, String dependProduct,
                                              String regexpString,
                                              String regexpVersionString,
                                              int regexpIndex) {
	// A productRequires prop takes over when the prop asked for is requiresRegexp or
	// optionalRegexp: optionalRegexp then yields soft entries and requiresRegexp hard ones, with
	// no caching. Otherwise the regexp prop lists patterns and the version prop lists version
	// patterns by position; products are matched through productsMatch and filtered by
	// versionMatch. Results are cached when products is the very array the local or remote getter
	// returns now, with a one-element empty-string array standing for null.
	String cacheKey = dependProduct + "," + regexpIndex + "," + regexpString + "," +
	regexpVersionString;

        ClientLog.println (new String [] {"IPP> getTargetDependProducts on ", dependProduct});

        if (products == null) {
            return null;
        }

        if (dependProduct == null) {
            return null;
        }

        if (getProp(dependProduct, "productRequires") != null &&
	    ("requiresRegexp".equals(regexpString) ||
	     "optionalRegexp".equals(regexpString)) ) {
	    ClientLog.println (new String [] {"IPP> getTargetDependProducts: product ", dependProduct, 
	    		" has a productRequires dependency which ", "overrides requiresRegexp/optionalRegexp"});
        	List<String> dependList = getDependProducts(products, dependProduct, regexpIndex,
        			"optionalRegexp".equals(regexpString), //Handle soft dependencies
        			!"optionalRegexp".equals(regexpString), //Handle hard dependencies
        			true, //Handle full dependencies
        			true); // Handle partial dependencies
        	if (dependList.isEmpty()) {
        		return null;
        	}
        	else {
        		String retArray [] = new String[dependList.size()];
        		dependList.toArray(retArray);
        		return retArray;
        	}
        }

		String [] localProducts = getLocalProducts ();
        // An identity test, so a copied array with the same contents misses the cache.
        if (localProducts == products) {
		String [] storedArray = (String [])localDependHash.get (cacheKey);
		if (storedArray != null) {
			// a single empty string marks a cached empty result
			if (storedArray.length == 1 &&
				storedArray [0].equals ("")) {
			return null;
		}
				return storedArray;
        }
        }

        String [] remoteProducts = getRemoteProducts ();
        if (remoteProducts == products) {
            String [] storedArray = (String [])remoteDependHash.get (cacheKey);
            if (storedArray != null) {
        		if (storedArray.length == 1 &&
        			storedArray [0].equals ("")) {
        		    return null;
        }
					return storedArray;
        }
        }

        Hashtable matchHash = new Hashtable ();
        Vector matchVector = new Vector ();

        String regexpProp = getProp (dependProduct,
                                     regexpString);

        String versionProp = getProp (dependProduct,
                                      regexpVersionString);

        if (versionProp != null && versionProp.equals ("")) {
            versionProp = null;
        }

        ClientLog.println (new String [] {"IPP> getTargetDependProducts ON ", dependProduct,
                 " :: ",
                 regexpString, "=", regexpProp, "(",
				      versionProp});

		if ( (regexpProp == null) || regexpProp.equals ("") ) {
	        return null;
		}

        String []dependencies = DistManUtils.scalarToArray (regexpProp);
        String [] versions = null;
        if (versionProp != null) {
            versions = DistManUtils.scalarToArray (versionProp);
        }

        int start;
        int end;
        // -1 or an index greater than the pattern count handles every pattern; otherwise only the
        // pattern at regexpIndex.
        if (regexpIndex ==	-1) {
            // If regexpIndex is not specified, do them all.
            start = 0;
            end = dependencies.length;
        }
        else if (regexpIndex > dependencies.length) {
            // If regexpIndex is bad value, do them all once.
            start = 0;
            end   = dependencies.length;
        }
        else {
            // Just do the one that regexpIndex specifies.
            start = regexpIndex;
            end   = regexpIndex + 1;
        }

        for (int i=start; i<end; i++) {
    	    String dependency = dependencies [i];
    	    String version = null;
    	    // A version list shorter than the pattern list leaves the later patterns without a
    	    // version check.
    	    if (versions != null && i < versions.length) {
        		version = versions [i];
        	}

    	    String [] matchProducts = DistManUtils.productsMatch
                (dependency, products);

    	    if (matchProducts != null) {
    		for (int j=0; j<matchProducts.length; j++) {
		            DebugLog.println ("IPP> Check product " +
                                    matchProducts[j] + " matches");
    		    if (version != null) {
                DebugLog.println ("IPP> Also check versionString " + version);
            }
    		    if (version != null &&
    			!DistManUtils.versionMatch (version,
                        this.productVersionString (matchProducts[j],
                                 myInstallerAccess().getEncryptionLevel ()))) {
    			continue;
    		    }
    		    DebugLog.println ("IPP> Add matched product " + matchProducts[j]);
                matchHash.put (matchProducts[j],
                               matchProducts[j]);
    		    }
    		}
    	    }

	// Collected through a Hashtable, so duplicates collapse and the order is unspecified.
	Enumeration e = matchHash.keys ();
	while (e.hasMoreElements ()) {
	    String product = (String)e.nextElement ();
                matchVector.add (product);
            }

	String [] answer = DistManUtils.vectorToArray (matchVector);
	if (localProducts == products) {
	    String [] cache = answer;
	    if (cache == null) {
		cache = new String [] {""};
	    }
	    localDependHash.put (cacheKey, cache);
	}
	if (remoteProducts == products) {
	    String [] cache = answer;
	    if (answer == null)	{
		cache = new String [] {""};
	    }
	    remoteDependHash.put (cacheKey, cache);
	}
	return answer;
    }

    /**
     * Uses the last segment of the display group after turning backslashes into slashes, so
     * Tools/Admin becomes Admin. The name alone is returned when the group is empty or /, starts
     * with Missing, or when the name already starts with the group; otherwise group and name are
     * formatted through the client bundle. Example: group Tools/Admin and name Admin Console give
     * Admin Console.
     */
    public String getPrettyName (String product) {

        String pGroup = null;
        String pName = null;

        int slashIndex= -1;
        pGroup = getProductDisplayGroup (product);
        pGroup = pGroup.replace ('\\', '/');
        slashIndex = pGroup.lastIndexOf ('/');
        // A group ending in / keeps its full text, so Tools/ stays Tools/.
        if (slashIndex != -1 && !pGroup.endsWith("/")) {
                pGroup = pGroup.substring(pGroup.lastIndexOf ( '/' ) +
                   1);
        }
        pName = getProductDisplayName (product);

        String displayText = null;

        if ( (pGroup == null) ||
             pGroup.equals("") ||
             pGroup.equals("/")) {
            return pName;
        } else {
            if ( (pGroup == null) ||
                 pGroup.startsWith ("Missing") ||
                 pName.startsWith(pGroup)) {
                displayText = pName;
            } else {
                displayText =
                    DistManUtils.msg (myInstallerAccess().getClientResourceBundle (),
        			"InstallerProductProps.productGroupAndName", pGroup, pName);
            }
        }

          return displayText;

    }


    /**
     * Same rules with root-locale texts, but the group is used whole, without taking its last
     * segment. If the text does not survive a round trip through the platform default charset, the
     * canonical product id is returned instead.
     */
    public String getPrettyNameUS (String product) {
    	String pGroup = getProductDisplayGroupUS (product);
        String pName = getProductDisplayNameUS (product);
        
                
        String displayText = null;

        if ( (pGroup == null) ||
             pGroup.equals("") ||
             pGroup.equals("/")) {
            return pName;
        } else {
            if ( (pGroup == null) ||
                 pGroup.startsWith ("Missing") ||
                 pName.startsWith(pGroup)) {
                displayText = pName;
            } else {
                displayText =
                    DistManUtils.msg (myInstallerAccess().getClientResourceBundle (),
        			"InstallerProductProps.productGroupAndName", pGroup, pName);
            }
        }

        byte[] b = displayText.getBytes();
        String b1 = new String(b);
        if (b1.equals(displayText)) {
    	    return displayText;
        } 
        else {
    	    // text does not survive the default charset, return the canonical name
    	    return product;
        }
    }

    /**
     * Reads the jar's jar_version; when the parent product has overrideJarVersion, a comma list of
     * name,template pairs, the last pair naming this jar supplies a template whose %1 to %8 are
     * replaced by the parts from extractVersionStrings. Example: with parts 9, 5, 0 and template
     * %1.%2, the result is 9.5. Without an override prop or a matching pair, jar_version is
     * returned.
     */
    public String jarVersion (String jar) {
	if (jar == null) {
	    return null;
	}
	String jarName = getNodeName (jar);
	String jarVersion = getProp (jar, "jar_version");

	String product = getParent (jar, 1);

	String overrideProp = getProp (product, "overrideJarVersion");
	if (overrideProp == null) {
	    return jarVersion;
	}

	DebugLog.println ("IPP> " + product + " has a overrideJarVersion");

	String[] overrides = DistManUtils.scalarToArray (overrideProp);
	String overrideString = null;
	    for (int i=0; i<overrides.length/2; i++) {
		DebugLog.println ("IPP> match " + overrides[i*2] + " against " + jarName);
	    if (overrides[i*2].equals (jarName)) {
		overrideString = overrides[i*2 + 1];
		DebugLog.println ("IPP> match on jar " + jarName + " : " + overrideString);
	    }
	}

	if (overrideString == null) {
	    DebugLog.println ("IPP> no jars matched for " + jar + " , return regular version");
	    return jarVersion;
	}

	String vStrings[] = DistManUtils.extractVersionStrings (jarVersion);

  for (int i=1; i<=8; i++) {
      String key = "%" + Integer.toString (i);
      overrideString = overrideString.replaceAll(key, vStrings[i-1]);
      DebugLog.println ("DLJPP> override jar version string is now: " + overrideString + " >> " + i); }

	return overrideString;
    }


    /**
     * Attempts construction once after each initProductVars reset: it returns at once when the
     * feature was already ruled out or the object exists, disables it when the supplantServer
     * feature is off, and disables it when reflective construction fails, so later calls go
     * straight to the bundle lookup.
     */
    protected void initComponentSupplant () {
	if (!hasSupplant)
          return;

        if (componentSupplant != null)
          return;

        if (!myInstallerAccess().isFeatureEnabled("supplantServer")) {
            hasSupplant = false;
            return;
        }

        DebugLog.println("IPP> initComponentSupplant yes");
        try {
          componentSupplant =
            DistManUtils.constructObject(myInstallerAccess().getInstallerClassLoader(),
                                         "com.wm.distman.custominstall.ComponentSupplant",
                                         new Class [] {Class.forName (getClass().getPackage().getName()+
                                                                      ".IInstallerAccess")},
                                         new Object [] {myInstallerAccess()});
        }
        catch (Exception e) {
          DebugLog.println("IPP> initComponentSupplant Exception: " + e);
        }

        if (componentSupplant == null) {
            DebugLog.println("IPP> Not using ComponentSupplant feature it is not supported");
            hasSupplant = false;
        }
    }

	/**
	 * supplantLevel as an integer, 0 when missing or not a number.
	 */
	protected int getClientLevel (String product) {

	  	int clientLevel = 0;
	  	String clientLevelString = this.getProp (product, "supplantLevel");
	  	if (clientLevelString != null) {
	  	    try {
	  		clientLevel = Integer.parseInt (clientLevelString);
	  	    }
	  	    catch (NumberFormatException nfe) {
	  		;
	  	    }
	  	}

		return clientLevel;
	}

    /**
     * Calls getProductString(product, prop, level, locale) on the supplant object by reflection; a
     * null supplant object, a null prop or any exception gives null, which sends callers on to
     * their bundle lookup. A null locale is passed through as is.
     */
    protected String invokeComponentSupplant (String product, String prop,
                                              Locale locale) {
        initComponentSupplant ();

        if (componentSupplant == null)
            return null;

        if (prop == null)
          return null;

	  	int clientLevel = getClientLevel (product);

        try {
            return (String)
                DistManUtils.invokeMethod ("getProductString",
                                           new Class [] {Class.forName ("java.lang.String"),
                                                         Class.forName ("java.lang.String"),
                                                         Integer.TYPE,
                                                         Class.forName ("java.util.Locale")},
                                           componentSupplant, new Object [] {product, prop,
                                                                             Integer.valueOf (clientLevel),
                                                                             locale});
        }
        catch (Exception e) {
          DebugLog.println("IPP> invokeComponentSupplant Exception: " + e);
        }
        return null;
    }


    /**
     * Remote text is parsed with overwriting on.
     */
    protected void populateRemoteInstallerProductProps (String productPropsString) {
     	addRemoteInstallerProductProps (productPropsString);
    }

    /**
     * Local products whose node name has no remote counterpart are disabled before the
     * localProducts key is dropped, so their hints read as disabled when the list is rebuilt.
     */
    protected void cleanLocalEntries () {

  	Hashtable remoteHash = new Hashtable ();

  	String[] remoteProducts = getRemoteProducts ();
  	if (remoteProducts != null) {
  	    for (int i=0; i<remoteProducts.length; i++) {
      		remoteHash.put (getNodeName (remoteProducts[i]),
  		    remoteProducts[i]);
  	    }
  	}

  	String[] products = getLocalProducts ();
  	if (products != null) {
  	    for (int i=0; i<products.length; i++) {
  		    if (remoteHash.get (getNodeName (products[i])) == null) {
                setProductIsEnabled (products[i], false);
                }
            }
        }
        productProps.remove ("localProducts");

        if (this.ippc != null) {
            this.ippc.dataChanged ();
        }
    }

    /**
     * Parses the text into the table, then appends the products from its product= line to the list
     * key named by remoteLocal. Each added product is disabled except the one named by the
     * UninstallComponent install var, which is enabled. Text without a usable product line stores
     * its props but adds nothing to the list.
     */
    protected void addInstallerProductProps (String remoteLocal, String productPropsString) {
        if (remoteLocal != null && remoteLocal.equals ("localProducts")) {
            DebugLog.println ("IPP> Local/Remote: " + remoteLocal + " :" + productPropsString);
        }
        String product = populateInstallerProductProps (remoteLocal, productPropsString);
        if (product == null) {
            return;
        }
        String products = internalGetProperty (remoteLocal);

        DebugLog.println ("IPP>> (remoteLocal) ADD " + product + " TO " + products);

        String debug = DistManUtils.addToScalar (products, product);
        DebugLog.println ("IPP>> SET " + remoteLocal + " TO " + debug);

        internalSetProperty (remoteLocal, DistManUtils.addToScalar (products, product));
        String fixProducts [] = DistManUtils.scalarToArray (product);

 	    String installComponent = (String)myInstallerAccess()
		.getInstallVar ("com/wm/distman/install/UninstallComponent");
	    DebugLog.println ("IPP> installComponent == " + installComponent);
        
	    /* Disable all added products except the install component. */
	    if (fixProducts != null) {
            for (int i=0; i<fixProducts.length; i++) {
		        setProductIsEnabled (fixProducts[i], false);
		        if (installComponent != null &&
			        installComponent.equals (fixProducts[i])) {
			        setProductIsEnabled (fixProducts[i], true);
		        }

	        }
  	    }
        DebugLog.println ("IPP> finish fixProducts piece");
    }

    /**
     * For each .prop in install/revert/products whose name matches a local product's node name,
     * copies its doUpdate and doNotUpdate lines into that product's props. remoteProducts then
     * becomes the matched local products plus every UninstallType local product, and matched ones
     * that are not UninstallType are enabled.
     */
    protected void populateRevertInstallerProductProps (String installDir) {

        String[] localProducts = getLocalProducts ();

        if (localProducts == null) {
            DebugLog.println ("IPP> ?? No local products!");
            return;
        }


        Hashtable localHash = new Hashtable ();
        for (int i=0; i<localProducts.length; i++) {
            localHash.put (getNodeName (localProducts[i]), localProducts[i]);
        }
        Hashtable fakeRemoteHash = new Hashtable ();

        File revertDir = new File (installDir + File.separator +
                                   "install" +
                                   File.separator +
                                   "revert" +
                                   File.separator +
                                   "products");
        if (revertDir.exists ()) {
            File[] files = revertDir.listFiles ();

            for (int i = 0; i < files.length; i++) {
                String fileName = files [i].getName ();

                if (fileName.endsWith (".prop")) {

                    String propName =
                        fileName.substring (0, fileName.length () - 5);

                    DebugLog.println ("IPP> Found .prop file " + propName);

                    String comp = (String)localHash.get (propName);
                    DebugLog.println ("IPP> corresponds to local comp: " + comp);

                    if (comp != null) {

                        /* Read in the old user wishes from here. */
                        try {
                            BufferedReader bR = new BufferedReader (new FileReader (files [i]));

                            String line = null;
                            while ((line = bR.readLine ()) != null) {
                                // Get values doUpdate, doNotUpdate, and
                                // do basic sanity check to make sure its not
                                // just a filename
                                if (line.startsWith ("doUpdate") ||
                                          line.startsWith ("doNotUpdate")) {
                                    // Example: doUpdate=a,b stores a,b under the doUpdate prop; a
                                    // line without = is skipped.
                                    int equalsLoc = line.indexOf ("=");
                                    if (equalsLoc == -1) {
                                        continue;
                                    }
                                    else {
                                        DebugLog.println ("IPP> Store line " + line);
                                    }
                                    String var = line.substring (0, equalsLoc);
                                    String val = line.substring (equalsLoc+1);
                                    DebugLog.println ("IPP> Store: " + var + "=" + val);
                                    setProp (comp, var, val);
                                }
                            }
                            bR.close ();
                        }
                        catch (FileNotFoundException fnfe) {
                            DebugLog.println ("FileNotFoundException in populateRevertInstallerProductProps: " +
                                              fnfe);
                        }
                        catch (IOException io) {
                            DebugLog.println ("IO exception in populateRevertInstallerProductProps: " +
                                              io);
                        }
                        fakeRemoteHash.put (propName, propName);
                    }
                }
            }
        }
      StringBuffer sB = new StringBuffer ();
      for (int i=0; i<localProducts.length; i++) {
        if (productIsUninstallType (localProducts [i]) ||
        fakeRemoteHash.get(getNodeName(localProducts[i])) != null) {
            DebugLog.println ("IPP> Adding " + localProducts[i] + " to the list of remote products");
            if (sB.length () == 0) {
                sB.append (localProducts [i]);
            }
            else {
                sB.append (",").append (localProducts[i]);
            }
        if (!productIsUninstallType(localProducts[i]))
           setProductIsEnabled (localProducts [i], true);
        }
        }
        DebugLog.println ("IPP> Set remoteProducts to " +
            sB.toString ());
        // A comma list in local order; empty when nothing matched.
        internalSetProperty ("remoteProducts", sB.toString ());
    }
    protected void addRemoteInstallerProductProps (String productPropsString) {
        addInstallerProductProps("remoteProducts", productPropsString);
        DebugLog.println ("IPP> null out remoteProductsCached (addRemoteInstallerProducProps)");
        if (this.ippc != null) {
            this.ippc.dataChanged ();
        }
    }

    protected void addLocalInstallerProductProps (String productPropsString) {

	addInstallerProductProps ("localProducts",
				  productPropsString);

        DebugLog.println ("IPP> null out localProductsCached (addLocalInstallerProductProps)");
        if (this.ippc != null) {
            this.ippc.dataChanged();
        }
    }

    /**
     * True for null, empty or whitespace-only lines and for lines whose first non-whitespace
     * character is #.
     */
    protected boolean isCommentLine(String line) {
        if (line == null) {
            return true;
        }
        if (line.length () == 0) {
            return true;
        }
        char []cArray = line.toCharArray();
        for (int i = 0; i < cArray.length; i++) {
            char c = cArray[i];
            if (Character.isWhitespace(cArray[i])) {
                continue;
            }
            if (cArray[i] == '#') {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Only lines starting with suite/version/ are kept; the key is everything before the first =
     * and the value everything after it, trimmed. An empty value is skipped, so parsing stores no
     * empty strings. Without overwriting, a key already present keeps its value. Example with
     * suite s and version v: s/v/P/props/x= 1 stores key s/v/P/props/x with value 1.
     */
    protected void processLine(String line, boolean overwriteValues) {
        if (!line.startsWith (this.suite+
            "/"+this.version+"/")) {
         DebugLog.println ("IPP> Ignore this line, it is "+
             "for a different suite/version: we expect it "+
             "to start with:"+this.suite+
             "/"+this.version+"/: " + line);
         return;
        }

        int equalIndex = line.indexOf ('=');
	if (equalIndex == -1) {
	    DebugLog.println ("IPP> Ignore this line, it is "+
	     "not formatted properly: " + line);
	    return;
	}

	String var = line.substring (0, equalIndex);
	String val = line.substring (equalIndex+1, line.length());

            val = val.trim ();
            if (val != null && val.equals ("")) {
             return;
            }

	  if (!overwriteValues) {
	    String propVal = internalGetProperty (var);
	    if (propVal != null) {
	      return;
	    }
	  }
            internalSetProperty (var, val);
        }

    /**
     * Strips product= or products= and keeps the entries that start with suite/version. Example
     * with suite s and version v: products=s/v/A,t/v/B gives s/v/A. Null when no entry survives.
     */
    protected String processProductLine(String line) {
        String retVal = null;
        String productsArray = null;
        if (line.startsWith("product=")) {
            productsArray = line.substring(8);
        } else {
            productsArray = line.substring(9);
        }
        // filter out products that do not match the suite/version
        DebugLog.println ("IPP> BEFORE FILTER:"+productsArray);
        StringBuffer filteredProductsArray = null;
        String[] products = DistManUtils.scalarToArray(productsArray);

        if (products == null) {
            DebugLog.println(1, "ERROR: products returned from server is NULL, something very wrong");
            return null;
        }

        for (int i = 0; i < products.length; i++) {
            if (products[i].startsWith (this.suite
                                        + "/"
                                        + this.version)) {
                if (filteredProductsArray == null) {
                    filteredProductsArray = new StringBuffer (products[i]);
                } else {
                    filteredProductsArray.append("," + products[i]);
                }
            }
        }

        if (filteredProductsArray != null) {
            DebugLog.println ("IPP> AFTER FILTER:"+filteredProductsArray.toString());
            retVal = filteredProductsArray.toString();

        } else {
            DebugLog.println(1, "ERROR: No ususable products returned from server, something very wrong");
        }
        return retVal;
    }
    /**
     * Lines are split on \n; product= lines set the returned list, the last one winning, comment
     * lines are skipped and the rest go to processLine, overwriting except when remoteLocal is
     * localProducts. Afterwards each file named in the comma list of the testProp command-line
     * option is read with its lines overwriting, so test props take effect after every parse.
     */
    protected String populateInstallerProductProps (String remoteLocal, String productPropsString) {
	  boolean overwriteValues = true;
      if (remoteLocal != null) {
	if (remoteLocal.equals ("localProducts")) {
	  overwriteValues = false;
        }
      }

	String retVal = null;
	StringTokenizer sT = new StringTokenizer
	    (productPropsString, "\n", false);
	while (sT.hasMoreElements ()) {
	    String line = sT.nextToken ();

	    if (line.startsWith ("product=")
	      || line.startsWith ("products=")) {
            retVal = this.processProductLine (line);
            continue;
	    }

      if (this.isCommentLine (line)) {
          continue;
	  }

      this.processLine(line, overwriteValues);
    }

	CommandLineArgs cla = myInstallerAccess().getCommandLineArgs ();
    if (cla != null && cla.getTestProp() != null) {

    	   String testProps = cla.getTestProp();
    	   String [] testProp = testProps.split(",");
    	   for (String tp: testProp) {
    	   	DebugLog.println ("IPP> -testProp: opening up " + tp);
	    	try {
    		   	BufferedReader bR =
    		   		new BufferedReader (new FileReader (new File (tp)));
    		   	String line = null;
    		   	while ((line = bR.readLine ()) != null) {
					DebugLog.println("IPP> read: " + line);
    			   	if (this.isCommentLine(line)) {
    			   		continue;
    			   	}
    			   	processLine(line, true);
    		   	}
    		   	bR.close ();
    	    }
    	    catch (IOException ioe) {
    	    	DebugLog.println ("IPP> ioexcept in trying to read : " + tp + " :: " + ioe);
	   	    }
    	   }
    	}
	DebugLog.println ("IPP> populateInstallerProductProps returns: " + retVal);
	return retVal;
    }

    /**
     * The platform is the DSConnect image platform for image-writing runs with a non-default image
     * platform, the installer's image platform when validating an image, and otherwise the running
     * platform. A component passes when its OS part is supported there and its encryption part
     * equals the installer's level or Any.
     */
    protected boolean pkgSupported (String comp) {
	if (comp == null) {
	   return false;
	}

	DSConnect dsc = myInstallerAccess().getDSConnect();

	String platform = null;
	if ((myInstallerAccess().isImageWriterInstall() || myInstallerAccess().isWriteImageScriptInstall()) &&
	    !myInstallerAccess().isDefaultImagePlatform()) {
	    platform = dsc.getImagePlatform();
	}

	if (myInstallerAccess().getCommandLineSwitch("validateImage") != null ||
	    myInstallerAccess().isValidatingImage() == true) {
	  platform = myInstallerAccess().getImagePlatform();
	  ClientLog.println(new String[] {"IPP> pkgSupported: validateImage platform is ", platform});
        }

	if (platform == null) {
	  platform = DistManUtils.pkgString();
	}

	String encryption = myInstallerAccess ().getEncryptionLevel ();

	if (DistManUtils.pkgSupported (DistManUtils.pkgOS (comp), platform)) {
	    if (DistManUtils.pkgEncryption (comp).equals (encryption) ||
		DistManUtils.pkgEncryption (comp).equals ("Any")) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Keeps an existing table and only creates one when none exists; it clears the custom-jar
     * memo, both dependency caches and supplant state, and reloads suite, version and installDir
     * from the installer access.
     */
    protected void initProductVars () {
	   DebugLog.println ("IPP> initProductVars");
        if (productProps == null) {
	       productProps = new Properties ();
        }
	    customInstallJars = null;

	    suite = (String)myInstallerAccess().getInstallVar ("distman/install/suite");

	   DebugLog.println ("IPP> SUITE IS: " + suite);

	    version = (String)myInstallerAccess().getInstallVar ("distman/install/version");

	   DebugLog.println ("IPP> VERSION IS: " + version);
	    installDir = myInstallerAccess().getInstallDir ();

	    DebugLog.println ("IPP> INSTALLDIR IS: " + installDir);

        if (this.ippc != null) {
            this.ippc.dataChanged();
        }

        localDependHash = new Hashtable ();
        remoteDependHash = new Hashtable ();

        componentSupplant = null;
        hasSupplant = true;
    }


	/**
	 * Alias of productIsServicePackType.
	 */
	public boolean productIsServicePack(String product) {
		return productIsServicePackType(product);
	}


	public boolean productIsAdapterType(String product) {
		return productIsOfType(product, "AdapterType");
	}

	/**
	 * A lower version may go in only when every local product holding a module of that node name
	 * has the same node name as the remote product, so a product may downgrade its own module but
	 * not one held by another product. A null local list allows it.
	 */
	protected boolean okToInstallLesserBuildModule (String buildModule,
							String[] localProducts,
							String remoteProduct,
							String encryption) {

	    if (localProducts == null) {
		return true;
	    }
	    for (int i=0; i<localProducts.length; i++) {

		if (compareBuildModuleToList (buildModule,
					      new String [] {localProducts[i]},
					      encryption) != -2) {
		    if (!getNodeName (remoteProduct).equals (getNodeName (localProducts[i]))) {
			return false;
		    }
		}
	    }

	    return true;
	}

	/**
	 * Numbers start at 2. Used numbers from local and remote products go into a sorted map, and
	 * for taken numbers of 2 or more the loop returns the lowest free number from 2 upward.
	 * Example: taken 2, 3 and 5 gives 4; only 3 taken gives 2; none taken gives 2. A non-numeric
	 * stored number throws NumberFormatException.
	 */
	protected String grabNextMultiRootNo() {
            DebugLog.println("grabNextMultiRootNo");
	    TreeMap taken = new TreeMap();
	    String[] localProducts = getLocalProducts();
	    String[] remoteProducts = getRemoteProducts();
	    String no;

	    if (localProducts != null) {
	    for(int i=0; i < localProducts.length; i++) {
	    	no = getProp(localProducts[i], "installDirMultiRootNo");
	    	if(no != null) taken.put(new Integer(no),null);
	    }
	    }
	    if (remoteProducts != null) {
	    for(int i=0; i < remoteProducts.length; i++) {
	    	no = getProp(remoteProducts[i], "installDirMultiRootNo");
	    	if(no != null) taken.put(new Integer(no),null);
	    }
	    }

	    if(taken.isEmpty()) {
                DebugLog.println("EMPTY:, return 2");
                return "2";
            }
	    Iterator iter = taken.keySet().iterator();
	    int lastNo = 2;

	    while(iter.hasNext()) {
	      int val = ((Integer)iter.next()).intValue();
	      if(val > lastNo) {
	        break;
	      }
	      lastNo++;
	    }

            DebugLog.println("New MULTINO=="+lastNo);

	    return String.valueOf(lastNo);
	}

	/**
	 * Writes product/<childName> and, for each child with props, its props list and values, in the
	 * same key forms the loader reads back.
	 */
	protected void outputChildrenProps(OutputStreamWriter osw, String product,
                                           String childName)
	    throws IOException
	{
	    String[] children = DistManUtils.
		scalarToArray(internalGetProperty(product + "/" + childName));

	    if (children != null) {
		osw.write ("## Product " + product + " " + childName +
                           " ##\n\n");
		osw.write (product+"/" + childName + "=" +
			   DistManUtils.arrayToScalar (children) + "\n");
		for (int i=0; i<children.length; i++) {
		    String canonChild = product + "/" + childName +
			"/" + children[i];

		    String[] childProps = getProps (canonChild);
                    if (childProps != null) {
			String canonProps = canonChild+"/props";
			osw.write (canonProps + "=" +
				   DistManUtils.arrayToScalar (childProps) +
                                   "\n");

			for (int j=0; j<childProps.length; j++) {
			    String canonChildProp = canonProps + "/" +
				childProps [j];

			    osw.write (canonChildProp + "=" +
			    		getProp (canonChild, childProps[j]) +
                                        "\n");
			}
                    }
                }
            }
        }

	/**
	 * Scans the build modules of local then remote products for Domestic or Export encryption
	 * parts, Any being neutral; image-reader installs take the remote flags from the image
	 * instead. If remote modules have exactly one kind, that kind wins. Otherwise local modules
	 * decide, Domestic first, and when local modules have neither kind the level is Domestic
	 * unless forceExport is set. Example: remote with both kinds and local with Export only gives
	 * Export.
	 */
	protected void setEncryptionLevel () {

	    boolean localDomesticComps = false;
	    boolean localExportComps = false;
	    boolean remoteDomesticComps = false;
	    boolean remoteExportComps = false;

       	    String products[] = null;

       	    for (int i=0; i < 2; i++) {

	    	  if (i == 0) {
          	    products = getLocalProducts ();
	    	  }
	    	  else {
    	            products = getRemoteProducts ();
	    	  }

	    	  if (products != null) {

    		    for (int j=0; j<products.length; j++) {

       	    		String[] comps = getChildren (products[j]);
		
		        if (comps != null) {

        		for (int k=0; k<comps.length; k++) {
	          	    String bms[] = getChildren (products[j] + "/" + comps[k]);
		            if (bms != null) {
		             for (int l=0; l<bms.length; l++) {
		              // pkgEncryption is given the module's child name, not its full path.
		              String crypt = DistManUtils.pkgEncryption (bms [l]);
					
                    	      if (!crypt.equals ("Any")) {
		                if (crypt.equals ("Domestic")) {
                                  if (i == 0) {
					  DebugLog.println ("IPP> local dom comp");
					  localDomesticComps = true;
                                  }
				  else {
				    DebugLog.println ("IPP> remote dom comp");
				    remoteDomesticComps = true;
				  }
				}

					if (crypt.equals ("Export")) {
                                  if (i == 0) {
                                    DebugLog.println ("IPP> local exp comp");
				    localExportComps = true;
                                  }
                                  else {
                                    DebugLog.println ("IPP> remote exp comp");
				      remoteExportComps = true;
				    }
				  }
			      }
			    }
			  }
			}
		      }
	            }
		  }
    		}

		if (myInstallerAccess().isImageReaderInstall()) {
        	  InstallImageReader iir = myInstallerAccess().getInstallImageReader();
          	  remoteDomesticComps = iir.containsDomesticEncryptionBMs();
          	  remoteExportComps = iir.containsExportEncryptionBMs();
		}

		boolean forceExport = false;
      		CommandLineArgs cla = myInstallerAccess().getCommandLineArgs ();
	    	if (cla != null && cla.isForceExport()) {
		  forceExport = true;
	    	}

	    	String encryptionLevel = null;

		DebugLog.println ("IPP> remoteDomesticComps? " + remoteDomesticComps +
			   " remoteExportComps? " + remoteExportComps +
			   " localDomesticComps? " + localDomesticComps +
			   " localExportComps? " + localExportComps +
			   " forceExport? " + forceExport);

		if ( (remoteDomesticComps && remoteExportComps) ||
	     		(!remoteDomesticComps && !remoteExportComps) ) { // either mixed or no remote encryption

	      		if (!localDomesticComps && !localExportComps) { // no local encryption

				if (forceExport) {
		    			encryptionLevel = "Export";
				}
		    		else {
					encryptionLevel = "Domestic";
		    		}
	      		}
	      		else {

				if (localDomesticComps) {
				    encryptionLevel = "Domestic";
				}
           			else { // localExportComps
				    encryptionLevel = "Export";
				}
	      		}
	    	}
	    	else {
			if (remoteDomesticComps) {
                                   encryptionLevel = "Domestic";
	      		}
           		else { // remoteExportComps - encryptionLevel is export
                                   encryptionLevel = "Export";
	      		}
	    	}

		DebugLog.println ("IPP> set Encryption level to " + encryptionLevel);

	    	myInstallerAccess().setEncryptionLevel (encryptionLevel);

	}
    /**
     * Scans the .contents files of the given products, or the local ones when null, before the
     * lookup; products already scanned are skipped. The file is matched by canonical path; null
     * comes back for a null file or a path that cannot be resolved.
     */
    public String [] getFileProductOwner (String[] scanProducts, File file) {
      scanLocalContentsFiles (scanProducts);
      if (file == null) {
        return null;
      }
      String canonicalPath = null;
      try {
        canonicalPath = file.getCanonicalPath();
      }
      catch (IOException ioe) {
        return null;
      }
    ClientLog.println ("IPP> getFileProductOwner called on " + file.getAbsolutePath());
    return DistManUtils.vectorToArray ((Vector)fileProductOwnerHash.get (canonicalPath));
  }

  /**
   * Scans local products.
   */
  public String[] getFileProductOwner (File file) {
    return getFileProductOwner (null, file);
  }

  /**
     Scan the local .contents files to find owning products for
     every file that is installed by distribution.
     <P>
     Initializes fileProductOwnerHash.
   */
  private void scanLocalContentsFiles (String[] products) {

    // For each not-yet-scanned product, reads the .contents file of each supported build module,
    // named with the product's installDirMultiRootNo when set, and maps each listed file, resolved
    // against the canonical install dir and the product's localInstallDir, to that product. A
    // progress event is sent per product. Example: install dir /opt/x, localInstallDir sub and
    // entry bin/a.sh map /opt/x/sub/bin/a.sh to the product.
    if (fileProductOwnerHash == null) {
      fileProductOwnerHash = new Hashtable ();
      fileProductOwnerSet = new HashSet();
    }

    ClientLog.println ("IPP> scan local contents files on " + myInstallerAccess().getInstallDir());
    if (myInstallerAccess().getInstallDir() == null) {
      ClientLog.println ("IPP> installDir not set, abort");
      return;
    }

    if (products == null) {
    	String[] localProducts = getLocalProducts ();
    	if (localProducts == null) {
      		return;
    	}

    	products = localProducts;
    }

    String canonicalInstallDir = null;
    try {
      File canFile = new File (myInstallerAccess().getInstallDir());
      canonicalInstallDir = canFile.getCanonicalPath();
    }
    catch (IOException ioe) {
      ClientLog.println ("IPP> IOException occurred. Message is: " +
    			 ioe.getMessage ());
      return;
    }

    for (int i=0; i<products.length; i++) {
      myInstallerAccess().sendGenericUpdateEvent(new GenericUpdateEvent ("scanLocalContentsFiles", i, products.length));

      String localProduct = products[i];
      if (fileProductOwnerSet.contains (localProduct)) {
        continue;
      }

      ClientLog.println (new String[] {"IPP> scan ", localProduct, " ",
    						   Integer.toString (i), " out of ",
                               Integer.toString (products.length)});

      // Marked before reading, so a product whose files fail to read is not rescanned.
      fileProductOwnerSet.add (localProduct);

      String[] buildModules =
        supportedBuildModules (localProduct, myInstallerAccess().getEncryptionLevel ());

      if (buildModules == null) {
        ClientLog.println (new String[]{"IPP> product ", localProduct,
        								" has no buildmodules, skip"});
        continue;
      }

      String multiRootNo = getProp (localProduct, "installDirMultiRootNo");

      String installDir = getProp (localProduct, "localInstallDir");
      for (int j=0; j<buildModules.length; j++) {
        String buildModule = buildModules[j];
        File contentsFile = contentsFile(getNodeName (buildModule), multiRootNo);
        if (!contentsFile.exists()) {
          continue;
        }

        ClientLog.println (new String[] {"IPP> scan contents file: ",
                                   contentsFile.getAbsolutePath()});

        String[][] contentsContents = extractBMFiles (contentsFile);
        String [] files = contentsContents [1];
        if (files == null) {
          continue;
        }

        for (int k=0; k<files.length; k++) {
            StringBuffer sb = new StringBuffer ();
            sb.append(canonicalInstallDir);
            if (installDir != null) {
         	    sb.append(File.separator).append(installDir);
            } 
            sb.append(File.separator).append(files[k]);
            File absFile = new File(sb.toString());

          String contentsPath = null;
          try {
            contentsPath = absFile.getCanonicalPath();
          }
          catch (IOException ioe) {
            // Falls back to the absolute path so an entry that cannot be canonicalised still gets
            // an owner.
            contentsPath = absFile.getAbsolutePath();
          }

          Vector hashVector = (Vector) fileProductOwnerHash.get(contentsPath);
          if (hashVector == null) {
            hashVector = new Vector();
            fileProductOwnerHash.put(contentsPath, hashVector);
          }
          else if (hashVector.contains(localProduct)) {
            continue;
          }

          hashVector.add (localProduct);
        }
      }
    }

    ClientLog.println ("IPP> scan is done");
  }
    /**
     * Prefers the access passed to the introspection init, else the global one.
     */
    private InstallerAccess myInstallerAccess() {
       if (installerAccess == null) {
           return DistMan.installerAccess;
       }
       return installerAccess;
    }

    /**
     * <installDir>/install/bms, the directory writeBuildModulePropFile writes to.
     */
    public String contentsDirBase() {
        return new StringBuilder(myInstallerAccess().getInstallDir()).append(File.separator)
                .append("install")
                .append(File.separator).append("bms").toString();
    }

    /**
     * Example: core with root number 3 gives <installDir>/install/bms/core#3.contents; a null
     * number gives core.contents.
     */
    public File contentsFile(String bmName, String multiRootNo) {
        if (multiRootNo != null) {
         bmName = bmName +"#" + multiRootNo;
      }

      DebugLog.println ("MRU> contentsFiles (" + contentsDirBase () +	File.separator+ bmName + ".contents)");
      return new File (contentsDirBase () +
                File.separator+ bmName + ".contents");
    }


	/**
	 * Returns three arrays: [0] alternating keys and values from key=value lines, [1] file paths,
	 * [2] every raw line including blank ones. A file line may start with a four-digit mode or the
	 * word null plus whitespace, which is stripped. The key=value test runs first, so a line
	 * containing = with text on both sides counts as a pair. Examples: name=P/c/core gives key
	 * name and value P/c/core; 0755 bin/run.sh and null lib/a.jar give bin/run.sh and lib/a.jar.
	 */
	public String[][] extractBMFiles(File contentsFile)	{
		ClientLog.println ("IPP> call extractBMFiles on " + contentsFile.getAbsolutePath ());

		Vector varVal = new Vector ();
		Vector files = new Vector ();
		Vector lines = new Vector ();

		Pattern keyValRE = null;
		Pattern permFileRE = null;
		Pattern nullFileRE = null;
		Pattern plainFileRE = null;
		Pattern emptyLineRE = null;

		try {
			emptyLineRE = Pattern.compile ("^\\s*$");
			keyValRE = Pattern.compile("([^=]+)=([^=]+)");
			permFileRE = Pattern.compile("[0-9][0-9][0-9][0-9]\\s+(.+)\\s*");
			nullFileRE = Pattern.compile("null\\s+(.+)\\s*");
			plainFileRE = Pattern.compile("(.+)\\s*");
		} catch (PatternSyntaxException e) {}

		BufferedReader bR = DistManUtils.openBufferStream(contentsFile);
		String line = null;
		try {
			while ((line = bR.readLine()) != null) {
				lines.add(line);

				Matcher m0 = emptyLineRE.matcher(line);
				Matcher m1 = keyValRE.matcher(line);
				Matcher m2 = permFileRE.matcher(line);
				Matcher m3 = nullFileRE.matcher(line);
				Matcher m4 = plainFileRE.matcher(line);

				if (m0.matches()) {
					continue;
				}

				if (m1.find()) {
					DebugLog.println("IPP> (MRU) 0. Add " + m1.group(1));
					varVal.add (m1.group (1));

					DebugLog.println("IPP> (MRU) 1. Add " + m1.group(2));
					varVal.add (m1.group (2));
				} else if (m2.find()) {
					files.add (m2.group (1));
				} else if (m3.find()) {
					files.add (m3.group (1));
				} else if (m4.find()) {
					files.add (m4.group (1));
				} else {
					DebugLog.println("IPP> (MRU) Warning: unknown .contents line: " + line);
				}
			}

			bR.close ();
		} catch (IOException ioe) {
			DebugLog.println("IPP> (MRU) extractBMFiles IOException: " + ioe);
		}

		DebugLog.println ("IPP> (MRU) Array 0: " + varVal.size());
		DebugLog.println ("IPP> (MRU) Array 1: " + files.size());
		DebugLog.println ("IPP> (MRU) Array 2: " + lines.size());

		String retArray[][] = new String [3][];

		retArray [0] = DistManUtils.vectorToArray (varVal);
		retArray [1] = DistManUtils.vectorToArray (files);
		retArray [2] = DistManUtils.vectorToArray (lines);

		return retArray;
	}

    /**
     * A null key is ignored and a null value removes the key, since Properties rejects nulls.
     */
    private void internalSetProperty(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            productProps.remove(key);
        } else {
            productProps.setProperty(key, value);
        }
    }

    private String internalGetProperty(String key) {
        String value = productProps.getProperty(key);
        return value;
    }
    
    /**
     * Returns the live table, so callers see and make changes directly; the rebuilding init
     * overload reads another instance's table through it.
     */
    Properties getProperties() {
    	return productProps;
    }
    
    /**
     * An explicit sagProductCode prop wins. Otherwise the node name of getParent(product, 1) is
     * stripped of a trailing version: the part before _ or . followed by a digit, taking the
     * shorter of the two candidates. Example: Foo_9.5 gives Foo from the _ rule and Foo_9 from the
     * . rule, so Foo.
     */
    public String getSAGProductCode (String product) {
    	if (product == null) {
    		return null;
    	}
    	String propDef = getProp (product, "sagProductCode");
    	if (propDef != null) {
    		return propDef;
    	}

    	String buildDir =  getParent (product, 1);
    	if (buildDir == null) {
    		return null;
    	}

    	buildDir =  getNodeName (buildDir);

    	String match1 = DistManUtils.regexpGroupExtract (buildDir, "^(.+)_[0-9].*", 1);
    	String match2 = DistManUtils.regexpGroupExtract (buildDir, "^(.+)\\.[0-9].*", 1);

    	if (match1.length() < match2.length()) {
    		return match1;
    	}
    	return match2;
	}

    /**
     * Prefers the .prop file's modification time; without the file, the installDate prop parsed as
     * milliseconds; 0 when there is no install dir, no date or an unparsable one.
     */
    public long getProductInstallTime(String product) {
        File propFile = getProductPropFile(product);
        if (propFile == null) {
            return 0L;
        }
        if (!propFile.exists()) {
             String installDate = getProp(product, "installDate");
             if (installDate == null || installDate.isEmpty()) {
                return 0L;
             }
             try {
                return Long.parseLong(installDate);
             }
             catch (NumberFormatException nfe) {
                return 0L;
             }
        }

        return propFile.lastModified();
    }

    /**
     * Must be set before populateLocalInstallerProductProps runs to change which files are read.
     */
    public void setReadNewPropFiles (boolean readNewPropFiles) {
    	this.readNewPropFiles = readNewPropFiles;
    }

    public boolean getReadNewPropFiles() {
    	return this.readNewPropFiles;
    }
    
    /**
     * Filters by enable state when asked. With onlyLatest, keeps per node name the product with
     * the highest version, displayVersion taking precedence, a tie keeping the first seen, and
     * returns them in Hashtable order; otherwise list order is kept.
     */
    public List getProductList (boolean local,
			    boolean onlyLatest,
			    boolean onlyEnabled) {

	ArrayList retList = new ArrayList ();
	String[] products = local ? getLocalProducts () :
	    getRemoteProducts ();
	if (products == null) {
	    return retList;
	}
	Hashtable greatestHash = new Hashtable ();
	Hashtable greatestVersionHash = new Hashtable ();
	for (int i=0; i<products.length; i++) {
	    if (!onlyEnabled || productIsEnabled (products[i])) {
	    	if (onlyLatest) {
	    		String myVersion = productVersionString (products[i], myInstallerAccess().getEncryptionLevel (), true );
    			String greatestVersion = (String)greatestVersionHash.get (getNodeName (products[i]));
    			if (greatestVersion == null || 
    					DistManUtils.compareVersions (myVersion, greatestVersion) == 1) {
    			    greatestHash.put (getNodeName (products[i]), products[i]);
    			    greatestVersionHash.put (getNodeName (products[i]), myVersion);
    			}
    		    }
    		   else {
    			retList.add (products[i]);
    		   }
	    }
	}
	if (!onlyLatest) {
	    return retList;
	}

	Enumeration e = greatestHash.elements ();
	while (e.hasMoreElements ()) {
	    retList.add (e.nextElement ());
	}
	return retList;
    }

    /**
     * Keyed by node name; without onlyLatest a later product of the same name overwrites an
     * earlier one.
     */
    public Map getProductHash (boolean local,
			       boolean onlyLatest,
			       boolean onlyEnabled) {

        Hashtable retHash = new Hashtable();
        List retList = getProductList (local, onlyLatest, onlyEnabled);
        Iterator i = retList.iterator ();
        while (i.hasNext ()) {
    	    String product = (String)i.next ();
    	    retHash.put (getNodeName (product), product);
        }
        return retHash;
    }

    /**
       Finds locally installed jars that are at least as new as the
       given jars.
     <P>
       returns a map of jar names to jar java.io.File objects.
     */
    public Map<String, File> getNewerLocalJars (String[] jars) {
		// Only a real installer run that is not writing an image looks for local jars; other runs
		// and a null jar list give an empty map. For each given jar, the local jar with the same
		// node name is compared by version: a lower local version keeps the remote jar, an equal
		// version keeps it when md5 or size differ, and otherwise the local file under the
		// standard jars dir is mapped when it exists.
		Map retMap = new HashMap ();
		if (myInstallerAccess().isImageWriterInstall () ||
		    myInstallerAccess().isInstaller () == false ||
		    jars == null) {
		    return retMap;
		}
		
		String[] localProducts = getLocalProducts ();
		
		// Gather local products jars and their versions
		if (localProducts == null) {
		    return retMap;
		}
		Map<String, String> localMap = new HashMap<String, String> ();
		Map<String, String> md5Map = new HashMap<String, String> ();
		// size
		Map<String, String> sizeMap = new HashMap<String, String> ();
		for (int i=0; i<localProducts.length; i++) {
			StringBuilder sb2 = new StringBuilder(localProducts[i]);
			sb2.append("/jars");
			// Reads the product's raw jar list directly from the table.
			String jarScalar = (String) productProps.get(sb2.toString());
			String [] localJars = DistManUtils.scalarToArray (jarScalar);
		    if (localJars != null) {
			for (int j=0; j<localJars.length; j++) {
			    StringBuilder sb = new StringBuilder(localProducts[i]);
			    sb.append("/jars/");
			    sb.append(localJars[j]);
			    String jarCanon = sb.toString();
				String jarName = getNodeName (localJars[j]);
				String jarVersion = jarVersion (jarCanon);
				String jarMD5 = getProp (jarCanon, "md5");
				String jarSize = getProp (jarCanon, "size");
				if (jarMD5 != null) {
					md5Map.put (jarName, jarMD5);
				}
				if (jarSize != null) {
					sizeMap.put (jarName, jarSize);
				}
				localMap.put (jarName, jarVersion);
		    }
		}
	    }
		
		for (int i=0; i<jars.length; i++) {
		    // check install jar version against local jar version.
		    String remoteVersion = jarVersion (jars[i]);
		    String localVersion = localMap.get (getNodeName (jars[i]));
			String jarName = getNodeName(jars[i]);
		    int compare = DistManUtils.compareVersions (localVersion, remoteVersion);
            if (compare == -1) {
                // Local version is smaller, keep the remote jar
                continue;
            } else if (compare == 0) {
                String localMD5 = md5Map.get(jarName);
                String localSize = sizeMap.get(jarName);
                String jarMD5 = getProp(jars[i], "md5");
                String jarSize = getProp(jars[i], "size");
                if (!DistManUtils.safeEquals(localMD5,jarMD5)
                    || !DistManUtils.safeEquals(localSize,jarSize)) {
                    // same version but different content, keep the remote jar
                    continue;
                }
            }


		    	// load up the jar here.
		    	File jarDir = InstallerClientGlobals.getStandardDir (myInstallerAccess().getInstallDir (),
			   		"jars");
		    	StringBuilder pathSB = new StringBuilder (jarDir.getAbsolutePath ());
		    pathSB.append (File.separator);
		    pathSB.append (getNodeName (jars[i]));
		    pathSB.append (".jar");
		    File jarFile = new File (pathSB.toString ());
		    if (jarFile.exists ()) {
			ClientLog.println (new String [] {"IPP> getNewerLocalJars: ",
									   "locally installed jar ",
									   jarFile.getAbsolutePath (),
									   " is newer than remote jar ",
									   jars [i],
									   " load it up instead"});
			retMap.put (getNodeName (jars [i]), jarFile);
		    }
		}
		return retMap;
	}

	/**
	 * For each remote product with requiresPlatformExclude, filters the two named props by
	 * platform, clearing the exclude prop afterwards when removeExclude is set.
	 */
	public void processPlatformExclude  ( String propertyName, 
										  String propertyNameVersion, 
	                                      boolean removeExclude ) {
        String[] remoteProducts = getRemoteProducts ();
        if (remoteProducts == null) {
            return;
        }
        for (int i=0; i<remoteProducts.length; i++) {
            String product = remoteProducts[i];
            String excludeProp = getProp ( product, "requiresPlatformExclude" );
            
            if ( excludeProp != null ) {
                ClientLog.println ( new String [] { "IPP> found requiresPlatformExclude property on product ",
                    product });
                processPlatformExclude ( product, propertyName );
                processPlatformExclude ( product, propertyNameVersion );
                
                if ( removeExclude ) {
                	ClientLog.println ( new String [] { "IPP> remove requiresPlatformExclude property on product ",
                            product });
                	setProp ( product, "requiresPlatformExclude", null );
                }
            }
        }
	}
	
	/**
	 * The named prop and requiresPlatformExclude are parallel comma lists; entry i of the exclude
	 * list is a colon list of platforms, and entry i of the prop is dropped when pkgSupported
	 * holds for the current platform against one of them. Differing counts leave the prop
	 * untouched, and non-default image writing uses the image platform. Example: prop A,B with
	 * exclude list ,p1:p2 drops B when p1 or p2 matches, leaving A. If every entry is dropped,
	 * setProp gets an empty value and clears the prop.
	 */
	private void processPlatformExclude (String product, String propertyName )  {
		
		String [] props = DistManUtils.split ( getProp (product,  propertyName ), ',');
		
		if ( props == null ) {
			return;
		}
		
		getProp (product,  "requiresPlatformExclude" );
		
		String [] excludes = DistManUtils.split ( getProp ( product,  "requiresPlatformExclude" ), ',');
		
		if ( props.length != excludes.length ) {
			ClientLog.warning ( "IPP> requiresPlatformExclude", " for product ", product, " has ",
					            Integer.toString ( excludes.length ), " elements but property ",
					            propertyName, " has ", Integer.toString ( props.length ),
					            " elements -- they must match, ignoring ", "property");
			return;
		}
		
		StringBuilder sb = new StringBuilder ();
		
		boolean anyFilter = false;
		
		String myPlatform = DistManUtils.pkgString();
		
		if (myInstallerAccess().isImageWriterInstall () && !myInstallerAccess().isDefaultImagePlatform())
			myPlatform = myInstallerAccess().getImagePlatform();
		
		ClientLog.println ( new String [] { "IPP> check vs platform ", myPlatform });
		
		for ( int i = 0; i < props.length; i ++ ) {
			
			boolean filterProperty = false;
			
			String platform = excludes [ i ];
			
			if ( !platform.equals ( "" ) ) {
			 	String [] platforms = platform.split ( ":" );
			 	for ( int j = 0;  j < platforms.length; j ++ ) {
					if ( DistManUtils.pkgSupported( myPlatform, platforms [ j ] )) {
						
						filterProperty = true;
                        ClientLog.println ( new String [] { "IPP> requiresPlatformExclude includes platform ",
								myPlatform, " filter dependency ",
								props [ i ], " from property ",
								propertyName });
						
						break;
					}
				}
			}
			
			if ( !filterProperty ) {
				
				if ( sb.length () == 0 ) {
					sb.append ( props [ i ] );
				} else {
					sb.append ( "," ).append ( props [ i ] );
				}
				
			} else {
				anyFilter = true;
			}
		}
		if ( anyFilter ) {
			setProp ( product, propertyName, sb.toString () );
			ClientLog.println ( new String [] { "IPP> requiresPlatformExclude filtered property ",
					                            propertyName, " is now ",
					                            sb.toString () });
			setProp ( product, propertyName, sb.toString () );
		}
	}
	
	/**
	 * Same as processPlatformExclude, driven by optionalPlatformExclude.
	 */
	public void processOptionalPlatformExclude  ( String propertyName, 
										          String propertyNameVersion, 
	                                              boolean removeExclude ) {
        String[] remoteProducts = getRemoteProducts ();
        if (remoteProducts == null) {
            return;
        }
        for (int i=0; i<remoteProducts.length; i++) {
            String product = remoteProducts[i];
            String excludeProp = getProp ( product, "optionalPlatformExclude" );
            
            if ( excludeProp != null ) {
                ClientLog.println ( new String [] { "IPP> found optionalPlatformExclude property on product ",
                    product });
                processOptionalPlatformExclude ( product, propertyName );
                processOptionalPlatformExclude ( product, propertyNameVersion );
                
                if ( removeExclude ) {
                	ClientLog.println ( new String [] { "IPP> remove optionalPlatformExclude property on product ",
                            product });
                	setProp ( product, "optionalPlatformExclude", null );
                }
            }
        }
	}
	
	/**
	 * Same positional filtering as the private processPlatformExclude, using the
	 * optionalPlatformExclude list.
	 */
	private void processOptionalPlatformExclude (String product, String propertyName )  {
		
		String [] props = DistManUtils.split ( getProp (product,  propertyName ), ',');
		
		if ( props == null ) {
			return;
		}
		
		getProp (product,  "optionalPlatformExclude" );
		
		String [] excludes = DistManUtils.split ( getProp ( product,  
				"optionalPlatformExclude" ), ',');
		
		if ( props.length != excludes.length ) {
			ClientLog.warning ( "IPP> optionalPlatformExclude", " for product ", product, " has ",
					            Integer.toString ( excludes.length ), " elements but property ",
					            propertyName, " has ", Integer.toString ( props.length ),
					            " elements -- they must match, ignoring ", "property");
			return;
		}
		
		StringBuilder sb = new StringBuilder ();
		
		boolean anyFilter = false;
		
		String myPlatform = DistManUtils.pkgString();
		
		if (myInstallerAccess().isImageWriterInstall () && !myInstallerAccess().isDefaultImagePlatform())
			myPlatform = myInstallerAccess().getImagePlatform();

		ClientLog.println ( new String [] { "IPP> check vs platform ", myPlatform });
		
		for ( int i = 0; i < props.length; i ++ ) {
			
			boolean filterProperty = false;
			
			String platform = excludes [ i ];
			
			if ( !platform.equals ( "" ) ) {
			 	String [] platforms = platform.split ( ":" );
			 	for ( int j = 0;  j < platforms.length; j ++ ) {
					if ( DistManUtils.pkgSupported( myPlatform, platforms [ j ] )) {
						
						filterProperty = true;
                        ClientLog.println ( new String [] { "IPP> optionalPlatformExclude includes platform ",
								myPlatform, " filter dependency ",
								props [ i ], " from property ",
								propertyName });
						
						break;
					}
				}
			}
			
			if ( !filterProperty ) {
				
				if ( sb.length () == 0 ) {
					sb.append ( props [ i ] );
				} else {
					sb.append ( "," ).append ( props [ i ] );
				}
				
			} else {
				anyFilter = true;
			}
		}
		if ( anyFilter ) {
			setProp ( product, propertyName, sb.toString () );
			ClientLog.println ( new String [] { "IPP> optionalPlatformExclude filtered property ",
					                            propertyName, " is now ",
					                            sb.toString () });
			setProp ( product, propertyName, sb.toString () );
		}
	}
	
	/**
	   build a map of jar names to the jars chosen for linked jar sets.
	   <P>
	   examines the linkVersionJars keys from local and remote products
	   and, for each set of linked jar names, picks the greatest jar
	   version at which all jars of the set are available.
	   @param jars the list of sorted jars
	 */
	private Map<String, String> buildLinkJarVersionMap (String[] jars) {
	    // Local products are processed before remote ones, so a remote linked set can overwrite
	    // the choice a local set made for a name.
	    Map<String, String> jarMap = new HashMap<String, String> ();
	    
	    // get product jars and remote jars
	    buildLinkJarVersionMap (jarMap, getLocalProducts (), jars);
	    buildLinkJarVersionMap (jarMap, getRemoteProducts (), jars);
	    
	    return jarMap;
	}
	
	/**
	 * Each product's linkVersionJars prop is a comma list of sets, each a colon list of jar names.
	 * For each set, the given jars with those names are grouped by simplified display version, and
	 * the greatest version at which each name of the set is present is picked; the jars at that
	 * version are then mapped by node name. Example: set a:b with a at 2.0 and 3.0 and b at 2.0
	 * picks 2.0, because 3.0 lacks b.
	 */
	private void buildLinkJarVersionMap (Map<String, String> jarMap,
					     String[] products,
					     String[] jars) {
	    if (products == null) {
		return;
	    }
	    
	    ClientLog.println ("IPP> buildLinkJarVersionMap");
	    
	    // build a list of linked jars from products
	    List<String> linkJarList = new ArrayList<String> ();
	    
	    for (int i=0, size = products.length; i<size; i++) {
		String linkProp = getProp(products[i], "linkVersionJars");
		if (linkProp != null) {
		    ClientLog.println (new String [] {"IPP> process linkVersionJars ", linkProp,
								      " in ", products[i]});
		    String[] linkJars = DistManUtils.split (linkProp, ',');
		    
		    for (int j=0; j<linkJars.length; j++) {
			linkJarList.add (linkJars[j]);
		    }
		}
	    }
	    
	    Iterator<String> linkJarIter = linkJarList.iterator ();
	    
	    while (linkJarIter.hasNext ()) {
		// maps jar version to series of jar names.
		HashArray linkVersionJarHashArray = new HashArray ();
			
		String linkJarsString = linkJarIter.next ();
		
		ClientLog.println (new String [] {"IPP> process linkVersionJars ", linkJarsString});
		
		String[] linkJars = DistManUtils.split (linkJarsString, ':');
		
		Set<String> linkSet = new HashSet<String> ();
		// add linked jars to a set
		for (int j=0; j<linkJars.length; j++) {
		    linkSet.add (linkJars[j]);
		}
		
		// group the jars of the link set by their version
		for (int j=0; j<jars.length; j++) {
		    String jarName = getNodeName (jars[j]);
		    if (linkSet.contains (jarName)) {
			String jarVersion = DistManUtils.buildSimplifiedDisplayVersion (DistManUtils.extractVersionStrings (jarVersion (jars[j])), true, true, false);
			ClientLog.println (new String [] {"IPP> add jar version ",
							      jarVersion, " for ", jars[j]});
			// Several jars of one name at the same simplified version all join the group; the last
			// one put into jarMap wins.
			linkVersionJarHashArray.add (jarVersion, jars[j]);
		    }
		}
		
		// find the greatest jar version that contains all of the
		// names in the link set.
		String greatestVersion = null;
			
		Iterator versionIter = linkVersionJarHashArray.iterator ();
		while (versionIter.hasNext ()) {
		    String versionString = (String)versionIter.next ();
			
		    ClientLog.println (new String [] {"IPP> process version ", versionString});
			
		    List versionList = linkVersionJarHashArray.get (versionString);
				
		    // examine versionList to see if a series of linked jar names
		    // are contained within the list.
		    Set<String> compareSet = new HashSet<String> ();
			
		    Iterator versionJarIter = versionList.iterator ();
		    while (versionJarIter.hasNext ()) {
			String jar = (String)versionJarIter.next ();
			compareSet.add (getNodeName (jar));
		    }
			
		    boolean jarMissing = false;
			
		    Iterator<String> linkSetIter = linkSet.iterator ();
		    while (linkSetIter.hasNext ()) {
			String jarName = linkSetIter.next ();
			if (!compareSet.contains (jarName)) {
			    // can't satisfy this requirement
			    ClientLog.println (new String [] {"IPP> set for version ",
							      versionString, " is missing ", jarName});
			    jarMissing = true;
			    break;
			}
		    }
			
		    if (!jarMissing) {
			// Only a strictly greater version replaces the current pick.
			if (greatestVersion == null ||
			    DistManUtils.compareVersions (versionString, greatestVersion) == 1) {
			    // greater than, not equal to
			    ClientLog.println (new String [] {"IPP> buildLinkedJarVersionMap: ",
								  linkJarsString,
								  " jars are available at version ",
								  versionString});
			    greatestVersion = versionString;
			}
		    }
		}
		    
		// add jars with the jar version to jarMap
		if (greatestVersion != null) {
		    List versionList = linkVersionJarHashArray.get (greatestVersion);
		    Iterator jarIter = versionList.iterator ();
		    while (jarIter.hasNext ()) {
			String jar = (String)jarIter.next ();
			ClientLog.println (new String [] {"IPP> buildLinkedJarVersionMap: ",
							      " add jar ",
							      jar,
							      " for linked jar with jar version ",
							      greatestVersion});
			jarMap.put (getNodeName (jar), jar);
		    }
		}
	    }
	}

    private Map<String, String> buildPreferredJarVersionMap(String[] jars) {

        Map retMap = new HashMap<String, String>();

        if (!installerAccess.isInstaller()) {
            return retMap;
        }

        Set sharedJarSet = new HashSet();

        HashArray productBuildsHA = new HashArray(false);
        HashArray jarBuildsHA = new HashArray(false);

        for (int i = 0; i < jars.length; i++) {
            String jar = jars[i];
            String jarName = DistManUtils.getNodeName(jar);

            String build = DistManUtils.getNodeName(DistManUtils.getParent(jar, 3));
            String product = DistManUtils.getNodeName(DistManUtils.getParent(jar, 1));

            productBuildsHA.add(product, build);
            jarBuildsHA.add(jarName, build);
        }

        for (int i = 0; i < jars.length; i++) {
            String jar = jars[i];
            String jarName = DistManUtils.getNodeName(jar);
            String product = DistManUtils.getNodeName(DistManUtils.getParent(jar, 1));

            Set<String> productBuildsSet = new HashSet();

            Iterator it1 = productBuildsHA.iterator(product);
            if (it1 != null) {
                while (it1.hasNext()) {
                    productBuildsSet.add((String) it1.next());
                }
            }

            Set<String> jarBuildsSet = new HashSet();

            Iterator it2 = jarBuildsHA.iterator(jarName);
            if (it2 != null) {
                while (it2.hasNext()) {
                    jarBuildsSet.add((String) it2.next());
                }
            }

            boolean sharedJar = false;
            Iterator<String> it3 = jarBuildsSet.iterator();
            while (it3.hasNext()) {
                String build = it3.next();

                if (!productBuildsSet.contains(build)) {
                    ClientLog.println(new String[]{
                            "IPP> jar ", jarName,
                            " is a shared jar because ",
                            " it is in build ", build,
                            " which product ", product,
                            " is not"});
                    sharedJarSet.add(jarName);
                    sharedJar = true;
                }
            }
            if (!sharedJar) {
                ClientLog.println(new String[]{"IPP> jar ",
                                               jarName,
                                               " is not a shared jar"});
            }
        }

        return retMap;
    }

	/**
	 * Panel paths product/panels/<name> whose flags contain AlwaysExecuteType; null when the
	 * product has no panels or none carry the flag.
	 */
	public String[] getAlwaysExecutePanels(String product) {
		List<String> retList = new ArrayList();

		String [] installerPanels = getInstallerPanels(product);

		if(installerPanels == null)
			return null;
		for(int i = 0; i < installerPanels.length; i++) {

			StringBuilder sb = new StringBuilder();
			sb.append(product).append("/panels/");
			sb.append(installerPanels[i]);
			String panelCanon = sb.toString();

			String flags = getProp (panelCanon, "flags");

			if (DistManUtils.memberOf(flags, "AlwaysExecuteType")) {
				retList.add(panelCanon);
			}
		}

		if(retList.size() == 0)
			return null;

		return retList.toArray(new String[0]);
    }
    
    /**
     * The helper is given this instance and derives its lists and sets from this table.
     */
    private void initIPPC () {
       this.ippc = new InstallerProductPropsCached (myInstallerAccess(), this); 
    }
    
    /**
     * Like the accessors that follow, builds the cache helper on first use and returns its answer
     * unchanged.
     */
    public Set<String> getRemoteProductsSet () {
        if (this.ippc == null) {
            this.initIPPC ();
        }
    	return this.ippc.getRemoteProductsSet ();
    }
    
    public Set<String> getLocalProductsSet () {
        if (this.ippc == null) {
            this.initIPPC ();
        }
    	return this.ippc.getLocalProductsSet ();
    }

    public Set<String> getRemoteEnabledProductsSet () {
        if (this.ippc == null) {
            this.initIPPC ();
        }
    	return this.ippc.getRemoteEnabledProductsSet ();
    }

    public Set<String> getLocalEnabledProductsSet () {
        if (this.ippc == null) {
            this.initIPPC ();
        }
    	return this.ippc.getLocalEnabledProductsSet ();
    }

    public Set<String> getRemoteEnabledProductNamesSet () {
        if (this.ippc == null) {
            this.initIPPC ();
        }
    	return this.ippc.getRemoteEnabledProductNamesSet ();
    }

    public Set<String> getLocalEnabledProductNamesSet () {
        if (this.ippc == null) {
            this.initIPPC ();
        }
    	return this.ippc.getLocalEnabledProductNamesSet ();
    }
    public Set<String> getLocalProductNamesSet () {
        if (this.ippc == null) {
            this.initIPPC ();
        }
    	return this.ippc.getLocalProductNamesSet ();
    }

    public HashArray getPartialHashArray () {
        if (this.ippc == null) {
            this.initIPPC ();
        }
    	return this.ippc.getPartialHashArray ();
    }

    public Set<String> getPartialTargetSet () {
        if (this.ippc == null) {
            this.initIPPC ();
        }
    	return this.ippc.getPartialTargetSet ();
    }
    
    
    public Set<String> getPartialProductsSet () {
        if (this.ippc == null) {
            this.initIPPC ();
        }
    	return this.ippc.getPartialProductsSet ();
    }
    
    public Set<String> getPartialOffBMSet () {
        if (this.ippc == null) {
            this.initIPPC ();
        }
    	return this.ippc.getPartialOffBMSet ();
    }
    
    public Set<String> getPartialOnBMSet () {
        if (this.ippc == null) {
            this.initIPPC ();
        }
    	return this.ippc.getPartialOnBMSet ();
    }
     
    /**
     * Filtering is done entirely by the cache helper.
     */
    public List<String> filterProducts (String requestString) {
        if (this.ippc == null) {
            this.initIPPC ();
        }
    	return this.ippc.filterProducts (requestString);
    }
    
    /**
     * Example: 11.0.0.0012-0003 gives 11.0.0.12.3, leading zeros dropped by parseInt. A missing or
     * non-numeric fourth or fifth part, as in 11.0.0 or 11.0.0.1.abc, gives null. replaceAll
     * rewrites only the matched part, so text around it is kept.
     */
    private String convertOsgiVersionToSag (String strVersion) {
        if (strVersion == null) {
            return null;
        }
        Pattern pattern = Pattern.compile("([\\d]+)\\.([\\d]+)\\.([\\d]+)[\\.]*([\\d]*)[\\.\\-]*([\\w\\d]*)");
        Matcher matcher = pattern.matcher (strVersion);
        if (!matcher.find()) {
            return null;
        }
        // the fourth and fifth parts must be numeric
        String digits = matcher.group(4);
        int fourthNumber = 0;
        int fifthNumber = 0;
        try {
            fourthNumber = Integer.parseInt(digits);
            digits = matcher.group(5);
            fifthNumber = Integer.parseInt(digits);
        }
        catch (java.lang.NumberFormatException nf) {
            return null;
        }
        return matcher.replaceAll("$1.$2.$3." + fourthNumber + '.' + fifthNumber);
    }

    /**
     * Fixed texts for the three keys set on the synthetic SUM id; other keys yield null from
     * handleGetObject, so getString throws MissingResourceException for them.
     */
    private ResourceBundle generateSumResourceBundle() {
        ResourceBundle resBund = new ResourceBundle() {
            @Override
            protected Object handleGetObject(String key) {
                if ("SUM.displayName".equals(key)) {
                    return "Update Manager";
                } else if ("SUM.displayGroup".equals(key)) {
                    return "";
                } else if ("SUM.displayDescript".equals(key)) {
                    return "Installs and uninstalls product fixes.";
                } else {
                    return null;
                }
            }

            @Override
            public Enumeration<String> getKeys() {
                return Collections.enumeration(keySet());
            }
        };

        return resBund;
    }

    // US display name, followed by the formatted version when a displayNameSuffix is set
    public String getProductDisplayNameFull(String product) {
        // Example: with displayNameSuffix set and a format producing 10.5, the result is the
        // root-locale name, a space and 10.5.
        String result = getProductDisplayNameUS(product);
        String suffix = getProp(product, "displayNameSuffix");
        Optional<String> nameVersion = getDisplayNameVersionFormat(product);
        if (nameVersion.isPresent() && suffix != null) {
        	result += " " + nameVersion.get();
        }
        return result;
    }

    /**
     * Group text in the root locale.
     */
    public String getProductDisplayGroupFull (String product) {
        return getProductDisplayGroupUS(product);
    }

    /**
     * Only stored here; callers set and read it.
     */
    public long getTotalRequiredBytes() {
        return totalRequiredBytes;
    }

    public void setTotalRequiredBytes(long totalRequiredBytes) {
        this.totalRequiredBytes = totalRequiredBytes;
    }

	/**
	 * Depth-first walk over getTargetDependProducts with the requiresRegexp defaults;
	 * visitedProducts stops cycles, and transitiveDependencies collects direct and indirect
	 * targets. Example: A requires B and B requires A: visiting A adds B, visiting B adds A, and
	 * the walk stops at A, already visited.
	 */
	public void getTransitiveDependencies(String [] products, 
                                       String product, 
                                       Set<String> visitedProducts, 
                                       Set<String> transitiveDependencies) {        
        if (visitedProducts.contains(product)) {
            return;
        }
        visitedProducts.add (product);
        
        String [] currentDependencies = getTargetDependProducts(products, product);
        
        if (currentDependencies == null) {
            return;
        }     
        
        transitiveDependencies.addAll(Arrays.asList (currentDependencies));      
        
        for (String currentDependency : currentDependencies) {
            getTransitiveDependencies(products, currentDependency, visitedProducts, transitiveDependencies);
        }
        
    }

	/**
	 * Registers a product as unpicked; registering again resets a pick. Select and deselect only
	 * touch registered products, so an unregistered one can never count as picked.
	 */
	public void addDockerRuntimeProduct(String product) {
		dockerRuntimeProducts.put(product, false);
	}

	public boolean isItDockerRuntimeProduct(String product) {
		if (product == null) {
			return false;
		}
		return dockerRuntimeProducts.containsKey(product);
	}
	
	/**
	 * Checks the flags list for the name given by Flags.HAS_ADMIN_USER.
	 */
	public boolean isAdminUserProduct(String product) {
		if (product == null) {
			return false;
		}
		return productIsOfType(product, Flags.HAS_ADMIN_USER.getName());
	}

	public void selectDockerRuntimeProduct(String product) {
		if (isItDockerRuntimeProduct(product)) {
			dockerRuntimeProducts.put(product, true);
		}
	}

	public void deselectDockerRuntimeProduct(String product) {
		if (isItDockerRuntimeProduct(product)) {
			dockerRuntimeProducts.put(product, false);
		}
	}

	public boolean isAtLeastOneRuntimeProductSelected() {
		return dockerRuntimeProducts.values().stream()
				// if any is selected
				.anyMatch(b -> b);
	}
	
	/**
	 * Canonical names whose pick flag is true.
	 */
	public Set<String> getCanonicalNamesOfSelectedRuntimeProduct(){
		return dockerRuntimeProducts.entrySet().stream()
				.filter(Map.Entry::getValue)
				.map(Map.Entry::getKey)
				.collect(Collectors.toSet());
	}

	/**
	 * Keeps every registration, clearing only the flags.
	 */
	public void deselectAllRuntimeProducts() {
		dockerRuntimeProducts.entrySet().forEach(kvp -> kvp.setValue(false));
	}

	/**
	 * Display names resolved through getProductDisplayName; equal names collapse in the set.
	 */
	public Set<String> getDisplayNamesOfAllDockerRuntimeProducts() {
		return dockerRuntimeProducts.keySet().stream()
				.map(this::getProductDisplayName)
				.collect(Collectors.toSet());
	}
	
	/**
	 * The version comes from productVersionString with override on, so a displayVersion prop is
	 * used as is. It is split on dots and %1, %2 and so on replaced by the parts, then SP0 texts
	 * and |.0| or |0| markers are removed and the remaining | dropped. Example: displayVersion
	 * 10.5.0 with format %1.%2|.%3| gives 10.5, and 10.5.1 gives 10.5.1. Empty when there is no
	 * format or the version is Version 0.0.0.
	 */
	public Optional<String> getDisplayNameVersionFormat( String product ) {
		
		String format =  getProp( product,"displayNameVersionFormat" );
		
		String version = productVersionString( product, "Domestic", true );
		if (version != null && !version.equals("Version 0.0.0") && format != null) {
			String[] versionTokens = version.split("\\.");
			// replace %1, %2, ... with the version parts
			for(int i = 0; i < versionTokens.length; i++) {	
				format = format.replace("%" + (i + 1), versionTokens[i]);
			}
			format = format.replaceAll(" SP0", "");
			format = format.replaceAll("SP0", "");
			format = format.replaceAll("\\|\\.0\\|", "");
			format = format.replaceAll("\\|0\\|", "");
			format = format.replaceAll("\\|", "");
			format = format.trim();
			return Optional.of(format);
		}
		
		return Optional.empty();
	}

	/**
	 * Reads from the product's .prop file under the current install dir.
	 */
	public String getLocalInstallDateProperty(String canonicalId) {
		File propFile = getProductPropFile(canonicalId);
		return getLocalInstallDateProperty(propFile, canonicalId);
	}

	/**
	 * Loads the file as Java properties and returns its <canonicalId>/props/installDate value;
	 * null when the file is absent, lacks the key, or cannot be read.
	 */
	public String getLocalInstallDateProperty(File propFile, String canonicalId) {
		if (propFile != null && propFile.exists()) {
			String installDateValue = null;
			try (FileInputStream is = new FileInputStream(propFile)) {
				Properties properties = new Properties();
				properties.load(is);
				String installDatePropKey = canonicalId + "/props/installDate";
				installDateValue = properties.getProperty(installDatePropKey);
			} catch (IOException e) {
				DebugLog.debug(DebugLog.SEVERITY_ERROR, "Cannot load properties for " + canonicalId + ". Prop file is: "
						+ propFile.getAbsolutePath().toString() + ". Exception: " + e);
			}

			return installDateValue;
		}

		return null;
	}
}
