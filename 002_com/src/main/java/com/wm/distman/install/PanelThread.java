/*
 * Drives the installer panels from a background thread. Each loop iteration may ask the event
 * thread to show the next panel, then blocks until another thread notifies this object. After
 * waking, it reads the current panel through the event thread and runs that panel's install or
 * uninstall step, chosen by panel type. Progress group panels are stepped one work unit at a time
 * while the progress bar advances. Panel data reaches this thread through objectOp, which runs on
 * the event thread and hands results back in the shared answer field, while the thread's own state
 * is read and written through synchronized accessors.
 */
package com.wm.distman.install;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

public class PanelThread extends Thread {
	/**
	 * run resets this to false on start and checks it only at the top of each loop, so
	 * setDone(true) ends the thread after the current panel cycle finishes.
	 */
	private boolean done = false;
	private InstallerPanelStore currentInstallerPanelStore = null;
	private DistMan distMan = null;
	/**
	 * Passed to nextInstallerPanel as 1 when true and 0 when false; set from each panel's execute
	 * result and forced to true when a panel throws.
	 */
	private boolean goForward = true;
	private boolean isInstaller = false;
	/**
	 * Added to the progress value once per executed work unit, e.g. a unit size of 2.5 from 10
	 * gives 12.5, 15.0, 17.5, shown as 12, 15, 17.
	 */
	private double unitSize = 0.0;
	private DMProgressBar progressBar = null;
	/**
	 * True only while run is blocked in wait() or about to enter it.
	 */
	private boolean waiting = false;
	protected int progressBarVal = 0;
	/**
	 * When false, the loop waits again without requesting a new panel, so something else must
	 * advance the panels and notify this thread.
	 */
	protected boolean launchNextPanel = true;
	/**
	 * Written by the event thread inside objectOp and read after invokeAndWait returns; it keeps
	 * its previous value if a lookup fails or the key is unknown.
	 */
	private Object answer;

	public void run() {
		DebugLog.println("PT> begin run routine");
		setWaiting(false);
		done = false;
		while (!done) {
			/*
			 * Ask the event thread to show the next panel, then wait until
			 * this thread is notified. The runnable is executed by the
			 * event thread once this routine waits.
			 */
			DebugLog.println("PT> Call nextInstallerPanel in event thread");
			synchronized (this) {
				if(launchNextPanel) {
					Runnable r = new Runnable() {
						public void run() {
							distMan.nextInstallerPanel((goForward ? 1 : 0));
						}
					};
					EventQueue.invokeLater(r);
				}
				// Cleared before waiting so that a later wakeup does not request a panel unless
				// the end of the loop sets it again.
				launchNextPanel = false;
				try {
					setWaiting(true);
					DebugLog.println("PT> wait");
					// An interrupt is swallowed, and the loop goes on to run the current panel as
					// if it had been notified.
					wait();
				} catch (InterruptedException e) {
				}
			}
			setWaiting(false);

			// Type 1 is a wizard panel, 2 and 3 are action panels, 4 is a progress group; any
			// other type runs nothing but still goes through the continuation check below.
			switch (intOp("currentPanelType")) {
			case 1:
				IInstallerWizardPanel wizardPanel = (IInstallerWizardPanel) (objectOp("currentPanel"));
				// Wait a second except when user is doing the installation
				if (!booleanOp("interactive")) {
					// The one-second pause happens only in non-interactive runs.
					DistManUtils.sleep(1000);
				}
				try {
					if (isInstallerLimited())
						goForward = wizardPanel.installExecute();
					else
						goForward = wizardPanel.uninstallExecute();
					// Make wizard panel changes show up.
					DistMan.installerAccess.getCurrentPanelStore().panel.repaint();
				} catch (Exception e) {
					// The dialog lists the exception class, the version ident and the panel's
					// canonical and class names, and the loop then moves on as the next line
					// shows.
					StringListDialog.showStringListDialog(
							null,
							new String[] { e.getClass().getName(),
									(String) objectOp("versionIdent"),
									(String) objectOp("currentCanonicalName"),
									(String) objectOp("currentClassName") }, e,
							false);
					goForward = true; // Continue with next dialog
				}
				break;

                        case 2:
                        case 3:
				IInstallerActionPanel actionPanel = (IInstallerActionPanel)(objectOp("currentPanel"));
				try {
					if (isInstallerLimited())
						goForward = actionPanel.installExecute();
					else
						goForward = actionPanel.uninstallExecute();
				} catch (Exception e) {
					StringListDialog.showStringListDialog(
							null,
							new String[] { e.getClass().getName(),
								(String)objectOp("versionIdent"),
								(String)objectOp("currentCanonicalName"),
								(String)objectOp("currentClassName") }, e, false);
					goForward = true;	// Continue with next dialog
				}
				break;

			case 4:
				// Returns false only if a progress step itself returned false.
				goForward = executeProgressGroup();
				break;
			}

			// Continue automatically to the next panel unless this is a
			// wizard panel of an interactive install that is not reverting
			boolean notWizardPanel =
                                intOp("currentPanelType") != 1;
			boolean silentInstall = !DistMan.installerAccess.isInteractiveInstall();
			boolean revertInstall = booleanOp("revert") && booleanOp("isInstallerPanel");
			// Example: an interactive install on a wizard panel that is not reverting makes all
			// three false, so launchNextPanel stays false and the next wait does not request a
			// panel.
			if (notWizardPanel || silentInstall || revertInstall) {
				DebugLog.println("PT> currentPanel is " + objectOp("currentPanel") +
						" continue automatically to next panel");
				launchNextPanel = true;
			}
		}
	}

