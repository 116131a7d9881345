/*
 * Tests namespace browsing and dependency tracking through NSQuery over live server connections. A
 * helper creates and registers record nodes. The first test builds two records, one referencing
 * the other, then browses folders and reads the nodes back. The second test feeds records to an
 * anonymous DependencyManager and checks its referencedBy and unresolved reports.
 */
package com.wm.app.b2b.client.ns;

import static org.junit.Assert.*;

import com.wm.app.b2b.client.Context;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.lang.ns.DependencyManager;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSReference;
import com.wm.lang.ns.NSType;
import com.wm.data.IData;
import com.wm.util.List;
import com.wm.util.Values;

import java.util.Arrays;

import org.junit.Test;

public class NSQueryTest {

	/**
	 * Makes a record in package "Default" with one string field "id" and registers it through
	 * makeNode; the record is returned so callers can add fields.
	 */
	static NSRecord record(NSQuery q, String name) {
		NSRecord r = new NSRecord(q, null, 0);
		r.setNSName(NSName.create(name));
		r.setPackage(q.getPackage("Default"));
		r.addField("id", NSField.FIELD_STRING, 0);
		q.makeNode(r);
		return r;
	}

	@Test
	public void browseFoldersAndReadNodes() throws Exception {
		Context ctx = new Context();
		// The test talks to a server at this address.
		ctx.connect("localhost:7002", null, null);
		NSQuery q = new NSQuery(ctx);
		record(q, "a.b:one");
		NSRecord two = record(q, "a:two");
		two.addField(new NSRecordRef(q, "ref", NSName.create("a.b:one"), 0));
		// The reference field is added after makeNode, so putNode stores the changed node.
		q.putNode(two);
		// The assertions below follow clearCache, so they check what the query reports once its
		// cache is emptied.
		q.clearCache();
		// The root lists only folder "a", because both records live under it.
		assertEquals("[a]", Arrays.toString(q.getNodeStubs(q.getRootNode(), null, null)));
		NSNode[] inA = q.getNodes((NSInterface) q.getNode(NSName.create("a")), null, null);
		assertEquals("a.b", inA[0].getNSName().toString());
		NSRecord read = (NSRecord) q.getNode(NSName.create("a:two"));
		assertEquals("Default", read.getPackage().getName());
		// Field 1 is the added reference, since field 0 is "id"; its own field 0 is the target's
		// "id", showing the reference resolves to a.b:one.
		assertEquals("id", ((NSRecordRef) read.getField(1)).getField(0).getName());
		assertTrue(q.nodeExists(NSName.create("a:two")));
		assertFalse(q.nodeExists(NSName.create("a:three")));
		// An unknown name yields null rather than an exception.
		assertNull(q.getNode(NSName.create("x:none")));
	}

	@Test
	public void dependentsOfAReferencedRecord() throws Exception {
		// Declared final so that the anonymous DependencyManager can look nodes up through it.
		final NSQuery q = new NSQuery(WmConnection.open("localhost:7003"));
		NSRecord target = record(q, "d:target");
		NSRecord user = record(q, "d:user");
		user.addField(new NSRecordRef(q, "t", target.getNSName(), 0));
		// Reports one NSReference per NSRecordRef field, made from the target name and the field
		// path. A node's reference is its NSName, and every type is NSRecord.TYPE; the remaining
		// hooks return fixed values.
		DependencyManager dm = new DependencyManager() {
			protected NSReference[] getReferenceInfo(Object o) {
				java.util.List<NSReference> refs = new java.util.ArrayList<NSReference>();
				for (NSField f : ((NSRecord) o).getActualFields())
					if (f instanceof NSRecordRef) refs.add(new NSReference(((NSRecordRef) f).getTargetName(), f.getPath()));
				return refs.toArray(new NSReference[0]);
			}
			protected Object getNode(Object ref) { return q.getNode((NSName) ref); }
			protected Object getReference(Object node) { return ((NSNode) node).getNSName(); }
			protected String getName(Object ref) { return String.valueOf(ref); }
			protected NSType getType(Object ref) { return NSRecord.TYPE; }
			protected boolean isPublishable(String n, NSType t) { return false; }
			protected boolean isXmlRecord(String n, NSType t) { return false; }
			protected boolean isNotification(String n, NSType t) { return false; }
			public Object[] getPathNodes(Object o, String p) { return null; }
			protected String[] getInvalidPaths(String n, String[] p, Object r) { return null; }
			protected void changeReference(Object n, NSReference[] r, Object o, Object nw) { }
			protected void changeReference(Object n, NSReference[] r, Object o, Object nw, boolean x) { }
			protected boolean isFlowServiceDisabled(NSReference r, List s) { return false; }
		};
		dm.register(target);
		dm.register(user);
		IData[] by = (IData[]) Values.use(dm.getDependent(target, null)).get("referencedBy");
		assertEquals("d:user", Values.use(by[0]).getString("name"));
		// The user record is not referenced by anything, so no dependents report comes back.
		assertNull(dm.getDependent(user, null));
		dm.unregister(target);
		// Once the target is unregistered, the user's reference to it is reported as "unresolved".
		assertEquals("unresolved", Values.use(((IData[]) Values.use(dm.getUnResolved(user, null)).get("reference"))[0]).getString("status"));
	}
}
