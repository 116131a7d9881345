/*
 * Checks path strings for fields of a record: each level is written as /name;type;dimension with
 * an optional (n) position among same-named siblings, and parsing or finding by that path must
 * lead back to the same field.
 */
package com.wm.lang.ns;

import static org.junit.Assert.*;

import org.junit.Test;

public class WmPathInfoTest {

	@Test
	public void pathOfNestedFieldFindsItAgain() {
		NSRecord order = new NSRecord(null, "order", 0);
		NSRecord items = (NSRecord) order.addField("items", NSField.FIELD_RECORD, NSField.DIM_ARRAY);
		NSField sku = items.addField("sku", NSField.FIELD_STRING, 0);
		assertEquals("/items;2;1/sku;1;0", sku.getPath());
		assertSame(sku, order.findFromPath(sku.getPath()));
		assertSame(sku, order.findFromPathName("items/sku"));
	}

	@Test
	public void quotedNamePositionAndVariableIndex() {
		// Quotes let a name contain a slash, (1) is the position, the bracketed index is kept as
		// text, and the last part is the namespaced name.
		WmPathItem[] p = WmPathInfo.parsePath("/\"a/b\"(1)[%i%];1.6;0;x:y");
		assertEquals("a/b", p[0].getName());
		assertEquals(1, p[0].getPosition());
		assertEquals(1, p[0].getType());
		assertEquals("x:y", p[0].getNSName());
		assertTrue(p[0].toString().contains("index=%i%"));
		assertEquals("\"a;b\"", WmPathInfo.encodePathName("a;b"));
	}

	@Test
	public void badPartsGiveUnknownValues() {
		assertNull(WmPathInfo.parsePath(""));
		// Non-numeric type and dimension parts parse to -1 instead of failing.
		WmPathItem p = WmPathInfo.parsePath("/x[z];t;d")[0];
		assertEquals(-1, p.getType());
		assertEquals(-1, p.getDimension());
	}

	@Test
	public void positionPicksAmongSameNames() {
		NSRecord r = new NSRecord(null, "r", 0);
		r.addField("a", NSField.FIELD_STRING, 0);
		NSField second = r.addField("a", NSField.FIELD_STRING, 0);
		// The second field named a gets position (1); asking for (2) finds nothing because only
		// two exist.
		assertEquals("/a(1);1;0", second.getPath());
		assertSame(second, r.findFromPath(second.getPath()));
		assertNull(r.findFromPath("/a(2);1;0"));
	}
}
