/*
 * Maps a numeric value inside a min/max range onto an integer progress scale (default 0 to 100)
 * and shows it either on a console progress bar or on Swing labels, a footer label and a progress
 * bar. Callers change the value through the synchronized setters. setVal converts it with
 * calculateProgress, and only when the integer progress moves does it log and call
 * setProgressText, which prints in console mode or hands the update to the event dispatch thread
 * through setProgressTextInternal. A single Swing Timer drives actionPerformed to animate spinner
 * icons on DMButtons found beside the progress or footer label, and it stops itself once a bound
 * label is hidden. ProgressTicker walks the bar forward for work with no measurable progress, and
 * ProgressCycler rewrites a label with four message variants while it stays visible.
 * installerAccess must be set before setVal is called, and initUI must be called before anything
 * appears in GUI mode.
 */
package com.wm.distman.install;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * The setVal, setMinVal, setMaxVal and other accessor methods are
 * synchronized to avoid problems writing to the min, max and current values.
 */
public class ProgressUpdater implements ActionListener {
  // expected size of the update manager download, in bytes
  public static final long EXPECTED_UPDATE_MANAGER_SIZE = 140 * 1024L * 1024L; // 140MB
  public static final long MAX_PROGRESS_VALUE = 100000L;
  public static final long PERCENTAGE_FOR_DOWNLOAD_INSTALL_UM = 30L;
  public static final long PERCENTAGE_FOR_INSTALL_FIXES = 70L;
  /**
   * Worked value: (30 * 100000) / 100 = 30000, the part of the full 100000 scale given to
   * downloading and installing the update manager. Multiplying before dividing keeps integer
   * division exact here.
   */
  public static final long MAX_VALUE_FOR_DOWNLOAD_INSTALL_UM = ((PERCENTAGE_FOR_DOWNLOAD_INSTALL_UM * MAX_PROGRESS_VALUE) / 100L);
  /**
   * Worked value: (70 * 100000) / 100 = 70000, so this share and the update manager share together
   * fill the full 100000 scale.
   */
  public static final long MAX_VALUE_FOR_INSTALL_FIXES = ((PERCENTAGE_FOR_INSTALL_FIXES * MAX_PROGRESS_VALUE) / 100L);
  public static final int STATIC_SECONDS_FOR_OTHER_OPERATIONS = 120; // fixed time allowance for other operations, in seconds
  public static final long AVERAGE_TRANSFER_RATE_IN_KB = 1024L;

  // matches the update manager's completion output; group 1 captures the first percentage
  public static final String UPDATE_MANAGER_COMPLETE_REGEX = ("Completed.*:.*?(\\d+)%.*\\d+%");
  /**
   * Compiled once and shared. Group 1 holds the digits of the first percentage after a colon, and
   * a second percentage must follow it; for "Completed x: 40% of 80%" group 1 is "40".
   */
  public static final Pattern UPDATE_MANAGER_COMPLETE_PATTERN = Pattern.compile(ProgressUpdater.UPDATE_MANAGER_COMPLETE_REGEX);

  public static final String TIME_TO_SLEEP = "timeToSleep";
  public static final String VALUE_TO_ADD = "valueToAdd";
  /**
   * Delay in milliseconds used by ProgressTicker and ProgressCycler when no delay is given.
   */
  public static final int DEFAULT_MSEC_DELAY = 500;
  /**
   * Sentinel passed to setProgressText to mean leave the progress bar alone and only change text.
   */
  public static final int NO_PROGRESS_PERCENTS = -1;
  /**
   * In console mode, a value at or above this is drawn before any text is printed instead of after
   * it.
   */
  public static final int MAX_PROGRESS_PERCENTS = 100;

  /**
   * Value at the last visible progress change; setVal measures the old progress from here rather
   * than from currentVal, so small steps add up until the integer progress moves.
   */
  private long lastVal;
  private volatile long currentVal;
  /**
   * Set on each visible change and cleared by getProgressChanged, which acts as a read-and-clear
   * flag for pollers.
   */
  private boolean progressChanged;
  /**
   * Input range; calculateProgress divides by maxVal - minVal, so the two must differ.
   */
  private long minVal, maxVal;
  /**
   * Output scale that the input range is mapped onto, 0 to 100 by default.
   */
  private int minProgress, maxProgress;
  private boolean displayFooterBytes;
  private String progressText, footerText;

  IInstallerAccess installerAccess;          // needed for console and GUI installer

  ConsoleProgressBar consoleProgressBar;

  private DMProgressBar progressBar;         // GUI-Installer only
  private DMLabel footerLabel;               // GUI-Installer only

  private DMLabel progressTextDMLabel;       // most pages - GUI-Installer only
  private JLabel progressTextJLabel;         // progress page only - GUI-Installer only

  /**
   * At most one ticker is kept; starting a new one ends the old one first.
   */
  private ProgressTicker pt;

