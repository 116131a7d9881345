/*
 * Reads and writes an XML settings file whose root is <sagconf>, holding <environment id><path>
 * entries (install path to id) and a <sagpref> block with the last server URL, one proxy and
 * lastInstallDir url/path pairs. The three-argument readXML merges environments into installsMap,
 * while the two-argument one returns a fresh map; both hand <sagpref> to readSAGPref, which fills
 * lastServerURL, lastProxy and lastInstallMap. writeXML regenerates the whole file from a map
 * (installsMap by default), taking server URL, proxy and install dir from DistMan.installerAccess
 * and its DSConnect rather than from the lastServerURL and lastProxy fields. lastInstallMap is
 * shared: pairs read from the file are kept and the current pair is added when writing.
 */
package com.wm.distman.install;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SAGEnvUNIX {
    /**
     * Install path to environment id, with "-1" standing for a missing or empty id attribute;
     * stays null until the three-argument readXML runs or setInstallations is called.
     */
    private Map<String, String> installsMap ;
    /**
     * Server base URL to last install directory; merged by readSAGPref and extended by writeXML
     * before it is written out.
     */
    private Map <String, String> lastInstallMap ;
    /**
     * Set by readSAGPref and the setters only; writeXML takes the URL it writes from DSConnect
     * instead.
     */
    private URL lastServerURL;
    private NetworkProxy lastProxy ;

    public SAGEnvUNIX () {
        //noop
    }

    /**
     * With overwrite false the first <environment> seen for a path is kept and later duplicates
     * are ignored; with overwrite true the last one wins. An entry is dropped only when checkDir
     * is set, its bms directory is gone and it has no id; for example "/opt/x" without id and no
     * "/opt/x/install/bms" is logged and skipped, but the same path with id "3" is still stored.
     */
    public void readXML (File xmlFile, boolean checkDir, boolean overwrite) throws ParserConfigurationException, SAXException, IOException {
        if (xmlFile == null) {
            return ;
        } 
        // The map is created before the existence checks, so after any call with a non-null file
        // getInstallations returns at least an empty map.
        if (installsMap == null) {
            installsMap = new HashMap<String,String> () ; 
        }
        
        // A missing or zero-length file counts as no data: it is logged and the existing map is
        // left as it was.
        if (!xmlFile.exists()) {
            ClientLog.println(new String[] {"SAGEU> ", xmlFile.getAbsolutePath(), " does not exist"});
            return ;
        }	
        if (xmlFile.length() == 0) {
            ClientLog.println(new String[] {"SAGEU> ", xmlFile.getAbsolutePath(), " has size 0"});
            return ;
        }
        
        ClientLog.println(new String[] {"SAGEU> read in ", xmlFile.getAbsolutePath()});
        
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // XInclude processing is also off and entity references are kept as nodes instead of being
        // expanded into the tree.
        dbFactory.setXIncludeAware(false);
        dbFactory.setExpandEntityReferences(false);
    	DocumentBuilder dBuilder ;
    	Document doc ;
    	
    	dBuilder = dbFactory.newDocumentBuilder();
    	doc = dBuilder.parse(xmlFile);
    	// Normalizing merges adjacent text nodes and drops empty ones, so element text reads as
    	// one value.
    	doc.getDocumentElement().normalize();
    	
    	Element rootElement = doc.getDocumentElement();
    	ClientLog.println(new String[] {"SAGEU> rootNode: ",rootElement.getNodeName()});
    	NodeList sList = doc.getElementsByTagName("sagconf");
    	if (sList == null) {
    	    return ;
    	}
    	ClientLog.println ("SAGEU> XML file with <sagconf> element found");
    	// Only the first <sagconf> in the document is used, wherever it sits.
    	Node sNode = sList.item(0);
    	NodeList eList = sNode.getChildNodes();
        if (eList == null) {
            return ;
        }
    	for (int i = 0; i < eList.getLength(); i++) {
    	    Node eNode = eList.item(i);
    	    
    	    // Whitespace text and comment nodes between elements are skipped.
    	    if (eNode.getNodeType() !=  Node.ELEMENT_NODE) {
    		continue;
    	    }
    	    if (eNode.getNodeName().equalsIgnoreCase("sagpref")) {
    		// Called for its side effects on lastServerURL, lastProxy and lastInstallMap.
    		readSAGPref (eNode);
    	    }
    	    
    	    if (eNode.getNodeName().equalsIgnoreCase("environment")) {
    	        Element e = (Element) eNode;
    	        
    	        String id = e.getAttribute("id");
    	        if (id == null || id.isEmpty()) {
    	            id = "-1";
    	        }
    	        
    	        // getElementsByTagName searches all descendants, so the first <path> at any depth
    	        // is taken, and its text is used as the key without trimming.
    	        NodeList pList = e.getElementsByTagName("path");
    	        String path = pList.item(0).getTextContent();
    	        ClientLog.println(new String[] {"SAGEU> path: ", path, " ID: ", id});
       	        if (path != null && (!installsMap.containsKey(path) || overwrite)) {
       	                File bmsDirFile = bmsDir(path);
       			// The "-1" test limits removal to entries that carry no id, even when checkDir is
       			// set.
       			if (!bmsDirFile.exists() && checkDir && "-1".equals(id)) {
       				ClientLog.println(new String[]{"SAGEU> bms dir: ", bmsDirFile.getAbsolutePath(), 
       				" no longer exists, remove install dir ", path});
       			} else {
       			    installsMap.put(path, id); 
       			}
       		} 
    	    }
    	}
    }
    
    /**
     * Unlike the three-argument version, this returns a new map and leaves installsMap alone,
     * returns null for a null, missing or empty file, logs to standard output, and always keeps
     * the first entry per path. With checkDir set it drops every entry whose bms directory is
     * missing, whatever its id. Preference fields are still updated through readSAGPref.
     */
    public Map<String,String> readXML (File xmlFile, boolean checkDir) throws ParserConfigurationException, SAXException, IOException {
        if (xmlFile == null) {
            return null ;
        } 
        Map <String, String > installs = new HashMap<String,String> () ;
        if (!xmlFile.exists()) {
            System.out.println("File " + xmlFile.getAbsolutePath() + " does not exist");
            return null ;
        }
        if (xmlFile.length() == 0) {
            System.out.println("File " + xmlFile.getAbsolutePath() + " has size 0");
            return null ;
        }
        
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbFactory.setXIncludeAware(false);
        dbFactory.setExpandEntityReferences(false);
    	DocumentBuilder dBuilder ;
    	Document doc ;
    	
    	dBuilder = dbFactory.newDocumentBuilder();
    	doc = dBuilder.parse(xmlFile);
    	doc.getDocumentElement().normalize();
    	
    	doc.getDocumentElement();
    	NodeList sList = doc.getElementsByTagName("sagconf");
    	if (sList == null) {
    	    return null;
    	}
    	Node sNode = sList.item(0);
    	NodeList eList = sNode.getChildNodes();
        if (eList == null) {
            return null ;
        }
        for (int i = 0; i < eList.getLength(); i++) {
            Node eNode = eList.item(i);
            
            if (eNode.getNodeType() !=  Node.ELEMENT_NODE) {
        	continue;
            }
            if (eNode.getNodeName().equalsIgnoreCase("sagpref")) {
        	readSAGPref (eNode);
            }
        
            if (eNode.getNodeName().equalsIgnoreCase("environment")) {
                Element e = (Element) eNode;
                String id = e.getAttribute("id");
                if (id == null || id.isEmpty()) {
                    id = "-1";
                }
                NodeList pList = e.getElementsByTagName("path");
                String path = pList.item(0).getTextContent();
                if (path != null && !installs.containsKey(path)) {
		       	        File bmsDirFile = bmsDir(path);
		           		// Kept when its bms directory exists, or unconditionally when checkDir is
		           		// false.
		           		if (bmsDirFile.exists() || !checkDir) {
		           			installs.put(path, id); 
		           		}
                } 
            }
        }
        return installs ;
    }
    
    public void writeXML (File xmlFile) throws ParserConfigurationException, TransformerException {
        // A null map makes the other overload fall back to installsMap.
        writeXML (xmlFile, null) ;
    }
    /**
     * An existing file that cannot be written is only warned about, and the user-facing message is
     * printed only when the caller passed an explicit map. Otherwise the file is rebuilt from
     * scratch: nothing from the old content survives except what is held in the maps and taken
     * from installerAccess.
     */
    public void writeXML (File xmlFile, Map <String, String> installs) throws ParserConfigurationException, TransformerException {
        if (xmlFile.exists()) {
            if (!xmlFile.canWrite()) {
                ClientLog.warning("SAGEU> cannot write to ",xmlFile.getAbsolutePath());
                if (installs != null) {
                    System.out.println(DistManUtils.msg(DistMan.installerAccess.getResourceBundle(), 
                            "SAGEnvUNIX.unixRootError", 
                            xmlFile.getAbsolutePath(), "root"));
                }
                return;
            }  
        }
        
        ClientLog.println(new String[] {"SAGEU> write out XML file ",xmlFile.getAbsolutePath()});
        if (xmlFile.exists()) {
            // The old file is deleted before the new document is built, so an exception thrown by
            // a later step leaves no file behind.
            xmlFile.delete();
        }
        
        if (installs == null) {
            // installsMap may itself be null, in which case no <environment> elements are written.
            installs = installsMap ;
        }
        
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		
		Document doc = docBuilder.newDocument();
		Element sagconfElement = doc.createElement("sagconf");
		doc.appendChild(sagconfElement);
		
		
		if (installs != null) {
		        // Each entry becomes <environment id="..."><path>...</path></environment>, the
		        // shape readXML parses back; HashMap iteration means entry order in the file is
		        // not stable.
		        Iterator<String> i = installs.keySet().iterator();
		        while (i.hasNext()) {
		            String filename = i.next();
		            String id = installs.get(filename);
		            Element envElement = doc.createElement("environment");
		            sagconfElement.appendChild(envElement);
		            
		            Attr envAttr = doc.createAttribute("id");
		            envAttr.setValue(id);
		            envElement.setAttributeNode(envAttr);
		            
		            Element pathElement = doc.createElement("path");
		            pathElement.appendChild(doc.createTextNode(filename));
		            envElement.appendChild(pathElement);
		         }
		} 
		
		// <sagpref> is written even when it ends up empty, so readers always find the element.
		Element sagprefElement = doc.createElement("sagpref");
	        sagconfElement.appendChild(sagprefElement);
        
		
        DSConnect dsc = DistMan.installerAccess.getDSConnect();
        
		// The server URL is taken from the live DSConnect base URL and is left out for image
		// reader installs.
		if (!DistMan.installerAccess.isImageReaderInstall()) {
	        if (dsc != null) {
		        String baseURL = dsc.getURLBase() ;
		        ClientLog.println(new String[] {"SAGEU> write out baseURL ", baseURL, " as a preference"});
		        if (baseURL != null) {
		            Element serverURLElement = doc.createElement("lastServerURL");
		            sagprefElement.appendChild(serverURLElement);
		            Element urlElement = doc.createElement("url");
		            urlElement.appendChild(doc.createTextNode(baseURL));
		            serverURLElement.appendChild(urlElement);
		        }
	        }
		}
        
        if (dsc != null) {
            NetworkProxy httpProxy = dsc.getHttpProxy() ;
            NetworkProxy socksProxy = dsc.getSocksProxy() ;
            String proxyString = "httpProxy" ;
            String host = null;
            String port = null ;
            String user = null ;
            // The HTTP proxy takes precedence and the SOCKS proxy is written only when no HTTP
            // proxy is set. For example, with both configured, only <httpProxy> with host, port
            // and optionally user appears. A SOCKS proxy never gets a <user> element.
            if (httpProxy != null) {
                host = httpProxy.getHost () ;
                port = httpProxy.getPort () ;
                user = httpProxy.getUser() ;
            } else if (socksProxy != null) {
                proxyString = "socksProxy" ;
                host = socksProxy.getHost () ;
                port = socksProxy.getPort () ;
            }
            // No proxy element is written unless a host is known.
            if (host != null) {
                Element proxyElement = doc.createElement(proxyString);
                sagprefElement.appendChild(proxyElement);
                
                Element hostElement = doc.createElement("host");
                hostElement.appendChild(doc.createTextNode(host));
                proxyElement.appendChild(hostElement);
                
                Element portElement = doc.createElement("port");
                portElement.appendChild(doc.createTextNode(port));
                proxyElement.appendChild(portElement);
                
                if (user != null) {
                    Element userElement = doc.createElement("user");
                    userElement.appendChild(doc.createTextNode(user));
                    proxyElement.appendChild(userElement);
                }
            }
        }
        
        // no lastInstallDir if image reader install
        if (!DistMan.installerAccess.isImageReaderInstall()) {
            if (dsc != null) {
                // Created here so writing works even when no file was read earlier.
                if (lastInstallMap == null) {
                    lastInstallMap = new HashMap<String,String> ();
                }
                
                String baseURL = dsc.getURLBase() ;
                String installDir = DistMan.installerAccess.getInstallDir() ;
                // Records the current server and install dir, replacing any earlier dir stored for
                // the same URL, before every pair is written.
                if (baseURL != null && installDir != null) {
                    lastInstallMap.put(baseURL, installDir);
                }
                
                // Ids run 1, 2, 3 in map iteration order; readSAGPref ignores them and reads only
                // url and path.
                int idCount = 1;
                Iterator <String> i = lastInstallMap.keySet().iterator();
                while (i.hasNext()) {
                        String url = i.next();
                        String path = lastInstallMap.get(url);
                        Element lastInstallElement = doc.createElement("lastInstallDir");
                        
                        Attr envAttr = doc.createAttribute("id");
                        envAttr.setValue(Integer.toString(idCount));
                        lastInstallElement.setAttributeNode(envAttr);
                        
                        sagprefElement.appendChild(lastInstallElement);
                        idCount ++;
        
                        Element urlElement = doc.createElement("url");
                        urlElement.appendChild(doc.createTextNode(url));
                        lastInstallElement.appendChild(urlElement);
                        
                        Element pathElement = doc.createElement("path");
                        pathElement.appendChild(doc.createTextNode(path));
                        lastInstallElement.appendChild(pathElement);
                  }
            }
        }
        
	// write the content into xml file
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Two-space indentation uses the output property understood by the JDK's built-in
		// Xalan-based transformer.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(xmlFile);

		transformer.transform(source, result);
    }


    public Map<String, String> getInstallations() {
        // Returns the live map, so changes made by a caller show up in the next writeXML without a
        // setter call.
        return installsMap ;
    }
    public void setInstallations(Map<String, String> installationsMap) {
        this.installsMap = installationsMap;
    }
    
   
    public NetworkProxy getLastProxy() {
        return lastProxy;
    }
    public void setLastProxy(NetworkProxy lastProxy) {
        this.lastProxy = lastProxy;
    }
    
    public Map<String, String> getLastInstallMap() {
        return lastInstallMap;
    }
    public void setLastInstallMap(Map<String, String> lastInstallMap) {
        this.lastInstallMap = lastInstallMap;
    }
    
    public URL getLastServerURL() {
        return lastServerURL;
    }
    public void setLastServerURL(URL lastServerURL) {
        this.lastServerURL = lastServerURL;
    }
    
    /**
     * Appends install/bms using the platform separator, for example "/opt/x" becomes
     * "/opt/x/install/bms".
     */
    private File bmsDir (String installDir) {
    	StringBuilder sb = new StringBuilder () ;
    	sb.append(installDir) ;
    	sb.append(File.separator);
    	sb.append("install");
    	sb.append(File.separator);
    	sb.append("bms");
    	
        return new File (sb.toString()) ;
    }
    
    /**
     * Reads preferences from a <sagpref> node. An unparsable server URL is logged and the previous
     * lastServerURL stays. lastInstallDir pairs are merged into lastInstallMap, replacing same-URL
     * entries and keeping the others.
     */
    private void readSAGPref (Node spNode) {
       NodeList eList = spNode.getChildNodes();
       if (eList == null) {
           return ;
       }
       ClientLog.println(new String[] {"SAGEU> readSAGPref on ", spNode.getNodeName()});
       
       String lastServer = getNodeTextContent(spNode, "lastServerURL", "url");
       if (lastServer != null) {
           try {
               lastServerURL = new URL(lastServer);
           } catch (MalformedURLException murle) {
               ClientLog.warning("SAGEU> cannot create URL from ",lastServer," : ",murle.getMessage() );
           }
       }
             
       String httpProxyHost = getNodeTextContent(spNode, "httpProxy", "host") ;
       String httpProxyPort = getNodeTextContent(spNode, "httpProxy", "port") ;
       String httpProxyUser = getNodeTextContent(spNode, "httpProxy", "user") ;
       
       String socksProxyHost = getNodeTextContent(spNode, "socksProxy", "host") ;
       String socksProxyPort = getNodeTextContent(spNode, "socksProxy", "port") ;
       
       
       // Returns a flat list url, path, url, path, one pair per <lastInstallDir> child that has at
       // least one of the two.
       List <String> lastInstallDirList = getNodeTextContents(spNode, new String[] {"lastInstallDir"}, new String[] {"url", "path"});
       if (lastInstallMap == null) {
           lastInstallMap = new HashMap<String, String> () ;
       }
       
       listToMap (lastInstallDirList, lastInstallMap) ;
       ClientLog.println(new String[] {"SAGEU> hProxyHost: ", 
               httpProxyHost, " hProxyPort: ", httpProxyPort, " hProxyUser: ", httpProxyUser, " sProxyHost: ", socksProxyHost, " sProxyPort: ", socksProxyPort});
       // Any HTTP value, even a lone user, makes an HTTP proxy (type 2); otherwise the SOCKS
       // values make a type 1 proxy; a null lastProxy means no proxy is stored.
       if (httpProxyHost == null && httpProxyPort == null && httpProxyUser == null) {
           if (socksProxyHost == null && socksProxyHost == null) {
               lastProxy = null ;
           } else {
               lastProxy = new NetworkProxy(1, socksProxyHost, socksProxyPort, null, null) ;
           }
       } else {
               lastProxy = new NetworkProxy (2, httpProxyHost, httpProxyPort, httpProxyUser, null) ;
       }
    }
      
     /**
      * Depth-first search that keeps, on a stack, each chain of nodes from rootNode down. A chain
      * matches when it is exactly path.length nodes longer than the root and each element node in
      * it has the matching name. Non-element nodes are not compared, so a whitespace text child
      * also "matches" but yields only nulls and adds nothing. A matched chain is not searched
      * further; an unmatched one pushes its children, so the whole subtree is walked. A null path
      * makes the root chain match at once, so only the root's own children are read.
      */
     private List<String> getNodeTextContents (Node rootNode, String [] path, String[] lastNodeNames) {
         // the first element is the node "rootNode"
         List <String> retList = new ArrayList <String> ();
         if (rootNode == null) {
             return retList ;
         }
         if (lastNodeNames == null) {
             return retList;
         }
         Stack <List<Node>> nodeStack = new Stack <List<Node>> ();
         List <Node> nodeList;
         
         nodeList = new ArrayList <Node> () ;
         nodeList.add(rootNode);
         nodeStack.push(nodeList) ;
         while (!nodeStack.empty()) {
             nodeList = nodeStack.pop ();
             // The last node of the chain is where the names in lastNodeNames are looked up.
             Node lastNode = nodeList.get(nodeList.size() - 1);
             boolean match = true ;
             if (path != null && path.length != nodeList.size() - 1) {
                 match = false ;
             }
             if (path != null && match) {
                 for (int i = 0; i < path.length; i++) {
                     String pathElement = path[i];
                     Node nodeElement = nodeList.get(i + 1);
                     if (nodeElement.getNodeType() ==  Node.ELEMENT_NODE) {
                         if (!(pathElement.equals(nodeElement.getNodeName()))) {
                             match = false ;
                             break;
                         }
                     }
                 }
             } 
             
             if (match) {
                 // One slot per requested name, filled from the first child with that name. The
                 // whole group, nulls included, is appended unless all slots are null, so the
                 // result stays aligned in groups of lastNodeNames.length.
                 String [] values = new String [lastNodeNames.length];
                 for (int i = 0; i < values.length; i++) {
                     values[i] = null ;
                 }
                 NodeList childList = lastNode.getChildNodes();
                 for (int i = 0; i < lastNodeNames.length; i++) {
                     for (int j = 0; j < childList.getLength(); j++) {
                         Node eNode = childList.item(j);
                         if (eNode.getNodeName().equals(lastNodeNames[i])) {
                             values[i] = eNode.getTextContent();
                             break;
                         }
                     }
                 }
                 boolean allNull = true;
                 for (int i = 0; i < values.length; i++) {
                     if (values[i] != null) {
                        allNull = false ;
                        break;
                     }
                 }
                 
                 if (!allNull) {
                        for (int i = 0; i < values.length; i++) {
                            retList.add(values[i])  ;
                        }
                 }   
             } else {
                 NodeList childList = lastNode.getChildNodes();
                 // Children are pushed in document order and popped last first, so matches come
                 // out in reverse document order. With two <lastInstallDir> for one URL, the first
                 // in the file is put into the map last and wins.
                 for (int i = 0; i < childList.getLength(); i++) {
                     Node eNode = childList.item(i);
                     List <Node> childNodeList = new ArrayList<Node> (nodeList);
                     childNodeList.add(eNode);
                     nodeStack.add(childNodeList);
                 }
             }
         } 
         
         return retList;
     }
    /**
     * Walks down one child level per name, each time picking the first element child with that
     * name, and returns the text of the final one. For example, (sagpref, "httpProxy", "host")
     * gives the text of the first <host> under the first <httpProxy>. It returns null as soon as a
     * level has no such child, and also for an empty name list.
     */
    private String getNodeTextContent (Node parentNode, String ... path) {
        if (parentNode == null) {
            return null ;
        }
        if (path == null) {
            return null;
        }
        int pathIndex = 0 ;
        NodeList eList = parentNode.getChildNodes();
        if (eList == null) {
            return null ;
        }
        
        boolean foundNode = false;
        while (pathIndex < path.length) {
            foundNode = false;
            for (int i = 0; i< eList.getLength(); i++) {
                Node eNode = eList.item(i);
                if (eNode.getNodeType() ==  Node.ELEMENT_NODE) {
                    if (!eNode.getNodeName().equals(path[pathIndex])) {
                        continue ;
                    } else {
                        // found path, check if last
                        pathIndex ++ ;
                        if (pathIndex == path.length) {
                            return eNode.getTextContent();
                        }
                        eList = eNode.getChildNodes();
                        foundNode = true;
                        break;
                    }
                }
            }
            if (!foundNode) {
                return null ;
            }
        }
        
        return null ;
    }
    
    /**
     * Treats even positions as keys and odd positions as values, storing a pair only when both are
     * non-null. For example, [u1, p1, null, p2, u3] stores only u1 to p1: the null key drops its
     * pair, and the trailing u3 has no value.
     */
    private void listToMap (List<String> theList, Map <String, String> theMap) {
           int count = 0;
           String key = null;
           String value = null;
           Iterator <String> i = theList.iterator();
           while (i.hasNext()) {
                if (count % 2 == 0) {
                        key = i.next();
                } else {
                        value = i.next();
                        if (key != null && value != null) {
                                theMap.put(key, value);
                        }
                }
                count ++;
           }
    }
}
