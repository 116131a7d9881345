/*
 * A daemon thread that sleeps for the given milliseconds, then hides and disposes the dialog on
 * the Swing event thread. Interrupting it during the sleep cancels the close.
 */
package com.wm.distman.install;

import java.awt.EventQueue;

import javax.swing.JDialog;

/**
 * Closes a dialog when its timeout (in milliseconds) has passed.
 */
public class DialogTimer extends Thread
{
  private int millisecs;
  private JDialog dialog;

  public DialogTimer(int millisecs, JDialog dialog)
  {
    super("DialogTimer");
    this.millisecs = millisecs;
    this.dialog = dialog;
    setDaemon(true);
  }

  public void run()
  {
    try
    {
      Thread.sleep(millisecs);
    }
    catch (InterruptedException ie)
    {
      return;
    }
    DebugLog.println("DT> dialog timed out after " + millisecs + " ms");
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        // Skips a dialog that is no longer displayable, such as one the user already closed and
        // disposed.
        if (dialog.isDisplayable())
        {
          dialog.setVisible(false);
          dialog.dispose();
        }
      }
    });
  }
}