	/**
	 * Reads the bar value once, then repeatedly asks the panel how many work units are left and
	 * runs one step while any remain. It stops when none remain, when a step returns false, or
	 * after 1000 iterations.
	 */
	protected boolean executeProgressGroup() {
		boolean goForward = true;
		IInstallerProgressGroupPanel groupPanel = (IInstallerProgressGroupPanel) objectOp("currentPanel");
		// Kept as a double so fractional unit sizes add up; it is cast to int only when written to
		// the bar.
		double progressBarVal = Integer.valueOf(getProgressBarVal()).doubleValue();
		int workUnitsLeft = 0;
		int workUnitLoops = 1000;
		do {
			try {
				if (isInstallerLimited()) {
					workUnitsLeft = groupPanel.getInstallWorkUnits();
					DebugLog.println("PT> install panel " +
							currentInstallerPanelStore.className +
							", work units left: " + Integer.valueOf(workUnitsLeft));
					if (workUnitsLeft > 0) {
						goForward = groupPanel.installExecute();
					}
				}
				else {
					workUnitsLeft = groupPanel.getUninstallWorkUnits();
					DebugLog.println("PT> uninstall panel " +
							currentInstallerPanelStore.className +
							", work units left: " + Integer.valueOf(workUnitsLeft));
					if(workUnitsLeft > 0) {
						goForward = groupPanel.uninstallExecute();
					}
				}
		         } catch (Exception e) {
				 StringListDialog.showStringListDialog(
						 null,
						 new String[] { e.getClass().getName(), (String)objectOp("versionIdent"),
							 (String)objectOp("currentCanonicalName"),
							 (String)objectOp("currentClassName") }, e, false);
				 goForward = true;	// Continue with next dialog
				 // Setting this to zero ends the loop without advancing the bar.
				 workUnitsLeft = 0;	// But there's no work left to be done in this panel
			 }
			if (workUnitsLeft > 0) {
				progressBarVal = progressBarVal + unitSize;
				DebugLog.println("PT> Set progress bar to: " + new Double(progressBarVal));
				setProgressBarVal((int) progressBarVal);
			}
			workUnitLoops--;
		} while (workUnitsLeft > 0 && goForward && workUnitLoops > 0);

		// The count reaches zero only when the loop used up all 1000 iterations.
		if (workUnitLoops == 0) {
			DebugLog.println(1, "WARNING: progress panel " + currentInstallerPanelStore.className
					+ " has exceeded 1000 loops, exiting out");
		}
		return goForward;
	}

	/**
	 * The value is read on the event thread; if that call is interrupted or fails, the last cached
	 * value is returned.
	 */
	public synchronized int getProgressBarVal() {
		Runnable r = new Runnable() {
			public void run() {
				progressBarVal = progressBar.getValue();
			}
		};
		try {
			EventQueue.invokeAndWait(r);
		} catch (InterruptedException ie) {
		} catch (InvocationTargetException ite) {
		}
		return progressBarVal;
	}

	public synchronized void setProgressBarVal(int newProgressBarVal) {
		// The field is stored before dispatch because the runnable reads the field, not the
		// argument.
		progressBarVal = newProgressBarVal;
		Runnable r = new Runnable() {
			public void run() {
				progressBar.setValue(progressBarVal);
			}
		};
		try {
			EventQueue.invokeAndWait(r);
		} catch (InterruptedException ie) {
		} catch (InvocationTargetException ite) {
		}
	}

