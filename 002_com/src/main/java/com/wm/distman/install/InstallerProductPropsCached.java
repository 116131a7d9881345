/*
 * Caches product lists, enabled-product sets and partial build-module dependency data derived from
 * an InstallerProductProps, and also caches the results of product filter queries. initData
 * rebuilds all derived data together whenever the stale flag is set, which happens at construction
 * and on each dataChanged call. Each getter checks the flag first, so the first read after a
 * change pays for the rebuild. initData resets both memo maps and must create them before
 * populatePartialData runs, because that step calls getDependPartialBM, which reads and fills one
 * of them. filterProducts parses a small &&/|| query language into op codes and memoizes its
 * answers per request string.
 */
package com.wm.distman.install;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Purpose.  This class caches some InstallerProductProps data.
 */
class InstallerProductPropsCached {

    /**
     * True when the cached collections no longer reflect ipp; set at construction and by
     * dataChanged, and cleared only at the end of initData, so a rebuild that throws leaves it
     * true and the next getter retries.
     */
    private boolean isDataOld;

    private IInstallerAccess installerAccess;
    private InstallerProductProps ipp;

    private String[] remoteProducts;
    private String[] localProducts;
    private Set<String> remoteProductsSet;
    private Set<String> localProductsSet;
    private Set<String> localEnabledProductsSet;
    private Set<String> remoteEnabledProductsSet;
    private Set<String> remoteEnabledProductNamesSet;
    private Set<String> localEnabledProductNamesSet;
    private Set<String> localProductNamesSet;
    private HashArray partialSourceHashArray;
    private Set<String> partialTargetSet;
    private Set<String> partialProductsSet;
    /**
     * Build modules switched off because their product is a partial-dependency target;
     * partialOnBMSet holds the modules switched back on for enabled source products.
     */
    private Set<String> partialOffBMSet;
    private Set<String> partialOnBMSet;
    private Hashtable<String, Set<String>> dependPartialBMHash;
    private Map<String, List<String>> filterProductsMap;

    /**
     * Starts stale so nothing is read from ipp until the first getter or filterProducts call.
     */
    InstallerProductPropsCached(IInstallerAccess installerAccess, InstallerProductProps ipp) {
        this.installerAccess = installerAccess;
        this.ipp = ipp;
        isDataOld = true;
    }

