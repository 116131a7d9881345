/*
 * Tests the conversion of a parsed DOM document into IData and back to XML. A repeated element
 * becomes one key holding an array, and the XData round trip gives back the same markup. Namespace
 * prefixes are stored and looked up per occurrence index of an element.
 */
package com.wm.data.util;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.util.Values;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XmlInfoSetToXmlDataTest {

	@Test
	public void domToXmlDataAndXData() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document d = f.newDocumentBuilder().parse(new InputSource(new StringReader("<a><b>1</b><b>2</b></a>")));
		// The test expects keys of the form {1}name, with the root under {1}a.
		IData a = Values.use(new XmlInfoSetToXmlData().convertXmlDocument(d)).getValues("{1}a");
		// Both b elements end up under one key as an array of their texts, in document order.
		assertEquals("[1, 2]", java.util.Arrays.toString((Object[]) Values.use(a).get("{1}b")));
		assertEquals("<a><b>1</b><b>2</b></a>", new XDataToXmlStringConverter().convert(new DomToXDataConverter().convert(d)));
	}

	@Test
	public void namespacePrefixOfARepeatedElement() {
		IData data = new Values();
		com.wm.data.XmlDataElementTag b = new com.wm.data.XmlDataElementTag("b");
		XmlDataUtil.setNamespacePrefix(data, b, 1, "p", "urn:p");
		assertEquals("urn:p", XmlDataUtil.getNamespacePrefix(data, b, 1, "p"));
		// Only index 1 was set, so the lookup for the first occurrence (index 0) gives null.
		assertNull(XmlDataUtil.getNamespacePrefix(data, b, 0, "p"));
	}
}
