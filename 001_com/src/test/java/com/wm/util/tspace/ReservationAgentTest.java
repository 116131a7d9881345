/*
 * Tests the storage accounting of a process-wide ReservationAgent limited to 1000 units, stored in
 * a fresh temp directory. agent() registers the agent only once, so both tests share it, and each
 * must release what it reserves or the other's space checks fail.
 */
package com.wm.util.tspace;

import static org.junit.Assert.*;

import com.wm.util.Streams;

import java.io.File;
import java.io.OutputStream;

import org.junit.Test;

public class ReservationAgentTest {

	static ReservationAgent agent() throws Exception {
		if (ReservationAgent.current() == null) {
			// Creating and then deleting a temp file yields a unique, unused path for the storage
			// directory.
			File dir = File.createTempFile("tspace", "");
			dir.delete();
			System.setProperty(ReservationAgent.STORAGE_LOCATION_PROP, dir.getPath());
			System.setProperty(ReservationAgent.STORAGE_MAX_PROP, "1000");
			ReservationAgent.register(new ReservationAgent());
		}
		return ReservationAgent.current();
	}

	@Test
	public void reserveWriteReadRelease() throws Exception {
		ReservationAgent a = agent();
		Reservation r = a.createReservation(600);
		OutputStream os = r.getOutputStream();
		os.write("temp".getBytes("UTF-8"));
		os.close();
		assertEquals("temp", new String(Streams.readFully(r.getInputStream()), "UTF-8"));
		try {
			// With 600 already reserved, 401 more would make 1001, one over the 1000 limit.
			a.createReservation(401);
			fail();
		} catch (InsufficientSpaceException e) {
		}
		assertTrue(a.removeReference(r.toString()));
		assertNull(r.getLocation());
		assertEquals(0, a.getStorageInUse());
	}

	@Test
	public void resizeBeyondMaxDropsReservation() throws Exception {
		ReservationAgent a = agent();
		Reservation r = a.createReservation(100);
		a.addReference(r.toString());
		// With a second reference added, the first removal returns false and keeps the
		// reservation.
		assertFalse(a.removeReference(r.toString()));
		a.resizeReservation(r, 1000);
		assertEquals(1000, a.getStorageInUse());
		try {
			// Growing past the limit fails and drops the reservation entirely, so storage in use
			// falls back to 0.
			a.resizeReservation(r, 1001);
			fail();
		} catch (InsufficientSpaceException e) {
		}
		assertNull(a.getReservation(r.toString()));
		assertEquals(0, a.getStorageInUse());
	}
}
