package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * Abstract class defining a name space, which is a container for service node information, such as
 * records, field descriptors, and schemas.
 * 
 */
public abstract class Namespace {
	/**
	 * Retrieves the interface object defined as the root node of the
	 * Integration Server namespace.
	 * 
	 * @return NSInterface object defined as the root node in the Integration
	 *         Server namespace.
	 * 
	 * @see NSNode#getNSName
	 */
	public abstract NSInterface getRootNode();

	/**
	 * Constructs an <b>IData </b> representation of the service for a given name space node.
	 * 
	 * @return IData representation of the service definition implied by the node.
	 * 
	 * @param node
	 *           node from which the service IData is to be created.
	 * 
	 * @exception NSException
	 *              Node does not describe a service.
	 * 
	 * @see #putNode
	 */
	public abstract IData makeNode(NSNode node) throws NSException;

	/**
	 * Determines whether a name space node is defined for a name.
	 * 
	 * @param name
	 *           the fully qualified name of the node.
	 * 
	 * @return true if a node exists that is defined by the name. Otherwise,
	 *         false.
	 * 
	 * @see #getNode
	 * @see NSName
	 */
	public abstract boolean nodeExists(NSName name);

	/**
	 * Retrieves a name space node associated with a name.
	 * 
	 * 
	 * @param name
	 *           the fully qualified name of the node.
	 * 
	 * @return node associated with the name, or null if such a node does not
	 *         exist.
	 * 
	 * @see #putNode
	 * @see NSName
	 */
	public abstract NSNode getNode(NSName name);

	/**
	 * Places a name space node into the store under the provided name.
	 * 
	 * @param node
	 *           node to be placed into the Namespace.
	 * 
	 * @exception IllegalArgumentException
	 *              A node with the same name already exists.
	 * 
	 * @see #getNode
	 */
	public abstract void putNode(NSNode node);


	/**
	 * Places a name space node into the store under the provided name.
	 * 
	 * @param node
	 *           node to be placed into the Namespace.
	 * @param throwExceptions
	 * 	flag indicating whether to throw an exception if the node cannot be put into the namespace
	 * @exception IllegalArgumentException
	 *              A node with the same name already exists.
	 * 
	 * @see #getNode
	 */
	public abstract void putNode(NSNode node, boolean throwExceptions);

	/**
	 * Deletes a name space node.
	 * 
	 * @param node
	 *           node to be deleted from the Namespace.
	 * 
	 * @exception NSException
	 *              A node with the same name does not exist.
	 * 
	 * @see #getNode
	 */
	public abstract void deleteNode(NSNode node)
			throws NSException;

	/**
	 * Creates a new NSNode representing a service. The service node is of
	 * the specified type, and is created to belong to the specified package.
	 * 
	 * @param pkg
	 * 		package to which the created NSNode will belong.
	 * @param name
	 * 		the fully qualified name for the new service
	 * @param type
	 * 		the type of service
	 * 
	 * @see NSName
	 */
	public abstract NSService createService(NSPackage pkg, NSName name, NSServiceType type);


	/**
	 * Create a new NSInterface representing an interface. The default
	 * implementation returns null.
	 * 
	 * @param pkg
	 *           package to which the created NSNode will belong
	 * @param name
	 *           the fully qualified name for the new interface
	 */
	public NSInterface createInterface(NSPackage pkg, NSName name) {
		// Subclasses that support interfaces must override this; callers must handle null.
		return null;
	}

	/**
	 * Creates an NSPackage in the Namespace.
	 * 
	 * @param name
	 *           name of the package.
	 * 
	 * @exception IllegalArgumentException
	 *              Illegal Package Name.
	 */
	public abstract NSPackage createPackage(String name);


	/**
	 * Retrieves an NSPackage by name.
	 * 
	 * @param name
	 *           name of the package.
	 * 
	 * @exception IllegalArgumentException
	 *              Illegal Package Name.
	 */
	public abstract NSPackage getPackage(String name);


	/**
	 * Retrieves all the package objects in the namespace.
	 * 
	 * @return list of namespace packages.
	 * 
	 * @see NSPackage
	 */
	public abstract NSPackage[] getAllPackages();


	/**
	 * Executes the given NSService with the Values object provided and
	 * returns the result of the service.
	 * 
	 * @param svc
	 *           the service to invoke.
	 * @param input
	 *           the service input object
	 * 
	 * @see com.wm.lang.ns.NSService
	 */
	public Values invoke(NSService svc, Values input)
			throws Exception {
		// Calls the service directly with no namespace-level handling; subclasses may override to
		// add their own.
		return svc.invoke(input);
	}


	/**
	 * Executes the given NSService with the IData provided and returns the
	 * result of the service.
	 * 
	 * @param svc
	 *           the service to invoke.
	 * @param pipeline
	 * 
	 * @see com.wm.lang.ns.NSService
	 */
	public IData invoke(NSService svc, IData pipeline)
			throws Exception {
		// Same direct delegation as the Values overload, for IData pipelines.
		return svc.invoke(pipeline);
	}

	/**
	 * Registers a new Record with the root schema identified
	 * by the Record's schema name.
	 * <P>
	 * For example:
	 * <pre>
	 *  NSRecord rtypeA = new NSRecord(ns, "a");
	 *  NSField rtypeB = new NSField(ns, "b");
	 *  rtypeA.setSchemaName("x");
	 *  rtypeA.addField(rtypeB);
	 *  ns.registerRecord(rtypeA);
	 * </pre>
	 * 
	 * @param rtype
	 * 		the record type to register
	 */
	public abstract boolean registerRecord(NSRecord rtype)
			throws NSException;

	/**
	 * Puts a top-level record type in the Namespace. The default
	 * implementation throws UnsupportedOperationException.
	 * 
	 * @param rtype
	 * 		the record type to register
	 * @param override
	 * 		flag passed on to implementations
	 */
	public boolean registerRecord(NSRecord rtype, boolean override)
			throws NSException {
		// Only subclasses that override this support the override flag; calling it on the base
		// class always fails.
		throw new UnsupportedOperationException();
	}

	/**
	 * Puts a top-level schema type in the Namespace. The schema name for the
	 * object being registered must not be null.
	 * 
	 * @param schema
	 * 		the top-level schema to register in the Namespace
	 * 
	 * @exception IllegalArgumentException
	 * 		Invalid schema name
	 * @exception IllegalArgumentException
	 * 		A schema by the same name already exists
	 * @exception IllegalArgumentException
	 * 		A non-schema object by the same name exists in the store
	 * 
	 * @see #registerRecord
	 */
	public abstract boolean registerSchema(NSSchema schema)
			throws NSException;

	//
	// Puts a top-level field in the Namespace, but also attempts to create
	// a schema if the schema does not exist.
	// @exception IllegalArgumentException node has invalid state
	// @exception IllegalArgumentException invalid schema name
	// @exception IllegalArgumentException illegal package name
	// @exception IllegalArgumentException no data type
	// @exception IllegalArgumentException name refers to a non-schema object
	//

	public abstract boolean registerField(NSField fieldType)
	throws NSException;
}
