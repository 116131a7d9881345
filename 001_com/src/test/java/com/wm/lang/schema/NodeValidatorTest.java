package com.wm.lang.schema;

import static org.junit.Assert.*;

import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.xsd.XSDCompilerTest;
import com.wm.lang.xml.Document;
import com.wm.util.Values;

import org.junit.BeforeClass;
import org.junit.Test;

public class NodeValidatorTest {

	static Namespace ns;

	@BeforeClass
	public static void schema() throws Exception {
		ns = XSDCompilerTest.namespace();
		assertTrue(XSDCompilerTest.compile(ns, "nvtest", XSDCompilerTest.xsd("urn:nv"), false).getBoolean("isSuccessful"));
	}

	static Values validate(String body) throws Exception {
		NodeValidator v = new NodeValidator(new Document("<order xmlns='urn:nv'" + body + "</order>", null, null, true, false));
		v.setNamespace(ns);
		v.setMaximumErrors(ValidationWorkspace.ALL_ERRORS);
		return Values.use(v.validate());
	}

	static String errors(Values r) {
		StringBuilder sb = new StringBuilder();
		for (Values e : r.getValuesArray("errors"))
			sb.append(e.getString("pathName")).append(' ').append(e.getString("errorCode")).append(';');
		return sb.toString();
	}

	@Test
	public void validatesDocument() throws Exception {
		assertTrue(validate(" date='d'><item id='1'><sku>ABC-123</sku><qty>2</qty></item><item id='2'><sku>XYZ-999</sku></item>").getBoolean("isValid"));
		Values r = validate("><item id='1'><sku>abc</sku><qty>two</qty></item>");
		assertFalse(r.getBoolean("isValid"));
		assertEquals("/order/item/sku DT-012;/order/item/qty DT-001;", errors(r));
	}

	@Test
	public void missingRequiredElement() throws Exception {
		assertEquals("/order/item NV-010;", errors(validate("><item id='1'/>")));
		assertEquals("/order/item NV-009;", errors(validate("><item id='1'><qty>2</qty></item>")));
	}

	@Test
	public void wrongAttributes() throws Exception {
		Values r = validate(" colour='red'><item><sku>ABC-123</sku></item>");
		assertEquals("/order/@colour NV-006;/order/item/@id NV-007;", errors(r));
		assertEquals("Unable to locate a matching attribute declaration", r.getValuesArray("errors")[0].getString("errorMessage"));
	}

	@Test
	public void undeclaredRootAndFirstErrorOnly() throws Exception {
		NodeValidator v = new NodeValidator(new Document("<invoice xmlns='urn:nv'><a/></invoice>", null, null, true, false));
		v.setNamespace(ns);
		Values r = Values.use(v.validate());
		assertEquals("/invoice NV-003;", errors(r));
	}
}
