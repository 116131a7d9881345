/*
 * Compiles small XML Schema texts with XSDCompiler.compileXSD into a Namespace, then checks the
 * result Values ("isSuccessful", "errors", "schemaArray") and the schema nodes it registers.
 * namespace() gives each test its own NSQuery whose register methods keep nodes through makeNode,
 * so compiled schemas can be read back with getNode. compile() fixes every argument except the
 * namespace, folder, text and xerces flag. Error tests read only the first entry of "errors",
 * through firstError.
 */
package com.wm.lang.schema.xsd;

import static org.junit.Assert.*;

import com.wm.app.b2b.client.ns.NSQuery;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.WmComplexType;
import com.wm.util.Values;

import java.util.Locale;

import org.junit.Test;

public class XSDCompilerTest {

	/** An order of items: a sequence, attributes and a restricted simple type, in the target namespace given. */
	public static String xsd(String tns) {
		// The target namespace is bound both to targetNamespace and to the prefix s, so s:Sku and
		// s:Item resolve inside the same text. Tests edit the result by exact substring
		// replacement ("type='s:Item'", "use='required'", "<xsd:element name='order'>"), so
		// changing those fragments here silently breaks them.
		return "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:s='" + tns + "' targetNamespace='" + tns + "' elementFormDefault='qualified'>"
			+ "<xsd:simpleType name='Sku'><xsd:restriction base='xsd:string'><xsd:pattern value='[A-Z]{3}-[0-9]{3}'/></xsd:restriction></xsd:simpleType>"
			+ "<xsd:complexType name='Item'><xsd:sequence><xsd:element name='sku' type='s:Sku'/><xsd:element name='qty' type='xsd:int' minOccurs='0'/></xsd:sequence>"
			+ "<xsd:attribute name='id' type='xsd:string' use='required'/></xsd:complexType>"
			+ "<xsd:element name='order'><xsd:complexType><xsd:sequence><xsd:element name='item' type='s:Item' maxOccurs='unbounded'/></xsd:sequence>"
			+ "<xsd:attribute name='date' type='xsd:string'/></xsd:complexType></xsd:element></xsd:schema>";
	}

	/** A namespace on the stand-in server that keeps the nodes registered in it. */
	public static Namespace namespace() throws Exception {
		return new NSQuery(WmConnection.open("127.0.0.1:7001")) {
			// Besides keeping the node, the schema is also registered in SchemaRegistry; every
			// override reports success with true.
			public boolean registerSchema(NSSchema s) { makeNode(s); SchemaRegistry.register(s); return true; }
			public boolean registerRecord(NSRecord r) { makeNode(r); return true; }
			public boolean registerField(NSField f) { makeNode(f); return true; }
		};
	}

	/**
	 * The source URL is built from the folder, so "xsdtest.compile" gives
	 * "file:/xsdtest.compile.xsd". The xerces flag is passed as the twelfth argument and all other
	 * options stay fixed.
	 */
	public static Values compile(Namespace ns, String folder, String text, boolean xerces) throws Exception {
		return XSDCompiler.compileXSD(ns, null, NSName.create(folder), new XSDSource[] { new XSDSource("file:/" + folder + ".xsd", text) },
				false, false, true, Locale.ENGLISH, null, false, null, xerces, false);
	}

	/**
	 * Assumes the compile recorded at least one error; an empty or absent array makes this throw
	 * rather than return.
	 */
	static String firstError(Values r) {
		return r.getValuesArray("errors")[0].getString("errorCode");
	}

	@Test
	public void compilesIntoSchema() throws Exception {
		Namespace ns = namespace();
		Values r = compile(ns, "xsdtest.compile", xsd("urn:compile"), true);
		assertTrue(r.getBoolean("isSuccessful"));
		NSSchema s = ((NSSchema[]) r.get("schemaArray"))[0];
		// The node name is the folder plus the target namespace with its colon turned into an
		// underscore, so "urn:compile" gives "xsdtest.compile:urn_compile". It must be the very
		// schema object returned.
		assertSame(s, ns.getNode(NSName.create("xsdtest.compile:urn_compile")));
		assertEquals("urn:compile", s.getElement("order").getQName().getNamespace());
		WmComplexType item = (WmComplexType) s.getTypeDef("Item");
		assertTrue(item.attributes().hasMoreElements());
		SimpleType sku = (SimpleType) s.getTypeDef("Sku");
		// "ABC-123" fits the pattern of three capitals, a hyphen and three digits; "abc" fails it.
		assertTrue(sku.validate("ABC-123", new ValidationWorkspace()));
		assertFalse(sku.validate("abc", new ValidationWorkspace()));
	}