    /**
     * Only marks the cache stale; the rebuild waits for the next getter or filterProducts call, so
     * this is cheap to call after each change.
     */
    void dataChanged() {
        isDataOld = true;
    }
    
    
    /**
     * Rebuilds every cached collection from ipp's current properties, creating new sets rather
     * than clearing the old ones, so a set handed out earlier keeps its old contents. Remote
     * products get only enabled-name sets, while local products also get a name set covering every
     * entry; names come from ipp.getNodeName.
     */
    void initData() {
        Properties p = ipp.getProperties();
        String rProps = p.getProperty("remoteProducts");
        remoteProducts = DistManUtils.scalarToArray2(rProps);
        String lProps = p.getProperty("localProducts");
        // On an overwrite install the localProducts property is ignored and treated as absent.
        if (installerAccess.isOverwriteInstall()) {
            lProps = null;
        }
        localProducts = DistManUtils.scalarToArray2(lProps);
                        
        remoteProductsSet = new HashSet<String>();
        remoteEnabledProductsSet = new HashSet<String>();
        remoteEnabledProductNamesSet = new HashSet<String>();
        localProductsSet = new HashSet<String>();
        localProductNamesSet = new HashSet<String>();
        localEnabledProductsSet = new HashSet<String>();
        localEnabledProductNamesSet = new HashSet<String>();

        // Either array may be null; the sets are created beforehand, so getters never return a
        // null set.
        if (remoteProducts != null) {
            for (int i=0; i<remoteProducts.length; i++) {
                String product = remoteProducts[i];
                String productName = ipp.getNodeName(product);
                remoteProductsSet.add(product);
                if (ipp.productIsEnabled(product)) {
                    remoteEnabledProductsSet.add(product);
                    remoteEnabledProductNamesSet.add(productName);
                }
            }
        }
        if (localProducts != null) {
            for (int i=0; i<localProducts.length; i++) {
                String product = localProducts[i];
                String productName = ipp.getNodeName(product);
                localProductsSet.add(product);
                localProductNamesSet.add(productName);
                if (ipp.productIsEnabled(product)) {
                    localEnabledProductsSet.add(product);
                    localEnabledProductNamesSet.add(productName);
                }
            } 
        }

        // Both memo maps are reset on every rebuild so stale answers are dropped;
        // dependPartialBMHash must exist before populatePartialData, which fills it through
        // getDependPartialBM.
        dependPartialBMHash = new Hashtable<String, Set<String>>();
        filterProductsMap = new HashMap<String, List<String>>();
        populatePartialData();

        // Cleared last, after every collection is in place.
        isDataOld = false;
    }
    /**
     * Like every getter below, this rebuilds all caches first when stale and then returns the
     * stored object itself, not a copy, so callers share it and must not modify it.
     */
    String[] getRemoteProducts() {
        if (isDataOld) {
            initData();
        }
        return remoteProducts;
    }
    String[] getLocalProducts() {
        if (isDataOld) {
            initData();
        }
        return localProducts;
    }
    Set<String> getRemoteProductsSet() {
        if (isDataOld) {
            initData();
        }
        return remoteProductsSet;
    }
    Set<String> getLocalProductsSet() {
        if (isDataOld) {
            initData();
        }
        return localProductsSet;
    }
    Set<String> getRemoteEnabledProductsSet() {
        if (isDataOld) {
            initData();
        }
        return remoteEnabledProductsSet;
    }
    Set<String> getLocalEnabledProductsSet() {
        if (isDataOld) {
            initData();
        }
        return localEnabledProductsSet;
    }
    Set<String> getRemoteEnabledProductNamesSet() {
        if (isDataOld) {
            initData();
        }
        return remoteEnabledProductNamesSet;
    }
    Set<String> getLocalEnabledProductNamesSet() {
        if (isDataOld) {
            initData();
        }
        return localEnabledProductNamesSet;
    }
    Set<String> getLocalProductNamesSet() {
        if (isDataOld) {
            initData();
        }
        return localProductNamesSet;
    }
    /**
     * Maps each remote source product to the build modules it partially depends on, as filled by
     * populatePartialData.
     */
    HashArray getPartialHashArray() {
        if (isDataOld) {
            initData();
        }
        return partialSourceHashArray;
    }
    Set<String> getPartialTargetSet() {
        if (isDataOld) {
            initData();
        }
        return partialTargetSet;
    }
    Set<String> getPartialProductsSet() {
        if (isDataOld) {
            initData();
        }
        return partialProductsSet;
    }
    Set<String> getPartialOffBMSet() {
        if (isDataOld) {
            initData();
        }
        return partialOffBMSet;
    }
    Set<String> getPartialOnBMSet() {
        if (isDataOld) {
            initData();
        }
        return partialOnBMSet;
    }