  /**
   * One timer is shared by the progress and footer spinners, so both animate or stop together.
   */
  private Timer pcTimer;
  private boolean cycleProgress;
  private boolean cycleFooter;
  /**
   * Frame counter shared by both spinners, wrapping over 0 to NUM_FRAMES - 1.
   */
  private int spinFrameIndex;
  private DMButton progressButton;      // button for image icon spinner
  private DMButton footerButton;
  private ImageIcon[] spinFrameIcons;
  private ImageIcon spinEmptyIcon;
  /**
   * Frames 0 to 10 are the animation; index 11 stands for the blank icon used when a spinner is
   * cleared.
   */
  private final int NUM_FRAMES = 11;

  /**
   * isTextCycling treats a non-null cycler as active, and setProgressText then gives the new text
   * to the cycler instead of writing the label directly.
   */
  private ProgressCycler pcProgress;
  private ProgressCycler pcFooter;
  /**
   * Starts at -1 so the first footer update is always logged.
   */
  private int lastFooterProgress = -1;

  /**
   * init(0, 0, 0, 0) widens both ranges to 0..1, so the caller must set real values before the
   * progress means anything.
   */
  public ProgressUpdater(IInstallerAccess installerParm) {
    installerAccess = installerParm;
    init(0L, 0L, 0, 0);
  }

  public ProgressUpdater() {
    // Resolves to the long-range constructor, which maps 0..100 onto 0..100; installerAccess comes
    // from DistMan's static field.
    this(0L, 100, 0, 100);
    installerAccess = DistMan.installerAccess;
  }

  public ProgressUpdater(long min, long max, int minProgressParm, int maxProgressParm) {
    init(min, max,minProgressParm, maxProgressParm);
    installerAccess = DistMan.installerAccess;
  }

  // support int value ranges
  public ProgressUpdater(int min, int max, int minProgressParm, int maxProgressParm) {
    this( (long)min, (long)max, minProgressParm, maxProgressParm );
    installerAccess = DistMan.installerAccess;
  }

  public ProgressUpdater(int min, int max) {
    this( (long)min, (long)max, 0, 100 );
    installerAccess = DistMan.installerAccess;
  }
  public ProgressUpdater(long min, long max) {
    this(min, max, 0, 100);
    installerAccess = DistMan.installerAccess;
  }

  /**
   * Called by constructors and by initInternal, and it reloads the spinner icons on every call.
   */
  private void init(long minParm, long maxParm, int minProgressParm, int maxProgressParm) {
    lastFooterProgress = -1;

    // Widens an empty or inverted range so calculateProgress never divides by zero: min 5, max 5
    // becomes max 6, and min 9, max 4 becomes max 10.
    if (minParm == maxParm) maxParm += 1L;
    if (minParm > maxParm) maxParm = minParm + 1L;
    // Same widening for the output scale: 0..0 becomes 0..1.
    if (minProgressParm == maxProgressParm) maxProgressParm++;
    if (minProgressParm > maxProgressParm) maxProgressParm = minProgressParm + 1;
    // Both values start at the minimum, so the first setVal compares against the start of the
    // range.
    lastVal = currentVal = minParm;
    // Starts true so the first poll of getProgressChanged reports a change.
    progressChanged = true;
    minVal = minParm;
    maxVal = maxParm;
    minProgress = minProgressParm;
    maxProgress = maxProgressParm;
    displayFooterBytes = false;
    initSpinFrames();
  }

  /**
   * Read and write happen under one lock, and setVal re-enters the same monitor, so concurrent
   * adds cannot lose an increment.
   */
  public synchronized void addVal( long addVal ) {
    setVal(currentVal + addVal);
  }

  // support overloaded values
  public synchronized void addVal( int addVal ) {
    addVal( (long)addVal );
  }

  /**
   * Worked example: with range 0..1000 on 0..100 and lastVal 0, setVal(5) gives 0 for both sides
   * and shows nothing, leaving lastVal at 0; setVal(10) gives 1, so the bar is updated and lastVal
   * becomes 10.
   */
  public synchronized void setVal(long val) {
    int oldProgress = calculateProgress(lastVal);
    int newProgress = calculateProgress(val);

    // Caps the shown progress at maxProgress and logs when that happens.
    if (newProgress > maxProgress) {
      ClientLog.println(new String[]{"PU> problem, progress going over maxProgress of ", Integer.toString(maxProgress)});
      newProgress = maxProgress;
    }

    if (newProgress != oldProgress) {
      // Only when the switch is exactly "true" and the range exceeds 100; it prints "val bytes /
      // maxVal bytes" on a new console line.
      if ("true".equals(installerAccess.getCommandLineSwitch("consoleVerboseStats")) && maxVal > 100) {
        System.out.println();
        System.out.print(Long.toString(val));
        System.out.print(" bytes / ");
        System.out.print(Long.toString(maxVal));
        System.out.print(" bytes");
      }

      ClientLog.println(new String[]{"PU> progress changed, val now ", Long.toString(val), 
                                     " maxVal is ", Long.toString(maxVal),
                                     " progress is ", Integer.toString(newProgress), 
                                     " out of a max of ", Integer.toString(maxProgress)});
      progressChanged = true;
      lastVal = val;
      // Both texts are null, so only the progress bar or console bar moves.
      setProgressText(null, null, newProgress);
    }

    // Refreshes the footer byte count only when val differs from lastVal, a footer label exists
    // and byte display is turned on.
    if (val != lastVal) {
      if (this.footerLabel != null && getDisplayFooterBytes()) {
        updateFooterDisplayBytes();
      }
    }

    // currentVal always takes the new value, even when nothing was displayed.
    currentVal = val;
  }

