/*
 * Small checks of utility classes: Password encoding, UUID generation, mutexes and a post barrier,
 * command-line config, zip and file helpers, message resource bundles, the XML coder, NCName
 * encoding, host and port helpers, DOM comparison and journal logging. Beyond global config, the
 * tests share the JournalLogger output stream, which logWritesJournalLine swaps for a buffer and
 * then restores.
 */
package com.wm.util;

import static org.junit.Assert.*;

import com.wm.txn.ITransaction;
import com.wm.util.dom.DomComparator;
import com.wm.util.sync.TxnMutex;
import com.wm.util.sync.WmMutex;
import com.wm.util.synch.PostBarrier;
import com.wm.util.text.UUIDManager;
import com.zallador.is.log.Log;
import com.zallador.is.log.MessageList;
import com.zallador.net.IPAddressUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.zip.ZipInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;

public class LibraryJobsTest {

	@Test
	public void passwordRoundTrip() {
		Password p = new Password("pä ss");
		Password q = new Password("");
		// setPasswd takes the encoded form from getPasswd, so the clear text must come back
		// unchanged, including the non-ASCII letter and the space.
		q.setPasswd(p.getPasswd());
		assertEquals("pä ss", q.getClearPasswd());
		assertEquals(p.getPasswd(), q.getPasswd());
	}