    /**
     * Reads the remoteProducts field directly rather than through a getter, since it runs inside
     * initData while the stale flag is still set.
     */
    private void populatePartialData() {
        partialSourceHashArray = new HashArray();
        partialTargetSet = new HashSet<String>();
        partialProductsSet = new HashSet<String>();
        partialOffBMSet = new HashSet<String>();
        partialOnBMSet = new HashSet<String>();
        
        
        //  look at all remote products for partial dependencies.
        //  if a partial dependency is found:
        //
        //  a)  determine the source product requiring the partial dependency
        //      and the target product supplying it.
        //  b)  put all buildmodules of the target product on the 'off' list
        //  c)  determine Set of buildmodules of the target product the
        //      source product depends on
        //  d)  put those on the 'on' list if the source product is enabled
        
        ClientLog.println("IPPC> partialBuildModules");
        // Outside an installer run, for image-writer installs, or with no remote products, all
        // partial sets stay empty.
        if (!installerAccess.isInstaller()) {
            return;
        }
        if (installerAccess.isImageWriterInstall()) {
            return;
        }
        if (remoteProducts == null) {
            return;
        }
        for (int i=0; i<remoteProducts.length; i++) {
            ClientLog.println(new String[]{"IPPC> getPartialDependsList for ", remoteProducts[i]});
            // Gives the target products this remote product partially depends on; an empty list
            // skips the product.
            List<String> partialDependsList = 
                ipp.getDependProducts(remoteProducts, remoteProducts[i],
                                             -1, false, true, false, true);
            if (partialDependsList.isEmpty()) {
                continue;
            }
            ClientLog.println(new String[]{"IPPC> product ", remoteProducts[i], " has at least one partial dependency"});
            Iterator<String> it = partialDependsList.iterator();
            while (it.hasNext()) {
                String targetProduct = it.next();
                partialTargetSet.add(targetProduct);
                ClientLog.println(new String[]{"CFPP> get partialBM for product ", remoteProducts[i], " with a dependency on ", targetProduct});
                // Every supported build module of a target at the current encryption level goes on
                // the off set, including modules later added to the on set, so one module can sit
                // in both sets.
                String[] targetBMS = ipp.supportedBuildModules(targetProduct, 
                                                               installerAccess.getEncryptionLevel());
                if (targetBMS != null) {
                    for (int j=0; j<targetBMS.length; j++) {
                        ClientLog.println(new String[]{"CFPP> partialBuildModules: BM ", targetBMS[j], 
                                          " is on the 'off' list because ", 
                                          targetProduct, " has a partialDependency from another product", 
                                          " and this is the default"});
                        partialOffBMSet.add(targetBMS[j]);
                    }
                }
                // Results are memoized per source/target pair, so a target shared by several
                // sources is resolved once per pair.
                Set<String> partialBMSet = getDependPartialBM(remoteProducts[i], targetProduct);
                Iterator<String> it2 = partialBMSet.iterator();
                while (it2.hasNext()) {
                    String bm = it2.next();
                    partialSourceHashArray.add(remoteProducts[i], bm);
                    // Modules are recorded as partial sources whether or not the source is
                    // enabled, but only an enabled source switches them on.
                    if (ipp.productIsEnabled(remoteProducts[i])) {
                        ClientLog.println(new String[]{"IPPC> partialBuildModules: BM ", bm , 
                                          " is on the 'on' list because ", 
                                          "product ", remoteProducts[i], " is going to be installed and ",
                                          "depends on this buildmodule"});
                        partialOnBMSet.add(bm);
                    }
                }
            }
        }

        //  products are to be enabled if a buildmodule is to be installed
        
        Iterator<String> i = partialOnBMSet.iterator();
        while (i.hasNext()) {
            String partialBM = i.next();
            // The level-1 parent of each switched-on module is taken as its product; the set
            // removes duplicates when several modules share a product.
            String partialProduct = ipp.getParent(partialBM, 1);
            ClientLog.println(new String[]{"IPPC> buildmodule ", partialBM, " is to be installed so enable ", 
                              "product ", partialProduct});
            partialProductsSet.add(partialProduct);
        }
    }