	public synchronized void setDone(boolean done) {
		this.done = done;
	}

	public synchronized boolean getDone() {
		return done;
	}

	public synchronized void setCurrentInstallerPanelStore(
			InstallerPanelStore currentInstallerPanelStore) {
		this.currentInstallerPanelStore = currentInstallerPanelStore;
	}

	public synchronized InstallerPanelStore getCurrentInstallerPanelStore() {
		return currentInstallerPanelStore;
	}

	public synchronized void setDistMan(DistMan distMan) {
		this.distMan = distMan;
	}

	public synchronized DistMan getDistMan() {
		return distMan;
	}

	public synchronized void setInstaller(boolean isInstaller) {
		this.isInstaller = isInstaller;
	}

	public synchronized boolean getInstaller() {
		return isInstaller;
	}

	/**
	 * Returns the same field as getInstaller; run decides install or uninstall through
	 * isInstallerLimited, not this field.
	 */
	public synchronized boolean isInstaller() {
		return isInstaller;
	}

	public synchronized void setProgressGroupUnitSize(double unitSize) {
		this.unitSize = unitSize;
	}

	public synchronized double getProgressGroupUnitSize() {
		return unitSize;
	}

	public synchronized void setProgressBar(DMProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public synchronized DMProgressBar getProgressBar() {
		return progressBar;
	}

	synchronized void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}

	synchronized boolean getWaiting() {
		return waiting;
	}

	synchronized boolean isWaiting() {
		return waiting;
	}

	private Object objectOp(String what) {
		return objectOp(what, null);
	}

	/**
	 * Copies currentInstallerPanelStore into a final local so the event thread reads the store
	 * that was current when the call was made.
	 */
	private Object objectOp(String what, Object arg) {
		final String whatLocal = what;
		final InstallerPanelStore iPS = currentInstallerPanelStore;
		Runnable r = new Runnable() {
			public void run() {
				InstallerPanelManager iPM = DistMan.installerAccess.getInstallerPanelManager();

				if ("interactive".equals(whatLocal)) {
					answer = DistMan.installerAccess.isInteractiveInstall();
				} else if ("currentPanelType".equals(whatLocal)) {
					answer = iPS.type;
                                } else if ("currentPanel".equals(whatLocal)) {
					answer = iPS.installerPanel;
                                } else if ("currentCanonicalName".equals(whatLocal)) {
					answer = iPS.canonicalName;
                                } else if ("currentClassName".equals(whatLocal)) {
					answer = iPS.className;
				} else if ("silent".equals(whatLocal)) {
					answer = DistMan.installerAccess.isSilentInstall();
				} else if ("editScript".equals(whatLocal)) {
					answer = DistMan.installerAccess.isEditScriptInstall();
				} else if ("revert".equals(whatLocal)) {
					answer = DistMan.installerAccess.isRevertInstall();
				} else if  ("isInstallerPanel".equals(whatLocal)) {
					answer = iPM.isInstallerPanel(iPS);
				} else if  ("currentPanelLast".equals(whatLocal)) {
					answer = iPM.currentInstallerPanelIsLast();
				} else if  ("versionIdent".equals(whatLocal)) {
					answer = DistManUtils.versionIdent(DistMan.installerAccess);
				} else {
					DebugLog.println(1, "PT> PanelThread internalError unknown option " + whatLocal);
				}
			}
		};
		try {
			EventQueue.invokeAndWait(r);
		} catch (InterruptedException ie) {
			DebugLog.println(1, "PT> InterruptedException " + ie);
		} catch (InvocationTargetException ite) {
			DebugLog.println(1, "PT> java.lang.reflect.InvocationTargetException " + ite);
		}
		return answer;
	}

	private boolean booleanOp(String what) {
		return booleanOp(what, null);
	}

	private boolean booleanOp(String what, Object arg) {
		// The unboxing needs the key to produce a Boolean; a key that produced another type, or a
		// null answer, would throw here.
		Boolean boolVal = (Boolean) objectOp(what, arg);
		return boolVal.booleanValue();
	}

	private int intOp(String what) {
		return intOp(what, null);
	}

	private int intOp(String what, Object arg) {
		Integer intVal = (Integer) objectOp(what, arg);
		return intVal.intValue();
	}

	/**
	 * Takes the install or uninstall mode from the current panel store's installer access, so it
	 * needs a current store to be set.
	 */
	private boolean isInstallerLimited() {
		return currentInstallerPanelStore.installerAccess.isInstaller();
	}
}
