// Stand-in for the talrero security module's XmlParamsConverter: SecurityConfigParams to and from XML of the form
// <securityConfigParams>
//   <keyStore name= type= provider= location= passwordHandle=><keyAlias name= passwordHandle=/></keyStore>
//   <trustStore name= type= provider= location= passwordHandle=/>
// </securityConfigParams>
// (attributes other than name may be left out).
package com.talrero.sc.security.keystoreaccessor.api.config;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlParamsConverter {

	private static final String ROOT = "securityConfigParams";
	private static final String KEY_STORE = "keyStore";
	private static final String TRUST_STORE = "trustStore";
	private static final String KEY_ALIAS = "keyAlias";

	private XmlParamsConverter() {
	}

	public static SecurityConfigParams configFromXml(Node node) {
		Element root = node instanceof Document ? ((Document) node).getDocumentElement() : (Element) node;
		SecurityConfigParams params = new SecurityConfigParams();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element e = (Element) n;
			String name = e.getLocalName() != null ? e.getLocalName() : e.getTagName();
			if (KEY_STORE.equals(name)) {
				KeyStoreConfig config = new KeyStoreConfig(attr(e, "name"), attr(e, "type"), attr(e, "provider"),
						attr(e, "location"), attr(e, "passwordHandle"));
				NodeList aliases = e.getElementsByTagName(KEY_ALIAS);
				for (int i = 0; i < aliases.getLength(); i++) {
					Element alias = (Element) aliases.item(i);
					config.addKeyAlias(attr(alias, "name"), attr(alias, "passwordHandle"));
				}
				params.add(config);
			} else if (TRUST_STORE.equals(name)) {
				params.add(new TrustStoreConfig(attr(e, "name"), attr(e, "type"), attr(e, "provider"),
						attr(e, "location"), attr(e, "passwordHandle")));
			}
		}
		return params;
	}

	public static Node configToXmlNode(SecurityConfigParams params) {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		Element root = doc.createElement(ROOT);
		doc.appendChild(root);
		for (String name : params.listKeyStoreConfigNames()) {
			KeyStoreConfig config = params.getKeyStoreConfig(name);
			Element e = store(doc, root, KEY_STORE, config);
			for (String alias : config.getKeyAliasNames()) {
				Element a = doc.createElement(KEY_ALIAS);
				set(a, "name", alias);
				set(a, "passwordHandle", config.lookupAliasHandle(alias));
				e.appendChild(a);
			}
		}
		for (String name : params.listTrustStoreConfigNames()) {
			store(doc, root, TRUST_STORE, params.getTrustStoreConfig(name));
		}
		return doc;
	}

	private static Element store(Document doc, Element root, String tag, TrustStoreConfig config) {
		Element e = doc.createElement(tag);
		set(e, "name", config.getName());
		set(e, "type", config.getKeyStoreType());
		set(e, "provider", config.getKeyStoreProviderName());
		set(e, "location", config.getLocation());
		set(e, "passwordHandle", config.getPasswordHandle());
		root.appendChild(e);
		return e;
	}

	private static String attr(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static void set(Element e, String name, String value) {
		if (value != null) {
			e.setAttribute(name, value);
		}
	}
}
