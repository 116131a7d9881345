package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.coder.ValuesCodable;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A qualified XML name: a namespace (null when none) and a local NCName.
 */
public class QName implements Showable, ValuesCodable {

	static final String KEY_NAMESPACE = "namespace";
	static final String KEY_NCNAME = "ncName";

	/** Marks the end of a sequence of names. */
	public static final QName END = new QName(null, "");

	static final ConcurrentHashMap<QName, QName> NAMES = new ConcurrentHashMap<QName, QName>();

	String namespace;
	String ncName;

	public QName(String namespace, String ncName) {
		this.namespace = namespace == null || namespace.length() == 0 ? null : namespace;
		this.ncName = ncName;
	}

	/** Names are kept once: equal names made here are the same object. */
	public static QName create(String namespace, String ncName) {
		QName q = new QName(namespace, ncName);
		QName known = NAMES.putIfAbsent(q, q);
		return known == null ? q : known;
	}

	/** A name read from a node: its namespace URI and local name. */
	public static QName create(Name namespace, Name ncName) {
		return new QName(namespace == null ? null : namespace.toString(), ncName == null ? null : ncName.toString());
	}

	public static QName create(Values v) {
		return v == null ? null : new QName(v.getString(KEY_NAMESPACE), v.getString(KEY_NCNAME));
	}

	public static QName create(IData d) {
		if (d == null) {
			return null;
		}
		IDataCursor c = d.getCursor();
		QName q = new QName(IDataUtil.getString(c, KEY_NAMESPACE), IDataUtil.getString(c, KEY_NCNAME));
		c.destroy();
		return q;
	}

	/**
	 * Resolves a prefixed name ("p:name" or "name") with the namespace
	 * declarations in scope at the node; an unprefixed name takes the default
	 * namespace.
	 *
	 * @exception IllegalArgumentException The prefix is not declared.
	 */
	public static QName computeQName(String qname, org.w3c.dom.Node node) {
		int colon = qname.indexOf(':');
		String prefix = colon < 0 ? null : qname.substring(0, colon);
		String uri = node.lookupNamespaceURI(prefix);
		if (prefix != null && uri == null) {
			throw new IllegalArgumentException("Undeclared prefix: " + prefix);
		}
		return new QName(uri, qname.substring(colon + 1));
	}

	public String getNamespace() {
		return namespace;
	}

	public String getNCName() {
		return ncName;
	}

	public String getLocalName() {
		return ncName;
	}

	public Name getNamespaceName() {
		return Name.create(namespace);
	}

	public Values getView() {
		return getValues();
	}

	public Values getValues() {
		return new Values(new Object[][] { { KEY_NAMESPACE, namespace }, { KEY_NCNAME, ncName } });
	}

	public void setValues(Values v) {
		namespace = v.getString(KEY_NAMESPACE);
		ncName = v.getString(KEY_NCNAME);
	}

	public IData getAsData() {
		return IDataFactory.create(new Object[][] { { KEY_NAMESPACE, namespace }, { KEY_NCNAME, ncName } });
	}

	public boolean equals(Object o) {
		if (!(o instanceof QName)) {
			return false;
		}
		QName q = (QName) o;
		return (namespace == null ? q.namespace == null : namespace.equals(q.namespace))
				&& (ncName == null ? q.ncName == null : ncName.equals(q.ncName));
	}

	public int hashCode() {
		return (namespace == null ? 0 : namespace.hashCode() * 31) + (ncName == null ? 0 : ncName.hashCode());
	}

	/**
	 * Returns "{namespace}ncName", or the NCName alone when there is no namespace.
	 */
	public String toString() {
		return namespace == null ? ncName : "{" + namespace + "}" + ncName;
	}
}
