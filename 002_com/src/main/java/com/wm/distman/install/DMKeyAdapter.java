package com.wm.distman.install;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

/**
 * Moves the focus of a button that manages its own focus: TAB to the next
 * component, shift-TAB to the previous one.
 */
public class DMKeyAdapter extends KeyAdapter
{
  protected JComponent nextFocus;
  protected JComponent prevFocus;

  public DMKeyAdapter(JComponent nextFocus, JComponent prevFocus)
  {
    this.nextFocus = nextFocus;
    this.prevFocus = prevFocus;
  }

  public void keyPressed(KeyEvent e)
  {
    if (e.getKeyCode() != KeyEvent.VK_TAB)
      return;

    JComponent target = e.isShiftDown() ? prevFocus : nextFocus;
    if (target != null)
    {
      target.requestFocusInWindow();
      e.consume();
    }
  }
}
