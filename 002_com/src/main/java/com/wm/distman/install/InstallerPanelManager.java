/*
 * Keeps the ordered list of panel stores that the installer or uninstaller steps through, along
 * with the cursor that walks that list. Panels come from product properties read through ipp.
 * insertCustomInstallerPanels filters each product's panel entries. insertInstallerPanel reads a
 * panel's class, type, stage, rank bias and ordering properties, loads the class, and wraps it in
 * an InstallerPanelStore with its own installer access. sortPanels then regroups all stores by
 * stage and orders each group. Panels that an enabled remote product declares obsolete are added
 * or removed a second time under their class name plus an ";OBS" suffix, with shifted stages and
 * ordering references. The navigation methods move currentInstallerPanelIndex over enabled stores,
 * and changeIndex counts list edits so the debug dump reprints the list only after it changed.
 */
package com.wm.distman.install;

import com.zallador.installer.services.ProductInventoryFacade;
import com.wm.distman.install.props.Flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstallerPanelManager {
	/**
	 * Product properties source, loaded by fetchInstallerProductProps.
	 * insertInstallerPanel(String), matchObsoletePanels and the array form of
	 * insertCustomInstallerPanels dereference it without a null check.
	 */
	protected InstallerProductProps ipp = null;
	/**
	 * Created on the first sortPanels call and reused for every later sort.
	 */
	private InstallerPanelSort ipSort = null;
	/**
	 * InstallerPanelStore entries in display order. sortPanels replaces this reference with a new
	 * Vector, so a Vector obtained before a sort no longer reflects the list.
	 */
	protected Vector installerPanels;
	/**
	 * Maps a panel class name, including any ";OBS" suffix, to the IInstallerAccess handed to that
	 * panel, so a class inserted again gets the same access object back.
	 */
	protected Hashtable installerAccessHash;
	/**
	 * Position of the panel shown now. -1 means navigation has not started, so the first
	 * nextInstallerPanelStore call lands on index 0.
	 */
	int currentInstallerPanelIndex;
	/**
	 * Class name to last known index. Entries are never removed, so findClassIndex checks each hit
	 * against the current vector before using it.
	 */
	private Map<String,Integer> indexCacheMap;
	/**
	 * Bumped on every insert and every removal that takes effect. installerStoreDump compares it
	 * with debugChangeIndex to decide whether to print the whole list.
	 */
	private int changeIndex;
	private int debugChangeIndex = 0;
	
	public InstallerPanelManager() {
		currentInstallerPanelIndex = -1;
		installerPanels = new Vector<InstallerPanelStore>();
		installerAccessHash = new Hashtable();
		changeIndex = 0;
	}
	
	/**
	 * Replaces ipp with the props held by the global installer access. insertCustomInstallerPanels
	 * calls it again at the start of every rebuild.
	 */
	protected void fetchInstallerProductProps() {
	    ipp = DistMan.installerAccess.getInstallerProductProps();
	}
	
    /**
     * Loads the class through the installer class loader via constructObject, passing null
     * parameter types and values, and casts the result to IInstallerPanel. An ";OBS" suffix marks
     * an obsolete copy and is not part of the class name, so "a.B;OBS" loads "a.B". A null result
     * is handled by the caller in insertInstallerPanel.
     */
    public IInstallerPanel instantiateInstallerPanel(String className) {
    	InstallerClassLoader installerClassLoader = null;

        if (className.endsWith(";OBS")) {
        	className = className.substring(0, className.length() - 4);
        }
        
    	installerClassLoader = DistMan.installerAccess.getInstallerClassLoader();
        
    	return (IInstallerPanel) DistManUtils.constructObject (installerClassLoader, 
    			className, 
    			null, // params classes
    			null); // params
    }
	
    /**
     * Builds the canonical name product + "/panels/" + panel for each panel of each given local
     * product, and keeps those whose class property appears in panelEntry. Example: entry
     * "x.A:x.B" against product p with panels one (class x.A) and two (class x.C) yields only
     * "p/panels/one". Products without panels are skipped, and an empty result is returned as null
     * rather than as an empty array.
     */
    private String[] matchObsoletePanels(String[] localProducts, String panelEntry) {
    	// panelEntry is a colon separated list of panel classes, or "all"
    	ArrayList answerList = new ArrayList();

    	HashSet panelSet = new HashSet();
    	
    	String[] panelClasses = panelEntry.split(":");
    	
    	for (int i = 0; i < panelClasses.length; i++) {
    		panelSet.add(panelClasses[i]);
    	}
    	
    	String[] panels;
    	String panelClass;
    	for(int i = 0; i < localProducts.length; i++) {
    		panels = ipp.getInstallerPanels(localProducts[i]);
    		if (panels == null) {
    			continue;
    		}
    		for(int j = 0; j < panels.length; j++) {
    			StringBuffer canonSB = new StringBuffer();
    			canonSB.append(localProducts[i]);
    			canonSB.append("/panels/");
    			canonSB.append(panels[j]);
    			
    			panelClass = ipp.getProp(canonSB.toString(), "class");
    			
    			// The "all" test does not depend on the panel, so "all" keeps every panel, even
    			// one whose class property is null.
    			if ( panelSet.contains("all") || panelSet.contains(panelClass) ) {
        			answerList.add(canonSB.toString());
    			}
        	}
        }
    	
    	if (answerList.size() == 0) {
    		return null;
    	} else {
	    	String[] retArray = new String[answerList.size()];
	
	    	retArray = (String[]) answerList.toArray(retArray);
	
	      	return retArray;
    	}
    }
    
    /**
     * Collects the canonical names of local panels that enabled remote products declare obsolete.
     * Each product's obsoletesProductPanels value is split into entries, and entry j is matched
     * only against the local products that getTargetDependProducts selects for index j, so entries
     * and regexp selections pair up by position. Returns null when props are not loaded or either
     * product list is null, and an empty set when nothing is obsolete.
     */
    private Set getObsoleteInstallerPanels() {
    	String obsPanelString;
    	String[] obsPanels, localProducts = null;
    	String product;
    	String[] remoteProducts = null;
		
    	if (ipp != null) {
    		localProducts = ipp.getLocalProducts();
    		remoteProducts = ipp.getRemoteProducts();
    	}

    	HashSet retSet = new HashSet();

    	if (localProducts == null || remoteProducts == null) {
    		return null;
    	}

    	String[] localMatch;
    	String[] panelCanons;
    	
		for(int i = 0; i < remoteProducts.length; i++) {
			product = remoteProducts[i];

			if (ipp.productIsEnabled(product)) {
				obsPanelString = ipp.getProp(product,"obsoletesProductPanels");

				if (obsPanelString != null) {
					ClientLog.println(new String[]{"IPM> getObs: obsoletesProductPanels set on ", product, ": ", obsPanelString});
					// Each element of obsPanels is itself a colon-separated class list or "all",
					// which matchObsoletePanels splits further.
					obsPanels = DistManUtils.scalarToArray(obsPanelString);

					for (int j = 0; j < obsPanels.length; j++) {
						String panelEntry = obsPanels[j];
						localMatch = ipp.getTargetDependProducts(localProducts,product,
								"obsoletesProductRegexp","obsoletesProductVersionRegexp",j);

						panelCanons = matchObsoletePanels(localMatch, panelEntry);

						if (panelCanons != null) {
							for (int k = 0; k < panelCanons.length; k++) {
								retSet.add(panelCanons[k]);
							}
						}
					}
				}
			}
		}

		return retSet;
	}

	
	/**
	 * Takes out every obsolete copy that the current product props call for.
	 */
	public void removeObsoleteInstallerPanels() {
		obsoletePanels(true);
	}
	
	/**
	 * Adds an obsolete copy of every panel that the current product props declare obsolete.
	 */
	public void insertObsoleteInstallerPanels() {
		obsoletePanels(false);
	}
	
	/**
	 * Removal goes by class name plus ";OBS", the key an obsolete copy is stored under. Insertion
	 * instead passes the canonical name plus ";OBS", so insertInstallerPanel(String) knows to
	 * build an obsolete copy. Entries without a class property are skipped. Each insertion sorts
	 * the whole list, because the one-argument overload sorts.
	 */
	private void obsoletePanels(boolean remove) {
		Set obsoletePanelsSet;
		
		obsoletePanelsSet = getObsoleteInstallerPanels();
		
		if (obsoletePanelsSet == null) {
			return;
		}
		
		Iterator   i = obsoletePanelsSet.iterator();
		String     panelCanon;
		String     panelClass;
		
		while (i.hasNext()) {
			panelCanon = (String) i.next();
			
			panelClass = ipp.getProp(panelCanon,"class");
			
			if (panelClass != null) {
				if (remove) {
					removeInstallerPanel(panelClass + ";OBS");
				} else {
					insertInstallerPanel(panelCanon + ";OBS");
				}
			}
		}
	}
    
    /**
     * Inserts and sorts. Callers adding many panels can use the two-argument form with false and
     * sort once at the end.
     */
    public void insertInstallerPanel(String canonicalName) {
    	insertInstallerPanel (canonicalName, true);
    }

    /**
     * Reads a panel's settings by its canonical name and forwards them to the full overload; a
     * null name inserts nothing and only sorts when asked. An ";OBS" suffix is stripped for
     * property lookups but added back to the class name. The obsolete copy therefore has a
     * different class key than the normal panel, and both can sit in the list at once.
     */
    public void insertInstallerPanel(String canonicalName, boolean sortPanels) {
    	double rankBias;
    	String className;
    	String resourceBundleName;
    	int props;
    	String rightBeforeClass;
    	String beforeClass;
    	String rightAfterClass;
    	String afterClass;
    	String flags;
    	int stage;
    	int type;
        String rankBiasString;

    	if (canonicalName == null) {
    	    // no panel to insert, only sort if requested
    	    insertInstallerPanel (null, null, null, null, -1, -1, -1, 0.0, null, null, null, sortPanels);
    	    return;
    	}
    	
    	boolean obsoletePanel = false;

    	if (canonicalName.endsWith(";OBS")) {
    		canonicalName = canonicalName.substring(0, canonicalName.length() - 4);
    		obsoletePanel = true;
    	}

    	className = ipp.getProp(canonicalName,"class");
    	
    	if (obsoletePanel) {
    	    className += ";OBS";
    	}
	      
    	resourceBundleName = ipp.getProp(canonicalName,"resourceBundle");
	      
        props = 0;
        
        // A result of 0 is what this method treats as an unrecognized type string; such a panel is
        // logged and dropped before anything is removed or inserted.
        type = InstallerPanelStore.stringToInstallerPanelType(
                        ipp.getProp(canonicalName,"type"));
        
	  	if (type == 0) {
	  		DebugLog.println("IPM> ERROR: panel " + canonicalName + " is of unknown type " + ipp.getProp(canonicalName,"type") + " (ignoring)");
			return;
	  	}

	  	String stringStage = ipp.getProp(canonicalName,"stage");
	  	
	  	stage = InstallerPanelStore.stringToInstallerPanelStage(stringStage);
	  	
	  	// Obsolete copies run in a different stage than their normal counterpart. The switch maps
	  	// each listed stage to another one and leaves all others unchanged; for example, a panel
	  	// declared in stage 12 is stored in stage 8.
	  	if (obsoletePanel) {
	  		switch (stage) {
	  			case 3:
	  				stage = 4;
	  				break;
	  				
	  			case 10:
	  				stage = 5;
	  				break;
	  				
	  			case 11:
	  				stage = 5;
	  				break;
	  				
	  			case 12:
	  				stage = 8;
	  				break;
	  				
	  			case 14:
	  				stage = 7;
	  				break;
	  				
	  			case 15:
	  				stage = 9;
	  				break;
	  				
	  			default:
	  				break;
	  		}
	  	}
	  	
	  	// Only a stage that is still 14 after the remapping reaches this check, and obsolete class
	  	// names carry the suffix, so obsolete copies never match. When compareVersions does not
	  	// return -1 for the running installer version against the literal, a listed class is moved
	  	// to stage 13.
	  	if (stage == 14 && 
	  		("com.zallador.osgi.install.OSGiInstallPanel".equals(className)
	  		|| "com.zallador.plm.spm.install.SPMInstallPanel".equals(className)
	  	    || "com.zallador.wis.install.WISIntrospectInstallPanel".equals(className)
	  	    || "com.zallador.wis.install.WISInstallPanel".equals(className)
	  	    || "com.zallador.wis.install.WISProvisionCopyFilesProgressPanel".equals(className)))
	  	{
	  		// from installer version 9.8 on these panels move to stage 13
	  		String sVersion = DistMan.installerAccess.getInstallerVersion(false);
	  	    if (DistManUtils.compareVersions(sVersion, "9.8") != -1) {
				ClientLog.println(new String[]{"IPM> provisioning change: change properties for panel ", className});
				stage = 13;	
	  	    }
	  	}

        // A missing or unparsable rankBias leaves the bias at 0. Whitespace is trimmed first, so "
        // 1.5 " parses as 1.5.
        rankBias = 0;
        rankBiasString = ipp.getProp(canonicalName,"rankBias");
        if (rankBiasString != null) {
            rankBiasString = rankBiasString.trim();
            try {
				rankBias = Double.parseDouble(rankBiasString);
			} catch (NumberFormatException e) {
			}
        }
        
        // Empty ordering properties become null so the sorter treats them as absent.
        rightBeforeClass = ipp.getProp(canonicalName,"rightBefore");
        if (rightBeforeClass != null && "".equals(rightBeforeClass)) {
        	rightBeforeClass = null;
        }
        
        // Ordering targets of an obsolete copy get ";OBS" appended to each listed class, so they
        // point at other obsolete copies rather than at the normal panels.
        if (obsoletePanel) {
        	rightBeforeClass = adjustObsoleteClassOrder(rightBeforeClass);
        }
        

        rightAfterClass = ipp.getProp(canonicalName,"rightAfter");
        if (rightAfterClass != null && "".equals(rightAfterClass)) {
        	rightAfterClass = null;
        }
        
        if (obsoletePanel) {
        	rightAfterClass = adjustObsoleteClassOrder(rightAfterClass);
        }
       
        
        beforeClass = ipp.getProp(canonicalName,"before");
        if (beforeClass != null && "".equals(beforeClass)) {
        	beforeClass = null;
        }
        
        if (obsoletePanel) {
        	beforeClass = adjustObsoleteClassOrder(beforeClass);
        }
        
        
        afterClass = ipp.getProp(canonicalName,"after");
        if (afterClass != null && "".equals(afterClass)) {
        	afterClass = null;
        }
        
        if (obsoletePanel) {
        	afterClass = adjustObsoleteClassOrder(afterClass);
        }
       
        // Mode-specific keys override the generic ones when non-empty: install* keys when running
        // as installer, uninstall* keys otherwise. Example: after="x.A" and installAfter="x.B"
        // give afterClass "x.B" in the installer, and "x.A" in the uninstaller unless
        // uninstallAfter is set.
        if (DistMan.installerAccess.isInstaller()) {
        	String installRightBeforeClass = ipp.getProp(canonicalName,"installRightBefore");
        	
            if (obsoletePanel) {
            	installRightBeforeClass = adjustObsoleteClassOrder(installRightBeforeClass);
            }
    
            if (installRightBeforeClass != null && !"".equals(installRightBeforeClass)) {
            	rightBeforeClass = installRightBeforeClass;
            }
            
            
            String installRightAfterClass = ipp.getProp(canonicalName,"installRightAfter");
        	
            if (obsoletePanel) {
            	installRightAfterClass = adjustObsoleteClassOrder(installRightAfterClass);
            }
    
            if (installRightAfterClass != null && !"".equals(installRightAfterClass)) {
            	rightAfterClass = installRightAfterClass;
            }
            

           
            String installBeforeClass = ipp.getProp(canonicalName,"installBefore");
        	
            if (obsoletePanel) {
            	installBeforeClass = adjustObsoleteClassOrder(installBeforeClass);
            }
    
            if (installBeforeClass != null && !"".equals(installBeforeClass)) {
            	beforeClass = installBeforeClass;
            }
            

            
            String installAfterClass = ipp.getProp(canonicalName,"installAfter");
        	
            if (obsoletePanel) {
            	installAfterClass = adjustObsoleteClassOrder(installAfterClass);
            }
    
            if (installAfterClass != null && !"".equals(installAfterClass)) {
            	afterClass = installAfterClass;
            }
        } else {
        	String uninstallRightBeforeClass = ipp.getProp(canonicalName,"uninstallRightBefore");
        	
            if (obsoletePanel) {
            	uninstallRightBeforeClass = adjustObsoleteClassOrder(uninstallRightBeforeClass);
            }
    
            if (uninstallRightBeforeClass != null && !"".equals(uninstallRightBeforeClass)) {
            	rightBeforeClass = uninstallRightBeforeClass;
            }
            
            
            String uninstallRightAfterClass = ipp.getProp(canonicalName,"uninstallRightAfter");
        	
            if (obsoletePanel) {
            	uninstallRightAfterClass = adjustObsoleteClassOrder(uninstallRightAfterClass);
            }
    
            if (uninstallRightAfterClass != null && !"".equals(uninstallRightAfterClass)) {
            	rightAfterClass = uninstallRightAfterClass;
            }
            
            
            String uninstallBeforeClass = ipp.getProp(canonicalName,"uninstallBefore");
        	
            if (obsoletePanel) {
            	uninstallBeforeClass = adjustObsoleteClassOrder(uninstallBeforeClass);
            }
    
            if (uninstallBeforeClass != null && !"".equals(uninstallBeforeClass)) {
            	beforeClass = uninstallBeforeClass;
            }
            
            
            String uninstallAfterClass = ipp.getProp(canonicalName,"uninstallAfter");
        	
            if (obsoletePanel) {
            	uninstallAfterClass = adjustObsoleteClassOrder(uninstallAfterClass);
            }
            
            if (uninstallAfterClass != null && !"".equals(uninstallAfterClass)) {
            	afterClass = uninstallAfterClass;
            }
        }
        
        
        
        // Stored as given; isInstallerPanel later splits it to look for CoreInstallerType.
        flags = ipp.getProp(canonicalName,"flags");
        
      	// props is 0 and installerPanel is null on this path, so the full overload loads the panel
      	// class itself.
      	insertInstallerPanel (canonicalName, className, resourceBundleName, null, type, stage, props, rankBias, beforeClass, rightBeforeClass, afterClass, rightAfterClass, flags, sortPanels);
    }

    
    
    /**
     * Overload without right-before and right-after constraints that always sorts.
     */
    public void insertInstallerPanel(String canonicalName,
            String className,
            String resourceBundleName,
            IInstallerPanel installerPanel,
            int type,
            int stage,
            int props,
            double rankBias,
            String beforeClass,
            String afterClass,
            String flags) {

    	insertInstallerPanel(canonicalName,
                             className,
                             resourceBundleName,
                             installerPanel,
                             type,
                             stage,
                             props,
                             rankBias,
                             beforeClass,
                             null,
                             afterClass,
                             null,
                             flags,
                             true);
	}

    
    
    /**
     * Overload without right-before and right-after constraints; the caller decides whether to
     * sort.
     */
    public void insertInstallerPanel(String canonicalName,
            String className,
            String resourceBundleName,
            IInstallerPanel installerPanel,
            int type,
            int stage,
            int props,
            double rankBias,
            String beforeClass,
            String afterClass,
            String flags,
            boolean sortPanels) {

		insertInstallerPanel(canonicalName,
		   className,
		   resourceBundleName,
		   installerPanel,
		   type,
		   stage,
		   props,
		   rankBias,
		   beforeClass,
	       null,
	       afterClass,
	       null,
	       flags,
	       sortPanels);
	}

    // the installer's own panels: no canonical name; each panel gets its installer access as all others do
    public void insertInstallerPanel(Object installerAccess, String className, String resourceBundleName, IInstallerPanel installerPanel,
            int type, int stage, int props, double rankBias, String beforeClass, String afterClass, String flags, boolean sortPanels) {
        // The cast selects the canonical-name overload with a null canonical name. As a result,
        // setJDKFilters returns at once for these panels and no JDK filters are set.
        insertInstallerPanel((String) null, className, resourceBundleName, installerPanel, type, stage, props, rankBias, beforeClass, afterClass, flags, sortPanels);
    }
    
	
    
    /**
     * Overload with the full constraint set that always sorts.
     */
    public void insertInstallerPanel(String canonicalName,
            String className,
            String resourceBundleName,
            IInstallerPanel installerPanel,
            int type,
            int stage,
            int props,
            double rankBias,
            String beforeClass,
            String rightBeforeClass,
            String afterClass,
            String rightAfterClass,
            String flags) {
		insertInstallerPanel(canonicalName, className, resourceBundleName, installerPanel, type,
				stage, props, rankBias, beforeClass, rightBeforeClass, afterClass, rightAfterClass, flags, true);
	}
    
    
    /**
     * Every insert overload ends here. It first removes stores with the same class name, so
     * inserting again replaces the old entry. It then loads or adopts the panel, attaches a
     * per-class access object, swaps stages for non-installer runs, applies silent-install
     * options, appends the store and optionally sorts. A null class name only sorts.
     */
    public void insertInstallerPanel(String canonicalName,
                                     String className,
                                     String resourceBundleName,
                                     IInstallerPanel installerPanel,
                                     int type,
                                     int stage,
                                     int props,
                                     double rankBias,
                                     String beforeClass,
                                     String rightBeforeClass,
                                     String afterClass,
                                     String rightAfterClass,
                                     String flags,
                                     boolean sortPanels) {
        // Usually, sortPanels is true.  But if you're inserting a lot of panels
        // in one call, sortPanels could be turned false, and the call to sortPanels ()
        // can be done once.

    	DebugLog.println("IPM> Calling insertInstallerPanel () on " + className + "(" + canonicalName + ") sort panels? " + sortPanels);

        if (className == null) {
            if (sortPanels) {
                sortPanels ();
            }
            return;
        }
    	
    	// This removal happens before the new panel is loaded, so a failed load leaves the class
    	// absent from the list instead of keeping the earlier store.
    	removeInstallerPanel(className);
    	changeIndex++;
    	InstallerPanelStore iPS = new InstallerPanelStore();
    	  
    	
      	iPS.panel = null;
      	
      	if (installerPanel == null) {
      		iPS.installerPanel = instantiateInstallerPanel(className);
      	} else {
      		iPS.installerPanel = installerPanel;
      	}
      	
      	// A null instance is skipped without a log entry and without sorting, even when sortPanels
      	// is true.
      	if (iPS.installerPanel == null) {
      		return; // ignore a panel that could not be loaded
      	}
          
      	iPS.className = className;
      	
      	iPS.resourceBundleName = resourceBundleName;
        iPS.rankBias = rankBias;
        iPS.beforeClass = beforeClass;
        iPS.rightBeforeClass = rightBeforeClass;
        iPS.afterClass = afterClass;
        iPS.rightAfterClass = rightAfterClass;
        iPS.flags = flags;
        


        // Access objects are cached per class name, so a panel inserted again gets the same
        // object, including whatever is set on it below.
        iPS.installerAccess = getInstallerPanelInstallerAccess(className);


        
      	// Only for classes that trustedClass rejects: their InstallerAccessLimited wrapper gets
      	// the resource bundle name and JDK filters. Accepted classes share the global access
      	// object, which this branch leaves untouched.
      	if (!DistManUtils.trustedClass(className)) {
      		DebugLog.println("IPM> set resource bundle name for not trusted class " + className + " to " + resourceBundleName);
       		DebugLog.println("IPM> hashCode for the InstallerAccessLimited is : " + iPS.installerAccess.hashCode());
      		iPS.installerAccess.setResourceBundleName(resourceBundleName);
      		setJDKFilters(iPS.installerAccess, canonicalName);
      	}
      	
      	iPS.installerPanel.setInstallerAccess(iPS.installerAccess);
      	iPS.canonicalName = canonicalName;
      	iPS.enabled = true;
      	iPS.type = type;
      	iPS.stage = stage;
      	
      	
      	// When not running as installer, stages 12 and 14 trade places: a panel declared for 12 is
      	// stored at 14 and the reverse. The switch tests the stage argument, so each store is
      	// swapped exactly once.
      	if (!DistMan.installerAccess.getInstaller()) {
   	  		if (stage == 12) {
   		  		iPS.stage = 14;
   	  		} else if (stage == 14) {
   		  		iPS.stage = 12;
   	  		}
   	  	}
      	
      	iPS.props = props;
      	
        // When a silent install manager exists, it sets options on the panel before the store
        // joins the list.
        SilentInstallManager silentInstallManager = DistMan.installerAccess.getSilentInstallManager();
      	
        if (silentInstallManager != null) {
            silentInstallManager.setSilentPanelOptions(iPS.installerPanel);
        }
      	
      	// append the iPS to the vector of installerPanel objects
      	installerPanels.add(iPS);
      	
      	// sort the new set of panels
      	if (sortPanels) {
      	    sortPanels ();
      	}
    }
    
    
    /**
     * Returns the index of a store with this class name, or -1. A cached index is used only if it
     * is still in range and the store there still has that name, because sorts and removals shift
     * positions; otherwise a linear scan finds the name and refreshes the cache. Example: cached
     * 3, but after a sort the class sits at 5: the check at 3 fails and the scan caches 5.
     */
    public int findClassIndex (String className) {
        int classIndex;
        
        if (className == null) {
            return -1;
        }
        
        if (indexCacheMap == null) {
            indexCacheMap = new HashMap<String,Integer>();
        } else {
            Integer classIndexInteger = indexCacheMap.get(className);
            
            if (classIndexInteger != null) {
                classIndex = classIndexInteger.intValue();
                if (classIndex < installerPanels.size()) {
                    if (className.equals(getPanelStoreAt(classIndex).className)) {
                        return classIndex;
                    }
                }
            }
        }
        
        
        for (int i=0; i < installerPanels.size(); i++) {
            if (className.equals(getPanelStoreAt(i).className)) {
                indexCacheMap.put(className, new Integer(i));
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * Indexes outside the tested range are ignored without error; only an actual removal bumps
     * changeIndex.
     */
    public void removeInstallerPanel(int index) {
    	if (index > 0 && index < installerPanels.size()) {
          	installerPanels.remove(index);
          	changeIndex++;
        }
    }
    
    /**
     * Compares exact class names, suffix included, so a normal panel and its ";OBS" copy are
     * removed separately. Every matching store is removed and each removal bumps changeIndex.
     */
    public void removeInstallerPanel(String className) {
    	InstallerPanelStore pS;
    	
    	for (int i = 0; i < installerPanels.size(); i++) {
			pS = (InstallerPanelStore) installerPanels.elementAt(i);
			if (pS.className.equals(className)) {
				installerPanels.remove(i);
				changeIndex++;
		    	DebugLog.println("IPM> InstallerPanelManager: removing class " + className + " from the panels, dupe!");
			}
		}
    }
    
    /**
     * With allPanels false, static-type stores stay and all others go. i is stepped back after
     * each removal because removeElementAt shifts the following elements down one place, so the
     * next element is not skipped.
     */
    public void removeInstallerPanels(boolean allPanels) {
    	InstallerPanelStore iPS;

    	for (int i = 0; i < installerPanels.size(); i++) {
    		iPS = (InstallerPanelStore) installerPanels.elementAt(i);
    		if (iPS.isStaticType() && allPanels == false) {
    			DebugLog.println("IPM> Not removing panel " + iPS.className + "because either isStaticType (" +
    					iPS.isStaticType() + ") and not allPanels(" + allPanels + ")");
    			continue;
    		} else {
    			DebugLog.println("IPM> Remove panel " + iPS.className);
    			installerPanels.removeElementAt(i);
    			i--;
    			changeIndex++;
    		}
    	}
    }
    
    public void insertCustomInstallerPanels() {
        insertCustomInstallerPanels(null);
    }
    
    /**
     * Rebuilds the non-static part of the list from fresh product props: fetch, drop non-static
     * stores, then insert in two passes. The installer takes enabled remote products first, then
     * only AlwaysExecuteType panels of local products. The other mode uses local products for both
     * passes. disabledPanels is keyed by class name, and any entry present keeps that class out.
     */
    public void insertCustomInstallerPanels(Hashtable disabledPanels) {
    	String[] products = null;

      	DebugLog.println(8, "IPM> fetchInstallerProductProps ()");
      	fetchInstallerProductProps(); // may have to re-fetch the props now
      	DebugLog.println(8, "IPM> removeInstallerPanels ()");
    	removeInstallerPanels(false);
    	
    	if (DistMan.installerAccess.getInstaller()) {
    		//derive product names from either the local path or from remote product names
    		products = ipp.getRemoteProducts();
    		insertCustomInstallerPanels (products, false, disabledPanels);
    		products = ipp.getLocalProducts();
    		insertCustomInstallerPanels (products, true, disabledPanels);
    	} else {
    		products = ipp.getLocalProducts();
    		insertCustomInstallerPanels (products, false, disabledPanels);
    		insertCustomInstallerPanels (products, true, disabledPanels);
    	}
    	DebugLog.println(8, "IPM> end of insertCustomInstallerPanels");
    }
    /**
     * Inserts the qualifying panels of the given products; a null array does nothing. With
     * onlyAlwaysExecute set, product enablement is not checked, but only panels flagged
     * AlwaysExecuteType are kept. Each accepted panel goes through insertInstallerPanel(String),
     * which sorts after every insert.
     */
    public void insertCustomInstallerPanels (String products[],
                                             boolean onlyAlwaysExecute, Hashtable disabledPanels) {
    	String[] 	installerPanels;
    	String    	className;
    	String      panelFlags;
    	boolean     alwaysExecutePanel;
    	String[] 	reqProps;
    	boolean 	missingProps;
    	String      panelCanon;
        
        if (products == null) {
        	return;
        }

        ProductInventoryFacade productInventory = new ProductInventoryFacade(DistMan.installerAccess);
        // Computed once per call and used by the ProvisioningDownload skip rule below.
        boolean isProvisioningCoreProductExists = productInventory.hasFlagInstalledSelectedProduct(Flags.PROVISIONINGCORETYPE_FLAG);

      	// Now add custom panels, if any
      	
      	for (int i=0; i<products.length; i++) {
      		if (onlyAlwaysExecute || ipp.productIsEnabled(products[i])) {
      			// an image writer install only handles uninstall type products
      			if ((DistMan.installerAccess.getImageWriterInstall()) && (!ipp.productIsUninstallType(products[i]))) {
      				continue;
      			}
      			installerPanels = ipp.getInstallerPanels(products[i]);
      			if (installerPanels != null) {
	      			for(int j = 0; j < installerPanels.length; j++) {
	      				int stage;
	      				panelCanon = products[i] + "/panels/" + installerPanels[j];
	      				// The stage is read before the class because the provisioning and
	      				// edit-script rules compare it with 12, and a panel they skip is never
	      				// checked for missing properties.
	      				stage  = InstallerPanelStore.stringToInstallerPanelStage(
	      								ipp.getProp(panelCanon,"stage"));
	      				
                        // a repository URL on the command line overrides an image reader install
                        boolean imageReaderInstall = DistMan.installerAccess.isImageReaderInstall();
                        String repoURL = DistMan.installerAccess.getCommandLineSwitch("repoURL");
                        if (repoURL != null) {
                            imageReaderInstall = false;
                        }
	      				
	      				alwaysExecutePanel = false;
	      				panelFlags = ipp.getProp(panelCanon,"flags");
	      				
	      				if (DistManUtils.memberOf(panelFlags, "AlwaysExecuteType")) {
	      					ClientLog.println(new String[]{"IPM> panel ", panelCanon, " is AlwaysExecuteType"});
	      					alwaysExecutePanel = true;
	      				}
	      				
	      				// A ProvisioningDownload product's panel at stage 12 or later is skipped
	      				// only when all of these hold: running as installer, no image reader
	      				// install (a repoURL switch counts as none), the panel is not
	      				// AlwaysExecuteType, and the provisioning core flag was found.
	      				if (DistMan.installerAccess.isInstaller() && 
	      					ipp.productIsOfType(products[i],"ProvisioningDownload") && stage >= 12 &&
	      					imageReaderInstall != true && alwaysExecutePanel == false &&
	      					isProvisioningCoreProductExists) {
	      					ClientLog.println(new String[]{"IPM> ProvisioningDownload skip >= FileCopy panel ", panelCanon, " for ", products[i]});
	      					continue;
	      				}
	      				
	      				if (onlyAlwaysExecute == true) {
	      					if (alwaysExecutePanel) {
	      						ClientLog.println("IPM> insert local panel " + panelCanon + " because AlwaysExecuteType is set on this panel");
	      					} else {
	      						ClientLog.println("IPM> do not insert local panel " + panelCanon + " because AlwaysExecuteType is NOT set on this panel");
	      						continue;
	      					}
	      				}
	      				
	      				// For products that are not uninstall type, edit-script and dummy installs
	      				// drop every panel at stage 12 or later.
	      				if (!ipp.productIsUninstallType(products[i]) && 
	      						(DistMan.installerAccess.isEditScriptInstall() ||
	      						DistMan.installerAccess.isDummyInstall()) && stage >= 12)
	      				{
	      					ClientLog.println(new String[]{"IPM> do not insert panel ", panelCanon,
	      										" because in editScript or dummyInstall mode and the stage is ", Integer.toString(stage),
	      										" and anything equal or past ", Integer.toString(12),
	      										" will not be inserted"});
	      					continue;
	      				}
	      				
                        className  = ipp.getProp(panelCanon, "class");

                        if (className == null) {
                            ClientLog.error("IPM> panel ", panelCanon, " is missing the class property, ignore");
                            continue;
                        }
                        
                        // Required besides class; a panel lacking any of them is not inserted.
                        reqProps = new String[]{"type", "resourceBundle", "stage"};
                        
                        missingProps = false;

                        for (int k = 0; k < reqProps.length; k++) {
                        	
                            if (ipp.getProp(panelCanon, reqProps[k]) == null) {
                            	ClientLog.error("IPM> panel ", panelCanon, " is missing the ", reqProps[k], " property, ignore");
                                missingProps = true;
                                // no continue here as we want to show all the missing props at once.
                            }
                        }
                        
                        if (missingProps) {
                        	continue;
                        }
      					

	      				// The check uses the class property, so disabling a class keeps it out for
	      				// every product that lists it.
	      				if (disabledPanels != null && disabledPanels.get(className) != null) {
	      					ClientLog.println(new String[]{"IPM> panel ", className, " is disabled, skip"});
	      					continue;
	      				}
		      		
	      				ClientLog.println(new String[]{"IPM> insertInstallerPanel ", panelCanon, " class: ", className});
	      				insertInstallerPanel(panelCanon);
	      			}
      			}
      		}
      	}
        
    }



    public int getCurrentInstallerPanelIndex() {
    	return currentInstallerPanelIndex;
    }

    /**
     * No bounds check: an index outside the vector throws ArrayIndexOutOfBoundsException from
     * elementAt.
     */
    public InstallerPanelStore getPanelStoreAt(Vector v, int index) {
    	return (InstallerPanelStore) v.elementAt(index);
    }
    
    public InstallerPanelStore getPanelStoreAt(int index) {
    	return getPanelStoreAt(installerPanels,index);
    }

    public int getPanelStoreIndex(Vector v, InstallerPanelStore iPS) {
    	return v.indexOf(iPS);
    }
    
    public int getPanelStoreIndex(InstallerPanelStore iPS) {
    	return getPanelStoreIndex(installerPanels,iPS);
    }

    public int numPanels() {
    	return installerPanels.size();
    }
    
    /**
     * Returns null before navigation starts (index -1), or when removals have left the cursor past
     * the end.
     */
    public InstallerPanelStore currentInstallerPanelStore() {
    	if (currentInstallerPanelIndex >=0 && currentInstallerPanelIndex < installerPanels.size()) {
    		return (InstallerPanelStore) installerPanels.elementAt(currentInstallerPanelIndex);
    	}
    	return null;
    }
    
    /**
     * Advances the cursor and returns the store there, recursing past disabled stores. With no
     * next store, it shows the missing-panel warning and calls Cleanup.exit. Example: stores A, B
     * (disabled), C with the cursor at 0: the cursor moves to 1, finds B disabled, recurses, and
     * returns C at index 2. Each step, skipped ones included, is logged by installerStoreDump.
     */
    public InstallerPanelStore nextInstallerPanelStore() {
        InstallerPanelStore iPS;
        
    	if (currentInstallerPanelIndex >= installerPanels.size()-1) {
    		DebugLog.println("IPM> nextInstallerPanelStore() missing a panel.");
    		DebugLog.println("IPM> currentInstallerPanelIndex=" + currentInstallerPanelIndex + " installerPanels.size()="+ installerPanels.size());
    		DistManDialog.warningMessage(DistMan.installerAccess.getPanel(), 
									DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), 
									 "DistMan.missingPanelError"));
    	    Cleanup.exit();
    	}
    	
        
    	iPS = (InstallerPanelStore) installerPanels.elementAt(currentInstallerPanelIndex+1);
    	currentInstallerPanelIndex++;
    	installerStoreDump();
    	if (iPS.enabled == false) {
    		// return nextInstallerPanelStore () instead, skips over disabled panels.
    		 
    		return nextInstallerPanelStore ();
    	}
    	return iPS;
    }
    
    /**
     * Mirror of nextInstallerPanelStore, except that at index 0 or before it returns null instead
     * of exiting. Example: with A (disabled), B and the cursor at 1, the step to 0 finds A
     * disabled and recurses, and the recursive call returns null with the cursor left at 0.
     */
    public InstallerPanelStore prevInstallerPanelStore() {
        InstallerPanelStore iPS;
        
    	if (currentInstallerPanelIndex <= 0) {
    		DebugLog.println("IPM> Return NULL for prevInstallerPanelStore () because currentInstallerPanelIndex <= 0");
    		return null;
    	}
   	
    	iPS = (InstallerPanelStore) installerPanels.elementAt(currentInstallerPanelIndex-1);
    	currentInstallerPanelIndex--;
    	installerStoreDump();
    	if (iPS.enabled == false) {
        	
    		// return prevInstallerPanelStore () instead, skips over disabled panels.
    		
    		return prevInstallerPanelStore ();
    	}
    	return iPS;
    }
    
    public InstallerPanelStore installerPanelStoreAt(int index) {
    	if (index >=0 && index < installerPanels.size()) {
    		return (InstallerPanelStore) installerPanels.elementAt(index);
    	}
    	return null;
    }
    
    /**
     * True only before the first nextInstallerPanelStore call.
     */
    public boolean nextInstallerPanelIsFirst() {
    	if (currentInstallerPanelIndex == -1) {
    		return true;
    	}
    	return false;
    }

    /**
     * True when stepping back would reach index 0 or nothing. Disabled stores are not taken into
     * account.
     */
    public boolean prevInstallerPanelIsFirst() {
    	if (currentInstallerPanelIndex <= 1) {
    		return true;
    	}
    	return false;
    }

    /**
     * True when the next step reaches the last index. For example, with 5 stores and the cursor at
     * 3, the next store is index 4, the last. Disabled stores are not considered.
     */
    public boolean nextInstallerPanelIsLast() {
    	if (currentInstallerPanelIndex >= installerPanels.size()-2) {
    		return true;
    	}
    	return false;
    }
    
    public boolean currentInstallerPanelIsLast() {
    	// Also true for an empty list while the cursor is -1, since -1 >= -1.
    	if (currentInstallerPanelIndex >= installerPanels.size()-1) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns the access object for a class, creating and caching one on first request. Classes
     * that trustedClass accepts get the global DistMan.installerAccess. Others get a new
     * InstallerAccessLimited around it; for an obsolete copy (";OBS" suffix), its installer
     * override is set to false. Because the cache key includes the suffix, a class and its
     * obsolete copy hold separate access objects.
     */
    protected IInstallerAccess getInstallerPanelInstallerAccess(String className) {
        IInstallerAccess ia;
        Object hashEntry;
        
        ia = null;
        hashEntry = null;

        hashEntry = installerAccessHash.get(className);
        
        if (hashEntry == null) {

        if (DistManUtils.trustedClass(className)) {
          ia = DistMan.installerAccess;
        } else {
          ia = new InstallerAccessLimited(DistMan.installerAccess);

      	  if (className.endsWith(";OBS")) {
      	    ClientLog.println("IPM> setIsInstallerOverride to false");
      	    ia.setIsInstallerOverride(false);
      	  }
        }
        installerAccessHash.put(className, ia);
        } else {
        ia = (IInstallerAccess) hashEntry;
        }
        
        return ia;
    }
    
    
    
    
    /**
     * Logs the cursor. It prints every store in order only when changeIndex differs from the value
     * saved at the previous dump, and then saves the current value, so an unchanged list is
     * printed once.
     */
    public void installerStoreDump() {
    	
    	
    	DebugLog.print("**** NEXT PANEL currentInstallerPanelIndex: " + Integer.toString(currentInstallerPanelIndex));
    	if (currentInstallerPanelIndex > 0 && currentInstallerPanelIndex < installerPanels.size()) {
    		DebugLog.println(" ("+((InstallerPanelStore) installerPanels.elementAt(currentInstallerPanelIndex)).className+") ****");
    	} else {
    		DebugLog.println(" ****");
    	}
    	
        if (changeIndex != debugChangeIndex) {
        	ClientLog.println("***** PANELS HAVE CHANGED *****");
        	for(int i = 0; i<installerPanels.size(); i++) {
        			DebugLog.println(Integer.toString(i)+". " + ((InstallerPanelStore) installerPanels.elementAt(i)).toString());
        	}
        }
        debugChangeIndex = changeIndex;
    }
    
    
    
    
    /**
     * Rebuilds the list stage by stage in the order of InstallerPanelStore.stages(), letting
     * InstallerPanelSort order the stores inside each stage. A store whose stage is not in that
     * array does not appear in the new vector. The field is then replaced, while
     * currentInstallerPanelIndex keeps its number and refers to whatever now sits at that
     * position.
     */
    public void sortPanels () {
        if (ipSort == null) {
            ipSort = new InstallerPanelSort ();
        }

        Vector stageInstallerPanels = new Vector ();
        Vector sortedStageInstallerPanels = null;
        Vector sortedInstallerPanels = new Vector ();
        
        int[] stages = InstallerPanelStore.stages();
        
        
        for (int i=0; i<stages.length; i++) {
            // The same scratch vector is reused for every stage; its sorted result is copied into
            // the new list before the next clear.
            stageInstallerPanels.clear();
            
            Enumeration e = installerPanels.elements();
            while (e.hasMoreElements()) {
                InstallerPanelStore ips = (InstallerPanelStore) e.nextElement();
                if (ips.stage == stages[i]) {
                    stageInstallerPanels.add(ips);
                }
            }
            
            if (stageInstallerPanels.size() > 0) {
                sortedStageInstallerPanels = ipSort.sortPanels(stageInstallerPanels);
                Enumeration e1 = sortedStageInstallerPanels.elements();
                while (e1.hasMoreElements()) {
                    sortedInstallerPanels.add(e1.nextElement());
                }
            }
        }
        
        installerPanels = sortedInstallerPanels;
    }


    /**
     * Looks up the first store with this class name and applies the store-based test. A class not
     * in the list counts as not an installer panel.
     */
    public boolean isInstallerPanel(String className) {
        
        InstallerPanelStore pS=null;
                
        for (int i = 0; i < installerPanels.size(); i++) {
            pS = (InstallerPanelStore) installerPanels.elementAt(i);
            if (pS.className.equals(className)) {
                break;
            }
            pS = null;
        }
                    
        if (pS == null) {
            DebugLog.println("IPM> isInstallerPanel () Cannot find " + className + " must not be installer panel");
            return false;
        }
        
        return isInstallerPanel(pS);
    }
    
    
    // A panel is an installer panel if it is of static type, has
    // "CoreInstallerType" in its flags, or is one of the classes
    // listed here.
    public boolean isInstallerPanel(InstallerPanelStore pS) {
        String   className = pS.className;
        
        if (pS.isStaticType()) {
            return true;
        }
                
        if (pS.flags != null) {
            // The flags string is split by scalarToArray and compared entry by entry, so
            // CoreInstallerType must match a whole entry exactly.
            String[] flags = DistManUtils.scalarToArray(pS.flags);
            for(int i = 0; i < flags.length; i++) {
                if (flags[i].equals("CoreInstallerType")) {
                    return true;
                }
            }
        }
        
        if (className.equals("com.wm.distman.custominstall.LangPackSelectCleanPanel") ||
            className.equals("com.wm.distman.custominstall.LangPackSelectWizardPanel") ||
            className.equals("com.wm.distman.custominstall.ImageWriterActionPanel") ||
            className.equals("com.zallador.installer.controller.AdministratorPasswordWizardPanel") ||
            className.equals("com.zallador.installer.controller.AdministratorPasswordProgressPanel") ||
            className.equals("com.wm.distman.custominstall.ComponentDocsWizardPanel") ||
            className.equals("com.wm.distman.custominstall.ReadyWizardPanel") ||
            className.equals("com.wm.distman.custominstall.ConfigUninstallProgressPanel") ||
            className.equals("com.wm.distman.custominstall.CopyFilesProgressPanel") ||
            className.equals("com.wm.distman.custominstall.FinishedWizardPanel"))  {
            return true;
        }
        
        return false;
    }

	/**
	 * Sorter that does all its work in the constructor and exposes the result through
	 * getSortedVector. classHash maps class name to position in the vector currently being sorted;
	 * every relationship check reads it, so it must be rebuilt after each move.
	 */
	protected class InstallerPanelSorter {

		Vector sortedVector = null;
		Hashtable classHash = null;
		
		public Vector getSortedVector() {
			return sortedVector;
		}

	/*
	 * Sort the panels of each stage, starting from a rankBias order,
	 * so that their beforeClass, rightBeforeClass, afterClass and
	 * rightAfterClass relationships are satisfied as far as possible.
	 */
		public InstallerPanelSorter(Vector unsortedVector) {
			// As in the outer sortPanels, stages are processed in stages() order and stores of any
			// other stage are left out. The debug call after each stage prints the whole
			// accumulated vector, not just that stage.
			sortedVector = new Vector();
			classHash = new Hashtable();

			Vector[] sortVectors;

			int[] stages = InstallerPanelStore.stages();

			sortVectors = new Vector[stages.length];

			for (int i = 0; i < stages.length; i++) {
				sortVectors[i] = new Vector();

				Enumeration e = unsortedVector.elements();

				while (e.hasMoreElements()) {
					InstallerPanelStore panel = (InstallerPanelStore) e.nextElement();
					
					if (panel.stage != stages[i]) {
						continue;
					}
					
					sortVectors[i].add(panel);
				}
				
				sortPanels(sortVectors[i]);
			
				Enumeration e1 = sortVectors[i].elements();
				while (e1.hasMoreElements()) {
					sortedVector.add(e1.nextElement());
				}

				debug(sortedVector);
			}

		}

		/**
		 * Starts from descending rankBias order, then moves one unhappy panel per round. Each
		 * round counts the unhappy sides and stops at zero. It loses one point of patience
		 * whenever the count has not dropped since the previous round, so after ten such rounds it
		 * keeps the order as it stands. A panel already moved three times is passed over until a
		 * full pass finds nobody to move, which clears those counts, so two panels with
		 * conflicting demands cannot bounce forever.
		 */
		protected void sortPanels(Vector sortVector) {

			int unhappyCount = 0;
			int lastUnhappyCount = -1;
			boolean foundUnhappyPanel = false;
			Hashtable alreadyMadeHappyHash = new Hashtable();
			Integer iObject;
			InstallerPanelStore panel;
			int patience = 10;

			// Collections.sort is stable, so panels with equal rankBias keep their current
			// relative order.
			Collections.sort(sortVector, new RankBiasComparator());
			// classHash must match the vector before the first unhappiness check, and is rebuilt
			// after each move below for the same reason.
			buildClassHash(sortVector);			

			// Try to satisfy the demands of the unhappy panels. We know them when
			// - the panel has a before in it, but I am after it in the vector.
			// - the panel has an after in it, but I am before it in the vector.
			// (ignore stage for now except rankBias sort, panels must be in same stage)
			// sort them till they are happy

			do {
				unhappyCount = numUnhappyPanels(sortVector);
								
				if (unhappyCount == 0) {
					return;
				}
				
				if (lastUnhappyCount > 0 && lastUnhappyCount >= unhappyCount) {
					// apparently I am not making any progress, eventually give up 
					patience--;
				}
				
				lastUnhappyCount = unhappyCount;
				
				Enumeration e = sortVector.elements();
				while (e.hasMoreElements()) {
					foundUnhappyPanel = false;
					
					panel = (InstallerPanelStore) e.nextElement();
					
					iObject = (Integer) alreadyMadeHappyHash.get(panel);
					if (iObject != null && iObject.intValue() > 2) {
						continue;
					}

					// The before side is checked and fixed first. The break ends the pass after a
					// single move, because positions read from classHash before the move no longer
					// hold.
					if (panelUnhappy(panel, true)) {
						makePanelHappy(sortVector, panel, true);
						buildClassHash(sortVector);
						iObject = (Integer) alreadyMadeHappyHash.get(panel);
						if (iObject == null) {
							iObject = new Integer(1);
						} else {
							iObject = new Integer(iObject.intValue() + 1);
						}
						alreadyMadeHappyHash.put(panel, iObject);
						break;
					}
					if (panelUnhappy(panel, false)) {
						makePanelHappy(sortVector, panel, false);
						buildClassHash(sortVector);
						iObject = (Integer) alreadyMadeHappyHash.get(panel);
						if (iObject == null) {
							iObject = new Integer(1);
						} else {
							iObject = new Integer(iObject.intValue() + 1);
						}
						alreadyMadeHappyHash.put(panel, iObject);
						break;
					}
					// Reaching the last element without a move means every remaining panel was
					// happy or skipped; clearing the counts lets skipped panels be tried again
					// next round.
					if (!e.hasMoreElements()) {
						alreadyMadeHappyHash.clear();
					}
				}

			} while (patience > 0);
		}
		
		/**
		 * Moves the panel once to satisfy either its before or its after side. All indexes are
		 * read from classHash before the removal, and a right-before or right-after target present
		 * in this stage replaces the plain target. Before example: T, X, P with P before T gives
		 * index 0, so P is removed and reinserted at 0, giving P, T, X. After example: P, X, T
		 * with P after T gives index 2; after removal the size is 2, so P is appended, giving X,
		 * T, P.
		 */
		protected void makePanelHappy(Vector sortVector, InstallerPanelStore panel, boolean before) {
			// move the panel to whereever it wants to be
			int meIndex = classHashIndex(panel.className, true);
			int beforeIndex = classHashIndex(panel.beforeClass, true);
			int rightBeforeIndex = classHashIndex(panel.rightBeforeClass, true);
			int afterIndex = classHashIndex(panel.afterClass, false);
			int rightAfterIndex = classHashIndex(panel.rightAfterClass, false);
			
			// rightBefore and rightAfter take precedence over before and after
						
			if (rightBeforeIndex != -1) {
				beforeIndex = rightBeforeIndex;
			}
			
			if (rightAfterIndex != -1) {
				afterIndex = rightAfterIndex;
			}
			
			if (before) {
				sortVector.remove(meIndex);
				if (beforeIndex == 0) {
					sortVector.insertElementAt(panel, 0);
				} else {
					sortVector.insertElementAt(panel, beforeIndex);
				}
			} else {
				sortVector.remove(meIndex);
				if (afterIndex >= sortVector.size()-1) {
					sortVector.add(panel);
				} else {
					sortVector.insertElementAt(panel, (afterIndex+1));
				}
			}
		}
		
		/**
		 * Tests one side of the panel's constraints against current classHash positions. Before
		 * side: unhappy if the panel sits after the earliest before-target, or is not directly in
		 * front of the right-before target. After side: unhappy if it sits in front of the latest
		 * after-target, or is not directly behind the right-after target. Targets absent from this
		 * stage resolve to -1 and are ignored.
		 */
		protected boolean panelUnhappy(InstallerPanelStore panel, boolean checkBefore) {
			// check relationships to see if vectors satisfied or not
			int meIndex = classHashIndex(panel.className, true);
			int beforeIndex = classHashIndex(panel.beforeClass, true);
			int rightBeforeIndex = classHashIndex(panel.rightBeforeClass, true);
			int afterIndex = classHashIndex(panel.afterClass, false);
			int rightAfterIndex = classHashIndex(panel.rightAfterClass, false);
			
			// must be before this panel, but I am after it
			if (beforeIndex != -1 && meIndex > beforeIndex && checkBefore == true) {
				return true;
			}
			
			if (rightBeforeIndex != -1 && meIndex != rightBeforeIndex-1 && checkBefore == true) {
				return true;
			}

			// must be after this panel, but I am before it
			if (afterIndex != -1 && meIndex < afterIndex && checkBefore == false) {
				return true;
			}		
			
			if (rightAfterIndex != -1 && meIndex != rightAfterIndex+1 && checkBefore == false) {
				return true;
			}		
						
			return false;
		}
		
		/**
		 * Counts unhappy sides, so one panel adds 0, 1 or 2. The total is only compared with the
		 * previous round's total.
		 */
		protected int numUnhappyPanels(Vector sortVector) {
			int unhappiness = 0;
			
			Enumeration e = sortVector.elements();
			while (e.hasMoreElements()) {
				InstallerPanelStore panel = (InstallerPanelStore) e.nextElement();
				if (panelUnhappy(panel, true)) {
					unhappiness++;
				}
				if (panelUnhappy(panel, false)) {
					unhappiness++;
				}
			}
			
			return unhappiness;
		}

		/**
		 * Resolves a constraint value that may name several classes, as split by scalarToArray, to
		 * a position in the vector being sorted. With lowest set it returns the smallest index
		 * among the names present, otherwise the largest. Names not in this stage are skipped, and
		 * -1 means none were found. Example: positions A=0, B=3, C=5 and a value naming B and C
		 * give 3 for a before check and 5 for an after check.
		 */
		protected int classHashIndex(String className, boolean lowest) {
			boolean foundOne = false;
			int retValue = -1;

			if (className == null) {
				return -1;
			}
			
			String[] classNames = DistManUtils.scalarToArray(className);
			
			for (int i = 0; i < classNames.length; i++) {
				Integer ii = (Integer) classHash.get(classNames[i]);

				if (ii != null) {
					if (foundOne == false) {
						retValue = ii.intValue();
						foundOne = true;
					} else {
						if (lowest == true && ii.intValue() < retValue) {
							retValue = ii.intValue();
						}
						if (lowest == false && ii.intValue() > retValue) {
							retValue = ii.intValue();
						}
					}
				}
			}
			
			return retValue;
		}

		
		// Descending order
		
		protected class RankBiasComparator implements Comparator {
	
			/**
			 * Larger rankBias sorts first: biases 2.0, -1.0 and 0.5 come out as 2.0, 0.5, -1.0.
			 * Equal biases, such as two default zeros, compare as 0.
			 */
			public int compare(Object o1, Object o2) {
	
				double r1, r2;
				
				r1 = ((InstallerPanelStore) o1).rankBias;
				r2 = ((InstallerPanelStore) o2).rankBias;
	
				if (r1 == r2) {
					return 0;
				} else if (r1 < r2) {
					return 1;
				}
				return -1;
			}
		}
		
		/**
		 * Maps each class name to its current index; if two stores share a class name, the later
		 * index wins.
		 */
		protected void buildClassHash(Vector sortVector) {
			classHash.clear();
			int index = 0;
			
			Enumeration e = sortVector.elements();
			while (e.hasMoreElements()) {
				InstallerPanelStore panel = (InstallerPanelStore) e.nextElement();
				
				classHash.put(panel.className, new Integer(index));
				index++;
			}
		}
		
    	/**
    	 * Logs each entry of the given vector through the outer instance's getPanelStoreAt.
    	 */
    	public void debug(Vector v) {
  		
    		for(int i = 0; i<v.size(); i++) {
    			InstallerPanelStore iPS = InstallerPanelManager.this.getPanelStoreAt(v,i);
    			DebugLog.println("IPM> ELEMENT " + Integer.valueOf(i)+":" + iPS);
    		}
    	}
		

	}
	
	// other jdk keys are: "32" and "64"
	private void setJDKFilters(IInstallerAccess installerAccess, String panel) {
		// Builds the JDK keys for a non-accepted panel's access object from the jdks property of
		// the node that getParent(panel, 1) returns. Each entry is a bare key or key-platform; a
		// platform entry is kept only when pkgSupported accepts the platform. Keys are
		// deduplicated, and "32" or "64" is appended once when any key ends in _32 or _64.
		// Example: entries k_64-p1 and k_64 with p1 supported give k_64, 64.
		if (panel == null) {
			return;
		}
		
		Vector jdkVec = new Vector();
		
    	// ipp can still be null here when panels are inserted before props were fetched, so it is
    	// loaded on demand.
    	if (ipp == null) {
    		fetchInstallerProductProps();
    	}
    	
    	String product = ipp.getParent(panel, 1);

		String jdkProp = ipp.getProp(product, "jdks");
		
		if (jdkProp == null) {
			return;
		}
		
		ClientLog.println(new String[]{"IPM> setJDKFilters on ", product, ": jdks=", jdkProp});
		
		String[] jdkProps = DistManUtils.scalarToArray(jdkProp);
		
		if (jdkProps == null) {
    		return;
		}

		Pattern    p;
    	Matcher    m;
    	String     jdk;
    	String     platform;
    	HashSet<String> jdkHash = new HashSet<String>();
	    	
  		for (int i = 0;  i < jdkProps.length; i++) {
  			// [^-]+ stops at the first hyphen, so for a-b-c the key is a and the platform is b-c.
  			p = Pattern.compile("([^-]+)-(.*)");
  			m = p.matcher(jdkProps[i]);
  			jdk = null;

  			if (m.matches()) {
  				jdk = m.group(1);
  				platform = m.group(2);
  	    		ClientLog.println(new String[]{"IPM> jdk request = ", jdk, " only on platform ", platform});
  	    		
  	    		if (!DistManUtils.pkgSupported(platform)) {
  	    			DebugLog.println("IPM> platform not supported on this machine, skip");
  	    			continue;
  	    		}
  			}
  			
  			// An entry without a hyphen is used whole; an entry whose platform is unsupported has
  			// already been skipped.
  			if (jdk == null) {
  				jdk = jdkProps[i];
  			}
  			
  			
  			if (!jdkVec.contains (jdk)) {
  				ClientLog.println(new String[]{"IPM> add key ", jdk, " to JDKFilters"});
  				jdkVec.add(jdk);
  				jdkHash.add(jdk);
  			}
  	  		
  		}
  		
  		// This pass runs after all keys are collected, so the bit-width keys follow the real keys
  		// in the vector.
  		for (Iterator<String> i = jdkHash.iterator(); i.hasNext(); ) {
  			jdk = i.next();
  			// add 32 or 64 to the jdkVec if anyone has the desire
  			// to install a jdk of those bit types
  			if (jdk.endsWith("_32") && !jdkVec.contains ("32")) {
  				ClientLog.println("IPM> add key 32 to JDKFilters");
  				jdkVec.add("32");
  			}
  					
  			if (jdk.endsWith("_64") && !jdkVec.contains ("64")) {
  				ClientLog.println("IPM> add key 64 to JDKFilters");
  				jdkVec.add("64");
  			}
  		}
  			    
	  	// The vector is set even when empty, for example when every entry named an unsupported
	  	// platform.
	  	installerAccess.setReqInstallJVMVector(jdkVec);
	}	

	/**
	 * Answers whether any store from the current one to the end has one of the given class names;
	 * a null list means nothing is left. The backward scan includes the current store, so a
	 * product whose panel is on screen still counts as having panels left.
	 */
	public boolean noPanelsLeftToExecute (String[] panelClassNames) {

		if (panelClassNames == null) {
			return true;
		}
    	
    	HashSet panelSet = new HashSet();
    	
    	for (int i = 0; i < panelClassNames.length; i++) {
    		panelSet.add(panelClassNames[i]);
    	}
    	
    	InstallerPanelStore ips;
    	
    	for (int i = installerPanels.size() - 1; i >= currentInstallerPanelIndex; i--) {
    		ips = getPanelStoreAt(i);
    		
    		if (panelSet.contains(ips.className)) {
    			DebugLog.println("IPM> noPanelsLefToExecute: hit " + ips.className + " so this product has panels left");
    			return false;
    		}
    	}
    	
    	return true;	
	}
	
	/**
	 * Appends ";OBS" to each comma-separated class in an ordering value, turning "x.A,x.B" into
	 * "x.A;OBS,x.B;OBS", so the constraint names the keys that obsolete copies are stored under.
	 * Null passes through as null.
	 */
	private String adjustObsoleteClassOrder(String input) {
		if (input == null) {
			return null;
		}
		
		String[] arr = input.split(",");
		
		StringBuffer    sb = new StringBuffer();
		
		for (int i = 0; i < arr.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(arr[i]);
			sb.append(";OBS");
		}
		
		return sb.toString();
	}

	/**
	 * Callers can detect list edits by comparing this with a value they saved earlier.
	 */
	public int getChangeIndex() {
		return changeIndex;
	}
}