    /**
     * Finds the build modules of targetProduct named in sourceProduct's productRequires entries
     * that have three colon-separated parts. For example, an entry ProdX:a:bm1&&bm2, checked
     * against a target whose node name is ProdX, yields the target's supported modules whose node
     * names are bm1 or bm2. Relies on dependPartialBMHash created by initData. Null arguments and
     * a missing productRequires give a fresh empty set that is not memoized.
     */
    Set<String> getDependPartialBM(String sourceProduct, String targetProduct) {
        Set<String> retSet = new HashSet<String>();
        if (sourceProduct == null || targetProduct == null) {
            return retSet;
        }

        StringBuilder keySB = new StringBuilder();
        keySB.append(sourceProduct).append(",");
        keySB.append(targetProduct);
        // A memo hit returns the stored set itself, so every caller asking about this pair gets
        // the same instance.
        Set<String> cachedSet = dependPartialBMHash.get(keySB.toString());
        if (cachedSet != null) {
            return cachedSet;
        }
        
        // look at the dependencies listed for this source product
        // to find a partial dependency
        
        String requiresProp = ipp.getProp(sourceProduct, "productRequires");
        if (requiresProp == null) {
            return retSet;
        }
        String[] requiresProps = DistManUtils.split(requiresProp, ',');
        for (int i=0; i<requiresProps.length; i++) {
            String d = requiresProps[i];
            ClientLog.println(new String[]{"IPPC> getPartialBM look at dependency ", d});
            String[] dParts = DistManUtils.split(d, ':');
            // Entries with any other number of parts, such as a bare product name, are not partial
            // dependencies.
            if (dParts.length != 3) {
                continue;
            }
            
            // found one
            
            ClientLog.println("IPPC> found a partial dependency");
            String dProduct = dParts[0];
            String targetProductName = ipp.getNodeName(targetProduct);
            ClientLog.println(new String[]{"IPPC> ", dProduct, " vs. ", targetProductName});
            // The entry must name the target by its node name; a name ending in ? is skipped even
            // if it matches.
            if (!dProduct.equals(targetProductName) || dProduct.endsWith("?")) {
                continue;
            }
            
            ClientLog.println(new String[]{"IPPC> split ", dParts[2]});
            // The third part lists the wanted module names separated by &&.
            String[] pDepends = dParts[2].split("\\&\\&");
            if (pDepends == null) {
                continue;
            }
            
            // it's a list, add the buildmodules of the targetProduct
            // whose names match one of the pDepends entries
            
            Set<String> bmSet = new HashSet<String>();
            for (int j=0; j<pDepends.length; j++) {
                ClientLog.println(new String[]{"IPPC> getPartialBM, add ", pDepends[j], " to list of partial bms targets"});
                bmSet.add(pDepends[j]);
            }
            // Only modules supported at the current encryption level can match, and several
            // matching entries accumulate into the same result.
            String[] buildModules = ipp.supportedBuildModules(targetProduct, 
                                                              installerAccess.getEncryptionLevel());
            if (buildModules != null) {
                for (int j=0; j<buildModules.length; j++) {
                    if (bmSet.contains(ipp.getNodeName(buildModules[j]))) {
                        ClientLog.println(new String[]{"IPPC> getPartialBM, add ", buildModules[j], " to list of partial bms"});
                        retSet.add(buildModules[j]);
                    }
                }
            }
        }
        
        // Stored even when empty, so a pair with no match is not parsed again until the next
        // rebuild.
        dependPartialBMHash.put(keySB.toString(), retSet);
        return retSet;
    } 
    
    /**
     * Op codes for filterProducts: REMOTE and LOCAL pick the product list, ENABLE through
     * NOT_PRODUCT test a product, and AND, OR and END are the conditionals stored after each op.
     */
    private final int FP_REMOTE = 0;
    private final int FP_LOCAL = 1;
    private final int FP_ENABLE = 2;
    private final int FP_NOT_ENABLE = 3;
    private final int FP_FLAG = 4;
    private final int FP_NOT_FLAG = 5;
    private final int FP_PRODUCT = 6;
    private final int FP_NOT_PRODUCT = 7;
    private final int FP_AND = 8;
    private final int FP_OR = 9;
    private final int FP_END = 10;
    
    //  the request is split at && and || into directives.
    //  each directive is stored as an op followed by its conditional
    //  (FP_AND, FP_OR or FP_END); the first op selects the products
    //  (FP_REMOTE or FP_LOCAL), the following ops filter them.
    
