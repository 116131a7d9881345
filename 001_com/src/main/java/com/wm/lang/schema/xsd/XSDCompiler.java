/*
 * Compiles XML Schema sources into namespace schema nodes by running a fixed series of passes over
 * one shared XSDWorkspace. The public entry points wrap their input, either a URL or IData
 * records, as XSDSource objects and pass them to compileXSD. compileXSD builds one SchemaInfoset
 * per source, runs the redefine and rename passes, and can check each schema against the
 * schema-for-schemas node. It then runs the symbolize, prepare and translate passes through the
 * shared SLAVE expressions. Each pass pushes the current infoset onto the workspace before
 * dispatching and pops it afterward, and reports success only when the workspace holds no errors.
 * Results come back as a Values map, and non-transient schemas are registered in the Namespace.
 */
package com.wm.lang.schema.xsd;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.NodeValidator;
import com.wm.lang.schema.xsd.resources.XSDCompilerMessageBundle;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.Name;
import com.wm.util.Values;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

public class XSDCompiler
  {
    static final boolean debug = false;
    public static final String WEBM_DEFAULT_NAMESPACE_DEFAULT = "http://www.webMethods.com/noNamespace/";
    public static final String WATT_DEFAULT_NAMESPACE = "watt.server.ws.defaultNamespace";
    /**
     * Read once at class load, so changing the system property later has no effect on this value.
     */
    public static final String WEBM_DEFAULT_NAMESPACE_STRING = System.getProperty("watt.server.ws.defaultNamespace", "http://www.webMethods.com/noNamespace/");
    /**
     * Every pass compares each target namespace with this value and replaces a match with null, so
     * sources in this namespace are treated as having none.
     */
    public static final Name WEBM_DEFAULT_NAMESPACE = Name.create(WEBM_DEFAULT_NAMESPACE_STRING);
    /**
     * validate looks this node up, and when it is missing or is not a schema, validation is
     * skipped entirely.
     */
    static final NSName SCHEMA_FOR_SCHEMAS = NSName.create("pub.schema.w3c:structures");
    /**
     * One shared instance, created in the static block, performs the symbolize, prepare,
     * translate, redefine and rename work for every compile.
     */
    public static final Expressions SLAVE;
    public static final String SYS_VALIDATE_INCOMING_XSD = "watt.core.schema.validateIncomingXSD";
    /**
     * Cached answer of validateIncomingXSD; it stays true unless the system property is present
     * when first read.
     */
    private static boolean _validateIncomingXSD = true;
    private boolean _validateIncomingXSDUsingXerces = true;
    /**
     * Guards the lazy read so the system property is consulted at most once per class load.
     */
    private static boolean _readSystemProperties = false;

    static
    {
      SLAVE = Expressions.create();
    }

    public static final NSSchema[] compileIntoTransientSchemas(Namespace ns, String url, boolean doVerbose)
      throws WMDocumentException,IOException,Exception
    {
      // Fixed choices are transient schemas, schemas returned, default locale, no domain, no WSDL
      // default imports, Xerces checking on, and isXml false.
      Values results = compileXSD(ns, null, null, (XSDSource[])XSDSourceBuilder.build(url), true, doVerbose,true, Locale.getDefault(), null, false, null, true, false);

      boolean successful = results.getBoolean("isSuccessful");
      if(successful)
      {
        return (NSSchema[])results.get("schemaArray");
      }
      else
      {
        // The failure text is the readable report built by format from the same result map.
        throw new Exception( format(results) );
      }
    }
    /**
     * Same fixed choices as compileIntoTransientSchemas, except the caller picks the schema domain
     * and whether Xerces also checks the sources.
     */
    public static final Values compileIntoTransientSchemas2(Namespace ns, String url, String domain, boolean useXerces)
      throws WMDocumentException,IOException,Exception
    {
      Values results = compileXSD(ns, null, null, (XSDSource[])XSDSourceBuilder.build(url), true, false,true, Locale.getDefault(), domain, false, null, useXerces, false);

      boolean successful = results.getBoolean("isSuccessful");
      if(successful)
      {
        results.put("schemas",results.get("schemaArray"));
      }
      // The internal key is removed in both outcomes, so callers see the array only under
      // "schemas" and only on success.
      results.remove("schemaArray");
      return results;
    }
    /**
     * Renders a result map as text: the message line, a SUCCESSFUL or FAILED banner, then each
     * error and warning entry with one tab-indented line per key. For example, message "x",
     * isSuccessful false and one error {a=1} gives "x", "FAILED ---------", "-----    ERROR[0]
     * -----" and then a tab followed by "a: 1".
     */
    static final String format(Values results) {
      StringBuffer sb = new StringBuffer();
      String m = results.getString("message");
      if(m != null) {
        sb.append(results.getString("message"));
        sb.append('\n');
      }

      boolean isSuccessful;
      // When isValid is present it decides the banner and isSuccessful is ignored.
      if(results.containsKey("isValid") ) {
        isSuccessful = results.getBoolean("isValid");
      }
      else {
        isSuccessful = results.getBoolean("isSuccessful");
      }

      if(isSuccessful) {
        sb.append("SUCCESSFUL ------- \n");
      }
      else {
        sb.append("FAILED --------- \n");
      }

      // process errors
      Values[] errorArray = results.getValuesArray("errors");
      if(errorArray != null) {
          for(int i=0; i < errorArray.length;i++) {
              sb.append("-----    ERROR["+i+"]    -----\n");
              Values _results = errorArray[i];
              Enumeration keys = _results.keys();
              String element = null;
              while(keys.hasMoreElements())
              {
                  element = (String)keys.nextElement();
                  sb.append("\t"+element+": "+_results.get(element)+'\n');
              }
              sb.append("\n\n");
          }
      }

      // process warnings
      Values[] warnings = results.getValuesArray("warnings");
      if(warnings != null) {
          for(int i=0; i < warnings.length; i++) {
              sb.append("-----    WARNINGS ["+i+"]    -----\n");
              Values _results = warnings[i];
              Enumeration keys = _results.keys();
              String element = null;
              while(keys.hasMoreElements())
              {
                  element = (String)keys.nextElement();
                  sb.append("\t"+element+": "+_results.get(element)+'\n');
              }
              sb.append("\n\n");
          }
      }

      return sb.toString();
    }

    /**
     * Copies each IData record into a new XSDSource, then compiles with WSDL default imports off
     * and the caller's isXml flag.
     */
    public static final Values compile(Namespace ns, NSPackage nsp, NSName folderName, IData[] xsd, boolean createTransientSchemas, boolean verbose, boolean returnSchemas, Locale locale, String schemaDomain, String originURI, boolean validateUsingXerces, boolean isXml) throws WMDocumentException,IOException
    {
      XSDSource _xsd[] = new XSDSource[xsd.length];
      for(int i=0; i< xsd.length; i++)
      {
        _xsd[i] = new XSDSource();
        IDataUtil.copy(xsd[i],_xsd[i]);
      }
      return compileXSD(ns, nsp, folderName, _xsd, createTransientSchemas, verbose, returnSchemas, locale, schemaDomain, false, originURI, validateUsingXerces, isXml);
    }

    /**
     * Same copying as the other overload, but it passes the caller's WSDL-import flag and always
     * sets isXml to false.
     */
    public static final Values compile(Namespace ns, NSPackage nsp, NSName folderName, IData[] xsd, boolean createTransientSchemas, boolean verbose, boolean returnSchemas, Locale locale, String schemaDomain, boolean addDefaultImportsForWSDL, String originURI, boolean validateUsingXerces) throws WMDocumentException,IOException
    {
      XSDSource _xsd[] = new XSDSource[xsd.length];
      for(int i=0; i< xsd.length; i++)
      {
        _xsd[i] = new XSDSource();
        IDataUtil.copy(xsd[i],_xsd[i]);
      }
      return compileXSD(ns, nsp, folderName, _xsd, createTransientSchemas, verbose, returnSchemas, locale, schemaDomain, addDefaultImportsForWSDL, originURI, validateUsingXerces, false);
    }

    
    public static final Values compileXSD(Namespace ns, NSPackage nsp, NSName transientFolderName, XSDSource[] xsd, boolean createTransientSchemas, boolean verbose, boolean returnSchemas, Locale locale, String schemaDomain, boolean addDefaultImportsForWSDL, String originURI, boolean validateUsingXerces, boolean isXml) throws WMDocumentException,IOException
    {
      boolean success;
      XSDWorkspace workspace = new XSDWorkspace();
      workspace.ns = ns;
      workspace.pkg = nsp;
      // The transient folder name is kept on the workspace as b2bQName.
      workspace.b2bQName = transientFolderName;
      workspace.createTransientSchemas = createTransientSchemas;
      workspace.verbose = verbose;
      final boolean returnSchemasFinal = returnSchemas;
      workspace.returnSchemas = returnSchemasFinal;
      workspace.locale = locale;
      workspace.schemaDomain = schemaDomain;
      workspace.isXml = isXml;

      // build SchemaInfosets from XSDSources, store on Workspace
      final SchemaInfoset[] siss = generateSISs(xsd);
      // The infosets are kept on the workspace so later passes can reach sources other than the
      // current one.
      workspace.siss = siss;

      // the next two passes handle redefinition and renaming
      success = runRedefinePass(siss, workspace);
      success = runRenamePass(siss, workspace);

      // validate (can be turned off through a system property)
      if(validateIncomingXSD()) {
        final Values validationResults = validate(siss,ns, verbose,locale);
        if(validationResults != null) {
          // A failed validation returns the validator's own result map, marked unsuccessful,
          // without going through packageResults or the later passes.
          validationResults.put("isSuccessful",new Boolean(false));
          return validationResults;
        }
      }

      // run the first, second and third passes
      success = runFirstPass(siss, workspace);

      // Each pass's flag replaces the previous one. The third pass's flag still reflects every
      // earlier error, because the error list only builds up across passes.
      success = runSecondPass(siss, workspace);

      success = runThirdPass(siss, workspace);
      // The schema array is built before the success check, so packaged results include it even
      // when compilation failed.
      workspace.createSchemaArray();

      // if we failed, then we're done compiling this schema...
      if(!success) {
        return workspace.packageResults();
      }

      // optionally validate the sources with Xerces as well
      if(validateUsingXerces) {
        Values results = XSDXercesCompiler.compile(xsd, addDefaultImportsForWSDL);
        success = results.getBoolean("isSuccessful");
        if(!success) {
          // When Xerces rejects the sources, its result map is returned instead of the workspace
          // results, and nothing is registered.
          return results;
        }
      }

      // if not transient, store transient schema objects in Namespace
      if( !createTransientSchemas && success ) {
        // Only non-transient compiles reach the Namespace; transient schemas exist only in the
        // returned results.
        formalize(workspace,originURI);
      }

      final Values _results = workspace.packageResults();
      return _results;
    }

    static final SchemaInfoset[] generateSISs(XSDSource[] xsds)
      throws WMDocumentException, IOException {
      // Infosets keep the order of the sources, and runRenamePass records each one's array
      // position under its usage.
      SchemaInfoset[] siss = new SchemaInfoset[ xsds.length ];
      for ( int i = 0; i < siss.length; i++ ) {
        siss[i] = new SchemaInfoset( xsds[i] );
      }
      return siss;
    }


  /**
   * Checks each infoset's schema element with a NodeValidator and stops at the first invalid one.
   * That schema's results are returned with its URL and INVALID_SCHEMA added. Null means either
   * that all schemas passed or that no schema-for-schemas node was available.
   */
  static final Values validate(SchemaInfoset[] siss, Namespace namespace, boolean verbose, Locale locale) throws WMDocumentException
  {
      NSNode node = namespace.getNode(SCHEMA_FOR_SCHEMAS);
  if ( node != null && node.getNodeTypeObj().equals(NSSchema.TYPE) )
  {
    ElementNode schema = null;
    boolean isBad = true;

    for(int i=0; i<siss.length; i++)
    {
      schema = siss[i].getSchema();

      NodeValidator v = new NodeValidator(schema);
      v.setLocale(locale);
      v.setVerbose(verbose);
      v.setMaximumErrors(-1);
      v.setNamespace(namespace);
      final Values res = (Values)v.validate();
      boolean isValidSchema = res.getBoolean("isValid");
  
      if(!isValidSchema)
      {
        res.put("url",siss[i].getSource().getURL());
        res.put("message",INVALID_SCHEMA);
  
         return res;
      }
    }
  }
  else
    return null;
    return null;
  }

  static String INVALID_SCHEMA = "Schema definition is INVALID";

  static final boolean runFirstPass(SchemaInfoset[] siss, XSDWorkspace workspace)
    throws WMDocumentException {

    // Symbolizes every source before any is prepared, so the later passes can use names from all
    // sources.
    for ( int i = 0; i < siss.length; i++ ) {
      final String tns = siss[i].getTargetNamespace();
      if ( tns != null && tns.equals(WEBM_DEFAULT_NAMESPACE.toString()) ) {
        siss[i].setTargetNamespace( null );
      }
      workspace.pushCurrent(siss[i]);
      SLAVE.symbolize(siss[i].getSchema(), workspace, null);
      workspace.popCurrent();
    }
    return ( workspace.getErrors() == null );
  }
  
  static final boolean runSecondPass(SchemaInfoset[] siss, XSDWorkspace workspace)
    throws WMDocumentException {

    String tns = null;
    for ( int i = 0; i < siss.length; i++ ) {
      workspace.pushCurrent(siss[i]);
      tns = siss[i].getTargetNamespace();
      if ( tns != null && tns.equals(WEBM_DEFAULT_NAMESPACE.toString()) ) {
        siss[i].setTargetNamespace( null );
        tns = null;
      }
      // The workspace is set up for this source's target namespace and the compile's domain before
      // prepare runs.
      workspace.setupSchema(tns, workspace.schemaDomain);
      // determine if the target folder already contains nodes
      if(workspace.isXml) {
        // A missing target namespace is looked up under a fixed sentinel key in uriSchemaPairs.
        if(tns == null) tns = "$$NULL";
        final NSSchema cSchema  = (NSSchema)workspace.uriSchemaPairs.get(tns);
        final NSName nsn = cSchema.getNSName();
        final NSName nn = nsn.getInterfaceNSName();
        final NSInterface nsi = (NSInterface)workspace.ns.getNode(nn);
        if(nsi!=null) {
          final NSNode[] nodes = nsi.getNodes();
          // Any existing node under the schema's interface name means the target folder is already
          // in use. The error is recorded and failedFolderReuse is set so the third pass does not
          // repeat it.
          if(nodes.length>0) {
            workspace.failedFolderReuse = true;
            workspace.addError("","","",new LocalizedMessage(
              XSDCompilerMessageBundle.class
              , XSDCompilerMessageBundle.MESSAGE_FOLDER_IN_USE
              ,null)
            );
          }
        }
      }

      SLAVE.prepare(siss[i].getSchema(), workspace, null, null);
      workspace.popCurrent();
    }

    // resolve references to attribute groups

    
    final Hashtable agTable = workspace.attrGroups;
    // Attribute-group references are resolved only after every source is prepared, so a group can
    // refer to one defined in another source.
    final Enumeration eGroups = agTable.elements();
    while(eGroups.hasMoreElements()) {
      final AttributeGroup ag = (AttributeGroup)eGroups.nextElement();
      ag.resolveReferences();
    }

    return ( workspace.getErrors() == null );
  }
  static final boolean runThirdPass(SchemaInfoset[] siss, XSDWorkspace workspace)
    throws WMDocumentException {

    String tns = null;
    for ( int i = 0; i < siss.length; i++ ) {
      workspace.pushCurrent(siss[i]);
      tns = siss[i].getTargetNamespace();
      if ( tns != null && tns.equals(WEBM_DEFAULT_NAMESPACE.toString()) ) {
        siss[i].setTargetNamespace( null );
        tns = null;
      }
      workspace.setupSchema(tns, workspace.schemaDomain);

      // determine if the target folder already contains nodes
      if(workspace.isXml) {
        if(tns == null) tns = "$$NULL";
        final NSSchema cSchema  = (NSSchema)workspace.uriSchemaPairs.get(tns);
        final NSName nsn = cSchema.getNSName();
        final NSName nn = nsn.getInterfaceNSName();
        final NSInterface nsi = (NSInterface)workspace.ns.getNode(nn);
        if(nsi!=null) {
          final NSNode[] nodes = nsi.getNodes();
          // This check repeats the second pass's folder check, but the flag stops a second copy of
          // the same error.
          if(nodes.length>0 && !workspace.failedFolderReuse) {
            workspace.failedFolderReuse = true;
            workspace.addError("","","",new LocalizedMessage(
              XSDCompilerMessageBundle.class
              , XSDCompilerMessageBundle.MESSAGE_FOLDER_IN_USE
              ,null)
            );
          }
        }
      }
      SLAVE.translate(siss[i].getSchema(), workspace, null, null);
      // The namespace declaration is registered under the target namespace after the same null
      // replacement used for the lookup.
      workspace.registerNSDecl(tns, siss[i].getSchema() );
      workspace.popCurrent();
    }
    return ( workspace.getErrors() == null );
  }

  final static boolean runRedefinePass(SchemaInfoset[] siss, XSDWorkspace workspace)
    throws WMDocumentException {

    for ( int i = 0; i < siss.length; i++ ) {
      workspace.pushCurrent( siss[i] );
      // Only infosets that contain a redefine are pushed as current and sent to the redefine step.
      if(siss[i].containsRedefine()) {
        String tns = siss[i].getTargetNamespace();
        if ( tns != null && tns.equals(WEBM_DEFAULT_NAMESPACE.toString()) ) {
          siss[i].setTargetNamespace( null );
          tns = null;
        }
        SLAVE.redefine(siss[i].getSchema(), workspace, null);
        workspace.popCurrent();
      }
    }
    return ( workspace.getErrors() == null );
  }

  /**
   * Builds a file index from each source's usage to its array position. It starts a FIFO work list
   * with the redefine targets that do not themselves redefine, and marks those processed before
   * renaming.
   */
  final static boolean runRenamePass(SchemaInfoset[] siss, XSDWorkspace workspace)
    throws WMDocumentException {

    ArrayList fileNames = new ArrayList();
    // The list is shared with the workspace, so the loop below also works through any entries
    // added to it during renaming.
    workspace.setRenameFileList(fileNames);

    HashMap index = new HashMap();
    workspace.setFileIndex(index);


    for(int i=0; i< siss.length; i++) {
      SchemaInfoset sis = siss[i];
      index.put(sis.getSource().getUsage(),new Integer(i));
      if(siss[i].isRedefineTarget() && !sis.containsRedefine()) {
        sis.markProcessed();
        fileNames.add(sis);
      }
    }

    while(fileNames.size() > 0) {
      SchemaInfoset cur = (SchemaInfoset)fileNames.remove(0);
      // Entries that are not redefine targets are dropped without being renamed.
      if(!cur.isRedefineTarget()) continue;
      workspace.pushCurrent(cur);
      String tns = cur.getTargetNamespace();
      if ( tns != null && tns.equals(WEBM_DEFAULT_NAMESPACE.toString()) ) {
        cur.setTargetNamespace( null );
        tns = null;
      }
      SLAVE.rename(cur.getSchema(), workspace, null);
      workspace.popCurrent();
    }
    return ( workspace.getErrors() == null );
  }

  final static void formalize(XSDWorkspace workspace, String originURI) {
    // The URI-to-schema pairs are cleaned up before registering, so only what cleanup keeps is
    // registered.
    workspace.cleanupURISchemaPairs();
    final Enumeration eSchemas = workspace.uriSchemaPairs.elements();
    NSSchema aSchema = null;
    final Namespace ns = workspace.ns;
    while (eSchemas.hasMoreElements()) {
      aSchema = (NSSchema) eSchemas.nextElement();
      try {

        aSchema.setOriginURI(originURI);
        if (originURI != null) {
          // A schema with a known origin URI is registered as not modifiable; with a null origin
          // it keeps its default modifiability.
          aSchema.setModifiable(false);
        }
        ns.registerSchema(aSchema);
      }
      catch (NSException e) {
        // registration failures are ignored
      }
    }
  }

  /**
   * Reads the property on first call only. For example, "false" gives false, a missing property
   * leaves the default true, and "yes" also gives false, since Boolean(String) is true only for
   * "true" in any letter case.
   */
  private static final boolean validateIncomingXSD() {
    if(!_readSystemProperties) {
      if(System.getProperties().containsKey(SYS_VALIDATE_INCOMING_XSD)) {
        _validateIncomingXSD = new Boolean(System.getProperty(SYS_VALIDATE_INCOMING_XSD)).booleanValue();
      }
      _readSystemProperties = true;
    }
    return _validateIncomingXSD;
  }
}
