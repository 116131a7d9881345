/*
 * Collects regexp-to-display-text pairs for one lock type and renders them as numbered property
 * lines.
 */
package com.wm.distman.install.props;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LockedFileProperty implements ILockedFileProperty {

	/**
	 * Row 0 serves EXE_TYPE and row 1 serves CMD_TYPE. Column 0 is the regexp key and column 1 the
	 * display key.
	 */
	private static final String[][] KEYS = {
		{"lockedFilesExeRegexp", "lockedFilesExeDisplay"},
		{"lockedFilesCmdRegexp", "lockedFilesCmdDisplay"}	
	};
	
	private int lockType;
	
	/**
	 * Insertion-ordered. Re-adding a regexp replaces its text but keeps its original position.
	 */
	private LinkedHashMap<String, String> lockList = new LinkedHashMap<>();
	
	public LockedFileProperty(int type) {
		this.lockType = type;
	}
	
	@Override
	public void addLockFile(String regexp, String displayTextID) {
		lockList.put(regexp, displayTextID);
	}
	
	@Override
	public void removeLockFile(String regexp) {
		lockList.remove(regexp);
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		// A mutable holder is needed because the lambda cannot reassign a local counter. Numbering
		// starts at 1.
		AtomicInteger counter = new AtomicInteger(1);
		// For CMD_TYPE with ("a.*", "m1"), this yields lockedFilesCmdRegexp1=a.* and
		// lockedFilesCmdDisplay1=m1, then a blank line. A lockType outside 0..1 fails here once
		// the list is non-empty.
		lockList.forEach( (k, v) -> {
			String line1 = new StringBuilder(KEYS[lockType][FILES])
					.append(counter).append('=').append(k).append('\n').toString();
			String line2 = new StringBuilder(KEYS[lockType][MESSAGE])
					.append(counter).append('=').append(v).append('\n').append('\n').toString();
			
			result.append(line1).append(line2);
			counter.incrementAndGet();
		});
		result.append('\n');
		return result.toString();
	}
	
}
