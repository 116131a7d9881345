package com.wm.lang.schema;

import static org.junit.Assert.*;

import com.wm.app.b2b.client.ns.NSQuery;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSXmlHelper;
import com.wm.util.Values;

import org.junit.BeforeClass;
import org.junit.Test;

public class XmlDataValidatorTest {

	/**
	 * Accepts only strings of one or more digits 0-9. On any other value it records DT-001 in the
	 * workspace, so the tests can see the content type's own code come out of the validator. The
	 * workspace argument must be a ValidationWorkspace, or the cast throws.
	 */
	public static class Digits implements ContentType {
		public int getType() { return 1; }
		public boolean validate(String v, Object ws) {
			if (v.matches("\\d+")) return true;
			((ValidationWorkspace) ws).addError("DT-001", "not digits");
			return false;
		}
		/**
		 * getValues names this class under ct_class, and getAsData returns the same values.
		 */
		public Values getValues() { return new Values(new Object[][] { { "ct_class", Digits.class.getName() } }); }
		public IData getAsData() { return getValues(); }
		public void setFromData(IData d) { }
	}

	static NSRecord doc;

	@BeforeClass
	public static void docType() throws Exception {
		NSQuery q = new NSQuery(WmConnection.open("127.0.0.1:7001"));
		NSXmlHelper h = new NSXmlHelper(q, "t", "t");
		doc = (NSRecord) h.createTypeStructure("doc", false, 2, NSField.ROLE_ELEMENT);
		doc.setNSName(NSName.create("t:doc"));
		doc.setModelType(NSRecord.MODEL_SEQUENCE);
		doc.addField(h.createSimpleElement("id", null)).setContentType(new Digits());
		NSField tag = doc.addField(h.createSimpleElement("tag", null));
		// tag must occur once or twice: tooManyItems sends three and missingRequiredLastField
		// sends none.
		tag.setMin(1);
		tag.setMax(2);
		q.makeNode(doc);
		doc.register();
	}

	/**
	 * Takes alternating keys and values and inserts each pair after the last in the given order,
	 * then wraps the content under the root key {1}doc. An odd number of arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static IData validate(Object... kv) throws Exception {
		IData content = IDataFactory.create();
		IDataCursor c = content.getCursor();
		for (int i = 0; i < kv.length; i += 2) c.insertAfter((String) kv[i], kv[i + 1]);
		return new XmlDataValidator(IDataFactory.create(new Object[][] { { "{1}doc", content } }), doc).validate();
	}

	static String code(IData result) {
		Values r = Values.use(result);
		// Gives "valid" when isValid is true. Otherwise it gives the errorCode of the first entry
		// in errors, or "null" when that entry is null. A missing or empty errors array would
		// throw here.
		return r.getBoolean("isValid") ? "valid" : String.valueOf(((IData[]) r.get("errors"))[0] == null ? null : Values.use(((IData[]) r.get("errors"))[0]).getString("errorCode"));
	}

	@Test
	public void validDocument() throws Exception {
		assertEquals("valid", code(validate("{1}id", "42", "{1}tag", new String[] { "a", "b" })));
	}

	@Test
	public void missingRequiredLastField() throws Exception {
		// Only id is given, so the required tag after it is missing.
		assertEquals("XV-14", code(validate("{1}id", "42")));
	}

	@Test
	public void wrongTypeIsReportedByContentType() throws Exception {
		// "4x" fails Digits, and the content type's code is reported instead of a validator code.
		assertEquals("DT-001", code(validate("{1}id", "4x", "{1}tag", new String[] { "a" })));
	}

	@Test
	public void tooManyItems() throws Exception {
		// Three tag items exceed the maximum of two set in the setup.
		assertEquals("XV-13", code(validate("{1}id", "1", "{1}tag", new String[] { "a", "b", "c" })));
	}

	@Test
	public void noRoot() throws Exception {
		IData r = new XmlDataValidator(IDataFactory.create(), doc).validate();
		assertEquals("XV-10", code(r));
	}

	@Test
	public void unknownRoot() throws Exception {
		IData r = new XmlDataValidator(IDataFactory.create(new Object[][] { { "{1}other", IDataFactory.create() } }), doc).validate();
		assertEquals("XV-12", code(r));
	}

	@Test
	public void directedConversionKeepsAttributes() throws Exception {
		javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		org.w3c.dom.Document d = f.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader("<doc a='1'><id>42</id></doc>")));
		// The type-guided converter puts the root attribute under *attributes and the child id in
		// a {1}*group document.
		assertEquals("{{1}doc={*attributes={a=1}, {1}*group={{1}id=42}}}", String.valueOf(new com.wm.data.util.XmlInfoSetToXmlData2(doc).convertXmlDocument(d)));
	}
}