  // support overloaded values
  public synchronized void setVal(int val) {
    setVal((long)val);
  }

  public synchronized long getVal() {
    return currentVal;
  }

  /**
   * These setters skip init's widening, so the caller must keep minVal below maxVal and
   * minProgress below maxProgress.
   */
  public synchronized void setMinVal(long minval) {
    minVal = minval;
  }

  // support overloaded values
  public synchronized void setMinVal(int minval) {
    minVal = (long)minval;
  }

  public synchronized long getMinVal() {
    return minVal;
  }

  public synchronized void setMaxVal(long maxval) {
    maxVal = maxval;
  }

  // support overloaded values
  public synchronized void setMaxVal(int maxval) {
    maxVal = (long)maxval;
  }

  public synchronized long getMaxVal() {
    return maxVal;
  }

  public synchronized void setMinProgress(int minval) {
    minProgress = minval;
  }

  public synchronized long getMinProgress() {
    return minProgress;
  }

  public synchronized void setMaxProgress(int maxval) {
    maxProgress = maxval;
  }

  public synchronized long getMaxProgress() {
    return maxProgress;
  }

  /** Allows a bulk reset of all vals with one synchronized call. */
  public synchronized void setValues(long val, long maxval, int minProgressParm, int maxProgressParm) {
    currentVal = lastVal = minVal = val;
    maxVal = maxval;
    minProgress = minProgressParm;
    maxProgress = maxProgressParm;

    ClientLog.println(new String[]{"PU> setValues minVal: ", Long.toString(val),
                                   " maxVal: ", Long.toString(maxval),
                                   " minProgress: ", Integer.toString(minProgressParm),
                                   " maxProgress:  ", Integer.toString(maxProgressParm)});
  }

  /**
   * Clamps into the output scale. For example, range 0..200 on 0..100 with currentVal 50 gives 25,
   * and a currentVal below minVal returns minProgress.
   */
  public synchronized int getProgress() {
    int progress = calculateProgress(currentVal);
    if (progress < minProgress) {
      return minProgress;
    }
    if (progress > maxProgress) {
      return maxProgress;
    }
    return progress;
  }

