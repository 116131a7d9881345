package com.wm.distman.install;

import java.awt.EventQueue;
import java.awt.Point;

import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps a message scroll pane at its top left corner until it is shown, so
 * that a long message starts at its beginning rather than where the caret
 * of the text ended up.
 */
public class ScrollPaneResetListener implements ChangeListener
{
  public void stateChanged(ChangeEvent e)
  {
    if (!(e.getSource() instanceof JViewport))
      return;

    final JViewport viewport = (JViewport) e.getSource();
    if (viewport.isShowing())
      viewport.removeChangeListener(this);

    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        if (!viewport.getViewPosition().equals(new Point(0, 0)))
          viewport.setViewPosition(new Point(0, 0));
      }
    });
  }
}
