/*
 * A JPanel that applies the installer's default font through DistManUtils.setDefaultFont in both
 * constructors.
 */
package com.wm.distman.install;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class DMPanel extends JPanel
{
  protected void setDefaults()
  {
    DistManUtils.setDefaultFont(false, this);
  }

  public DMPanel()
  {
    super();
    setDefaults();
  }

  public DMPanel(LayoutManager layout)
  {
    super(layout);
    setDefaults();
  }
}