  /**
   * Read-and-clear: when two callers poll, only the first sees true for a given change.
   */
  public synchronized boolean getProgressChanged() {
    if (progressChanged) {
      progressChanged = false;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Turning it on refreshes the footer at once; turning it off leaves whatever footer text is
   * already shown.
   */
  public void setDisplayFooterBytes(boolean parmDisplayBytes) {
    displayFooterBytes = parmDisplayBytes;

    if (displayFooterBytes) {
      updateFooterDisplayBytes();
    }
  }

  public boolean getDisplayFooterBytes() {
    return displayFooterBytes;
  }

  /**
   * Fills the bundle message with the remaining bytes, the total and the percent; for maxVal 1000,
   * currentVal 250 and progress 25 that is 750 left of 1000. When maxVal is 0 or less, the footer
   * becomes an empty string.
   */
  private void updateFooterDisplayBytes() {
    long numBytesToRead = maxVal;
    long numBytesRead = currentVal;
    int progress = getProgress();

    String footerText = "";
    if (maxVal > 0) {
      footerText = DistManUtils.msg(installerAccess.getClientResourceBundle(),
                                    "DLInitFilesProgressPanel.bytesLeft",
                                    DistManUtils.byteDisplayString(numBytesToRead - numBytesRead),
                                    DistManUtils.byteDisplayString(numBytesToRead),
                                    String.valueOf(progress));
    }

    // Logs only when the percent changes, which avoids one log line per byte update; the text
    // itself is still pushed on every call.
    if (progress != lastFooterProgress) {
      ClientLog.println(new String[]{"PU> updateFooterDisplayBytes, val now ", Long.toString(currentVal),
                                     " maxVal is ", Long.toString(maxVal),
                                     " progress is ", Integer.toString(progress),
                                     " out of a max of ", Integer.toString(maxProgress)});

      ClientLog.println(new String[]{"PU> set footer text to: ", footerText});
      lastFooterProgress = progress;
    }

    // NO_PROGRESS_PERCENTS keeps the bar unchanged, so only the footer text moves.
    setProgressText(null, footerText, NO_PROGRESS_PERCENTS);
  }

  /**
   * Linear map with the fraction truncated toward zero: min 0, max 1000, scale 0..100 and val 333
   * give (333/1000)*100 = 33.3, so 33. Only values above maxVal are clamped; values below minVal
   * yield less than minProgress, which getProgress clamps.
   */
  private int calculateProgress(long val) {
    if (val > maxVal) val = maxVal;
    double startVal = (double) minVal;
    double endVal = (double) maxVal;

    // compute this ratio to scale to our progress range
    int progress = (int) ((((double)val - startVal) / (endVal - startVal)) * (maxProgress - minProgress));

    return progress + minProgress;
  }

  /**
   * Binds the progress text to a DMLabel and picks up the installer's
   * footer label and progress bar (or console progress bar).
   */
  public void initUI(IInstallerAccess installerParm, DMLabel progressTextDMLabelParm) {
    if (progressTextDMLabelParm == null) {
      ClientLog.println("PU> initUI called with null DMLabel");
    }
    // Only one progress label is kept, so setProgressTextInternal writes to exactly the one just
    // given; a null label is logged but still accepted.
    progressTextJLabel = null;
    progressTextDMLabel = progressTextDMLabelParm;

    initInternal(installerParm);
  }

  /**
   * Binds the progress text to a JLabel and picks up the installer's
   * footer label and progress bar (or console progress bar).
   */
  public void initUI(IInstallerAccess installerParm, JLabel progressTextJLabelParm) {
    if (progressTextJLabelParm == null) {
      ClientLog.println("PU> initUI called with null JLabel");
    }
    progressTextJLabel = progressTextJLabelParm;
    progressTextDMLabel = null;
    initInternal(installerParm);
  }

  /**
   * Sets the DMLabel used for the progress text.
   */
  public void init(DMLabel progressTextChangeParm) {
    // Unlike initUI, this leaves any bound JLabel in place, so both labels may then receive text.
    progressTextDMLabel = progressTextChangeParm;
  }

  /**
   * Picks up the UI components, stops any cycling, turns off the footer
   * byte display and resets the values to the default range.
   */
  private void initInternal(IInstallerAccess installerAccessParm) {
    installerAccess = installerAccessParm;

    // Console mode binds only the console bar and GUI mode only the footer and progress bar; the
    // fields for the other mode keep their old values.
    if (installerAccess.isConsoleInstall()) {
      // console
      consoleProgressBar = installerAccess.getConsoleProgressBar();
    } else {
      // GUI
      footerLabel = installerAccess.getFooterLabel();
      progressBar = installerAccess.getProgressBar();
    }

    // Both spinners are cleared before the range is reset, so a new page never starts with an old
    // spinner running.
    stopCycleText(true);
    stopCycleText(false);
    setDisplayFooterBytes(false);
    // Resets to 0..100 mapped onto 0..100, which also resets the footer log marker and reloads the
    // icons.
    init(0L, 100L, 0, 100);
  }

  /**
   * 1 gui call sets 3 params:
   *
   *   progress text label for the center
   *   progress text label for the footer
   *   progress bar (percent graphical finished)
   */
  public void setProgressText(String txt, String footer, final int progressVal) {
    // Values below -1 are logged with a stack trace but still processed.
    if (progressVal < NO_PROGRESS_PERCENTS) {
      ClientLog.warning("PU> progressVal < 0: ", Integer.toString(progressVal));
      Cleanup.printStackTrace("PU> ");
    }

    final boolean progressCycling = isTextCycling(true);
    final boolean footerCycling = isTextCycling(false);

    // console
    boolean flagProgressIsMax = false;
    boolean flagProgressBelowMax = false;
    if (progressVal != NO_PROGRESS_PERCENTS) {
      if (installerAccess != null && installerAccess.isConsoleInstall()) {
        // console progress bar with no text
        if (consoleProgressBar != null) {
          if (progressVal >= MAX_PROGRESS_PERCENTS) {
            consoleProgressBar.update(progressVal);
            flagProgressIsMax = true;
          } else {
            flagProgressBelowMax = true;
          }
        }
      }
    }

    // console
    if (txt != null) {
      // set the text for cycling
      if (progressCycling) {
        // While cycling, the text goes to the cycler, and null is later passed for that label so
        // the cycler alone owns it.
        pcProgress.setBaseString(txt);
      }

      // An empty string is not printed in console mode.
      if (!"".equals(txt)) {
        // print the text in console mode
        if ( installerAccess != null && installerAccess.isConsoleInstall() ) {
          if (!flagProgressIsMax) {
            System.out.println("");
          }
          System.out.println("");
          System.out.println(txt);
          System.out.println("");
        }
      }
    }
      
    if (footer != null) {
      // set the text for cycling
      if (footerCycling) {
        pcFooter.setBaseString(footer);
      }
    }

    // finish console progress bar
    if (flagProgressBelowMax) {
      consoleProgressBar.update(progressVal);
    }
    
    // console mode can exit now - we don't have swing
    if ( installerAccess != null && installerAccess.isConsoleInstall() ) {
      return;
    }

    // if we are not in swing thread now, put ourselves there
    if (EventQueue.isDispatchThread()) {
      setProgressTextInternal(progressCycling ? null : txt,
                              footerCycling ? null : footer,
                              progressVal);
    }
    else {
      Runnable r = new Runnable() {
        public void run() {
          setProgressTextInternal(progressCycling ? null : txt,
                                  footerCycling ? null : footer,
                                  progressVal);
        }
      };
      EventQueue.invokeLater(r);
    }
  }

  /**
   * this is only called by the setProgressText methods and
   * is only called in the swing thread (since it does swing updates)
   */
  private void setProgressTextInternal(String txt, String footer, int progressVal) {
    // Guards against direct calls from other threads, which are dropped rather than run.
    if (!EventQueue.isDispatchThread()) {
      return;
    }

    if (txt != null) {
      if (progressTextDMLabel != null) {
        progressTextDMLabel.setText(txt);
        // Re-validating the parent lets the layout react to the new text length; this requires the
        // label to already have a parent.
        progressTextDMLabel.getParent().validate();
      }
      if (progressTextJLabel != null) {
        progressTextJLabel.setText(txt);
        progressTextJLabel.getParent().validate();
      }
    }

    if (footer != null) {
      if (footerLabel != null) {
        footerLabel.setText(footer);
        footerLabel.getParent().validate();
      }
    }

    // see if progress bar exists (uh, we're NOT in console mode!)
    if (progressVal != NO_PROGRESS_PERCENTS) {
      if (progressBar != null) {
        // progress bar
        progressBar.setValue(progressVal);
      }
    }
  }

  public boolean isTextCycling(boolean flagIsProgress) {
    if (flagIsProgress) {
      if (pcProgress != null) {
        return true;
      }
    } else {
      if (pcFooter != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * The text cycle is now shown as a spinner, so this simply starts the spinner for that side.
   */
  public void startCycleText(boolean flagIsProgress, String baseString) {
    // the baseString parm is not used
    startCycle(flagIsProgress);
  }

  /**
   * Does nothing in console mode.
   */
  public void startCycle(boolean flagIsProgress) {
    if ( (installerAccess != null) && installerAccess.isConsoleInstall() ) {
      // nothing for now
      return;
    }

    // Only the progress side inserts a button; the footer side only restarts the timer. Removing
    // first forces a fresh lookup on the current page, and both steps are queued in order when
    // called off the event thread.
    if (flagIsProgress) {
      // get rid of an old one first
      removeSpinner(flagIsProgress);
      insertSpinner(flagIsProgress);
    }

    ClientLog.println("PU> start pcTimer");
    // One timer is reused; at 100 ms per tick, 11 frames make one turn of about 1.1 seconds.
    if (pcTimer != null) {
      pcTimer.start();
    } else {
      pcTimer = new Timer(100 /*msec*/, this);
      pcTimer.start();
    }
  }

  /**
   * True only when the timer exists and that side's button was found; it does not check whether
   * the timer is running.
   */
  public boolean isCycling(boolean flagIsProgress) {
    if (pcTimer == null) {
      return false;
    }

    if (flagIsProgress) {
      if (progressButton != null) {
        return true;
      }
    } else {
      if (footerButton != null) {
        return true;
      }
    }

    return false;
  }

  /**
   * Because the timer is shared, stopping one side also halts the other side's frames.
   */
  public void stopCycle(boolean flagIsProgress) {
    if (!isCycling(flagIsProgress)) {
      return;
    }

    pcTimer.stop();
    removeSpinner(flagIsProgress);
  }

  public void stopCycleText(boolean flagIsProgress) {
    stopCycle(flagIsProgress);
  }

  /**
   * Swing Timer events arrive on the event dispatch thread, so the Swing calls here need no
   * hand-off.
   */
  public void actionPerformed(ActionEvent evt) {
    boolean offTimer = false;

    // A hidden bound label is taken to mean the page was left; the footer counts only while it has
    // text.
    if ((progressTextDMLabel != null && !progressTextDMLabel.isVisible()) ||
         (progressTextJLabel != null && !progressTextJLabel.isVisible()) ||
         (footerLabel != null && !footerLabel.isVisible() && !footerLabel.getText().equals(""))) {
      ClientLog.println("PU> left page stop timer");
      pcTimer.stop();
      offTimer = true;
    }

    // After the timer stops, the spinner is set to blank and its button is dropped, so isCycling
    // then reports false.
    if (progressButton != null) {
      if (offTimer) {
        removeSpinnerInternal(true);
      } else {
        setIcon(true, spinFrameIndex);
      }
    } else {
      ClientLog.println("PU> progressButton is null");
    }

    if (footerButton != null) {
      if (offTimer) {
        removeSpinnerInternal(false);
      } else {
        setIcon(false, spinFrameIndex);
      }
    }

    // Wraps 0..10 so setIcon always gets an animation frame here.
    spinFrameIndex++;
    if (spinFrameIndex >= NUM_FRAMES) {
      spinFrameIndex = 0;
    }
  }

  private void setIcon(boolean isProgress, int index) {
    ImageIcon icon = null;
    // Any index outside 0..10, such as NUM_FRAMES, selects the blank icon.
    if (index >= 0 && index < NUM_FRAMES) {
      icon = spinFrameIcons[index];
    } else {
      icon = spinEmptyIcon;
    }

    if (isProgress) {
      if (progressButton != null) {
        progressButton.setIcon(icon);
      }
    } else {
      if (footerButton != null) {
        footerButton.setIcon(icon);
      }
    }
  }

  /**
   * Builds an absolute resource path from the runtime class's package: for com.wm.distman.install
   * and index 3 it is "/com/wm/distman/install/icons/spin3.png", and index 11 gives
   * "spin_blank.png". In console mode it returns null, so the icons stay null.
   */
  private ImageIcon spinFrameImageIcon(int i) {
    StringBuilder sbIconPath = new StringBuilder();
    sbIconPath.append('/');
    sbIconPath.append(this.getClass().getPackage().getName().replace('.', '/'));
    sbIconPath.append("/icons/spin");
    if (i == NUM_FRAMES) {
      sbIconPath.append("_blank.png");
    } else {
      sbIconPath.append(Integer.toString(i));
      sbIconPath.append(".png");
    }

    ClientLog.println(new String[]{"PU> init ", sbIconPath.toString()});

    if (DistMan.installerAccess.isConsoleInstall()) {
      return null;
    } else {
      return DistManUtils.loadImage(DistMan.installerAccess.getInstallerClassLoader(), sbIconPath.toString());
    }
  }

  private void initSpinFrames() {
    spinFrameIcons = new ImageIcon[NUM_FRAMES];

    // Runs NUM_FRAMES + 1 times: indices 0..10 fill the array and index 11 fills spinEmptyIcon.
    // The path built in this loop is only logged, because spinFrameImageIcon builds its own.
    for (int i=0; i < NUM_FRAMES+1; i++) {
      StringBuilder sbIconPath = new StringBuilder();
      sbIconPath.append(this.getClass().getPackage().getName().replace('.', '/'));
      sbIconPath.append("/icons/spin");
      if (i == NUM_FRAMES) {
        sbIconPath.append("_blank.png");
      } else {
        sbIconPath.append(Integer.toString(i));
        sbIconPath.append(".png");
      }

      ClientLog.println(new String[]{"PU> init ", sbIconPath.toString()});

      if (i == NUM_FRAMES) {
        spinEmptyIcon = spinFrameImageIcon(i);
      } else {
        spinFrameIcons[i] = spinFrameImageIcon(i);
      }
    }
  }
  
  /**
   * Moves the lookup onto the event dispatch thread, queuing it when called from elsewhere.
   */
  private void insertSpinner(boolean isProgress) {
    if (EventQueue.isDispatchThread()) {
      insertSpinnerInternal(isProgress);
    } else {
      Runnable r = new Runnable() {
        public void run() {
          insertSpinnerInternal(isProgress);
        }
      };
      EventQueue.invokeLater(r);
    }
  }

  /**
   * this is only called by the methods and
   * is called in the swing thread (since it does swing updates)
   */
  private void insertSpinnerInternal(boolean isProgress) {
    // Idempotent: a button already bound for that side is kept.
    if (isProgress && progressButton != null) {
      ClientLog.println("PU> already inserted progress spinner");
      return;
    } else if (!isProgress && footerButton != null) {
      // already there
      return;
    }

    spinFrameIndex = 0;

    // first look for the right JLabel component to get the JPanel parent
    Component relComponent = null;
    if (isProgress) {
      // The DMLabel is preferred when both labels are set.
      relComponent = (progressTextDMLabel != null ? progressTextDMLabel : progressTextJLabel);
    } else {
      relComponent = (footerLabel);
    }

    if (relComponent == null) {
      ClientLog.println("PU> no label component");
      return;
    }

    // The spinner only appears when the page places a DMButton named with the "spinnerImageButton"
    // prefix in the same container as the label; the first match is used, and anything else leaves
    // the spinner off.
    Container container = relComponent.getParent();
    if (container == null) {
      return;
    }
    if (container.getComponentCount() == 0) {
      return;
    }

    // look at each component and see if we can find the spinner button
    Component[] components = container.getComponents();
    Component imageSpinner = null;
    for (int i = 0; i < components.length; i++) {
      // see if we can find the component
      if (components[i].getName() != null) {
        if (components[i].getName().startsWith("spinnerImageButton")) {
          imageSpinner = components[i];
          break;
        }
      }
    }

    if (imageSpinner == null) {
      return;
    }

    if (!(imageSpinner instanceof DMButton)) {
      return;
    }

    ClientLog.println("PU> found imageSpinner");

    if (isProgress) {
      progressButton = (DMButton)imageSpinner;
    } else {
      footerButton = (DMButton)imageSpinner;
    }
  }

  /**
   * Same thread hand-off as insertSpinner; the isProgress parameter is final so the queued task
   * can read it.
   */
  private void removeSpinner(final boolean isProgress) {
    ClientLog.println("PU> removeSpinner");

    if (EventQueue.isDispatchThread()) {
      removeSpinnerInternal(isProgress);
    } else {
      Runnable r = new Runnable() {
        public void run() {
          removeSpinnerInternal(isProgress);
        }
      };
      EventQueue.invokeLater(r);
    }
  }

  private void removeSpinnerInternal(boolean isProgress) {
    if (isProgress && progressButton == null) {
      return;
    } else if (!isProgress && footerButton == null) {
      return;
    }

    ClientLog.println("PU> clear spinner");
    // The blank icon is set before the button is dropped, so no frozen frame stays on screen.
    setIcon(isProgress, NUM_FRAMES);

    if (isProgress) {
      progressButton = null;
    } else {
      footerButton = null;
    }
  }
  
  /**
   * This method will add ticks to indicate progress during
   * processes with no sense of progress from start to end.
   */
  public void startProgressTicker(int beginProgress, int endProgress) {
    startProgressTicker(beginProgress, endProgress, DEFAULT_MSEC_DELAY);
  }

  /**
   * Ending the old ticker only sets its flag, so the old thread exits at its next check after its
   * current sleep while the new one is already running.
   */
  public void startProgressTicker(int beginProgress, int endProgress, int initMilliDelay) {
    if (pt != null) {
      pt.endTicker();
    }
    pt = new ProgressTicker(beginProgress, endProgress, initMilliDelay);
    pt.start();
  }

  public void stopProgressTicker() {
    if (pt == null) {
      // no need to stop a stopped ticker
      return;
    }
    pt.endTicker();
    pt = null;
  }

  /**
   * Runs on its own thread and calls the outer setProgressText, which queues the GUI updates onto
   * the event dispatch thread.
   */
  private class ProgressTicker extends Thread {
    int delay, progress, endProgress;
    boolean stop;

    public ProgressTicker(int progressParm, int endProgressParm) {
      this(progressParm, endProgressParm, DEFAULT_MSEC_DELAY);
    }

    public ProgressTicker(int progressParm, int endProgressParm, int delayParm) {
      delay = delayParm;
      progress = progressParm;
      endProgress = endProgressParm;
      stop = false;
    }

    public void endTicker() {
      stop = true;
    }

    // just updates the progress bar on a timer for progress that we
    // cant figure out
    public void run() {
      // Worked trace with begin 0, end 3 and delay 500: it shows 0, 1 and 2 with sleeps of 500,
      // 1000 and 1500 ms; at 3 it turns back to 1 and the delay drops to 1000. From then on it
      // swings between 1 and 2 until stopped and never shows endProgress. If begin is greater than
      // end, nothing runs.
      int sleepDelay = delay;
      while (progress <= endProgress) {
        if (stop) return;

        setProgressText(null, null, progress);

        try {
          sleep(sleepDelay);
        } catch (InterruptedException ie) {
          DebugLog.println("DLIFPP> interrupt ticker sleep");
          return;
        }
        progress++;
        sleepDelay += delay; // each tick sleeps longer than the one before
        if (progress == endProgress) {
          // turn around
          progress -= 2;
          if (progress < 0) {
            progress = 0; // corner case
          }
          // shorten the delay on the turn around
          sleepDelay -= (2 * delay);
        }
      }
    }
  }
  
  /*---------------------------[ProgressCycler]-----------------------------*/
  public class ProgressCycler extends Thread
  {
    private JLabel jLabel;
    private DMLabel dmLabel;
    private int msecDelay, cycle;
    private String baseString;
    private boolean stop;
    private ResourceBundle rb;

    public ProgressCycler(ResourceBundle rbParm, JLabel jLabel, String baseStringParm)
    {
      this(rbParm, jLabel, baseStringParm, DEFAULT_MSEC_DELAY);
    }
    public ProgressCycler(ResourceBundle rbParm, JLabel jLabel, String baseStringParm, int msecDelayParm)
    {
      ClientLog.println(new String[]{"PU> create message cycler for JLabel with txt ", baseStringParm});

      rb = rbParm;
      this.jLabel = jLabel;
      baseString = baseStringParm;
      msecDelay = msecDelayParm;
      cycle = 0;
      stop = false;
    }

    public ProgressCycler(ResourceBundle rbParm, DMLabel dmLabel, String baseStringParm)
    {
      this(rbParm, dmLabel, baseStringParm, DEFAULT_MSEC_DELAY);
    }
    public ProgressCycler(ResourceBundle rbParm, DMLabel dmLabel, String baseStringParm, int msecDelayParm)
    {
      rb = rbParm;
      this.dmLabel = dmLabel;
      baseString = baseStringParm;
      msecDelay = msecDelayParm;
      cycle = 0;
      stop = false;
    }

    public void run()
    {
      // An interrupt is ignored, so the loop ends only through setStop or when the label is
      // hidden.
      while (compVisible() && !stop) {
        cycleText(makeCycleText(baseString, cycle));
        cycle++;
        if (cycle > 3) {
          cycle = 0;    // loop through again
        }

        try {
          Thread.sleep(msecDelay);
        } catch (InterruptedException e) {
          // ignore
        }
      }
    }

    public synchronized void setStop(boolean stopParm)
    {
      stop = stopParm;
    }

    public synchronized boolean getStop()
    {
      return stop;
    }

    /**
     * Repaints at once with the current variant so the new text appears without waiting for the
     * next tick.
     */
    public synchronized void setBaseString(String baseStringParm)
    {
      baseString = baseStringParm;
      cycleText(makeCycleText(baseString, cycle));
    }

    public synchronized String getBaseString()
    {
      return baseString;
    }

    public synchronized void setCycle(int cycleParm)
    {
      cycle = cycleParm;
    }

    public synchronized int getCycle()
    {
      return cycle;
    }

    /**
     * Cycle 0, 1 and 2 use keys cycle1 to cycle3, and any other value, including one set through
     * setCycle, uses cycle4; a null base returns null, which cycleText skips.
     */
    private String makeCycleText(String baseString, int cycle)
    {
      if (baseString == null) {
        return baseString;
      }

      String msg = null;
      switch (cycle)
      {
        case 0:
          msg = DistManUtils.msg(rb, "ProgressUpdater.cycle1", baseString);
          break;
        case 1:
          msg = DistManUtils.msg(rb, "ProgressUpdater.cycle2", baseString);
          break;
        case 2:
          msg = DistManUtils.msg(rb, "ProgressUpdater.cycle3", baseString);
          break;
        default:
          msg = DistManUtils.msg(rb, "ProgressUpdater.cycle4", baseString);
          break;
      }
      return msg;
    }

    private void cycleText(String msg)
    {
      if (msg == null) {
        return;
      }

      if (EventQueue.isDispatchThread()) {
        if (jLabel != null) {
          jLabel.setText(msg);
        }
        if (dmLabel != null) {
          dmLabel.setText(msg);
        }
        return;
      }

      // if we are not in swing thread now, put ourselves there
      final String finalMsg = msg;
      final JLabel finalJLabel = jLabel;
      final DMLabel finalDMLabel = dmLabel;
      Runnable r = new Runnable() {
        public void run() {
          if (finalJLabel != null) {
            finalJLabel.setText(finalMsg);
          }
          if (finalDMLabel != null) {
            finalDMLabel.setText(finalMsg);
          }
        }
      };
      EventQueue.invokeLater(r);
    }

    /**
     * On the event dispatch thread it checks directly, since invokeAndWait cannot be called there.
     * Elsewhere it blocks until the event thread answers, with the set acting as a holder the
     * inner task can write to; an interrupt or a failure counts as not visible and ends run.
     */
    private boolean compVisible()
    {
      if (EventQueue.isDispatchThread()) {
        if (jLabel != null && jLabel.isVisible()) {
          return true;
        }
        if (dmLabel != null && dmLabel.isVisible()) {
          return true;
        }

        return false;
      }

      HashSet hashSet = new HashSet();
      final JLabel finalJLabel = jLabel;
      final DMLabel finalDMLabel = dmLabel;
      final HashSet finalHashSet = hashSet;
      Runnable r = new Runnable() {
        public void run() {
          if (finalJLabel != null && finalJLabel.isVisible()) {
            finalHashSet.add("visible");
          }
          if (finalDMLabel != null && finalDMLabel.isVisible()) {
            finalHashSet.add("visible");
          }
        }
      };
      // wait for the swing thread so the result is available below
      try {
        EventQueue.invokeAndWait(r);
      } catch (InterruptedException e) {
        return false;
      } catch (InvocationTargetException e) {
        return false;
      }
      
      if (hashSet.contains("visible")) {
        return true;
      }
      return false;
    }
  }

}
/*----------------------------[end ProgressUpdater]---------------------------*/
