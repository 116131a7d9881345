/*
 * Exercises the XML-shaped tree cursor: building an element with a namespace, attributes, repeated
 * values and a comment, moving at the ends of a sibling list, the exception each misuse raises,
 * and escaping when the tree is written out as XML text.
 */
package com.wm.data;

import static org.junit.Assert.*;

import com.wm.data.util.XDataToXmlStringConverter;

import javax.xml.namespace.QName;

import org.junit.Test;

public class XDataCursorTest {

	@Test
	public void buildWalkAndWriteTree() {
		BasicXData doc = new BasicXData();
		XDataCursor c = doc.getXDataCursor();
		XData order = c.insertNewDataElementAfter(new QName("urn:shop", "order", "s"));
		c.setNsDeclaration("s", "urn:shop");
		c.setAttributeValue("id", "A-17");
		XDataCursor oc = order.getXDataCursor();
		// An array value becomes same-named sibling elements; index 1 of setAttributeValue targets
		// the second one and appendValue adds a third.
		oc.insertElementAfter("item", new String[] { "pen", "ink" });
		oc.setAttributeValue("qty", "2", 1);
		oc.appendValue("paper");
		oc.insertCommentAfter("*comment", "rush");
		oc.insertElementAfter("note", "gift");
		// delete drops the gift note just inserted, so only the card note placed before the first
		// item reaches the output.
		oc.delete();
		oc.firstElement("item");
		oc.insertElementBefore("note", "card");
		assertEquals("<s:order xmlns:s=\"urn:shop\" id=\"A-17\"><note>card</note><item>pen</item><item qty=\"2\">ink</item>"
				+ "<item>paper</item><!--rush --></s:order>", new XDataToXmlStringConverter().convert(doc));
		assertEquals("A-17", order.getParentElement().getAttributeValue("id"));
		assertSame(doc, order.getTopDocument());
		assertEquals("card", IDataUtil.getString(((IData) order).getCursor(), "note"));
	}

	@Test
	public void positionRules() {
		XDataCursor c = new BasicXData().getXDataCursor();
		assertFalse(c.next());
		c.insertTextAfter("*body", "b");
		c.home();
		// Unlike the key-value cursor, insertElementBefore from home puts the element first;
		// previous then fails and stays on it, while home followed by previous lands on the
		// trailing text.
		c.insertElementBefore("a", "1");
		assertEquals("a", c.getKeyAsString());
		assertFalse(c.previous());
		assertEquals("a", c.getKeyAsString());
		c.home();
		assertTrue(c.previous());
		assertEquals(XData.TEXT, c.role());
		c.first();
		c.delete();
		assertEquals("*body", c.getKey());
		c.delete();
		// Deleting the last remaining item returns the cursor to home.
		assertTrue(c.isHome());
		assertTrue(c.getDocument().isEmpty());
	}

	@Test
	public void errorPaths() {
		XDataCursor c = new BasicXData().getXDataCursor();
		try {
			c.getValue();
			fail();
		} catch (XDataException.UnpositionedCursor e) {
		}
		c.insertElementAfter("e", new String[] { "x", "y" });
		try {
			c.getAttributeValue("k");
			fail();
		} catch (XDataException.RepeatingValueRequiresIndex e) {
		}
		try {
			// Only indexes 0 and 1 exist for the two values.
			c.getValue(2);
			fail();
		} catch (XDataException.IndexOutOfRange e) {
		}
		try {
			c.setValue(Integer.valueOf(1));
			fail();
		} catch (XDataException.ValueIsNotStringOrXData e) {
		}
		try {
			c.insertItemAfter(XData.ATTRIBUTE, "k", "v");
			fail();
		} catch (XDataException.InvalidRole e) {
		}
		c.insertCommentAfter("*comment", "c");
		try {
			c.setAttributeValue("k", "v");
			fail();
		} catch (XDataException.CurrentItemIsNotElement e) {
		}
		try {
			new BasicXData().getCursor().insertAfter(null, "v");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("The key must not be null", e.getMessage());
		}
	}

	@Test
	public void writesEscapedTextAndAttributes() {
		BasicXData doc = new BasicXData();
		XDataCursor c = doc.getXDataCursor();
		c.insertElementAfter("note", "salt & pepper");
		// The ampersand is escaped in both text and attribute, and the quotes are escaped in the
		// attribute value.
		c.setAttributeValue("title", "\"A\" & B");
		assertEquals("<note title=\"&quot;A&quot; &amp; B\">salt &amp; pepper</note>", new XDataToXmlStringConverter().convert(doc));
	}
}