    List<String> filterProducts(String requestString) {
        // Each call returns a new list; a null request gives an empty list without touching the
        // cache or rebuilding.
        ClientLog.println(new String[]{"IPPC> filterProducts: ", requestString});
        if (requestString == null) {
            return new ArrayList<String>();
        }
        
        if (isDataOld) {
            initData();
        }
        // A cached answer is copied so callers cannot alter the memo.
        List<String> retList = filterProductsMap.get(requestString);
        if (retList != null) {
            List<String> copyList = new ArrayList<String>(retList);
            ClientLog.println("IPPC>  cached");
            return copyList;
        }
        ClientLog.println("IPPC> not cached");
        retList = new ArrayList<String>();
        
        //  throw out the cache some time
        if (filterProductsMap.size() > 1000) {
            // Once more than 1000 requests are memoized, the whole map is replaced before this
            // request is added.
            filterProductsMap = new HashMap<String, List<String>>();
        }
        
        // parse the request into ops
        
        int flagCount = 0;
        // fpFlags and fpValues are parallel lists of op/conditional pairs; fpValues holds the text
        // after == for flag and productName tests, and null everywhere else.
        List<Integer> fpFlags = new ArrayList<Integer>();
        List<String> fpValues = new ArrayList<String>();
        
        int requestStringIndex = 0;
        int nextAnd = -1;
        int nextOr = -1;
        int nextIndex = 0;
        boolean done = false;
        
        ClientLog.println(new String[]{"IPPC> request string ", requestString});
        // Each pass cuts at whichever of && or || comes first. For
        // remoteProducts&&enabled||flag==X the passes yield REMOTE AND, then ENABLE OR, then FLAG
        // with value X and END, giving six entries.
        while (! done) {
            nextAnd = requestString.indexOf("&&", requestStringIndex);
            nextOr = requestString.indexOf("||", requestStringIndex);
            // A missing separator is set to the string length so the comparison picks the other
            // one; if both equal the length, the text left is the last directive.
            if (nextAnd == -1) nextAnd = requestString.length();
            if (nextOr == -1 ) nextOr = requestString.length();
            String substring = null;
            if (nextAnd == nextOr && nextOr == requestString.length()) {
                substring = requestString.substring(requestStringIndex);
                done = true;
            } else if (nextAnd < nextOr) {
                substring = requestString.substring(requestStringIndex, nextAnd);
                nextIndex = nextAnd + 2;
            } else {
                substring = requestString.substring(requestStringIndex, nextOr);
                nextIndex = nextOr + 2;
            }
            if (substring.equals("remoteProducts")) {
                fpFlags.add(new Integer(FP_REMOTE));
                fpValues.add(null);
            } else if (substring.equals("localProducts")) {
                fpFlags.add(new Integer(FP_LOCAL));
                fpValues.add(null);
            } else if (substring.equals("enabled")) {
                fpFlags.add(new Integer(FP_ENABLE));
                fpValues.add(null);
            } else if (substring.equals("!enabled")) {
                fpFlags.add(new Integer(FP_NOT_ENABLE));
                fpValues.add(null);
            } else if (substring.startsWith("flag==")) {
                fpFlags.add(new Integer(FP_FLAG));
                fpValues.add(substring.substring("flag==".length()));
            } else if (substring.startsWith("!flag==")) {
                fpFlags.add(new Integer(FP_NOT_FLAG));
                fpValues.add(substring.substring("!flag==".length()));
            } else if (substring.startsWith("productName==")) {
                fpFlags.add(new Integer(FP_PRODUCT));
                fpValues.add(substring.substring("productName==".length()));
            } else if (substring.startsWith("!productName==")) {
                fpFlags.add(new Integer(FP_NOT_PRODUCT));
                fpValues.add(substring.substring("!productName==".length()));
            } else {
                // An unknown directive stops parsing and is stored as an END op followed by an END
                // conditional, so any text after it is ignored.
                ClientLog.warning("IPCC> problem: unknown directive ", substring);
                done = true;
                fpFlags.add(new Integer(FP_END));
                fpValues.add(null);
            }
            if (done) {
                fpFlags.add(new Integer(FP_END));
                fpValues.add(null);
            } else if (nextAnd < nextOr) {
                fpFlags.add(new Integer(FP_AND));
                fpValues.add(null);
            } else {
                fpFlags.add(new Integer(FP_OR));
                fpValues.add(null);
            }
            // nextIndex skips the two separator characters; after the last pass it is not read
            // again.
            requestStringIndex = nextIndex;
        }
        
        //  ready to iterate.  an initial filter set is needed
        
        if (fpFlags.size() < 2) {
            return retList;
        }
        // Only the first op picks the list, and that list is taken from ipp rather than from the
        // cached arrays. Any other first op, including an unknown directive, leaves products null
        // and returns an empty list that is not memoized. The conditional at index 1 is never
        // read, so the separator right after the selector has no effect.
        int flagVal = (fpFlags.get(0)).intValue();
        String[] products = null;
        if (flagVal == FP_REMOTE) {
            products = ipp.getRemoteProducts();
        } else if (flagVal == FP_LOCAL) {
            products = ipp.getLocalProducts();
        }
        if (products == null) {
            return retList;
        }
        
        //  evaluate each product
        
        ClientLog.println(new String[]{"IPPC> products size: ", Integer.toString(products.length)});
        for (int i=0; i < products.length; i++) {
            String product = products[i];
            // A request that holds only a selector returns every product in the list.
            if (fpFlags.size() == 2) {
                retList.add(product);
                continue;
            }
            // orTrue records that some test in the current || chain has passed. A failing test
            // followed by || never rejects the product on its own; a test followed by && or END
            // closes its chain, which passes if any member passed. So || binds tighter than &&:
            // remoteProducts&&enabled||flag==X&&!productName==Y keeps remote products that are
            // enabled or of type X, and not named Y.
            boolean orTrue = false;
            boolean filterTrue = false;
            // j walks the op slots 2, 4, 6 and so on, and j+1 is the matching conditional, which
            // always exists because ops and conditionals are added in pairs.
            for (int j=2; j<fpFlags.size(); j++) {
                int flag = fpFlags.get(j).intValue();
                String value = fpValues.get(j);
                int conditional = fpFlags.get(j+1).intValue();
                
                // short circuit
                
                if (orTrue && conditional == FP_OR) {
                    // Once a chain has passed, its later || members are skipped without being
                    // evaluated.
                    j++;
                    ClientLog.println("IPPC> true and OR go to the next one");
                    continue;
                }
                // A passed chain that ends the request accepts the product at once.
                if (orTrue && conditional == FP_END) {
                    ClientLog.println(new String[]{"IPPC> add1 ", product});
                    retList.add(product);
                    break;
                }
                
                filterTrue = false;
                switch (flag) {
                // A selector op found after the first position tests false.
                case FP_REMOTE:
                    break;
                    
                case FP_LOCAL:
                    break;

                case FP_ENABLE:
                    filterTrue = ipp.productIsEnabled(product);
                    break;

                case FP_NOT_ENABLE:
                    filterTrue = !ipp.productIsEnabled(product);
                    break;

                case FP_FLAG:
                    filterTrue = ipp.productIsOfType(product, value);
                    break;

                case FP_NOT_FLAG:
                    filterTrue = !ipp.productIsOfType(product, value);
                    break;

                // Product-name tests compare the value against the product's node name, not its
                // full identifier.
                case FP_PRODUCT:
                    String productName = ipp.getNodeName(product);
                    filterTrue = value.equals(productName);
                    break;

                case FP_NOT_PRODUCT:
                    productName = ipp.getNodeName(product);
                    filterTrue = !value.equals(productName);
                    break;
                    
                // Reached by the END op left by an unknown directive; it tests false and so
                // rejects the product unless its chain has already passed.
                default:
                    filterTrue = false;
                    break;
                }
                
                if (conditional == FP_OR) {
                    if (filterTrue) {
                        orTrue = true;
                    }
                } else if (orTrue || filterTrue) {
                    // Resetting starts a fresh chain for the next && group.
                    orTrue = false;
                    if (conditional == FP_END) {
                        ClientLog.println(new String[]{"IPPC> add2 ", product});
                        retList.add(product); 
                        break;
                    }
                } else if (!filterTrue) {
                    ClientLog.println(new String[]{"IPPC> not true for ", product});
                    break;
                }
                // Steps over the conditional; the loop's own increment then moves to the next op.
                j++;
            }
        }
        
        // The recursive call finds the stored list and returns a copy, so the caller never
        // receives the memoized list itself.
        filterProductsMap.put(requestString, retList);
        return filterProducts(requestString);
    }

}
