/*
 * Watches for a visible modal AWT dialog and exits the process with status 1 once such a dialog
 * has stayed open for more than delaySeconds consecutive seconds. A negative delay keeps the
 * watcher running without ever exiting. Other code can call activate to wait out the remaining
 * delay and then exit, and setDelaySeconds can change the delay while either one waits.
 */
package com.wm.distman.install;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

public class SilentDialogTerminator extends Thread {

	/**
	 * A delay of 0 makes activate exit at once; a delay of -1 makes activate return without
	 * exiting.
	 */
	public static final int
			BEHAVIOUR_EXIT_IMMEDIATELY = 0,
			BEHAVIOUR_DISPLAY_ERROR_NO_DELAY	= -1
	;
	private int delaySeconds;
	private int delayCount;
	
	public SilentDialogTerminator(int delaySeconds) {
		
		super("Silent Dialog Terminator");
		this.delaySeconds = delaySeconds;
	}
	public synchronized int getDelaySeconds() {
		return this.delaySeconds;
	}
	public synchronized void setDelaySeconds(int delaySeconds) {
		this.delaySeconds = delaySeconds;
	}
	public synchronized int getCountSeconds() {
		return this.delayCount;
	}
	public synchronized void setCountSeconds(int delayCount) {
		this.delayCount = delayCount;
	}
	public void run() {
		
		setCountSeconds(0);
		Dialog modalDialog = null;
		
		// With a delay of 3, the loop ends when the count reaches 4, which means a modal dialog
		// was seen on four checks in a row.
		while (getDelaySeconds() < 0 || getCountSeconds() <= getDelaySeconds()) {
			
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException x) {
				// ignore
			}
			modalDialog = foundModalDialog();
			if (modalDialog != null) {
				setCountSeconds(getCountSeconds() + 1);
			} else {
				
				// The count is reset so that only consecutive sightings count toward the delay.
				setCountSeconds(0);
			}
		}
		
		if (modalDialog != null) {
			DebugLog.println("SDT> dispose of dialog");
			modalDialog.dispose();
		}
		DebugLog.println("SDT> terminate installer because of dialog box");
		Cleanup.exit(1);
	}
	
	private Dialog foundModalDialog() {
		
		Frame topFrames[] = Frame.getFrames();
		if (topFrames == null)
			return null;
		
		for (int i = 0; i < topFrames.length; i++) {
			
			Window windows[] = topFrames[i].getOwnedWindows();
			if (windows == null)
				continue;
			for (int j = 0; j < windows.length; j++) {
				Dialog d = null;
				if (windows[j] instanceof JDialog)
					d = (Dialog) windows[j];
				// JDialog extends Dialog, so this test alone matches both kinds; the first match
				// among the frames' owned windows is returned.
				if (windows[j] instanceof Dialog)
					d = (Dialog) windows[j];
				if (d != null) {
					
					if (d.isVisible() && d.isModal()) {
						DebugLog.println("SDT> found modal dialog box");
						return d;
					}
				}
			}
		}
		return null;
	}
	public void activate() {
		
		// BEHAVIOUR_DISPLAY_ERROR_NO_DELAY: never exit from here
		int delay = this.getDelaySeconds();
		if (delay == -1)
			return;

		// The wait starts from the run loop's current count; with a delay of 5 and a count of 2,
		// it sleeps three times and then exits.
		int count = getCountSeconds();
		while (count < getDelaySeconds()) {
			
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException x) {
				// ignore
			}
			// a negative delay set meanwhile cancels the exit
			if (getDelaySeconds() < 0) {
				return;
			}
			count++;
		}
		Cleanup.exit(1);
	}
	
}
