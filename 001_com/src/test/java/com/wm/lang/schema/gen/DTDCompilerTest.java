/*
 * Compiles DTDs into schemas from text, a file path and a URL, and checks how declarations map
 * onto schema parts: content models, empty and mixed content, attributes and their defaults, and
 * the warnings and errors for undefined or undeclared names. Temporary DTD files are written first
 * and deleted when the JVM exits.
 */
package com.wm.lang.schema.gen;

import static org.junit.Assert.*;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.ComplexModel;
import com.wm.lang.schema.Empty;
import com.wm.lang.schema.Mixed;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.WmAttribute;
import com.wm.lang.schema.WmComplexType;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Values;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class DTDCompilerTest {

	static Values compile(String dtd) throws Exception {
		// Compiles the given DTD text under the name t:doc and returns the result holding
		// isSuccessful, schemaArray, warnings and errors.
		return DTDCompiler.compile(null, null, NSName.create("t:doc"), null, dtd, true, true);
	}

	static WmComplexType type(NSSchema s, String element) {
		return (WmComplexType) s.getElement(element).getType();
	}

	@Test
	public void compilesDtdFileIntoTransientSchema() throws Exception {
		File f = File.createTempFile("order", ".dtd");
		f.deleteOnExit();
		// The #FIXED xmlns:p declaration on order binds prefix p, so the target namespace is
		// urn:shop and the elements are found by local name.
		Files.write(f.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>\n<!ELEMENT p:order (p:item+)>\n"
				+ "<!ATTLIST p:order xmlns:p CDATA #FIXED 'urn:shop' id CDATA #REQUIRED>\n<!ELEMENT p:item (#PCDATA)>").getBytes("UTF-8"));
		NSSchema[] schemas = DTDCompiler.compileIntoTransientSchemas(null, f.getPath());
		assertEquals(1, schemas.length);
		assertEquals("urn:shop", schemas[0].getTargetNamespace());
		assertTrue(schemas[0].containsElement("order") && schemas[0].containsElement("item"));
		WmAttribute id = (WmAttribute) type(schemas[0], "order").attributes().nextElement();
		assertEquals("id", id.getName());
		assertTrue(id.isRequired());
	}

	@Test
	public void contentModelsAndAttributes() throws Exception {
		// a holds an optional b followed by any number of c or d; b is EMPTY, c mixes text with b,
		// and d is ANY.
		Values r = compile("<!ELEMENT a (b?, (c|d)*)>\n<!ATTLIST a v (x|y) #FIXED 'x'>\n<!ELEMENT b EMPTY>\n<!ELEMENT c (#PCDATA|b)*>\n<!ELEMENT d ANY>");
		NSSchema s = ((NSSchema[]) r.get("schemaArray"))[0];
		ComplexModel seq = (ComplexModel) type(s, "a").getContentModel();
		assertEquals(Model.SEQUENCE, seq.getType());
		Model first = (Model) seq.children().nextElement();
		assertEquals("b", first.getSymbol().getNCName());
		assertEquals(0, first.getMinOccurs());
		assertEquals("c", type(s, "a").getElement(com.wm.util.QName.create(null, "c")).getName());
		assertTrue(type(s, "b").getContentModel() instanceof Empty);
		assertTrue(type(s, "c").getContentModel() instanceof Mixed);
		WmAttribute v = (WmAttribute) type(s, "a").attributes().nextElement();
		// A #FIXED attribute is reported as required, keeps x as its fixed value, and its
		// enumerated type carries one constraint.
		assertTrue(v.isRequired());
		assertEquals("x", v.getFixedValue());
		assertEquals(1, ((com.wm.lang.schema.SimpleType) v.getType()).getConstraints().length);
	}

	@Test
	public void undefinedElementReferenceIsWarned() throws Exception {
		Values r = compile("<!ELEMENT a (b|missing)>\n<!ELEMENT b EMPTY>");
		// A reference to an undeclared element only warns, naming it, and the compile still
		// succeeds.
		assertTrue(r.getBoolean("isSuccessful"));
		Values[] warnings = r.getValuesArray("warnings");
		assertEquals(1, warnings.length);
		assertEquals("DTDC-004", warnings[0].getString("errorCode"));
		assertEquals("missing", warnings[0].getString("name"));
	}

	@Test
	public void undeclaredPrefixFailsTheCompile() throws Exception {
		// Prefix q has no xmlns declaration, so the compile fails with DTDC-002.
		Values r = compile("<!ELEMENT q:a EMPTY>");
		assertFalse(r.getBoolean("isSuccessful"));
		assertEquals("DTDC-002", r.getValuesArray("errors")[0].getString("errorCode"));
	}

	@Test(expected = WMDocumentException.class)
	public void badContentModelIsRejected() throws Exception {
		// A comma followed by | is no valid content model, so compiling throws.
		compile("<!ELEMENT a (b,|c)>");
	}

	@Test
	public void compilesDtdAtUrl() throws Exception {
		File f = File.createTempFile("memo", ".dtd");
		f.deleteOnExit();
		Files.write(f.toPath(), "<!ELEMENT memo (#PCDATA)>".getBytes("UTF-8"));
		Values r = DTDCompiler.compileUsingURL(com.wm.lang.schema.xsd.XSDCompilerTest.namespace(), null, NSName.create("dtdurl:memo"), null, f.toURI().toString());
		assertTrue(r.getBoolean("isSuccessful"));
	}
}