	@Test
	public void redefineReplacesTheTypeOfTheSchemaItNames() throws Exception {
		String head = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:s='urn:re' targetNamespace='urn:re'>";
		String base = head + "<xsd:simpleType name='Code'><xsd:restriction base='xsd:string'><xsd:pattern value='[A-Z]+'/></xsd:restriction></xsd:simpleType>"
			+ "<xsd:element name='code' type='s:Code'/></xsd:schema>";
		// The redefinition derives Code from the old Code, so the stored type keeps the [A-Z]+
		// pattern and adds maxLength 3.
		String main = head + "<xsd:redefine schemaLocation='base.xsd'><xsd:simpleType name='Code'><xsd:restriction base='s:Code'>"
			+ "<xsd:maxLength value='3'/></xsd:restriction></xsd:simpleType></xsd:redefine></xsd:schema>";
		Namespace ns = namespace();
		// base.xsd is resolved against main.xsd's location, so both sources share the file:/x/
		// directory.
		Values r = XSDCompiler.compileXSD(ns, null, NSName.create("xsdtest.redefine"), new XSDSource[] { new XSDSource("file:/x/main.xsd", main),
				new XSDSource("file:/x/base.xsd", base) }, false, false, true, Locale.ENGLISH, null, false, null, false, false);
		assertTrue(r.getBoolean("isSuccessful"));
		SimpleType code = (SimpleType) ((NSSchema) ns.getNode(NSName.create("xsdtest.redefine:urn_re"))).getElement("code").getType();
		// "ABC" passes both facets; "ABCD" breaks maxLength 3 and "ab" breaks the pattern.
		assertTrue(code.validate("ABC", new ValidationWorkspace()));
		assertFalse(code.validate("ABCD", new ValidationWorkspace()));
		assertFalse(code.validate("ab", new ValidationWorkspace()));
		// Deriving the redefined Code from xsd:string instead of from itself is not a valid
		// redefinition, which the compiler reports as XSDC-017. A fresh namespace keeps the first
		// compile's nodes out of the way.
		r = XSDCompiler.compileXSD(namespace(), null, null, new XSDSource[] { new XSDSource("file:/x/main.xsd", main.replace("base='s:Code'", "base='xsd:string'")),
				new XSDSource("file:/x/base.xsd", base) }, true, false, true, Locale.ENGLISH, null, false, null, false, false);
		assertEquals("XSDC-017", firstError(r));
	}

	@Test
	public void undefinedTypeReferenceFails() throws Exception {
		// Pointing the item element at an undeclared type makes compilation fail with XSDC-003.
		Values r = compile(namespace(), "xsdtest.undefined", xsd("urn:undefined").replace("type='s:Item'", "type='s:Missing'"), false);
		assertFalse(r.getBoolean("isSuccessful"));
		assertEquals("XSDC-003", firstError(r));
	}

	@Test
	public void xercesRejectsWhatTheCompilerPasses() throws Exception {
		// "always" is not a legal value for use. The compile without the xerces check still
		// succeeds, while with the check the error message names the bad value.
		String text = xsd("urn:xerces").replace("use='required'", "use='always'");
		assertTrue(compile(namespace(), "xsdtest.lenient", text, false).getBoolean("isSuccessful"));
		Values r = compile(namespace(), "xsdtest.xerces", text, true);
		assertFalse(r.getBoolean("isSuccessful"));
		assertTrue(r.getValuesArray("errors")[0].getString("errorMessage").contains("always"));
	}

	@Test
	public void duplicateDefinitionFails() throws Exception {
		String text = xsd("urn:dup");
		// A simple type named Item clashes with the complex type Item, since XML Schema type
		// definitions share one symbol space, giving XSDC-002.
		Values r = compile(namespace(), "xsdtest.dup", text.replace("<xsd:element name='order'>", "<xsd:simpleType name='Item'><xsd:restriction base='xsd:string'/></xsd:simpleType><xsd:element name='order'>"), false);
		assertEquals("XSDC-002", firstError(r));
	}
}
