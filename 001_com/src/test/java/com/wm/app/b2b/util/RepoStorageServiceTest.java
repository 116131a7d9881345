/*
 * Tests a path-named key store for commits, rollback, add and update rules, and parent and child
 * sessions. The repository client is created once before any test runs.
 */
package com.wm.app.b2b.util;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class RepoStorageServiceTest {

	@BeforeClass
	public static void repository() throws Exception {
		// Constructed only; the reference is not kept.
		new RepositoryManagerClientImpl();
	}

	@Test
	public void storeAndReadBack() throws Exception {
		RepoStorageService s = new RepoStorageService("test/store");
		s.put("k", "v1");
		s.commit();
		s.close();
		// A new service on the same path reads the committed value, so data outlives the closed
		// session.
		s = new RepoStorageService("test/store");
		assertEquals("v1", s.get("k"));
		assertEquals(Collections.singletonList("k"), Collections.list(s.keys()));
		s.close();
	}

	@Test
	public void missingEntriesAndRollback() throws Exception {
		RepoStorageService s = new RepoStorageService("test/rules");
		assertFalse(s.update("k", "x"));
		assertFalse(s.delete("k"));
		assertTrue(s.add("k", "a"));
		// add fails for a key already present, while put below overwrites it.
		assertFalse(s.add("k", "b"));
		s.put("k", "c");
		assertEquals("c", s.get("k"));
		// The uncommitted add and put are both discarded.
		s.rollback();
		assertFalse(s.containsKey("k"));
		s.close();
	}

	@Test
	public void closingChildKeepsParentSession() throws Exception {
		RepoStorageService parent = new RepoStorageService("test/parent");
		// The child is closed right away; the parent must still put, commit and read afterwards.
		new RepoStorageService(parent, "test/child").close();
		parent.put("k", "v");
		parent.commit();
		assertEquals("v", parent.get("k"));
		parent.close();
	}
}
