/*
 * Checks the writer that turns key-value data into XML text, where a key of the form
 * name#namespace gives the element a namespace and a *attributes entry holds its attributes.
 */
package com.wm.data.util;

import static org.junit.Assert.*;

import com.wm.util.Values;

import org.junit.Test;

public class XmlDataToXmlStringTest {

	@Test
	public void writesXmlDataWithPrefixesAndEncoding() {
		Values order = new Values(new Object[][] { { "*attributes", new Values(new Object[][] { { "id", "A<17" } }) },
				{ "item", new String[] { "pen", "ink" } } });
		XmlDataToXmlString w = new XmlDataToXmlString();
		// With encoding on, the < in the attribute value is written as &lt;.
		w.setEncode(true);
		assertEquals("<ns0:order xmlns:ns0=\"urn:shop\" id=\"A&lt;17\"><item>pen</item><item>ink</item></ns0:order>",
				w.convert(new Values(new Object[][] { { "order#urn:shop", order } })));
	}

	@Test
	public void declarationEndsWithItsElement() {
		Values root = new Values(new Object[][] { { "a#urn:x", "1" }, { "b#urn:x", "2" } });
		// A prefix declaration lasts only for its element, so each sibling declares ns0 again.
		assertEquals("<r><ns0:a xmlns:ns0=\"urn:x\">1</ns0:a><ns0:b xmlns:ns0=\"urn:x\">2</ns0:b></r>",
				new XmlDataToXmlString().convert(new Values(new Object[][] { { "r", root } })));
	}

	@Test
	public void elementAndAttributeNamespacesGetDistinctPrefixes() {
		Values order = new Values(new Object[][] { { "*attributes", new Values(new Object[][] { { "id#urn:b", "1" } }) } });
		// The attribute's different namespace gets the next prefix, ns1.
		assertEquals("<ns0:order xmlns:ns0=\"urn:a\" xmlns:ns1=\"urn:b\" ns1:id=\"1\"></ns0:order>",
				new XmlDataToXmlString().convert(new Values(new Object[][] { { "order#urn:a", order } })));
	}
}
