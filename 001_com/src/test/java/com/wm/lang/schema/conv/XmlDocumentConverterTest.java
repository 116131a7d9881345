/*
 * Converts compiled schemas, or raw XSD text, into document types in a namespace and checks the
 * created nodes, named from the package, the target namespace with its colon replaced by an
 * underscore, and the kind of node, plus the failure result when the XSD does not compile.
 */
package com.wm.lang.schema.conv;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.xsd.XSDCompilerTest;
import com.wm.lang.schema.xsd.XSDSource;
import com.wm.util.Values;

import java.util.Locale;

import org.junit.Test;

public class XmlDocumentConverterTest {

	@Test
	public void documentTypesFromSchema() throws Exception {
		Namespace ns = XSDCompilerTest.namespace();
		NSSchema[] schemas = (NSSchema[]) XSDCompilerTest.compile(ns, "convtest.schema", XSDCompilerTest.xsd("urn:conv1"), false).get("schemaArray");
		Values r = new XmlDocumentConverter(ns, null, "convtest", schemas, false, Locale.ENGLISH, null, null, null, false).Convert();
		assertTrue(r.getBoolean("isSuccessful"));
		// The schema used here yields three record types, Item among them.
		assertEquals(3, ((NSField[]) r.get(XmlDocumentConverter.NS_RECORDS)).length);
		NSRecord item = (NSRecord) ns.getNode(NSName.create("convtest.urn_conv1.complexTypes:Item"));
		// Attributes go into a *attributes record; the second field of Item is a record whose
		// first field, sku, carries the schema's simple type.
		assertEquals("id", ((NSRecord) item.getFieldByName("*attributes")).getFields()[0].getName());
		NSField sku = ((NSRecord) item.getField(1)).getField(0);
		assertEquals("sku", sku.getNCName());
		assertTrue(sku.getContentType() instanceof com.wm.lang.schema.SimpleType);
		assertNotNull(ns.getNode(NSName.create("convtest.urn_conv1.elements:order")));
	}

	@Test
	public void documentTypesFromXsdDocument() throws Exception {
		Namespace ns = XSDCompilerTest.namespace();
		IData[] xsd = { new XSDSource("file:/conv2.xsd", XSDCompilerTest.xsd("urn:conv2")) };
		Values r = new XmlDocumentConverter(ns, null, "convtest2", xsd, false, Locale.ENGLISH, null, null, null, false).Convert();
		assertTrue(r.getBoolean("isSuccessful"));
		assertNotNull(ns.getNode(NSName.create("convtest2.urn_conv2:order")));
		assertNotNull(ns.getNode(NSName.create("convtest2.urn_conv2:schema")));
	}

	@Test
	public void compileErrorsAreReturned() throws Exception {
		// Replacing the s:Sku reference with the undefined s:Nope makes compilation fail with
		// XSDC-003 and returns no records.
		IData[] xsd = { new XSDSource("file:/conv3.xsd", XSDCompilerTest.xsd("urn:conv3").replace("s:Sku", "s:Nope")) };
		Values r = new XmlDocumentConverter(XSDCompilerTest.namespace(), null, "convtest3", xsd, false, Locale.ENGLISH, null, null, null, false).Convert();
		assertFalse(r.getBoolean("isSuccessful"));
		assertNull(r.get(XmlDocumentConverter.NS_RECORDS));
		assertEquals("XSDC-003", r.getValuesArray("errors")[0].getString("errorCode"));
	}
}
