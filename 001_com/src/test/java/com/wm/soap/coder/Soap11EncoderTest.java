/*
 * Checks the exact text a Soap11Encoder writes for nested open, value, null and close calls. Each
 * writeOpenTag is matched by a writeCloseTag in nesting order. A namespace declared on the Context
 * before encoding is written with its given prefix. An undeclared namespace gets a generated nsN
 * prefix, declared on the element that uses it.
 */
package com.wm.soap.coder;

import static org.junit.Assert.*;

import com.wm.soap.encoding.BooleanCoder;
import com.wm.util.Name;
import com.wm.util.QName;

import java.io.StringWriter;

import org.junit.Test;

public class Soap11EncoderTest {

	static final String XSD = "http://www.w3.org/2001/XMLSchema";

	@Test
	public void encodesRecordWithBooleanAndArray() throws Exception {
		Context ctx = Context.create(0);
		// Registering the schema namespace with the prefix xsd is why the expected text says
		// xsd:boolean and xsd:string rather than a generated prefix.
		ctx.addNamespaceDeclaration(Name.create(XSD), Name.create("xsd"));
		StringWriter out = new StringWriter();
		Soap11Encoder enc = new Soap11Encoder(out, ctx);
		enc.writeOpenTag("p", null, QName.create("urn:d", "P"), Name.create("id1"), -1);
		enc.writeOpenTag("ok", null, QName.create(XSD, "boolean"), null, -1);
		enc.writeValue(new BooleanCoder().encode(Boolean.TRUE));
		enc.writeCloseTag();
		// An ArrayType with dimensions {1} yields SOAP-ENC:arrayType="xsd:string[1]" together with
		// xsi:type="SOAP-ENC:Array".
		enc.writeOpenTag("t", null, new ArrayType(QName.create(XSD, "string"), new int[] { 1 }), null, -1);
		// Position 0 is written as SOAP-ENC:position="[0]" and the element gets xsi:nil with no
		// content; the other opens pass -1 and carry no position attribute.
		enc.writeNullOpenTag("i", null, null, 0);
		enc.writeCloseTag();
		enc.writeCloseTag();
		enc.writeCloseTag();
		assertEquals("<p xsi:type=\"ns1:P\" xmlns:ns1=\"urn:d\" id=\"id1\"><ok xsi:type=\"xsd:boolean\">true</ok>"
				+ "<t xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"xsd:string[1]\"><i SOAP-ENC:position=\"[0]\" xsi:nil=\"true\"></i></t></p>",
				out.toString());
	}

	@Test
	public void madePrefixEndsWithItsTag() throws Exception {
		StringWriter out = new StringWriter();
		Soap11Encoder enc = new Soap11Encoder(out, Context.create(0));
		// Opening the same namespace on two sibling elements gives ns1 and then ns2, so a
		// generated prefix is declared on its own element and not reused after that element
		// closes.
		for (int i = 0; i < 2; i++) {
			enc.writeOpenTag("a", null, QName.create("urn:d", "T"), null, -1);
			enc.writeCloseTag();
		}
		assertEquals("<a xsi:type=\"ns1:T\" xmlns:ns1=\"urn:d\"></a><a xsi:type=\"ns2:T\" xmlns:ns2=\"urn:d\"></a>", out.toString());
		// decode trims its input, so " 1 " reads as true, and "no" reads as false.
		assertEquals(Boolean.TRUE, new BooleanCoder().decode(" 1 "));
		assertEquals(Boolean.FALSE, new BooleanCoder().decode("no"));
	}
}
