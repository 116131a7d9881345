/*
 * Tests a debugger breakpoint session: inserting, hitting, popping and removing breakpoints, and
 * the errors raised for unknown ones.
 */
package com.wm.app.b2b.server.debugger;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.Arrays;

import org.junit.Test;

public class BreakPointSessionImplTest {
	/**
	 * Two breakpoints on the same service at "0" and "1", differing in their flag.
	 */
	final BreakPoint a = new BreakPoint("svc", "0", false), m = new BreakPoint("svc", "1", true);

	@Test
	public void setHitAndClear() throws Exception {
		BreakPointSessionImpl s = new BreakPointSessionImpl("id", null);
		s.insertEnabledBreakPoints(Arrays.asList(a, m), true);
		IData pipe = IDataFactory.create();
		s.push(m);
		s.setPipeline(m, pipe);
		assertTrue(s.isInMap());
		// A new but equal BreakPoint finds the pipeline, so lookup goes by value.
		assertSame(pipe, s.getPipeline(new BreakPoint("svc", "1", true)));
		s.removeAllBreakPoints();
		assertFalse(s.hasBreakPoint(a));
		// The pushed breakpoint m keeps status 3 and can still be popped after
		// removeAllBreakPoints.
		assertEquals(3, s.getStatus(m));
		assertSame(m, s.pop());
		s.removeBreakPoint(m);
		assertFalse(s.hasBreakPoint(m));
		assertNull(s.pop());
	}

	@Test
	public void unknownBreakPointsAndReinsert() throws Exception {
		BreakPointSessionImpl s = new BreakPointSessionImpl("id", null);
		try {
			s.getStatus(a);
			fail();
		} catch (BreakPointNotFoundException e) {
		}
		try {
			s.getPipeline(null);
			fail();
		} catch (BreakPointNotFoundException e) {
		}
		s.insertBreakPoint(a);
		s.insertBreakPoint(a, 1);
		assertEquals(1, s.getStatus(a));
		// m was never inserted in this session, yet removeBreakPoint still returns it.
		assertSame(m, s.removeBreakPoint(m));
		s.close();
		assertFalse(s.hasBreakPoint(a));
	}
}
