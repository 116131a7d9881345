/*
 * Checks that GetDocAsTable turns a parsed XML document into String rows and namespace
 * declarations.
 */
package com.wm.app.b2b.util;

import static org.junit.Assert.*;

import com.wm.lang.xml.Document;
import com.wm.util.Values;

import org.junit.Test;

public class GetDocAsTableTest {

	@Test
	public void tableListsNodesAttributesAndDepths() throws Exception {
		Document doc = new Document("<a xmlns:x='urn:x'>\n<x:b k='1'>hi</x:b><!--c--></a>", null, null, true, true);
		Values v = new GetDocAsTable(doc).getValues();
		String[][] rows = (String[][]) v.get("nodes");
		// Rows 1 to 4 are a, x:b, its attribute k and the comment, in document order; row 0 is not
		// checked.
		assertEquals(5, rows.length);
		assertArrayEquals(new String[] { "a", GetDocAsTable.ELEMENTNODE, "1", "\n", "1", null }, rows[1]);
		assertArrayEquals(new String[] { "x:b", GetDocAsTable.ELEMENTNODE, "2", "hi", "2", "x" }, rows[2]);
		assertArrayEquals(new String[] { "k", GetDocAsTable.ATTRIBUTENODE, "3", "1", "2", null }, rows[3]);
		assertEquals(GetDocAsTable.COMMENTNODE, rows[4][1]);
		// The x prefix's declaration yields its URI in the second column.
		assertEquals("urn:x", ((String[][]) v.get("nsDecls"))[0][1]);
	}
}
