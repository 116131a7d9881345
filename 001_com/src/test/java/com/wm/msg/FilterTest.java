/*
 * Checks Filter expressions against messages whose data is an IData, a serialized IData in a byte
 * array, or null, including the hint syntax and replacing the source.
 */
package com.wm.msg;

import static org.junit.Assert.*;

import com.wm.data.IDataFactory;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class FilterTest {

	static IMessage msg(final Object data) {
		return new IMessage() {
			public Object getData() {
				return data;
			}
		};
	}

	static final IMessage ORDER = msg(IDataFactory.create(new Object[][] { { "status", "open" }, { "qty", "12" },
			{ "ship", IDataFactory.create(new Object[][] { { "to", "Oslo" } }) } }));

	@Test
	public void selectsMatchingMessages() {
		// status is "open" and qty "12" compares above 9, so the or-branch holds without looking
		// at the missing rush field.
		assertTrue(new Filter("%status% == \"open\" and (%qty% > 9 or not %rush%)").selects(ORDER));
		// ship/to reaches into the nested document and /^Os/ matches "Oslo"; the absent note field
		// equals $null.
		assertTrue(new Filter("%ship/to% = /^Os/ && %note% == $null").selects(ORDER));
		// Both sides are false: status is open, and 12 is not below 12.
		assertFalse(new Filter("%status% != 'open' || %qty% < 12").selects(ORDER));
	}

	@Test
	public void hintsEmptyMalformedAndEncoded() throws Exception {
		// A filter holding only a hint selects every message and answers the hint.
		Filter hintOnly = new Filter("{hint:LocalOnly=true}");
		assertTrue(hintOnly.selects(ORDER));
		assertTrue(hintOnly.processHint(Hint.LocalOnly_TRUE));
		assertFalse(hintOnly.isDLQ());
		// A source that does not parse makes selects return false instead of throwing, also for
		// null data.
		assertFalse(new Filter("%status% == \"open").selects(ORDER));
		assertFalse(new Filter("%status% ==").selects(msg(null)));
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Data given as the bytes of a serialized IData is read back before matching; bytes that
		// are not a serialized object select nothing.
		new ObjectOutputStream(b).writeObject(((IMessage) ORDER).getData());
		assertTrue(new Filter("%qty% >= 12").selects(msg(b.toByteArray())));
		assertFalse(new Filter("%qty% >= 12").selects(msg(new byte[] { 1 })));
	}

	@Test
	public void newSourceAndHintsAreUsed() {
		Filter f = new Filter("%status% == \"open\"");
		assertTrue(f.selects(ORDER));
		// The new source takes over from the next selects call.
		f.setSource("%status% == \"closed\"");
		assertFalse(f.selects(ORDER));
		assertTrue(new Filter("%qty% > 9 {hint:IncludeDeliver=true}").processHint(Hint.IncludeDeliver_TRUE));
	}
}
