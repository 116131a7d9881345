/*
 * A JProgressBar that takes the installer's default font as soon as it is built.
 */
package com.wm.distman.install;

import javax.swing.JProgressBar;

public class DMProgressBar extends JProgressBar
{
  public DMProgressBar(int orient, int min, int max)
  {
    super(orient, min, max);
    DistManUtils.setDefaultFont(false, this);
  }
}
