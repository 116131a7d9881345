/*
 * Validates XML documents against schemas compiled into one shared namespace and checks error
 * paths and codes. The urn:nv schema is compiled once before any test; the helpers wrap a fragment
 * into a Document, run the validator collecting every error, and reduce the result to "path code;"
 * entries so one string compares all errors at once.
 */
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
		// The body begins inside the order start tag, so callers pass any attributes and then the
		// closing >, as in "><item ...".
		NodeValidator v = new NodeValidator(new Document("<order xmlns='urn:nv'" + body + "</order>", null, null, true, false));
		v.setNamespace(ns);
		v.setMaximumErrors(ValidationWorkspace.ALL_ERRORS);
		return Values.use(v.validate());
	}

	static String errors(Values r) {
		StringBuilder sb = new StringBuilder();
		// An absent errors array counts as no errors and yields the empty string.
		for (Values e : r.getValuesArray("errors") == null ? new Values[0] : r.getValuesArray("errors"))
			sb.append(e.getString("pathName")).append(' ').append(e.getString("errorCode")).append(';');
		return sb.toString();
	}

	@Test
	public void validatesDocument() throws Exception {
		assertTrue(validate(" date='d'><item id='1'><sku>ABC-123</sku><qty>2</qty></item><item id='2'><sku>XYZ-999</sku></item>").getBoolean("isValid"));
		// sku abc breaks its pattern and qty two does not conform to its datatype, so both errors
		// are listed in document order.
		Values r = validate("><item id='1'><sku>abc</sku><qty>two</qty></item>");
		assertFalse(r.getBoolean("isValid"));
		assertEquals("/order/item/sku DT-012;/order/item/qty DT-001;", errors(r));
	}

	@Test
	public void builtInTypesListsAndUnions() throws Exception {
		String fields = "boolean date dateTime time float double duration hexBinary base64Binary anyURI QName gYearMonth gMonthDay";
		StringBuilder xsd = new StringBuilder("<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:s='urn:types' targetNamespace='urn:types' elementFormDefault='qualified'>"
			+ "<xsd:simpleType name='Since'><xsd:restriction base='xsd:date'><xsd:minInclusive value='2020-01-01'/></xsd:restriction></xsd:simpleType>"
			+ "<xsd:simpleType name='Size'><xsd:union memberTypes='xsd:int s:Since'><xsd:simpleType><xsd:restriction base='xsd:string'>"
			+ "<xsd:enumeration value='small'/></xsd:restriction></xsd:simpleType></xsd:union></xsd:simpleType>"
			+ "<xsd:element name='r'><xsd:complexType><xsd:sequence>");
		for (String f : fields.split(" "))
			xsd.append("<xsd:element name='").append(f).append("' type='xsd:").append(f).append("'/>");
		// Besides one element per built-in type, named after it, the schema adds since, a date
		// from 2020-01-01 on, qtys, a list of ints, and size, a union of int, since and a small
		// enumeration, allowed three times.
		xsd.append("<xsd:element name='since' type='s:Since'/><xsd:element name='qtys'><xsd:simpleType><xsd:list itemType='xsd:int'/></xsd:simpleType></xsd:element>"
			+ "<xsd:element name='size' type='s:Size' maxOccurs='3'/></xsd:sequence></xsd:complexType></xsd:element></xsd:schema>");
		assertTrue(XSDCompilerTest.compile(ns, "nvtypes", xsd.toString(), false).getBoolean("isSuccessful"));
		// Values are space separated in the order of fields followed by since and qtys; an
		// underscore stands for a space inside one value, so 1_-2_3 becomes the list 1 -2 3.
		String valid = "true 2020-02-29 2020-05-01T10:00:00Z 24:00:00 1.5E2 -INF P1Y2MT3H 0fA1 YWJj http://example.com/a%20b p:r 2020-02 --02-29 2020-01-01 1_-2_3";
		// Each bad value breaks its type, for example 2020-02-30 is no real day, 24:30:00 runs
		// past midnight and Infinity is not the schema spelling INF; 2019-12-31 is well formed but
		// below since's minimum, hence DT-008.
		String bad = "yes 2020-02-30 2020-05-01 24:30:00 1,5 Infinity P1YT 0fA YW= http://%zz q:r 2020-13 --02-30 2019-12-31 1_x";
		// 7 matches int, small the enumeration and 2021-03-04 since, so the union accepts all
		// three, while medium matches none.
		assertEquals("", errors(validate(fields, valid, "<size>7</size><size>small</size><size>2021-03-04</size>")));
		assertEquals("/r/boolean DT-001;/r/date DT-001;/r/dateTime DT-001;/r/time DT-001;/r/float DT-001;/r/double DT-001;/r/duration DT-001;"
			+ "/r/hexBinary DT-001;/r/base64Binary DT-001;/r/anyURI DT-001;/r/QName DT-001;/r/gYearMonth DT-001;/r/gMonthDay DT-001;"
			+ "/r/since DT-008;/r/qtys DT-001;/r/size DT-001;", errors(validate(fields, bad, "<size>medium</size>")));
	}

	static Values validate(String fields, String values, String sizes) throws Exception {
		StringBuilder xml = new StringBuilder("<r xmlns='urn:types' xmlns:p='urn:types'>");
		String[] names = (fields + " since qtys").split(" "), v = values.split(" ");
		for (int i = 0; i < names.length; i++)
			xml.append('<').append(names[i]).append('>').append(v[i].replace('_', ' ')).append("</").append(names[i]).append('>');
		NodeValidator nv = new NodeValidator(new Document(xml + sizes + "</r>", null, null, true, false));
		nv.setNamespace(ns);
		nv.setMaximumErrors(ValidationWorkspace.ALL_ERRORS);
		return Values.use(nv.validate());
	}

	@Test
	public void missingRequiredElement() throws Exception {
		assertEquals("/order/item NV-010;", errors(validate("><item id='1'/>")));
		assertEquals("/order/item NV-009;", errors(validate("><item id='1'><qty>2</qty></item>")));
	}

	@Test
	public void wrongAttributes() throws Exception {
		Values r = validate(" colour='red'><item><sku>ABC-123</sku></item>");
		// The undeclared colour attribute and the missing id attribute of item are reported as
		// different codes.
		assertEquals("/order/@colour NV-006;/order/item/@id NV-007;", errors(r));
		assertEquals("Unable to locate a matching attribute declaration", r.getValuesArray("errors")[0].getString("errorMessage"));
	}

	@Test
	public void undeclaredRootAndFirstErrorOnly() throws Exception {
		NodeValidator v = new NodeValidator(new Document("<invoice xmlns='urn:nv'><a/></invoice>", null, null, true, false));
		v.setNamespace(ns);
		Values r = Values.use(v.validate());
		// Without setMaximumErrors, the report holds only the undeclared-root error.
		assertEquals("/invoice NV-003;", errors(r));
	}
}
