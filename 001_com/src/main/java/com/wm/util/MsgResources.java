/*
 * Loads message tables from list resource bundles into two lookup tables keyed by numeric facility
 * code. The path-taking constructor asks getclassesInPackage for the simple class names found
 * under a package on the class path and instantiates each one. It hands every base
 * B2BListResourceBundle, resolved for the default locale, to registerBundle. registerBundle turns
 * each bundle key into a facility entry and each row of that key's Object[][] into a LogStringInfo
 * keyed by message number. Callers read both tables through the two getters, which return the live
 * tables rather than copies.
 */
package com.wm.util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MsgResources {
		
	/**
	 * Maps a facility code (Integer) to a Map from message number (Integer) to LogStringInfo; a
	 * facility registered again has its whole inner map replaced.
	 */
	protected Hashtable gLogStringMap = new Hashtable (INITIAL_LOAD_CAPACITY, (float) 0.8);		
	/**
	 * Maps a facility code (Integer) to FacilityInfo; the first bundle to register a code keeps
	 * it.
	 */
	protected Hashtable gFacilityMap = new Hashtable (INITIAL_LOAD_CAPACITY, (float) 0.8);	
	private static final int INITIAL_LOAD_CAPACITY = 101;
	
	public MsgResources () {
		
	}
	public MsgResources (String resPath) {
		// With no package name both tables stay empty.
		if ((resPath == null))  {
			return;
		}
		Vector v = getclassesInPackage(resPath);
		for (int i=0; i<  v.size(); i++) {	
			Object o = null;
			try {
				// Each name is a simple class name, so it is qualified with the package; classes
				// that cannot be loaded or instantiated with a no-argument constructor are
				// skipped.
				Class c = Class.forName (resPath+"."+(String)v.elementAt(i));
				o = c.newInstance(); 	
			} catch (Exception e) {		
		    	continue;    //is not resource bundle.
			} 
			if (o instanceof B2BListResourceBundle) {
				B2BListResourceBundle rb = (B2BListResourceBundle) o;				
				// Only class names without an underscore are taken, so locale variants such as a
				// Foo_de class are not registered on their own; getBundle picks the variant for
				// the default locale from the base name.
				if (rb.getClass().getName().indexOf("_") == -1) {
					ResourceBundle locale_bundle = ResourceBundle.getBundle(rb.getClass().getName());
					if (locale_bundle != null) {
						registerBundle ((B2BListResourceBundle) locale_bundle);
					}
				}		            					
			}
		}
	}	
		

    public void registerBundle (B2BListResourceBundle rb) {
        if (rb != null) { 
	        // create NumberFormat that formats numbers such that
	        // they all appear with the same length
	
	        DecimalFormat nf= new DecimalFormat("####");
	        // Pads codes to four digits: facility 7 formats as 0007, while 12345 stays 12345.
	        nf.setMinimumIntegerDigits(4);
	
	        // register each facility, followed by its entries
	
	        for (Enumeration e = rb.getKeys(); e.hasMoreElements();) {
	            String fac_key = (String) e.nextElement();
	            // Each bundle key must parse as an integer, otherwise NumberFormatException stops
	            // the registration.
	            Integer fac_code = new Integer(fac_key);
	            String fac_str = nf.format(fac_code.intValue());
	          
	            FacilityInfo facinfo = new FacilityInfo (fac_str, null, rb.getProdGroup(), rb.getProdComponent());
	            if (!gFacilityMap.containsKey (fac_code)){
	            	gFacilityMap.put (fac_code, facinfo);
	            }
          
		            // The value under each facility key is read as rows of {message number,
		            // severity, text}.
		            Object[][] ar = (Object[][]) rb.getObject(fac_key);
		            Map map = new Hashtable (10);
				        for (int k=0; k<ar.length; k++) {
				        	int err_key = -1;
				        	// Rows whose first cell is not an Integer are skipped.
				        	if (ar[k][0] instanceof Integer ) {
				        		err_key = ((Integer)ar[k][0]).intValue();
				        		String logstr = (String)ar[k][2];
				        		int severity;
				        		try {
				        		    // A severity cell that is null or not an Integer falls back to
				        		    // 3.
				        		    severity = ((Integer)ar[k][1]).intValue();
				        		} catch (Exception nfe) {
				        		    severity = 3;
				        		}
		    	               	LogStringInfo LogInfo = new LogStringInfo ();
                	           	LogInfo.gLogString = logstr;
                	           	LogInfo.gLogString = LogInfo.gLogString.trim();
                	           	LogInfo.gSeverity =  severity;
					            //put the Hashtable , {error_num, LogStringInfo} 
					            if (map != null) {
					            	// A message number of -1 is not stored.
					            	if (err_key != -1){
					            		map.put (new Integer(err_key), LogInfo);
					            	}
					            }
				        	}
				        }
	        		gLogStringMap.put (fac_code, map);
		        
	        }
        }
    }
    public Hashtable getFacilityMap () {
    	return gFacilityMap;
    }
    public Hashtable getLogStringMap () {
    	return gLogStringMap;
    }

/**
 * Scans wm.server.class.path followed by java.class.path and returns the simple names, without
 * .class, of class files under package pkg; any exception ends the scan and returns what was found
 * so far, so the result can be empty but is never null.
 */
public static Vector getclassesInPackage(String pkg) {
   	 Vector v = new Vector(20);
       try {
       	char fileseparator = File.separator.charAt(0);
           String pkgfs = pkg.replace('.','/');
           // Archive entry names are matched with both slash and backslash separators.
           String pkgbs = pkg.replace('.','\\');
           pkg = pkg.replace('.',fileseparator);
           Properties prop = System.getProperties();
           String str = prop.getProperty("wm.server.class.path") + File.pathSeparatorChar +
           			 prop.getProperty("java.class.path");
           StringTokenizer ste_tok = new StringTokenizer(str, File.pathSeparator);
           while (ste_tok.hasMoreElements()) {
               String temp_str = ste_tok.nextToken();
               String tolower = temp_str.toLowerCase().trim();
               // Entries ending in .zip or .jar, in any letter case, are read as archives;
               // everything else is treated as a directory root.
               if (tolower.endsWith(".zip") || tolower.endsWith(".jar")) {
                   ZipFile file = null;
                   try {
                       // An archive that cannot be opened is skipped.
                       file = new ZipFile(temp_str);
                   } catch (Exception e) {
                   }
                   if (file != null){
                       Enumeration enuma = file.entries();
                       while (enuma.hasMoreElements()) {
                           ZipEntry filefound = (ZipEntry)(enuma.nextElement());
                           String foundClassName = filefound.getName();
                           // Only a prefix test is made, so class files in deeper subfolders also
                           // match; the constructor's Class.forName then fails for such names and
                           // skips them.
                           if ((foundClassName.startsWith(pkgbs)||  foundClassName.startsWith(pkgfs)) && foundClassName.toLowerCase().endsWith(".class")) {
                               int start = foundClassName.lastIndexOf("/");
                               if (start==-1){
                                   start = foundClassName.lastIndexOf("\\");
                               }
                               // Strips the folder and the six-character .class suffix:
                               // com/wm/res/Msgs.class gives Msgs.
                               foundClassName = foundClassName.substring(start+1, foundClassName.length()-6);
                               v.addElement(foundClassName);
                           }
                       }
                   }
               }else{
                   // Looks for the package folder under the root, e.g. root/com/wm/res.
                   File file = new File(temp_str + fileseparator + pkg);
                   if (file.exists() && file.isDirectory()){
                       String[] classnames = file.list();					    	
                       for (int i = 0; i < classnames.length; i++) {
                           String foundClassName = classnames[i];	
                           if (foundClassName.toLowerCase().endsWith(".class")) {
                               // File.list gives bare names, so both searches return -1 and the
                               // substring starts at 0.
                               int start = foundClassName.lastIndexOf("/");
                               if (start==-1){
                                   start = foundClassName.lastIndexOf("\\");
                               }
                               foundClassName = foundClassName.substring(start+1, foundClassName.length()-6);
                               v.addElement(foundClassName);
                           }
                       }
                   }
               }

           }
       }catch (Exception e) {
       }
		return v;
   }
}