	@Test
	public void passwordErrors() {
		Password p = new Password("x");
		// An empty encoded form is accepted and gives an empty password; "a" is not a valid
		// encoded form and is rejected.
		p.setPasswd("");
		assertEquals("", p.getClearPasswd());
		assertEquals("", p.getPasswd());
		try {
			p.setPasswd("a");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void uuidsAreDistinctHex() {
		String a = UUIDManager.current().generate(), b = UUIDManager.current().generate();
		assertTrue(a.matches("[0-9a-f]{32}"));
		assertNotEquals(a, b);
	}

	@Test
	public void mutexesAndBarrier() throws Exception {
		WmMutex m = new WmMutex();
		try {
			// Unlocking a mutex this thread never locked fails with BAC.0008.0030.
			m.unlock();
			fail();
		} catch (BasisRuntimeException e) {
			assertEquals("[BAC.0008.0030] The lock is not held by this thread", e.getMessage());
		}
		TxnMutex t = new TxnMutex();
		ITransaction a = new ITransaction() { }, b = new ITransaction() { };
		// An attempt on a free mutex with timeout 0 succeeds. b then gives up after a timeout of
		// 10 because a owns the mutex. After a's unlock, b gets it at once.
		assertTrue(t.attempt(a, 0));
		assertFalse(t.attempt(b, 10));
		t.unlock(a);
		assertTrue(t.attempt(b, 0));
		// The barrier expects two posts; barrierWait returns only after both threads have posted,
		// so the test would hang if a post were lost.
		final PostBarrier bar = new PostBarrier(2);
		for (int i = 0; i < 2; i++) {
			new Thread() { public void run() { bar.barrierPost(); } }.start();
		}
		bar.barrierWait();
	}

	/** a lock waiter woken while the mutex is held waits on; an unlock hands it over even when a timed attempt waits first */
	@Test
	public void txnMutexWaitersAndReentry() throws Exception {
		final TxnMutex t = new TxnMutex(), u = new TxnMutex();
		final ITransaction a = new ITransaction() { }, b = new ITransaction() { }, c = new ITransaction() { };
		t.lock(a);
		assertTrue(t.attempt(a, 0));
		// The lock and the re-entrant attempt count as two holds, so after this one unlock a still
		// owns t.
		t.unlock(a);
		Thread lock = waiting(new Thread() { public void run() { t.lock(b); } });
		// Waking the waiting thread while a holds t must not hand it the mutex; it has to keep
		// waiting.
		synchronized (t) { t.notifyAll(); }
		Thread.sleep(100);
		assertSame(a, t.getOwner());
		// The second unlock frees t, and the waiting lock of b takes it.
		t.unlock(a);
		lock.join(2000);
		assertSame(b, t.getOwner());

		u.lock(a);
		// c waits in a timed attempt before b waits in lock. The unlock still goes to b, and c
		// gets u only after b unlocks, within its timeout of 1000.
		Thread attempt = waiting(new Thread() { public void run() { u.attempt(c, 1000); } });
		lock = waiting(new Thread() { public void run() { u.lock(b); } });
		u.unlock(a);
		lock.join(2000);
		assertSame(b, u.getOwner());
		u.unlock(b);
		attempt.join(3000);
		assertSame(c, u.getOwner());
	}

	/**
	 * Starts the thread and polls every 5 ms until it blocks in a wait, so the caller knows it is
	 * queued before going on. A thread that never waits keeps this loop running.
	 */
	private static Thread waiting(Thread thread) throws InterruptedException {
		thread.start();
		while (thread.getState() != Thread.State.WAITING && thread.getState() != Thread.State.TIMED_WAITING) Thread.sleep(5);
		return thread;
	}

	@Test
	public void configFilesAndResources() throws Exception {
		// -secureport 5443 is consumed and stored as watt.server.securePort, and the remaining
		// arguments are returned.
		assertArrayEquals(new String[] { "x" }, Config.processCmdLine(new String[] { "-secureport", "5443", "x" }));
		assertEquals("5443", Config.getProperty("watt.server.securePort"));
		File dir = new File(System.getProperty("java.io.tmpdir"), "fu" + System.nanoTime());
		new File(dir, "d").mkdirs();
		Files.write(new File(dir, "d/f.txt"), new byte[] { 1, 2 });
		// Zips the directory tree into bytes, and at least one entry must come out.
		ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(new FileUtil().createZipByteArray(dir)));
		assertNotNull(z.getNextEntry());
		assertTrue(FileUtil.rmDir(dir));
		MsgResources r = new MsgResources();
		r.registerBundle(new B2BListResourceBundle() {
			protected Object[][] getContents() {
				// Facility "12" holds the row 3, 2, " text ". The maps are expected to keep the
				// text trimmed under facility 12 and message 3, and to pad the facility code to
				// four digits.
				return new Object[][] { { "12", new Object[][] { { 3, 2, " text " } } } };
			}
		});
		assertEquals("text", ((LogStringInfo) ((java.util.Map<?, ?>) r.getLogStringMap().get(12)).get(3)).gLogString);
		assertEquals("0012", ((FacilityInfo) r.getFacilityMap().get(12)).gCode);
	}

	@Test
	public void xmlCoderKeepsStringTable() throws Exception {
		File f = File.createTempFile("coder", ".xml");
		Values v = new Values();
		// A two-dimensional string table must come back from the file as String[][].
		v.put("rows", new String[][] { { "a", "b" }, { "c", "d" } });
		new com.wm.util.coder.XMLCoder(true).writeToFile(f, v);
		String[][] rows = (String[][]) new com.wm.util.coder.XMLCoder(true).readFromFile(f).get("rows");
		f.delete();
		assertEquals("d", rows[1][1]);
	}

	@Test
	public void ncNames() {
		// A space becomes _x0020_. An underscore that would start such an escape is itself
		// escaped, so decoding restores _x0041_ literally.
		assertEquals("a_x0020_b", NCName.encode("a b"));
		assertEquals("_x005F_x0041_", NCName.encode("_x0041_"));
		assertEquals("_x0041_", NCName.decode(NCName.encode("_x0041_")));
		assertEquals("a b", NCName.decode("a_x0020_b"));
		// validate accepts "-x.1" but refuses a colon and an empty name.
		assertTrue(NCName.validate("-x.1"));
		assertFalse(NCName.validate("a:b"));
		assertFalse(NCName.validate(""));
	}

	@Test
	public void extensionsAndDomCompare() throws Exception {
		// An IPv6 host is put in brackets before the port.
		assertEquals("[fe80::1]:80", IPAddressUtil.concatHostAndPortString("fe80::1", 80));
		// A host without a port is trimmed and paired with an empty port.
		assertArrayEquals(new String[] { "host", "" }, IPAddressUtil.splitHostAndPortString(" host "));
		javax.xml.parsers.DocumentBuilder b = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
		DomComparator dc = new DomComparator(b.parse(new ByteArrayInputStream("<a><b>1</b></a>".getBytes())),
				b.parse(new ByteArrayInputStream("<a><b>2</b></a>".getBytes())));
		assertFalse(dc.compare());
		// The two documents differ only in b's text, so ignoring text makes them compare equal.
		dc.setExcludeText(true);
		assertTrue(dc.compare());
	}

	@Test
	public void domCompareReportsRootAttribute() throws Exception {
		javax.xml.parsers.DocumentBuilder b = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
		DomComparator dc = new DomComparator(b.parse(new ByteArrayInputStream("<a x='1'/>".getBytes())).getDocumentElement(),
				b.parse(new ByteArrayInputStream("<a x='2'/>".getBytes())).getDocumentElement());
		assertFalse(dc.compare());
		// On a mismatch the comparator names the attribute and the path of the failing element in
		// each tree.
		assertEquals("x", dc.getFailingAttribute());
		assertEquals("a", dc.getFailurePath1String());
		assertEquals("a", dc.getFailurePath2String());
	}

	@Test
	public void logWritesJournalLine() {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream old = JournalLogger.out;
		// The journal stream is swapped for a buffer and restored in finally, so later tests write
		// to the real one.
		JournalLogger.out = new PrintStream(buf, true);
		try {
			Log.warn(new MessageList().addMessage("ISC.12.34", "t"), "arg");
			Log.debug(new MessageList().addMessage("ISC.12.35", "t"), "hidden");
		} finally {
			JournalLogger.out = old;
		}
		// The warn message ISC.12.34 is expected to appear as [ISS.0012.0034W] followed by its
		// argument, and the debug message is expected to be left out.
		assertTrue(buf.toString(), buf.toString().trim().endsWith("[ISS.0012.0034W] arg"));
		assertFalse(buf.toString().contains("hidden"));
	}
}
