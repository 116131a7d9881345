/*
 * Parses a document with an internal DTD subset and checks the DOCTYPE view: name, public and
 * system identifiers, both entity declarations, the notation, and that the internal entity is
 * expanded in the body.
 */
package com.wm.dom;

import static org.junit.Assert.*;

import com.wm.lang.xml.Document;

import org.junit.Test;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Entity;
import org.w3c.dom.Notation;

public class DocumentTypeImplTest {

	@Test
	public void readsDoctypeEntitiesAndNotations() throws Exception {
		Document doc = new Document("<!DOCTYPE memo PUBLIC '-//T//memo' 'memo.dtd' [<!NOTATION png SYSTEM 'png-viewer'>"
				+ "<!ENTITY me 'Ada'><!ENTITY pic SYSTEM 'pic.png' NDATA png>]><memo>&me;</memo>", null, null, true, false);
		DocumentType dt = doc.getDoctype();
		assertTrue(dt instanceof DocumentTypeImpl);
		assertEquals("memo", dt.getName());
		assertEquals("-//T//memo", dt.getPublicId());
		assertEquals("memo.dtd", dt.getSystemId());
		assertEquals(2, dt.getEntities().getLength());
		assertEquals("Ada", dt.getEntities().getNamedItem("me").getTextContent());
		// The unparsed entity pic names notation png through NDATA, whose system identifier is
		// then read from the notations map.
		assertEquals("png", ((Entity) dt.getEntities().getNamedItem("pic")).getNotationName());
		assertEquals("png-viewer", ((Notation) dt.getNotations().getNamedItem("png")).getSystemId());
		assertEquals("Ada", doc.getDocumentElement().getTextContent());
	}
}
