/*
 * Exercises the key-value container and its cursor: map and array wrappers over the same data,
 * where inserts land relative to the cursor, how deletes and failed lookups move it, and how
 * duplicate keys and nested paths are read and written. Each test builds data, drives a cursor,
 * then checks the resulting key order through keys.
 */
package com.wm.data;

import static org.junit.Assert.*;

import com.talrero.data.IDataExt;
import com.zallador.util.IDataArray;
import com.zallador.util.IDataMap;

import org.junit.Test;

public class IDataCursorTest {

	/**
	 * Concatenates every key in cursor order, one per occurrence, so a, b, c gives "abc" and two k
	 * around an x gives "kxk".
	 */
	static String keys(IData d) {
		StringBuilder sb = new StringBuilder();
		IDataCursor c = d.getCursor();
		while (c.next()) {
			sb.append(c.getKey());
		}
		return sb.toString();
	}

	@Test
	public void mapJobStoresReadsAndRemoves() {
		IDataMap m = new IDataMap(new Object[][] { { "a", "1" }, { "b", "2" } });
		m.put("c", new IDataMap("x", "y"));
		assertEquals(Integer.valueOf(2), m.getAsInteger("b"));
		assertEquals("y", m.getNested("c", "x"));
		assertEquals("1", m.remove("a"));
		assertEquals("bc", keys(m.getIData()));
		IDataArray a = new IDataArray(new IData[] { m.getIData() });
		// The array holds the very instance it was given, not a copy, so assertSame passes.
		assertSame(m.getIData(), a.toIDataArray()[0]);
		assertEquals("y", a.get(0).getAsIDataMap("c").get("x"));
		m.clear();
		assertTrue(IDataExt.isEmpty(m.getIData()));
	}

	@Test
	public void insertsFromHomeGoToFrontOrEnd() {
		IData d = IDataFactory.create(new Object[][] { { "m", 1 } });
		IDataCursor c = d.getCursor();
		// From home, insertAfter puts the key at the front and insertBefore at the end, and the
		// cursor then sits on the new entry; so the order goes am, amz, then l before m gives almz
		// and n after l gives alnmz.
		c.insertAfter("a", 0);
		c.home();
		c.insertBefore("z", 2);
		assertEquals("amz", keys(d));
		assertEquals("z", c.getKey());
		c.first("m");
		c.insertBefore("l", 3);
		c.insertAfter("n", 4);
		assertEquals("alnmz", keys(d));
	}

	@Test
	public void deleteMovesToNextElement() {
		IData d = IDataFactory.create(new Object[][] { { "a", 1 }, { "b", 2 }, { "c", 3 } });
		IDataCursor c = d.getCursor();
		assertTrue(c.first("b"));
		// Deleting b moves the cursor onto c; deleting c leaves it past the end with a null key,
		// where delete returns false and previous steps back to a.
		assertTrue(c.delete());
		assertEquals("c", c.getKey());
		assertTrue(c.delete());
		assertNull(c.getKey());
		assertFalse(c.delete());
		assertTrue(c.previous());
		assertEquals("a", c.getKey());
	}

	@Test
	public void duplicateKeysAreWalkedInOrder() {
		IData d = IDataFactory.create();
		IDataExt.append(d, "k", "1");
		IDataExt.append(d, "x", "2");
		IDataExt.append(d, "k", "3");
		IDataCursor c = d.getCursor();
		assertTrue(c.next("k"));
		assertEquals("1", c.getValue());
		assertTrue(c.next("k"));
		assertEquals("3", c.getValue());
		assertFalse(c.next("k"));
		assertTrue(c.last("k"));
		assertTrue(c.previous("k"));
		assertEquals("1", c.getValue());
		assertFalse(c.hasMoreErrors());
		// set replaces the first k instead of appending, so get returns 9 and the keys stay kxk.
		IDataExt.set(d, "k", "9");
		assertEquals("9", IDataExt.get(d, "k"));
		assertEquals("kxk", keys(d));
	}

	@Test
	public void failedLookupLeavesCursorInPlace() {
		IData d = IDataFactory.create(new Object[][] { { "a", "1" }, { "n", "12" }, { "t", "TRUE" } });
		IDataCursor c = d.getCursor();
		c.first("a");
		assertFalse(c.first("missing"));
		assertEquals("a", c.getKey());
		assertNull(IDataUtil.get(c, "missing"));
		assertNull(IDataUtil.getString(c, "missing"));
		assertEquals(7, IDataUtil.getInt(c, "missing", 7));
		assertEquals(12, IDataUtil.getInt(c, "n", 7));
		assertTrue(IDataUtil.getBoolean(c, "t", false));
		assertFalse(IDataUtil.getBoolean(c, "missing", false));
	}

	@Test
	public void nestedSetThroughNullKey() {
		IData d = IDataFactory.create(new Object[][] { { "a", null } });
		// Because a already exists with a null value, the path builds the nested b under that
		// entry and adds no second a.
		IDataExt.set(d, new String[] { "a", "b" }, "1");
		assertEquals("1", IDataExt.get(d, new String[] { "a", "b" }));
		assertEquals("a", keys(d));
	}
}
